package app.util2;

import android.graphics.Bitmap;

/**
 * 封装自定义RequestOptions，在应用内传播
 */
public final class AppRequestOptions extends z1.f_2 {

    /**
     * Every override only calls the superclass method and casts its result to this class, so
     * chained calls keep the AppRequestOptions type. The casts hold only while the superclass
     * returns this object or another instance of this class. Anything else throws
     * ClassCastException.
     */
    @Override
    public AppRequestOptions a(z1.a_2<?> options) {
        // AppRequestManager.w relies on this to copy foreign options into a new instance of this
        // class.
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions clone() {
        // The cast needs the superclass copy to keep the runtime class of this object.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions e(Class<?> resourceClass) {
        return (AppRequestOptions) super.e(resourceClass);
    }

    @Override
    public AppRequestOptions f(j1.j_2 cacheStrategy) {
        return (AppRequestOptions) super.f(cacheStrategy);
    }

    @Override
    public AppRequestOptions g(q1.l_2 downsampleStrategy) {
        return (AppRequestOptions) super.g(downsampleStrategy);
    }

    @Override
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    public AppRequestOptions Q(int width, int height) {
        return (AppRequestOptions) super.Q(width, height);
    }

    @Override
    public AppRequestOptions R(com.bumptech.glide.h_2 priority) {
        return (AppRequestOptions) super.R(priority);
    }

    @Override
    public <Y> AppRequestOptions V(h1.g_2<Y> option, Y value) {
        return (AppRequestOptions) super.V(option, value);
    }

    @Override
    public AppRequestOptions W(h1.f_2 key) {
        return (AppRequestOptions) super.W(key);
    }

    @Override
    public AppRequestOptions X(float multiplier) {
        return (AppRequestOptions) super.X(multiplier);
    }

    @Override
    public AppRequestOptions Y(boolean flag) {
        return (AppRequestOptions) super.Y(flag);
    }

    @Override
    public AppRequestOptions Z(h1.l_2<Bitmap> transformation) {
        return (AppRequestOptions) super.Z(transformation);
    }

    @Override
    public AppRequestOptions d0(boolean flag) {
        return (AppRequestOptions) super.d0(flag);
    }
}
