package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.IView;

import java.util.HashMap;

import api.RequestClient;
import l8.a0_2;
import l8.v_2;
import p6.e_2;
import b9.c_2;
import n9.b_2;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsRequestCallback<T> implements c_2<JSONObject> {
    public String url;
    public String tag;
    public RequestClient api;
    public HashMap<String, a0_2> params = new HashMap<>();
    public v_2.b_2 body;
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    public b_2 subscriptions = new b_2();

    public ParamsRequestCallback(RequestClient api, String url, HashMap<String, a0_2> params, v_2.b_2 body, String tag, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.tag = tag;
        this.body = body;
        subscribe();
    }

    public final void subscribe() {
        subscriptions.a(api.uploadMultipart(url, tag, params, body).l(m9.a_2.b())
                .e(k2.a_2.b()).i(this));
    }

    @Override
    public void onNext(JSONObject jsons) {

        L.d(String.valueOf(jsons), "数据返回");

        try {
            if (jsons.getString("success").equals("true")) {
                result = new e_2().i(String.valueOf(jsons), responseType);
            } else {
                view.onFail(jsons.getString("msg"));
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
        view.onError(e.getMessage());
        L.d("[Dana-NET]" + e.toString());
    }
}
