package app.util2;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 继承自 RequestBuilder 的自定义 RequestBuilder，在应用内传播
 */

public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.k_2<TranscodeType> {

    /**
     * @param glide          The Glide singleton.
     * @param requestManager The RequestManager that can build RequestBuilders.
     * @param transcodeClass The type of resource we want to load (such as Drawable or File).
     */
    public AppRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.l_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // AppRequestManager.j creates one of these for every resource class, so builders from that
        // manager have this type.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e(Class<?> resourceClass) {
        // Each override delegates to the superclass and casts to AppRequestBuilder<TranscodeType>,
        // so a chain keeps this type. A superclass chaining method without a matching override
        // here returns the base type, and the chain loses the app type after that call. The casts
        // depend on the superclass returning this builder or another instance of this class.
        return (AppRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(j1.j_2 cacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(cacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(q1.l_2 downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(downsampleStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> r0(z1.e_2<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.r0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> s0(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.s0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> t0(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.t0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u0(String url) {
        return (AppRequestBuilder<TranscodeType>) super.u0(url);
    }

    @Override
    public AppRequestBuilder<TranscodeType> K() {
        return (AppRequestBuilder<TranscodeType>) super.K();
    }

    @Override
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    public AppRequestBuilder<TranscodeType> N() {
        return (AppRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Q(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.Q(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> R(com.bumptech.glide.h_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.R(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> V(h1.g_2<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.V(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> W(h1.f_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.W(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> X(float multiplier) {
        return (AppRequestBuilder<TranscodeType>) super.X(multiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.Y(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Z(h1.l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.Z(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.d0(flag);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(z1.e_2<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.e0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(z1.a_2<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast holds only if the superclass copy keeps the runtime class of this builder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}
