/*
 * Posts a JSON request body through RequestClient as soon as an instance is built, and parses
 * every reply straight into the response type with no code or success check. The request runs on
 * the io scheduler and the callbacks on the Android main thread. The parsed value is kept in
 * result and given to the view's onSuccess only when the stream completes. Transport errors go to
 * onError, and there is no onFail path.
 */
package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.IView;

import network.RequestClient;
import okhttp3.RequestBody;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;
import com.google.gson.Gson;

import org.json.JSONObject;

public class DirectJsonCallback<T> {
    public RequestBody params;
    public String url;
    public String urlIp;
    public RequestClient api;
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    public boolean encode;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public DirectJsonCallback(RequestClient api, boolean encode, String url, String urlIp, RequestBody params, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.encode = encode;
        this.urlIp = urlIp;
        // Must follow the assignments because the request and its observer read those fields.
        subscribe();
    }

    public final void subscribe() {
        subscriptions.add(
                api.postJson(url, urlIp, params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onNext(JSONObject json) {

                        L.d(json.toString(), "数据解密");

                        // Gson maps whatever the server returns, so error replies also become a
                        // result and reach onSuccess.
                        result = new Gson().fromJson(String.valueOf(json), responseType);
                    }

                    @Override
                    public void onCompleted() {
                        // Stays null when no reply was emitted, and then onCompleted calls
                        // nothing.
                        if(result != null){
                            view.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onError(e.toString());
                        L.d("[Dana-NET]" + e.getMessage());
                    }
                }));
    }
}
