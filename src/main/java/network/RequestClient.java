/*
 * Each method passes its arguments straight to one ApiService call and returns that call's
 * Observable, adding no logic of its own.
 */
package network;

import android.content.Context;

import java.util.HashMap;

import app.net.ApiClient;
import app.net.ApiService;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Observable;

/**
 * 请求入口：每个方法对应ApiService里的一个请求，urlIp放到url_ip头部，由ApiClient换成真正的地址
 */
public class RequestClient {

    public ApiService service;

    public RequestClient(Context context) {
        // The service is built once per RequestClient, in the constructor; the public field lets
        // callers reach ApiService calls that have no wrapper here.
        service = ApiClient.getInstance(context).createService();
    }

    public Observable<JSONObject> postForm(String url, HashMap<String, String> params, String urlIp) {
        return service.postFormWithHeader(url, params, urlIp);
    }

    /**
     * The argument order differs from postForm: urlIp comes before the body here, matching
     * postBodyWithHeader.
     */
    public Observable<JSONObject> postJson(String url, String urlIp, RequestBody body) {
        return service.postBodyWithHeader(url, urlIp, body);
    }

    public Observable<JSONObject> postParams(String url, HashMap<String, Object> params, String urlIp) {
        return service.postFormById(url, params, urlIp);
    }

    public Observable<JSONObject> uploadMultipart(String url, String urlIp, HashMap<String, RequestBody> params, MultipartBody.Part file) {
        return service.uploadParts(url, urlIp, params, file);
    }

    /**
     * This is the same ApiService call as postForm, with urlIp moved from last to second place.
     */
    public Observable<JSONObject> postStringParams(String url, String urlIp, HashMap<String, String> params) {
        return service.postFormWithHeader(url, params, urlIp);
    }

    public Observable<JSONObject> getData(String url, String urlIp) {
        return service.getByUrl(url, urlIp);
    }
}
