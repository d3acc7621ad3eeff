/*
 * Invisible activity that opens the package installer on the notification's uri when the extras
 * mark the download as finished and a uri is present. It then closes itself in every case.
 */
package com.download.acore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 下载通知栏的点击页面，不显示界面：下载完成（isDownOk）时用通知带来的 uri 打开安装界面，
 * 其他情况（下载中、下载失败）直接关闭。
 */
public class NotificationClick extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isDownOk", false)) {
            Uri uri = intent.getParcelableExtra("uri");
            if (uri != null) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK starts the installer in its own task, and the read grant lets it open a
                // content uri handed over by the notification.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(installIntent);
            }
        }
        finish();
    }
}
