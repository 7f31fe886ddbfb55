/*
 * Callback contract that reports a typed success, an error message, or a failure as a plain
 * string.
 */
package com.aldaria.library.net.view;

public interface IView<T> extends View{

    void onSuccess(T t);

    void onError(String msg);

    void onFail(String errorMsg);

}
