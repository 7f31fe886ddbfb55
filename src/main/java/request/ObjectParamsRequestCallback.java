/*
 * Posts a map of object-valued parameters through RequestClient when constructed and delivers the
 * reply to an IView, with the instance serving as its own Observer. Replies whose success field
 * reads "true" are parsed by Gson into result and handed to onSuccess in onCompleted. The request
 * runs on the io scheduler and the callbacks on the Android main thread.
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

public class ObjectParamsRequestCallback<T> implements Observer<JSONObject> {
    public String url;
    public String urlIp;
    public RequestClient api;
    /**
     * Values may be of any type; how each one is encoded is up to RequestClient.postParams.
     */
    public HashMap<String, Object> params = new HashMap<>();
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public ObjectParamsRequestCallback(RequestClient api, String url, HashMap<String, Object> params, String urlIp, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.urlIp = urlIp;
        subscribe();
    }

    public final void subscribe() {
        subscriptions.add(
                api.postParams(url, params, urlIp)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this));
    }

    @Override
    public void onNext(JSONObject jsons) {

        L.d(String.valueOf(jsons), "数据返回");

        try {
            if (jsons.getString("success").equals("true")) {
                result = new Gson().fromJson(String.valueOf(jsons), responseType);
            } else {
                // A failed reply that carries data is sent as its full JSON text, so the view
                // keeps that payload; otherwise only msg is sent, for example
                // {"success":"false","msg":"x"} gives onFail("x").
                if(jsons.has("data")){
                    view.onFail(jsons.toString());
                }else {
                    view.onFail(jsons.getString("msg"));
                }
            }
        } catch (JSONException e) {
            // Reached when success is missing, or when msg is missing and there is no data.
            view.onError(e.toString());
        }
    }

    @Override
    public void onCompleted() {
        // Null after any failed reply, so onSuccess only follows a parsed success.
        if(result != null){
            view.onSuccess(result);
        }
    }

    @Override
    public void onError(Throwable e) {
        view.onError(e.getMessage());
        L.d("[Dana-NET]" + e.toString());
    }
}
