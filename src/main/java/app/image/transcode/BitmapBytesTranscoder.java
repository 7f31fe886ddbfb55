/*
 * Glide transcoder that turns a decoded Bitmap into compressed image bytes held in memory, by
 * default JPEG at quality 100.
 */
package app.image.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat format;
    public final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.format = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        resource.get().compress(this.format, this.quality, os);
        // The input resource is recycled once it has been compressed, so the caller must not use
        // that bitmap afterwards. The returned bytes do not depend on it.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
