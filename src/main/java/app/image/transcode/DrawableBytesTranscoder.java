/*
 * Glide transcoder from any Drawable to bytes that chooses a path by the drawable's runtime type.
 * A BitmapDrawable's bitmap goes to the injected bitmap transcoder, and a GifDrawable goes to the
 * injected GIF transcoder. The caller supplies the pool and both delegates, and the same options
 * are passed to whichever delegate runs.
 */
package app.image.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    public final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifDrawableBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapBytesTranscoder;
        this.gifTranscoder = gifDrawableBytesTranscoder;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> raw, Options options) {
        Drawable drawable = raw.get();
        // Only bitmap drawables and GifDrawables are handled; any other drawable type returns
        // null rather than throwing.
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is wrapped in a new BitmapResource bound to the pool, so the delegate
            // receives a Bitmap resource it can recycle into that pool. The raw Drawable resource
            // is not recycled here.
            return this.bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            // The original resource is passed on unchanged and only retyped.
            return this.gifTranscoder.transcode(toGifResource(raw), options);
        } else {
            return null;
        }
    }

    /**
     * Unchecked cast through the raw type, sound only because the caller has already checked the
     * drawable is a GifDrawable.
     */
    public static Resource<GifDrawable> toGifResource(Resource<Drawable> resource) {
        return (Resource<GifDrawable>) (Resource) resource;
    }
}
