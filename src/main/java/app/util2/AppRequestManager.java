/*
 * Glide request manager that hands out AppRequestBuilder through as, so asBitmap, asDrawable,
 * asGif and load all start typed chains. It also stores default options only as AppRequestOptions.
 */
package app.util2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;


public class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // The casts in asBitmap, asDrawable, asGif and load hold only while the superclass builds
        // those builders through this method.
        return new AppRequestBuilder<ResourceType>(glide, this, resourceClass, context);
    }

    /**
     * Returns a Bitmap-typed builder; the cast holds because the superclass reaches
     * as(Bitmap.class).
     */
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    /**
     * Loads through asDrawable, which is why the result is a Drawable builder.
     */
    @Override
    public AppRequestBuilder<Drawable> load(String url) {
        return (AppRequestBuilder<Drawable>) super.load(url);
    }

    /**
     * Options of any other class are first copied into a new AppRequestOptions, so the stored
     * defaults are of this app's type in both branches. An AppRequestOptions instance is stored
     * unchanged.
     */
    @Override
    public void setRequestOptions(RequestOptions options) {
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }
}
