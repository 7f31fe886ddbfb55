/*
 * Registry that picks a Glide transcoder for a pair of resource and target classes. Entries are
 * kept in one list in registration order. Every method holds the instance lock while reading or
 * adding, so registration and lookup can run on different threads. When the target type is already
 * a supertype of the resource type, no entry is consulted and the identity UnitTranscoder is used.
 */
package app.image.transcode;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {
    public final List<Entry<?, ?>> entries = new ArrayList<>();

    public synchronized <Z, R> ResourceTranscoder<Z, R> get(Class<Z> resourceClass, Class<R> transcodeClass) {
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }
        for (Entry<?, ?> entry : this.entries) {
            // The first matching entry in registration order wins, so an earlier, broader
            // registration hides a later, narrower one.
            if (entry.handles(resourceClass, transcodeClass)) {
                return (ResourceTranscoder<Z, R>) entry.transcoder;
            }
        }
        // A missing match throws here, whereas getTranscodeClasses returns an empty list in the
        // same case.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + resourceClass + " to " + transcodeClass);
    }

    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> resourceClass, Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            transcodeClasses.add(transcodeClass);
        } else {
            for (Entry<?, ?> entry : this.entries) {
                if (entry.handles(resourceClass, transcodeClass)) {
                    // The requested class is added once per matching entry, so two matching
                    // registrations give a list that holds it twice.
                    transcodeClasses.add(transcodeClass);
                }
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(Class<Z> decodedClass, Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
        this.entries.add(new Entry(decodedClass, transcodedClass, transcoder));
    }

    public static final class Entry<Z, R> {
        public final Class<Z> sourceClass;
        public final ResourceTranscoder<Z, R> transcoder;
        public final Class<R> transcodedClass;

        public Entry(Class<Z> sourceClass, Class<R> transcodedClass, ResourceTranscoder<Z, R> transcoder) {
            this.sourceClass = sourceClass;
            this.transcodedClass = transcodedClass;
            this.transcoder = transcoder;
        }

        public boolean handles(Class<?> resourceClass, Class<?> transcodeClass) {
            // An entry fits when it accepts the resource type or a supertype of it, and yields the
            // requested type or a subtype of it. For example, an entry from Bitmap to
            // BitmapDrawable handles a request from Bitmap to Drawable.
            return this.sourceClass.isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom(this.transcodedClass);
        }
    }
}
