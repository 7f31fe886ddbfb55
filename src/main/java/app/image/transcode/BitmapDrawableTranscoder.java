package app.image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import d2.j_2;

import h1.h_2;

import j1.v_2;

import q1.u_2;

import app.image.transcode.e_2;

/**
 * Wraps a decoded bitmap resource as a drawable using the given resources; the options argument is
 * ignored.
 */
public class BitmapDrawableTranscoder implements e_2<Bitmap, BitmapDrawable> {
    public final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        this.resources = j_2.d(resources);
    }

    @Override
    public v_2<BitmapDrawable> a(v_2<Bitmap> toTranscode, h_2 options) {
        return u_2.e(this.resources, toTranscode);
    }
}
