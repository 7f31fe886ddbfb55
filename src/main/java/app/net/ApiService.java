/*
 * Declares the Retrofit calls this app makes; ApiClient.createService turns them into a working
 * proxy. Each call returns an rx.Observable of JSONObject. Calls with a url_ip header let
 * ApiClient's interceptor send that request to another host.
 */
package app.net;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    //======无参数的请求
    @GET("{id}")
    rx.Observable<JSONObject> getById(@Path("id") String id);

    /**
     * A null url_ip value is left out by Retrofit, so the interceptor treats the request as having
     * no override.
     */
    @POST("{id}")
    rx.Observable<JSONObject> postById(@Path("id") String id, @Header("url_ip") String url_ip);

    //没有传参
    @POST("{url}")
    rx.Observable<JSONObject> postByUrl(@Path(value = "url", encoded = true) String url, @Header("url_ip") String url_ip);


    //======url参数的请求
    @GET("{id}")
    rx.Observable<JSONObject> getByIdWithQuery(@Path(value = "id", encoded = true) String id, @QueryMap(encoded = true) HashMap<String, String> map);

    //url传参，比如GET传参数
    @GET
    rx.Observable<JSONObject> getByUrl(@Url String url, @Header("url_ip") String url_ip);


    //======JSON参数的请求
    @Headers({"Content-Type: application/json"})
    @PUT("{url}")
    rx.Observable<JSONObject> putByUrl(@Path(value = "url", encoded = true) String url, @Header("url_ip") String url_ip);

    @POST("{url}")
    rx.Observable<JSONObject> postBodyByUrl(@Path(value = "url", encoded = true) String url, @Body RequestBody body);

    @POST("{url}")
    rx.Observable<JSONObject> postBodyWithHeader(@Path(value = "url", encoded = true) String url, @Header("url_ip") String url_ip, @Body RequestBody body);


    //======表单Form请求
    @FormUrlEncoded
    @POST("{id}")
    rx.Observable<JSONObject> postFormWithHeader(@Path(value = "id", encoded = true) String id, @FieldMap HashMap<String, String> parameters, @Header("url_ip") String url_ip);

    @FormUrlEncoded
    @POST("{id}")
    rx.Observable<JSONObject> postFormById(@Path(value = "id", encoded = true) String url, @FieldMap HashMap<String, Object> map, @Header("url_ip") String url_ip);


    //======文件上传
    @Multipart
    @POST("{url}")
    rx.Observable<JSONObject> uploadParts(@Path(value = "url", encoded = true) String url, @Header("url_ip") String url_ip,
                                   @PartMap HashMap<String, RequestBody> map, @Part MultipartBody.Part file);

}
