/*
 * Posts form parameters through RequestClient when constructed, acting as its own Observer, and
 * delivers the reply to an IView. A reply whose success field reads "true" gets the stored key
 * added before Gson parses it into result, which onCompleted hands to onSuccess. Other replies go
 * to onFail with msg and code joined, and JSON errors go to onError. The request runs on the io
 * scheduler and the callbacks on the Android main thread.
 */
package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.IView;

import java.util.HashMap;

import network.RequestClient;
import com.google.gson.Gson;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyedMsgCodeCallback<T> implements Observer<JSONObject> {
    public String url;
    public String urlIp;
    public RequestClient api;
    public HashMap<String, String> params = new HashMap<>();
    public T result;
    /**
     * Copied into each successful reply under the name key, so it can land in a matching field of
     * the parsed object.
     */
    public String key;
    public Class<T> responseType;
    public IView<T> view;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public KeyedMsgCodeCallback(RequestClient api, String url, HashMap<String, String> params, String urlIp, String key, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.urlIp = urlIp;
        this.key = key;
        subscribe();
    }

    public final void subscribe() {
        // Subscribing this instance means the onNext, onCompleted and onError methods below
        // receive the reply.
        subscriptions.add(api.postForm(url, params, urlIp).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this));
    }

    @Override
    public void onNext(JSONObject jsons) {

        L.d(String.valueOf(jsons), "数据返回");

        try {
            if (jsons.getString("success").equals("true")) {
                jsons.put("key", key);
                result = new Gson().fromJson(String.valueOf(jsons), responseType);
            } else {
                // The two strings are joined with no separator; for example, msg "bad" and code
                // "7" give "bad7".
                view.onFail(jsons.getString("msg") + jsons.getString("code"));
            }
        } catch (JSONException e) {
            // A missing success, msg or code key is treated here as an error, not a failure.
            view.onError(e.toString());
        }
    }

    @Override
    public void onCompleted() {
        if(result != null){
            view.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Guards against a null throwable by sending the literal text error.
        view.onError(e == null ? "error" : e.getMessage());
        L.d("[Dana-NET]" + (e == null ? "error" : e.getMessage()));
    }
}
