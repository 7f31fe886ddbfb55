/*
 * Uploads a multipart request, made of named RequestBody parts plus one MultipartBody.Part,
 * through RequestClient as soon as an instance is built. The instance is its own Observer. A reply
 * whose success field reads "true" is parsed by Gson into result and given to onSuccess when the
 * stream completes; other replies send msg to onFail, and JSON or transport errors go to onError.
 * The upload runs on the io scheduler and the callbacks on the Android main thread.
 */
package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.IView;

import java.util.HashMap;

import network.RequestClient;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;
import com.google.gson.Gson;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsRequestCallback<T> implements Observer<JSONObject> {
    public String url;
    public String urlIp;
    public RequestClient api;
    /**
     * Named parts passed to uploadMultipart together with body.
     */
    public HashMap<String, RequestBody> params = new HashMap<>();
    public MultipartBody.Part body;
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public ParamsRequestCallback(RequestClient api, String url, HashMap<String, RequestBody> params, MultipartBody.Part body, String urlIp, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.urlIp = urlIp;
        this.body = body;
        // Stays last because the upload reads the params and body set above.
        subscribe();
    }

    public final void subscribe() {
        subscriptions.add(api.uploadMultipart(url, urlIp, params, body).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this));
    }

    @Override
    public void onNext(JSONObject jsons) {

        L.d(String.valueOf(jsons), "数据返回");

        try {
            if (jsons.getString("success").equals("true")) {
                result = new Gson().fromJson(String.valueOf(jsons), responseType);
            } else {
                view.onFail(jsons.getString("msg"));
            }
        } catch (JSONException e) {
            // A missing success or msg key lands here, not in onFail.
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
        // Sends only the message to the view, while the log gets the full toString.
        view.onError(e.getMessage());
        L.d("[Dana-NET]" + e.toString());
    }
}
