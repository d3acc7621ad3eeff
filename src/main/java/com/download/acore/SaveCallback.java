/*
 * Receives UtilInternet results for ReqInternet.getInputStream: stream results, with a flag at or
 * above FLAG_STREAM, are saved to path on a new thread by SaveRunnable, which posts the path
 * through handler, while lower flags go straight to the wrapped callback if there is one.
 */
package com.download.acore;

import android.os.Handler;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

class SaveCallback extends InterCallback {
    final InterCallback callback;
    final Handler handler;
    final ReqInternet internet;
    final String path;

    SaveCallback(ReqInternet internet, String path, Handler handler, InterCallback callback) {
        this.internet = internet;
        this.path = path;
        this.handler = handler;
        this.callback = callback;
    }

    public void loaded(int flag, String msg, Object data) {
        // A new thread per result keeps the file write off the thread that delivered the stream.
        if (flag >= UtilInternet.FLAG_STREAM) {
            (new Thread(new SaveRunnable(this, data))).start();
        } else if (this.callback != null) {
            this.callback.loaded(flag, msg, data);
        }

    }
}
