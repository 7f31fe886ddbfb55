/*
 * Builds HTTP requests against a static base URL and hands each one to a callback object from the
 * request package. Each callback gets the shared RequestClient, the route, the result class and a
 * view for the typed result. Request methods serialize a parameter map to JSON. When encode is on,
 * several of them replace the map with a single sid entry: a random key joined to the DES3
 * ciphertext of the original JSON, under a key derived from that random key. The constructor runs
 * onCreate, which sets up the client and a CompositeSubscription that onStop releases. getInstance
 * offers one lazily built shared instance.
 */
package com.aldaria.library.net.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.AES;
import com.aldaria.library.base.util.DES3;
import com.aldaria.library.base.util.Md5Util;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.net.view.ISView;
import com.aldaria.library.net.view.IView;
import com.aldaria.library.net.view.View;

import network.RequestClient;

import request.CodeCheckCallback;
import request.DecryptingCallback;
import request.DirectJsonCallback;
import request.KeyedMsgCodeCallback;
import request.KeyedViewCallback;
import request.ObjectParamsRequestCallback;
import request.ParamsRequestCallback;
import request.SimpleCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import rx.subscriptions.CompositeSubscription;

import org.json.JSONObject;

/**
 * <p> 描述：Presenter,用于管理网络请求 </p>
 */
public class Presenter {
    public Context context;
    /**
     * Static, so it is shared by every Presenter. setIp replaces it for all of them, and each
     * request reads the value current at call time.
     */
    public static String baseUrl = "http://api.service.example";
    public RequestClient client;

    public CompositeSubscription subscriptions;
    public Map<String, String> headers = new HashMap<>();
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    public static volatile Presenter instance;
    /**
     * Per instance and true by default. Each request method reads it when building its body.
     */
    public boolean encode = true;

    public Presenter(Context context) {
        this.context = context;
        onCreate();
    }

    /**
     * Only the context of the first call is kept; later calls return the same object and ignore
     * their argument.
     */
    public static Presenter getInstance(Context context) {
        if (instance == null) {
            synchronized (Presenter.class) {
                if (instance == null) {
                    instance = new Presenter(context);
                }
            }
        }
        return instance;
    }

    public void attachView(View view) {

    }


    public void attachIncomingIntent(Intent intent) {

    }

    /**
     * Replaces both client and subscriptions when called again, dropping the previous ones.
     */
    public void onCreate() {
        client = new RequestClient(context);
        subscriptions = new CompositeSubscription();
    }

    public void onStart() {

    }

    public void onStop() {
        // In RxJava 1, a CompositeSubscription stays unsubscribed and unsubscribes anything added
        // later, so only a new onCreate gives a usable one again.
        if (subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }

    public void pause() {

    }

    /**
     * 重新设置ip
     */
    public Presenter setIp(String Ips) {
        // Writes the static field, so the change applies to every instance, not just this one.
        baseUrl = Ips;
        return this;
    }

    /**
     * 是否加密传输
     */
    public Presenter setIsEncode(boolean encode) {
        this.encode = encode;
        return this;
    }

    /**
     * GET请求
     */
    public <T> void get(String route, HashMap<String, String> params, Class<T> cls, IView<T> iView) {
        // As in every request method here, a null cls creates no callback.
        if (cls != null) {
            // Params go to the callback as a plain map with no local encryption. They are logged
            // after the callback is created.
            new CodeCheckCallback<>(client, route, baseUrl, params, cls, iView);
            L.d(new JSONObject(params).toString(), "Get请求");
        }
    }

    /**
     * POST请求
     */
    public <T> void postJson(String route, HashMap<String, String> params, Class<T> cls, IView<T>
            iView) {
        if (cls != null) {
            L.d(new JSONObject(params).toString(), "请求数据");
            // Example: params {"a":"1"} give the body {"a":"1"}. Only the encode flag travels to
            // the callback; nothing is encrypted here.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new
                    JSONObject(params).toString());
            new DecryptingCallback<>(client, route, baseUrl, body, cls, encode, iView);
        }
    }

