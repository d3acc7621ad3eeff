/*
 * Builds one ACTION_SEND intent from a title, content, an optional link and an optional image, and
 * aims it at a fixed activity of the chosen platform app. It falls back to a system chooser when
 * that activity can't be resolved or the platform is unknown. getBarShare returns a new instance
 * around the given context, and showSharePlatform then starts the activity. When a stat event id
 * is given, showSharePlatform also records the platform's display name through XHClick.
 * getPlatformName and getPlatformComponent translate the same three constants; any other string
 * passes through as its own name and gets no component.
 */
package third.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import third.umeng.XHClick;

/**
 * 分享：用系统的 ACTION_SEND 把标题、内容和链接交给选中的平台(微信好友、朋友圈、QQ)；
 * 平台应用没有安装时交给系统的分享选择。
 */
public class ShareTools {
    /** 分享平台：微信好友 */
    public static final String WEIXIN = "Wechat";
    /** 分享平台：微信朋友圈 */
    public static final String MOMENTS = "WechatMoments";
    /** 分享平台：QQ好友 */
    public static final String QQ = "QQ";
    /** 分享图片的类型：用应用图标作为分享图片(不用 imgUrl) */
    public static final String SHARE_IMAGE = "shareImage";

    /**
     * Used to start the share; if it is not an Activity, FLAG_ACTIVITY_NEW_TASK is added.
     */
    private Context context;

    private ShareTools(Context context) {
        this.context = context;
    }

    public static ShareTools getBarShare(Context context) {
        return new ShareTools(context);
    }

    /**
     * 平台显示的名字
     */
    private static String getPlatformName(String platform) {
        if (WEIXIN.equals(platform)) {
            return "微信好友";
        } else if (MOMENTS.equals(platform)) {
            return "朋友圈";
        } else if (QQ.equals(platform)) {
            return "QQ";
        }
        // Unknown platforms are shown and recorded under their own string.
        return platform;
    }

    /**
     * 平台接收分享的页面
     */
    private static ComponentName getPlatformComponent(String platform) {
        if (WEIXIN.equals(platform)) {
            return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        } else if (MOMENTS.equals(platform)) {
            return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else if (QQ.equals(platform)) {
            return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        }
        // Null sends the share straight to the chooser.
        return null;
    }

    /**
     * 分享到一个平台
     *
     * @param title       标题
     * @param content     内容
     * @param imgType     图片类型：SHARE_IMAGE 用应用图标，其它类型用 imgUrl
     * @param imgUrl      图片的 content:// 或 android.resource:// 地址，为空时不带图片
     * @param clickUrl    链接，接在内容后面
     * @param platform    WEIXIN、MOMENTS 或 QQ
     * @param statEventId 统计事件id，非空时把选中的平台记在 statKey 下
     * @param statKey     统计的属性名
     */
    public void showSharePlatform(String title, String content, String imgType, String imgUrl, String clickUrl,
                                  String platform, String statEventId, String statKey) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Content and link are joined by a newline, e.g. content "A" with link "B" sends "A",
        // newline, "B"; with no link only the content is sent.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(clickUrl) ? content : content + "\n" + clickUrl);

        Uri imgUri = null;
        if (SHARE_IMAGE.equals(imgType)) {
            // The app icon's resource id becomes an android.resource URI; an id of 0 means there
            // is no icon, so the share goes out as text.
            int icon = context.getApplicationInfo().icon;
            if (icon != 0) {
                imgUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + icon);
            }
        } else if (!TextUtils.isEmpty(imgUrl)) {
            imgUri = Uri.parse(imgUrl);
        }
        if (imgUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }

        ComponentName component = getPlatformComponent(platform);
        if (component != null) {
            intent.setComponent(component);
        }
        Intent startIntent = intent;
        // 平台应用没有安装时，交给系统选择能分享的应用
        if (component == null || context.getPackageManager().resolveActivity(intent, 0) == null) {
            // The component is cleared so the chooser lists every app that accepts this type, not
            // only the missing target.
            intent.setComponent(null);
            startIntent = Intent.createChooser(intent, "分享到" + getPlatformName(platform));
        }
        if (!(context instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);

        // Recorded after starting, whether the target or the chooser opened, using the display
        // name from getPlatformName.
        if (!TextUtils.isEmpty(statEventId)) {
            XHClick.mapStat(context, statEventId, statKey, getPlatformName(platform));
        }
    }
}
