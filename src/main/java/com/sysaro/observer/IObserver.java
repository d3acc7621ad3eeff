package com.sysaro.observer;

import com.sysaro.observer.callback.Callback;

/**
 * 继承下接口，具体接口回调事件里面设定
 */
public interface IObserver extends Callback<Event>  {

}
