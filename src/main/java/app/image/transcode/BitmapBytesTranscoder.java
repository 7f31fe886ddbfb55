package app.image.transcode;

import android.graphics.Bitmap;

import h1.h_2;

import j1.v_2;

import r1.b_2;

import app.image.transcode.e_2;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements e_2<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapBytesTranscoder() {
        // Defaults to JPEG at quality 100, the top of the 0 to 100 range; JPEG stores no alpha
        // channel.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.format = compressFormat;
        this.quality = quality;
    }

    @Override
    public v_2<byte[]> a(v_2<Bitmap> resource, h_2 options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        resource.get().compress(this.format, this.quality, os);
        // Recycled only after compress has written every byte into the stream, so this order must
        // stay.
        resource.recycle();
        return new b_2(os.toByteArray());
    }
}
