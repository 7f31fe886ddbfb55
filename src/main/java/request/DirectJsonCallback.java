package request;

import com.aldaria.library.base.log.L;
import com.aldaria.library.net.view.IView;

import api.RequestClient;
import l8.a0_2;
import b9.c_2;
import n9.b_2;
import p6.e_2;

import org.json.JSONObject;

public class DirectJsonCallback<T> {
    public a0_2 params;
    public String url;
    public String tag;
    public RequestClient api;
    public T result;
    public Class<T> responseType;
    public IView<T> view;
    public boolean flag;
    public b_2 subscriptions = new b_2();

    public DirectJsonCallback(RequestClient api, boolean flag, String url, String tag, a0_2 params, Class<T> responseType, IView<T> view) {
        this.api = api;
        this.url = url;
        this.params = params;
        this.responseType = responseType;
        this.view = view;
        this.flag = flag;
        this.tag = tag;
        subscribe();
    }

    public final void subscribe() {
        subscriptions.a(
                api.postJson(url, tag, params)
                .l(m9.a_2.b())
                .e(k2.a_2.b())
                .i(new c_2<JSONObject>() {
                    @Override
                    public void onNext(JSONObject json) {

                        L.d(json.toString(), "数据解密");

                        result = new e_2().i(String.valueOf(json), responseType);
                    }

                    @Override
                    public void onCompleted() {
                        if(result != null){
                            view.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onError(e.toString());
                        L.d("[Dana-NET]" + e.getMessage());
                    }
                }));
    }
}
