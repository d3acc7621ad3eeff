/*
 * Logging helpers that write under the RxBus tag only while RxBus debug is on. Appending "" turns
 * a null message into the text "null", and v logs at info level.
 */
package com.sysaro.observer.uilt;

import android.util.Log;

import com.sysaro.observer.RxBus;

public class LogUtil {
	public static void d(String msg){
		if(RxBus.isDebug()){
			Log.d(RxBus.TAG, msg+"");
		}
	}

	public static void e(String msg){
		if(RxBus.isDebug()){
			Log.e(RxBus.TAG, msg+"");
		}
	}

	public static void v(String msg){
		if(RxBus.isDebug()){
			Log.i(RxBus.TAG, msg+"");
		}
	}

	public static void w(String msg){
		if(RxBus.isDebug()){
			Log.w(RxBus.TAG, msg+"");
		}
	}

	public static void wtf(String msg){
		if(RxBus.isDebug()){
			Log.wtf(RxBus.TAG, msg+"");
		}
	}
}
