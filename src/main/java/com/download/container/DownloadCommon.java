/*
 * Runs a download through ReqInternet and reports to a DownloadCallBack, with a stop that silences
 * the callback and removes the file. The listener below and stopDownLoad share callBack and
 * downloaded: a null callBack marks the download as stopped, and downloaded tells stopDownLoad
 * whether the file is complete and should be kept.
 */
package com.download.container;

import android.content.Context;

import com.download.acore.ReqInternet;
import com.download.tools.FileUtils;

import java.io.File;

import xh.basic.internet.InterCallback;

public class DownloadCommon extends DownloadParent {

    private DownloadCallBack callBack;
    private Context context;
    private String filePath;
    private boolean downloaded = false;

    @Override
    public boolean starDownLoad(Context context, String url, String fileDir, String fileName, boolean showDialog, final DownloadCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        // Same plain concatenation that ReqInternet uses for saving, so fileDir must end with a
        // separator.
        this.filePath = fileDir + fileName;
        // The parent's checks decide whether this download may start; on false nothing is
        // requested.
        boolean next = super.starDownLoad(context, url, fileDir, fileName, showDialog, callBack);
        if (!next) {
            return false;
        }
        ReqInternet reqInternet = ReqInternet.init(context);
        reqInternet.getInputStream(url, fileDir, fileName, new InterCallback() {
            @Override
            public void loaded(int flag, String url, Object obj) {
                // ReqInternet forwards only code 70 with the saved path, so this branch receives
                // the path in obj.
                if (flag >= 70) {
                    downloaded = true;
                    if (DownloadCommon.this.callBack != null) {
                        DownloadCommon.this.callBack.downOk(new File(obj.toString()));
                    } else {
                        // 已停止(stopDownLoad)：停止后才写完的文件也删除
                        FileUtils.delSDFile(context, obj.toString(), 0);
                    }
                } else {
                    if (DownloadCommon.this.callBack != null) {
                        DownloadCommon.this.callBack.downError(obj.toString());
                    }
                }
            }
        });
        // Called after the request is queued and uses the parameter rather than the field, so it
        // fires even if stopDownLoad has run meanwhile.
        callBack.starDown();
        return true;
    }

    @Override
    public void stopDownLoad(String url) {
        super.stopDownLoad(url);
        // 停止后不再回调，并取消还在进行的请求
        callBack = null;
        ReqInternet.cancel(url);
        if (!downloaded) {
            FileUtils.delSDFile(context, filePath, 0);
        }
    }
}
