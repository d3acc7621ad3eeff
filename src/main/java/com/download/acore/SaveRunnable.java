/*
 * Writes one delivered InputStream to the SaveCallback's path, then posts message 70 with that
 * path to the SaveCallback's handler, which ReqInternet routes to the caller's callback on the
 * main thread.
 */
package com.download.acore;

import android.os.Message;

import com.download.tools.FileUtils;

import java.io.InputStream;

class SaveRunnable implements Runnable {
    final Object data;
    final SaveCallback saveCallback;

    SaveRunnable(SaveCallback saveCallback, Object data) {
        this.saveCallback = saveCallback;
        this.data = data;
    }

    public void run() {
        // data must be an InputStream, or the cast throws on this worker thread.
        FileUtils.saveSDFile(this.saveCallback.path, (InputStream) this.data, false);
        Message message = this.saveCallback.handler.obtainMessage(70, this.saveCallback.path);
        this.saveCallback.handler.sendMessage(message);
    }
}
