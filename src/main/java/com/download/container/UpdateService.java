/*
 * Downloads one file to a given path on an AsyncTask and reports start, throttled progress, the
 * finished file or an error to a DownloadCallBack set through the LocalBinder. The URL and path
 * arrive as intent extras on the first onStartCommand, and later starts are ignored while this
 * instance lives. DownloadTask runs the transfer in the background and calls back into the service
 * on the main thread through a weak reference; onDestroy cancels it.
 */
package com.download.container;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    public static final String EXTRA_DOWNLOAD_URL = "downloadUrl";

    public static final String EXTRA_DOWN_PATH = "downPath";

    /**
     * Lets a bound client register the callback; events raised before a callback is set are
     * dropped.
     */
    public class LocalBinder extends Binder {
        public void setCallBack(DownloadCallBack callBack) {
            UpdateService.this.callBack = callBack;
        }
    }

    private LocalBinder binder = new LocalBinder();

    private String downloadUrl;
    private String downloadPath;
    /**
     * Last percent passed to the callback, starting at 0, used to throttle updates.
     */
    private int progress;


    /**
     * Set on the first start with an intent, so a second startService with other extras does not
     * begin a second download.
     */
    private boolean started;

    private DownloadCallBack callBack;


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    private DownloadTask downloadTask;


    @Override
    public void onDestroy() {
        if (downloadTask != null)
            downloadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("downloadTag", "onStartCommand()");
        if (!started) {
            // A restarted sticky service can receive a null intent; then nothing starts and
            // started stays false.
            if (intent != null) {
                started = true;
                downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
                downloadPath = intent.getStringExtra(EXTRA_DOWN_PATH);
                Log.i("downloadTag", "onStartCommand:" + downloadPath);
                downloadTask = new DownloadTask(this, downloadPath);
                downloadTask.execute(downloadUrl);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void notifyStarted() {
        if (this.callBack != null) {
            this.callBack.starDown();
        }
    }

    private void notifyFinished(String path) {
        if (this.callBack != null) {
            this.callBack.downOk(new File(path));
        }
    }

    private void updateProgress(int percent) {
        if (this.callBack != null) {
            // For example with progress 10, percent 14 is reported and becomes the new base while
            // 13 is skipped, so the first report comes at 4 or more.
            if ((percent - progress) > 3) {//进度增加超过3%才刷新一次进度提示
                progress = percent;
                callBack.onProgressUpdate(percent);
            }
        }
    }

    private void notifyError() {
        if (this.callBack != null) {
            callBack.downError("下载失败，请重试");
        }
    }

    /**
     * Static with a weak reference so the running task does not keep a destroyed service alive.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        private WeakReference<UpdateService> serviceRef;
        private String path;

        public DownloadTask(UpdateService service, String path) {
            serviceRef = new WeakReference<>(service);
            this.path = path;
            Log.i("downloadTag", "DownloadApk:" + path);
        }

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];
            Log.i("downloadTag", "doInBackground:" + params[0]);
            // No path means no download; the null result becomes notifyError in onPostExecute.
            if (path == null) {
                return null;
            }
            HttpURLConnection connection = null;
            InputStream in = null;
            FileOutputStream out = null;
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            try {
                URL requestUrl = new URL(url);
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    int contentLength = connection.getContentLength();
                    //如果文件已经下载了，就不再下载了
                    if (file.exists()) {
                        // A file already on disk whose length equals Content-Length is taken as
                        // complete and returned without downloading; with an unknown length of -1
                        // it never matches and is deleted.
                        if (contentLength == file.length()) {
                            return file.getAbsolutePath();
                        } else {
                            file.delete();
                        }
                    }

                    file.createNewFile();

                    in = connection.getInputStream();
                    out = new FileOutputStream(file, false);
                    byte[] buffer = new byte[4096];
                    int length;
                    int total = 0;
                    int percent;
                    // read returns -1 at end of stream, ending the loop.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                        total += length;
                        // Percent of bytes received, for example 2048 of 8192 bytes gives 25; 0 while
                        // the length is unknown.
                        percent = contentLength > 0 ? (int) (total * 100L / contentLength) : 0;
                        publishProgress(percent);//必须调用此方法才可以回调onProgressUpdate方法
                    }

                    // Non-200 responses skip this block and exceptions land in the catch, so both
                    // end in the null return below.
                    return file.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early return for an already complete file.
                if (connection != null)
                    connection.disconnect();
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateService service = serviceRef.get();
            if (service != null) {
                service.notifyStarted();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            UpdateService service = serviceRef.get();
            if (service != null) {
                if (result != null) {
                    service.notifyFinished(result);
                } else {
                    service.notifyError();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i("downloadTag", "onProgressUpdate:" + values[0]);
            // service is null once the weak reference is cleared, and the progress value is then
            // dropped.
            UpdateService service = serviceRef.get();
            if (service != null) {
                service.updateProgress(values[0]);
            }
        }

    }
}
