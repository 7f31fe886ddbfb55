package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import w1.q_2;

public class AppRequestManager extends com.bumptech.glide.l_2 {

    public AppRequestManager(com.bumptech.glide.c_2 glide, w1.l_2 lifecycle, q_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> j(Class<ResourceType> resourceClass) {
        // The casts in k, l, m and r hold only while the superclass builds those builders through
        // this method.
        return new AppRequestBuilder<ResourceType>(e, this, resourceClass, f);
    }

    @Override
    public AppRequestBuilder<Bitmap> k() {
        return (AppRequestBuilder<Bitmap>) super.k();
    }

    @Override
    public AppRequestBuilder<Drawable> l() {
        return (AppRequestBuilder<Drawable>) super.l();
    }

    @Override
    public AppRequestBuilder<u1.c_2> m() {
        return (AppRequestBuilder<u1.c_2>) super.m();
    }

    @Override
    public AppRequestBuilder<Drawable> r(String url) {
        return (AppRequestBuilder<Drawable>) super.r(url);
    }

    @Override
    public void w(z1.f_2 options) {
        // Options of another class are first copied into a new AppRequestOptions, so the stored
        // options always have the app type.
        if (options instanceof AppRequestOptions) {
            super.w(options);
        } else {
            super.w(new AppRequestOptions().a(options));
        }
    }
}
