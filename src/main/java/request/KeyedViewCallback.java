package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.ISView;

import java.util.HashMap;

import api.RequestClient;
import p6.e_2;
import b9.c_2;
import n9.b_2;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyedViewCallback<T> implements c_2<JSONObject> {
    public String url;
    public String tag;
    public RequestClient api;
    public HashMap<String, String> params = new HashMap<>();
    public T result;
    public String key;
    public Class<T> responseType;
    public ISView<T> view;
    public b_2 subscriptions = new b_2();

    public KeyedViewCallback(RequestClient api, String url, HashMap<String, String> params, String tag, String key, Class<T> responseType, ISView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.tag = tag;
        this.key = key;
        subscribe();
    }

    public final void subscribe() {
        subscriptions.a(api.postForm(url, params, tag).l(m9.a_2.b()).e(k2.a_2.b()).i(this));
    }

    @Override
    public void onNext(JSONObject jsons) {

        L.d(String.valueOf(jsons), "数据返回");

        try {
            if (jsons.getString("success").equals("true")) {
                L.d("key onNext=" + key);
                jsons.put("key", key);
                result = new e_2().i(String.valueOf(jsons), responseType);
            } else {
                view.onFail(jsons);
            }
        } catch (JSONException e) {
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
        view.onError(e == null ? "error" : e.getMessage());
        L.d("[Dana-NET]" + (e == null ? "error" : e.getMessage()));
    }
}