    /**
     * POST请求
     */
    public <T> void postObjectJson(String route, HashMap<String, Object> params, Class<T> cls,
                                   IView<T> iView) {
        // Same as postJson, but values may be any object JSONObject can wrap, such as numbers.
        if (cls != null) {
            L.d(new JSONObject(params).toString(), "请求数据");
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), new
                    JSONObject(params).toString());
            new DecryptingCallback<>(client, route, baseUrl, body, cls, encode, iView);
        }
    }



    public <T> void postEncryptJson(String route, HashMap<String, Object> params, Class<T>
            cls, IView<T> iView) {
        if (cls != null) {
            RequestBody body;
            MediaType media;
            // Generated even when encode is off, where it goes unused.
            String randomKey = Md5Util.randomKey();
            JSONObject jsonObject;
            L.d(new JSONObject(params).toString(), "请求数据--路由：「" + route + "」");
            if (encode) {
                try {
                    // The DES3 key comes from Md5Util.getKey applied to the random key, which is
                    // sent in clear next to the ciphertext.
                    String string = DES3.des3EncodeECB(Md5Util.getKey(randomKey), new JSONObject
                            (params).toString());
                    // Clears the caller's own map, so after this call it holds only sid.
                    params.clear();
                    // Example: random key "k1" and ciphertext "C" give params {"sid":"k1|C"}.
                    params.put("sid", randomKey + "|" + string);
                    L.d(new JSONObject(params).toString(), "请求数据秘文部分");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both branches build the same media type; they differ only in whether params
                // still holds the plain values or just sid.
                media = MediaType.parse("application/json");
                jsonObject = new JSONObject(params);
            } else {
                media = MediaType.parse("application/json");
                jsonObject = new JSONObject(params);
            }

            body = RequestBody.create(media, jsonObject.toString());
            // DirectJsonCallback receives the encode flag but not the derived key.
            new DirectJsonCallback<>(client, encode, route, baseUrl, body, cls, iView);
        }
    }
    public <T> void postFirstJson(String route, HashMap<String, String> params, Class<T> cls,
                                  IView<T> iView) {
        // Runs before the cls check, so the stored NEWURL value is overwritten even when no
        // request follows.
        SharedPreferenceUtils.putKey(context, SharedPreferenceUtils.NEWURL, "");
        if (cls != null) {
            RequestBody body;
            Map<String, String> map = new HashMap<String, String>();
            map.put("key", "");
            String json = new JSONObject(params).toString();
            // The JSON is AES-encrypted, then hex-encoded, and the text is stored under "json".
            byte[] encrypted = AES.encrypt(json.getBytes(), "1234567890123456");
            String j = AES.bytesToHexString(encrypted);
            map.put("json", j);
            L.d("[Rowan-NET]===>>" + json);
            // With encode on, the body is the key/json map. Otherwise it is the plain params, and
            // the encryption above is done but not sent.
            if (encode) {
                body = RequestBody.create(MediaType.parse("application/json"), new JSONObject
                        (map).toString());
            } else {
                body = RequestBody.create(MediaType.parse("application/json"), new JSONObject
                        (params).toString());
            }
            new DecryptingCallback<>(client, route, baseUrl, body, cls, encode, iView);
        }
    }


    public <T> void postFrom(String route, HashMap<String, String> params, Class<T> cls, IView<T>
            iView) {
        if (cls != null) {
            L.d(new JSONObject(params).toString(), "请求数据--路由：「" + route + "」");
            // Unlike postEncryptJson, the random key and ciphertext are joined with "-" rather
            // than "|".
            String k = Md5Util.randomKey();
            if (encode) {
                try {
                    String sid = DES3.des3EncodeECB(Md5Util.getKey(k), new JSONObject(params)
                            .toString());
                    params.clear();
                    params.put("sid", k + "-" + sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            L.d(new JSONObject(params).toString(), "请求数据，url=" + baseUrl);
            // The derived key is passed to the callback whether or not encode is on.
            new KeyedMsgCodeCallback<>(client, route, params, baseUrl, Md5Util.getKey(k), cls,
                    iView);
        }
    }
    public <T> void postFrom1(String route, HashMap<String, String> params, Class<T> cls, ISView<T>
            iView) {
        if (cls != null) {
            L.d(new JSONObject(params).toString(), "请求数据--路由：「" + route + "」");
            String k = Md5Util.randomKey();
            // Filled only inside the encode branch, so the callback gets a derived key only when
            // encryption runs.
            String mdkey="";
            if (encode) {
                try {
                    mdkey=Md5Util.getKey(k);

                    String sid = DES3.des3EncodeECB(Md5Util.getKey(k), new JSONObject(params)
                            .toString());
                    params.clear();
                    params.put("sid", k + "-" + sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            L.d(new JSONObject(params).toString(), "请求数据，url=" + baseUrl);
            // Sends results to an ISView instead of an IView; otherwise this follows postFrom.
            new KeyedViewCallback <>(client, route, params, baseUrl,mdkey, cls,
                    iView);
        }
    }
    public <T> void postFrom2(String route, HashMap<String, String> params, Class<T> cls, IView<T>
            iView) {
        if (cls != null) {
            L.d(new JSONObject(params).toString(), "请求数据--路由：「" + route + "」");
            String k = Md5Util.randomKey();
            if (encode) {
                try {
                    // Uses Md5Util.getKey2 instead of getKey; the callback below gets the same
                    // getKey2 value.
                    String sid = DES3.des3EncodeECB(Md5Util.getKey2(k), new JSONObject(params)
                            .toString());
                    params.clear();
                    params.put("sid", k + "-" + sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            L.d(new JSONObject(params).toString(), "请求数据，url=" + baseUrl);
            new KeyedMsgCodeCallback<>(client, route, params, baseUrl, Md5Util.getKey2(k), cls,
                    iView);
        }
    }

    public <T> void postFromOjbect(String route, HashMap<String, Object> params, Class<T>
            cls, IView<T> iView) {
        if (cls != null) {
            L.d(new JSONObject(params).toString(), "请求数据--路由：「" + route + "」");
            String k = Md5Util.randomKey();
            if (encode) {
                try {
                    String sid = DES3.des3EncodeECB(Md5Util.getKey(k), new JSONObject(params)
                            .toString());
                    params.clear();
                    // Joined with "|", and ObjectParamsRequestCallback receives no derived key.
                    params.put("sid", k + "|" + sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            L.d(new JSONObject(params).toString(), "请求数据，url=" + baseUrl);
            new ObjectParamsRequestCallback<>(client, route, params, baseUrl, cls, iView);
        }
    }


    public <T> void postFrom(String route, Class<T> cls, IView <T> iView) {
        if (cls != null) {
            // Sends neither params nor a derived key.
            new KeyedMsgCodeCallback<>(client, route, null, baseUrl, "", cls, iView);
        }
    }

    /**
     * post 文件和json
     */
    public <T> void postFile(String route, HashMap<String, String> params, String keyFile, String
            file, Class<T> cls, IView<T> iView) {
        HashMap<String, RequestBody> map = new HashMap<>();
        if (cls != null) {
            L.d(new JSONObject(params).toString(), "请求数据--路由：「" + route + "」");
            String k = Md5Util.randomKey();
            if (encode) {
                try {
                    String sid = DES3.des3EncodeECB(Md5Util.getKey(k), new JSONObject(params)
                            .toString());
                    params.clear();
                    // After the clear, the loop below adds nothing, so the multipart has only sid
                    // and the file. Without encode, each param becomes its own text/plain part.
                    map.put("sid", toRequestBody(k + "|" + sid));
                    L.d("请求数据:" + "sid=" + k + "|" + sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                map.put(entry.getKey(), toRequestBody(entry.getValue()));
            }
            L.d("文件路径:" + file);
            new ParamsRequestCallback<>(client, route, map, getPartBody(keyFile, file), baseUrl,
                    cls, iView);
        }
    }

    /**
     * PUT请求
     */
    public <T> void put(String route, Class<T> cls, IView<T> iView) {
        if (cls != null) {
            new SimpleCallback<>(client, route, baseUrl, cls, iView);
            L.d("[Rowan-NET]post===>请求地址:" + route);
        }
    }

    /**
     * For a null or empty path (TextUtils.isEmpty covers both), this returns a form field with an
     * empty value. Otherwise it returns a file part whose filename is the file's name; whether the
     * file exists is not checked here.
     */
    public static MultipartBody.Part getPartBody(String key, String path) {
        if (TextUtils.isEmpty(path)) {
            return MultipartBody.Part.createFormData(key, "");
        } else {
            File file = new File(path);
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            return MultipartBody.Part.createFormData(key, file.getName(), body);
        }
    }

    /**
     * Returns the static URL, shared by all instances.
     */
    public String getBaseIp() {
        return baseUrl;
    }

    public static RequestBody toRequestBody(String value) {
        // Wraps a form value as a text/plain part for multipart requests such as postFile.
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }


}
