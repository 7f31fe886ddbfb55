/*
 * Sends a string-parameter POST through RequestClient as soon as an instance is built, and routes
 * the JSON reply to an IView. The request runs on the RxJava io scheduler, and every callback runs
 * on the Android main thread. onNext either parses a reply whose code is "0" into the result
 * field, or reports the server's msg as a failure. onCompleted then delivers the stored result, so
 * success reaches the view only after the stream ends.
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

public class CodeCheckCallback<T> {
    public String url;
    public String urlIp;
    public RequestClient api;
    public HashMap<String, String> params = new HashMap<>();
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    /**
     * Holds the request subscription so that callers can unsubscribe it to stop further calls into
     * the view.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public CodeCheckCallback(RequestClient api, String url, String urlIp, HashMap<String, String> params, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.urlIp = urlIp;
        // Runs last because the request and its observer read every field assigned above.
        subscribe();
    }

    public final void subscribe() {
        subscriptions.add(
                api.postStringParams(url, urlIp, params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsons) {

                        L.d(jsons.toString(), "数据返回");

                        try {
                            // A missing code or msg key throws JSONException, which is reported
                            // through onFail below; for example {"code":"1","msg":"x"} gives
                            // onFail("x") and leaves result null.
                            if(jsons.getString("code").equals("0")){
                                result = new Gson().fromJson(String.valueOf(jsons), responseType);
                            }else{
                                view.onFail(jsons.getString("msg"));
                            }
                        } catch (JSONException e) {
                            view.onFail(e.getMessage());
                            L.d("[Dana-NET]" + e.toString());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Result stays null after a failed or unparsed reply, so onSuccess is
                        // skipped in those cases.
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
