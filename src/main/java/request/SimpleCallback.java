/*
 * Fetches a URL through RequestClient.getData as soon as an instance is built, and parses the
 * reply into the response type without checking any status field. The request runs on the io
 * scheduler and the callbacks on the Android main thread. onNext stores the parsed value in
 * result, and onCompleted passes it to the view's onSuccess. Transport errors go to onError, and
 * there is no onFail path.
 */
package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.IView;

import java.util.HashMap;

import network.RequestClient;
import com.google.gson.Gson;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

import org.json.JSONObject;

public class SimpleCallback<T> {
    public String url;
    public String urlIp;
    public RequestClient api;
    public HashMap<String, String> params = new HashMap<>();
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public SimpleCallback(RequestClient api, String url, String urlIp, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.urlIp = urlIp;
        this.responseType = responseType;
        this.view = view;
        // Called after the fields are set because the request and its observer read them.
        subscribe();
    }

    public final void subscribe() {
        subscriptions.add(api.getData(url, urlIp).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onNext(JSONObject jsons) {

                L.d(jsons.toString(), "数据返回");

                // Server error replies are parsed the same way and reach onSuccess as ordinary
                // results.
                result = new Gson().fromJson(String.valueOf(jsons), responseType);
            }

            @Override
            public void onCompleted() {
                if(result != null){
                    view.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable e) {
                L.d("[Dana-NET]" + e.getMessage());
                view.onError(e.getMessage());
            }
        }));
    }
}
