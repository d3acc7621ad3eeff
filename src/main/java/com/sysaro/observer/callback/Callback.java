/*
 * Single-method listener that the bus calls with each matching event.
 */
package com.sysaro.observer.callback;

import com.sysaro.observer.Event;

public interface Callback<T extends Event>  {
    void notify(T msg);
}
