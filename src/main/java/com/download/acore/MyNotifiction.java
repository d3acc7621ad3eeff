/*
 * Builds and posts one ongoing status-bar notification whose body is a custom RemoteViews layout
 * with a progress bar, icon, title and content text, each view looked up by name. The constructor
 * fixes the layout, flags, ticker, small icon and tap intent, and the chainable setters then
 * change the notification object or its views in place. Nothing reaches the status bar until
 * show() is called, and later setter changes only appear after show() is called again with the
 * same id; cancel() removes the entry.
 */
package com.download.acore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.download.tools.Tools;

public class MyNotifiction {
    /**
     * Set to this instance's hashCode and used both as the notification id and as the
     * PendingIntent request code, so show, cancel and setClickIntent all address the same entry.
     */
    public int notifyId = 0;
    public android.app.Notification notification;
    public android.app.NotificationManager notificationManager;
    public Context context;

    public MyNotifiction(Context context, String layout_main, String tickerText, Intent intent, int smallIcon) {
        this.context = context;
        this.notifyId = this.hashCode();
        this.notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        notification = new Notification(smallIcon, tickerText, System.currentTimeMillis());// 新建通知
        notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
        notification.flags |= Notification.FLAG_NO_CLEAR; // 表明在点击了通知栏中的"清除通知"后，此通知不清除，经常与FLAG_ONGOING_EVENT一起使用
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults = Notification.DEFAULT_LIGHTS;//只亮灯，其他什么效果都不要

        notification.contentView = new RemoteViews(context.getPackageName(), Tools.getIdByName(context, "layout", layout_main));
        // Starts the bar in indeterminate mode with max and progress 0 until setProgressBar
        // supplies real values.
        notification.contentView.setProgressBar(Tools.getIdByName(context, "id", "progressBar"), 0, 0, true);
        // FLAG_UPDATE_CURRENT with this request code means a later PendingIntent for the same id
        // replaces the extras of this one instead of keeping the old intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
    }

    /**
     * Replaces the tap action; the new intent reuses notifyId as request code, so it updates the
     * same PendingIntent slot.
     */
    public MyNotifiction setClickIntent(Intent intent) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, this.notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        return this;
    }


    public MyNotifiction setSmlIcon(int icon) {
        notification.icon = icon;
        return this;
    }

    public MyNotifiction setIcon(int iconRes) {
        notification.contentView.setImageViewResource(Tools.getIdByName(context, "id", "iv_icon"), iconRes);
        return this;
    }

    public MyNotifiction setContentText(CharSequence text) {
        notification.contentView.setTextViewText(Tools.getIdByName(context, "id", "content"), text);
        return this;
    }

    public MyNotifiction setTitle(CharSequence title) {
        notification.contentView.setTextViewText(Tools.getIdByName(context, "id", "title"), title);
        return this;
    }
    public int getNotifyId() {
        return this.notifyId;
    }

    /**
     * Posting again with the same notifyId updates the existing entry, so call this after each
     * batch of setter changes.
     */
    public void show() {
        notificationManager.notify(notifyId, notification);
    }

    public void cancel() {
        // Exceptions from the manager are printed and swallowed, so cancel never throws to the
        // caller.
        try {
            if (this.notificationManager != null) {
                this.notificationManager.cancel(this.notifyId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example max 100, progress 40 and indeterminate false show a bar 40 percent full; the
     * change is visible only after show().
     */
    public MyNotifiction setProgressBar(int max, int progress, boolean indeterminate) {
        notification.contentView.setProgressBar(Tools.getIdByName(context, "id", "progressBar"), max, progress, indeterminate);
        return this;
    }

    /**
     * Flags are only ORed in here: true adds FLAG_AUTO_CANCEL, and false adds FLAG_NO_CLEAR, which
     * the constructor has already set.
     */
    public MyNotifiction setIsCanClear(boolean canClear) {
        if (canClear) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        return this;
    }

}
