/*
 * Lets Retrofit turn a response body into an org.json JSONObject. It offers a converter only when
 * the declared type is exactly JSONObject.
 */
package app.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 把响应体解析为JSONObject，ApiService的每个方法都返回它
 */
public class JsonObjectConverterFactory extends Converter.Factory {

    public static JsonObjectConverterFactory create() {
        return new JsonObjectConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != JSONObject.class) {
            // Null tells Retrofit to ask its next converter factory.
            return null;
        }
        return new Converter<ResponseBody, JSONObject>() {
            @Override
            public JSONObject convert(ResponseBody body) throws IOException {
                try {
                    return new JSONObject(body.string());
                } catch (JSONException e) {
                    // Malformed JSON is rethrown as IOException, so the call fails the way a
                    // network error does.
                    throw new IOException(e);
                } finally {
                    // Closes the body whether parsing succeeded or not.
                    body.close();
                }
            }
        };
    }
}
