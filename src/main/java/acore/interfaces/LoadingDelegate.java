/*
 * Declares callbacks fired when loading starts and when it finishes.
 */
package acore.interfaces;

/**
 * 加载开始和结束的监听接口
 */
public interface LoadingDelegate {
    void onLoadingStart();
    void onLoadingFinish();
}
