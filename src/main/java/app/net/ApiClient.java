/*
 * Builds one OkHttpClient and puts a Retrofit instance on top of it, and createService turns that
 * into an ApiService proxy. The constructor calls initHttpClient, which ends by calling
 * initRetrofit, so retrofit is set before createService can be used. Every request goes through a
 * header-logging interceptor and then a routing interceptor. The routing interceptor adds the
 * stored cookie and may send the call to another host, using the citytag.server system property or
 * the url_ip header. It also sets language headers and saves any Set-Cookie values from the
 * response, so cookies carry over between calls.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.Lang;
import com.aldaria.library.base.util.SharedPreferenceUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ApiClient {

    public Context context;
    public Retrofit retrofit = null;
    /**
     * Holds the first client that getInstance creates, and later calls reuse it.
     */
    public static ApiClient instance;
    public OkHttpClient httpClient;

    /**
     * Only the Context passed on the first call is kept; contexts passed later are ignored once
     * instance is set.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public ApiClient(Context context) {
        this.context = context;
        initHttpClient();
    }

    /**
     * Returns null-safe results only after initRetrofit has run, which the constructor ensures.
     */
    public ApiService createService() {
        return retrofit.create(ApiService.class);
    }

    /**
     * 初始化OKHttpClient
     */
    public final void initHttpClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                L.d("[Sam-NET][头部信息]:" + message);
            }
        });
        // HEADERS level logs request and response lines and headers but not bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)//Log
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {


                        // Cookie is added only when the stored cookie is non-empty, so a first
                        // call with nothing saved goes out without one.
                        try {
                            //获取原始的请求
                            Request original;
                            //如果有Cookie则添加
                            if (!TextUtils.isEmpty(SharedPreferenceUtils.getCookie(context))) {
                                original = chain.request().newBuilder().
                                        addHeader("Cookie", SharedPreferenceUtils.getCookie(context)).
                                        build();
                            } else {
                                original = chain.request().newBuilder().build();
                            }

                            //根据请求添加新的Header
                            Request.Builder authorised = original.newBuilder();

                            //读取url_ip头部信息
                            String server = System.getProperty("citytag.server");//设置后，每个请求都发往这台机器上的服务
                            // A non-null citytag.server property overrides any url_ip header, so
                            // every request is routed to that one server.
                            List<String> headerValues = server != null ? java.util.Collections.singletonList(server) : original.headers("url_ip");
                            Response response;
                            // With no override and no url_ip header, the request is sent unchanged
                            // apart from the cookie.
                            if (headerValues != null && headerValues.size() > 0) {

                                //删除这一个Header
                                authorised.removeHeader("url_ip");
                                for (int i = 0; i < headerValues.size(); i++) {
                                    L.d("Sam-headerValues:" + headerValues.get(i));
                                }

                                // Only the first value is used; any further url_ip values are only
                                // logged.
                                String ip = headerValues.get(0);
                                // An empty value or the default base URL means no rewrite, and the
                                // original request is sent with its url_ip header still on it,
                                // because the builder that removed it is not used in that branch.
                                if (!TextUtils.isEmpty(ip) && !ip.equals("http://api.service.example")) {
                                    //更换请求地址
                                    HttpUrl newUrl = HttpUrl.parse(ip);//new url
                                    HttpUrl url = original.url();//old url
                                    L.d("Sam-URL==" + newUrl.scheme() + "，" + newUrl.host());
                                    //组成新的HttpUrl
                                    url = url.newBuilder().scheme(newUrl.scheme()).host(newUrl.host()).port(newUrl.port()).build();
                                    //这里注意builder的顺序，不要修改原来的url
                                    //如果有这个Header，先放到Request中。
                                    String lang;
                                    String country;
                                    String langCode = SharedPreferenceUtils.getValue(context, SharedPreferenceUtils.LANG, "");
                                    // Empty or "auto" takes language and country from Lang; any
                                    // other code goes through the switch below.
                                    if (TextUtils.isEmpty(langCode) || langCode.equalsIgnoreCase("auto")) {
                                        //获取系统
                                        lang = Lang.getLanguageCode();
                                        country = Lang.getCountryCode();
                                    } else {
                                        // For example "zh" gives zh-Hans and CN, "ja" gives ja and
                                        // JP, and an unlisted code such as "fr" keeps fr with
                                        // country US.
                                        switch (langCode) {
                                            case "zh":
                                                lang = "zh-Hans";//简体
                                                country = "CN";
                                                break;
                                            case "zh-Hant":
                                                lang = "zh-Hant";
                                                country = "TW";
                                                break;
                                            case "es"://西文
                                                country = "ES";
                                                lang = langCode;
                                                break;
                                            case "ja"://日文
                                                country = "JP";
                                                lang = langCode;
                                                break;
                                            default:
                                                lang = langCode;
                                                country = "US";
                                                break;

                                        }
                                    }
                                    // Built from authorised so that url_ip is dropped and the
                                    // cookie is kept, with the rewritten URL and the two language
                                    // headers added.
                                    Request request = authorised.
                                            url(url).
                                            addHeader("language",
                                                    lang).
                                            addHeader("areaCode",
                                                    country).
                                            build();
                                    response = chain.proceed(request);
                                    // Logged after proceed, so it shows the headers that were
                                    // actually sent.
                                    L.d("Sam-URL4==" + request.headers().toString());
                                } else {
                                    response = chain.proceed(original);
                                }
                            } else {
                                L.d("Sam-URL2==" + original.headers().toString());
                                response = chain.proceed(original);
                            }

                            //Headers
                            if (response.headers("Set-Cookie").size() > 0) {
                                // All Set-Cookie values are joined with ";" into one string, so
                                // "a=1; Path=/" and "b=2" are stored as "a=1; Path=/;b=2"; this
                                // replaces the saved cookie, and a response with no Set-Cookie
                                // leaves it as it is.
                                StringBuilder builder = new StringBuilder();
                                List<String> headers = response.headers("Set-Cookie");
                                for (int i = 0; i < headers.size(); i++) {
                                    if (i > 0) {
                                        builder.append(";");
                                    }
                                    builder.append(headers.get(i));
                                }
                                SharedPreferenceUtils.setCookie(context, builder.toString());
                            }
                            return response;
                        } catch (IOException e) {
                            throw new IOException(e);
                        }
                    }
                })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.MINUTES)
                .build();

        // Retrofit needs httpClient, so it must be built after the client exists.
        initRetrofit();
    }

    /**
     * 初始化Retrofit
     */
    public final void initRetrofit() {
        // Relative paths from ApiService resolve against this default base URL unless the
        // interceptor rewrites the host. Results come back as rx.Observable of JSONObject.
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.service.example")//使用默认的url
                .client(httpClient)
                .addConverterFactory(JsonObjectConverterFactory.create())//添加解析器
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())//RxJava适配器
                .build();
    }


}
