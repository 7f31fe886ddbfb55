/*
 * Unit tests for the app's image transcoders, their registry, ObjectPool and LineReader, run under
 * Robolectric with a plain Application. Each test builds its subject directly and checks returned
 * values, object identity and thrown exceptions, with no state shared between tests.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

import app.image.transcode.BitmapBytesTranscoder;
import app.image.transcode.DrawableBytesTranscoder;
import app.image.transcode.GifDrawableBytesTranscoder;
import app.image.transcode.TranscoderRegistry;
import app.image.transcode.UnitTranscoder;
import app.io.LineReader;
import app.util.ObjectPool;

/** The public helper classes: Glide transcoders, the object pool and LineReader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlideHelpersTest {

    @Test
    public void drawableTranscoderEncodesBitmapsAndRecyclesThem() {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The drawable transcoder gets a pool, a PNG encoder at quality 100 and a GIF transcoder,
        // and must send a BitmapDrawable to the PNG encoder.
        DrawableBytesTranscoder transcoder = new DrawableBytesTranscoder(new BitmapPoolAdapter(),
                new BitmapBytesTranscoder(Bitmap.CompressFormat.PNG, 100), new GifDrawableBytesTranscoder());
        Drawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);

        // get() unwraps the byte[] from the returned resource; PNG is lossless, so the decoded 6x4
        // size and the red pixel must match the source.
        byte[] bytes = transcoder.transcode(new SimpleResource<>(drawable), new Options()).get();

        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(6, decoded.getWidth());
        assertEquals(4, decoded.getHeight());
        assertEquals(Color.RED, decoded.getPixel(2, 2));
        // The source bitmap is recycled once it is encoded, so a caller must not draw it
        // afterwards.
        assertTrue(bitmap.isRecycled());
        // A ColorDrawable has no bitmap to encode, and transcode returns null for it instead of a
        // resource.
        assertNull(transcoder.transcode(new SimpleResource<Drawable>(new ColorDrawable(Color.RED)), new Options()));
    }

    @Test
    public void registryPrefersUnitThenFirstRegistered() {
        TranscoderRegistry registry = new TranscoderRegistry();
        ResourceTranscoder<Bitmap, byte[]> first = new BitmapBytesTranscoder();
        registry.register(Bitmap.class, byte[].class, first);
        // These are two transcoders for the same Bitmap to byte[] pair; get must return the first
        // one registered.
        registry.register(Bitmap.class, byte[].class, new BitmapBytesTranscoder());

        assertSame(first, registry.get(Bitmap.class, byte[].class));
        // Nothing is registered for BitmapDrawable to Drawable; because the source is a subclass
        // of the target, the shared UnitTranscoder comes back.
        assertSame(UnitTranscoder.get(), registry.get(BitmapDrawable.class, Drawable.class));
        try {
            // Drawable to byte[] has neither a registration nor a subtype relation, so get throws
            // IllegalArgumentException.
            registry.get(Drawable.class, byte[].class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void poolHandsBackReleasedItemsUpToItsSize() {
        // With capacity 2, an empty pool acquires null, releasing an object it already holds
        // throws, and a third release returns false and the object is not kept.
        ObjectPool<StringBuilder> pool = new ObjectPool<>(2);
        StringBuilder a = new StringBuilder(), b = new StringBuilder();
        assertNull(pool.acquire());
        assertTrue(pool.release(a));
        try {
            pool.release(a);
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(pool.release(b));
        assertFalse(pool.release(new StringBuilder()));

        // Acquire is last-in first-out: b, released last, comes back first, then a.
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void lineReaderSplitsLinesAcrossBufferRefills() throws Exception {
        byte[] text = "one\r\ntwo\n\nthree".getBytes(StandardCharsets.UTF_8);
        // A 4-byte buffer forces refills in the middle of a line; for example, "one\r\n" is 5
        // bytes and spans two fills.
        LineReader reader = new LineReader(new ByteArrayInputStream(text), 4, StandardCharsets.UTF_8);

        assertEquals("one", reader.readLine());
        // Both \r\n and \n end a line and are stripped, so the \n\n pair yields an empty line
        // next.
        assertEquals("two", reader.readLine());
        assertEquals("", reader.readLine());
        try {
            // "three" has no line end, so readLine throws EOFException instead of returning it,
            // and the reader then reports end of stream.
            reader.readLine();
            fail("an unterminated last line ends the stream");
        } catch (EOFException expected) {
            assertTrue(reader.isEndOfStream());
        }
        try {
            // The constructor rejects this charset with IllegalArgumentException before any byte
            // is read.
            new LineReader(new ByteArrayInputStream(text), StandardCharsets.US_ASCII);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
