/*
 * Glide transcoder that returns a GIF drawable's underlying encoded data as a byte array, rather
 * than encoding its frames again.
 */
package app.image.transcode;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> rawResource, Options options) {
        // Options are ignored; the output holds the bytes of the buffer that getBuffer() returns.
        ByteBuffer byteBuffer = rawResource.get().getBuffer();
        // The input resource is not recycled here.
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
