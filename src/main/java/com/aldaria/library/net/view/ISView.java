/*
 * Callback contract that reports a typed success, an error message, or a failure as a JSON object.
 */
package com.aldaria.library.net.view;

import org.json.JSONObject;

public interface ISView<T> extends View{

    void onSuccess(T t);

    void onError(String msg);

    void onFail(JSONObject jsonObject);

}
