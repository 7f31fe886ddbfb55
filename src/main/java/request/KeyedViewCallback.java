/*
 * Posts form parameters through RequestClient when constructed and reports to an ISView, acting as
 * its own Observer. On a reply whose success field reads "true", the stored key is written into
 * the JSON before Gson maps it into result, which onCompleted passes to onSuccess after the stream
 * ends. Unsuccessful replies go to the view whole, so it can read any field it needs. The request
 * runs on the io scheduler, and the callbacks arrive on the Android main thread.
 */
package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.ISView;

import java.util.HashMap;

import network.RequestClient;
import com.google.gson.Gson;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyedViewCallback<T> implements Observer<JSONObject> {
    public String url;
    public String urlIp;
    public RequestClient api;
    public HashMap<String, String> params = new HashMap<>();
    public T result;
    public String key;
    public Class<T> responseType;
    public ISView<T> view;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public KeyedViewCallback(RequestClient api, String url, HashMap<String, String> params, String urlIp, String key, Class<T> responseType, ISView<T> view) {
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
        subscriptions.add(api.postForm(url, params, urlIp).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this));
    }

    @Override
    public void onNext(JSONObject jsons) {

        L.d(String.valueOf(jsons), "数据返回");

        try {
            if (jsons.getString("success").equals("true")) {
                L.d("key onNext=" + key);
                // put replaces any key field the server sent, so the parsed object carries the
                // caller's key.
                jsons.put("key", key);
                result = new Gson().fromJson(String.valueOf(jsons), responseType);
            } else {
                view.onFail(jsons);
            }
        } catch (JSONException e) {
            // Raised when success is absent or the put fails; result stays null, so onSuccess is
            // not called.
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
        // A null throwable is reported as the literal text error rather than dereferenced.
        view.onError(e == null ? "error" : e.getMessage());
        L.d("[Dana-NET]" + (e == null ? "error" : e.getMessage()));
    }
}
