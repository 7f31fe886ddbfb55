package app.image.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import h1.h_2;

import j1.v_2;

import u1.c_2;

import app.image.transcode.e_2;

public final class DrawableBytesTranscoder implements e_2<Drawable, byte[]> {
    public final k1.e_2 bitmapPool;
    public final e_2<Bitmap, byte[]> bitmapTranscoder;
    public final e_2<c_2, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(k1.e_2 bitmapPool, e_2<Bitmap, byte[]> bitmapBytesTranscoder, e_2<c_2, byte[]> gifDrawableBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapBytesTranscoder;
        this.gifTranscoder = gifDrawableBytesTranscoder;
    }

    @Override
    public v_2<byte[]> a(v_2<Drawable> raw, h_2 options) {
        Drawable drawable = raw.get();
        // Only bitmap drawables and c_2 drawables are handled; any other drawable type returns
        // null rather than throwing.
        if (drawable instanceof BitmapDrawable) {
            return this.bitmapTranscoder.a(q1.e_2.e(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        } else if (drawable instanceof c_2) {
            return this.gifTranscoder.a(toGifResource(raw), options);
        } else {
            return null;
        }
    }

    /**
     * Unchecked cast through the raw type, sound only because the caller has already checked the
     * drawable is a c_2.
     */
    public static v_2<c_2> toGifResource(v_2<Drawable> resource) {
        return (v_2<c_2>) (v_2) resource;
    }
}
