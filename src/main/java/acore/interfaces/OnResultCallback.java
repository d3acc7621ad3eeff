/*
 * Generic callback: success delivers a typed result, failure carries nothing.
 */
package acore.interfaces;

public interface OnResultCallback<T>{
    void onSuccess(T t);
    void onFailed();
}
