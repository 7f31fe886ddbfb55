package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.IView;

import java.util.HashMap;

import api.RequestClient;
import p6.e_2;
import b9.c_2;
import n9.b_2;

import org.json.JSONObject;

public class SimpleCallback<T> {
    public String url;
    public String tag;
    public RequestClient api;
    public HashMap<String, String> params = new HashMap<>();
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    public b_2 subscriptions = new b_2();

    public SimpleCallback(RequestClient api, String url, String tag, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.tag = tag;
        this.responseType = responseType;
        this.view = view;
        subscribe();
    }

    public final void subscribe() {
        subscriptions.a(api.getData(url, tag).l(m9.a_2.b()).e(k2.a_2.b()).i(new c_2<JSONObject>() {
            @Override
            public void onNext(JSONObject jsons) {

                L.d(jsons.toString(), "数据返回");

                result = new e_2().i(String.valueOf(jsons), responseType);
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
