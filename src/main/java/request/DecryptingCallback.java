/*
 * Posts a JSON request body through RequestClient as soon as an instance is built and hands the
 * reply to an IView, optionally decrypting it first. The request runs on the io scheduler and the
 * callbacks on the Android main thread. When decrypt is set, onNext replaces the received object
 * with the one decoded from its json field and then applies the same code check: code "0" is
 * parsed with Gson into result, and any other code goes to onFail with msg. onCompleted passes the
 * stored result to onSuccess once the stream ends.
 */
package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.AES;
import com.aldaria.library.net.view.IView;

import network.RequestClient;
import okhttp3.RequestBody;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DecryptingCallback<T> {
    public RequestBody params;
    public String url;
    public String urlIp;
    public RequestClient api;
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    /**
     * When true, the reply is treated as an envelope whose json field must be decrypted before any
     * code check.
     */
    public boolean decrypt;
    public CompositeSubscription subscriptions = new CompositeSubscription();

    public DecryptingCallback(RequestClient api, String url,String urlIp, RequestBody params, Class<T> responseType, boolean decrypt, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.decrypt = decrypt;
        this.urlIp = urlIp;
        // Called after all the assignments because the observer reads them.
        subscribe();
    }

    public final void subscribe() {
        subscriptions.add(
                api.postJson(url, urlIp, params)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>() {
                            @Override
                            public void onNext(JSONObject jsons) {

                                try {
                                    String json;
                                    if (decrypt) {
                                        // The real payload arrives hex-encoded and AES-encrypted under "json"
                                        String data = jsons.getString("json");
                                        byte[] jsonBytes = AES.hexStringToBytes(data);
                                        byte[] jsonDecryptByte = AES.decrypt(jsonBytes, "AES_KEY_16_BYTES");
                                        // The bytes become text in the platform default charset
                                        // and are trimmed, which drops leading and trailing
                                        // characters at or below space so they cannot stop the
                                        // JSON parse.
                                        json = new String(jsonDecryptByte).trim();
                                        // Reassigning jsons means the log and the code check below
                                        // see the decrypted object, not the envelope.
                                        jsons = new JSONObject(json);
                                    }

                                    L.d(jsons.toString(), "数据返回");

                                    if (jsons.getString("code").equals("0")) {
                                        result = new Gson().fromJson(String.valueOf(jsons), responseType);
                                    } else {
                                        view.onFail(jsons.getString("msg"));
                                    }

                                } catch (JSONException e) {
                                    // Covers a missing json, code or msg key, and text that is not
                                    // valid JSON after decryption.
                                    view.onFail(e.getMessage());
                                    L.d("[Dana-NET]" + e.toString());
                                }
                            }

                            @Override
                            public void onCompleted() {
                                // Null after any failure path, so only a code "0" reply reaches
                                // onSuccess.
                                if (result != null) {
                                    view.onSuccess(result);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Unlike the onFail path, this passes toString, so the view gets
                                // the exception class name along with its message.
                                view.onError(e.toString());
                                L.d("[Dana-NET]" + e.getMessage());
                            }
                        }));
    }
}
