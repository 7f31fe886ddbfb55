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
    public static ApiClient instance;
    public OkHttpClient httpClient;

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
        logging.d(HttpLoggingInterceptor.Level.HEADERS);

        httpClient = new OkHttpClient.Builder()
                .a(logging)//Log
                .a(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {


                        try {
                            //获取原始的请求
                            Request original;
                            //如果有Cookie则添加
                            if (!TextUtils.isEmpty(SharedPreferenceUtils.getCookie(context))) {
                                original = chain.request().h().
                                        a("Cookie", SharedPreferenceUtils.getCookie(context)).
                                        b();
                            } else {
                                original = chain.request().h().b();
                            }

                            //根据请求添加新的Header
                            Request.Builder authorised = original.h();

                            //读取url_ip头部信息
                            List<String> headerValues = original.d("url_ip");
                            Response response;
                            if (headerValues != null && headerValues.size() > 0) {

                                //删除这一个Header
                                authorised.f("url_ip");
                                for (int i = 0; i < headerValues.size(); i++) {
                                    L.d("Sam-headerValues:" + headerValues.get(i));
                                }

                                String ip = headerValues.get(0);
                                if (!TextUtils.isEmpty(ip) && !ip.equals("http://api.service.example")) {
                                    //更换请求地址
                                    HttpUrl newUrl = HttpUrl.q(ip);//new url
                                    HttpUrl url = original.i();//old url
                                    L.d("Sam-URL==" + newUrl.D() + "，" + newUrl.l());
                                    //组成新的HttpUrl
                                    url = url.o().v(newUrl.D()).i(newUrl.l()).q(newUrl.y()).c();
                                    //这里注意builder的顺序，不要修改原来的url
                                    //如果有这个Header，先放到Request中。
                                    String lang;
                                    String country;
                                    String langCode = SharedPreferenceUtils.getValue(context, SharedPreferenceUtils.LANG, "");
                                    if (TextUtils.isEmpty(langCode) || langCode.equalsIgnoreCase("auto")) {
                                        //获取系统
                                        lang = Lang.getLanguageCode();
                                        country = Lang.getCountryCode();
                                    } else {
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
                                    Request request = authorised.
                                            h(url).
                                            a("language",
                                                    lang).
                                            a("areaCode",
                                                    country).
                                            b();
                                    response = chain.proceed(request);
                                    L.d("Sam-URL4==" + request.e().toString());
                                } else {
                                    response = chain.proceed(original);
                                }
                            } else {
                                L.d("Sam-URL2==" + original.e().toString());
                                response = chain.proceed(original);
                            }

                            //Headers
                            if (response.p("Set-Cookie").size() > 0) {
                                StringBuilder builder = new StringBuilder();
                                List<String> headers = response.p("Set-Cookie");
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
                .d(30, TimeUnit.SECONDS)
                .e(30, TimeUnit.MINUTES)
                .b();

        initRetrofit();
    }

    /**
     * 初始化Retrofit
     */
    public final void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl("http://api.service.example")//使用默认的url
                .client(httpClient)
                .addConverterFactory(g2.a_2.a(new p6.e_2()))//添加解析器
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())//RxJava适配器
                .build();
    }


}
