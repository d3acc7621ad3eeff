/*
 * Shows a bottom-anchored share dialog with three platform buttons and a cancel button, and shares
 * the content stored by setShare to the chosen platform through ShareTools. setShare must run
 * before a platform is tapped, because the click handlers read the fields when tapped, not when
 * the dialog opens. Unset fields reach ShareTools as null. Each tap closes the dialog, starts the
 * share, records the choice under statKey in the a_share event and toasts message.
 */
package third.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garretix.homecoke.R;

/**
 * 底部分享面板：列出分享平台，选中后由 ShareTools 分享出去
 */
public class BarShare {
    /**
     * 分享图片的类型：用应用图标作为分享图片，即 ShareTools.SHARE_IMAGE(setShare 的第一个参数)
     */
    public static final String SHARE_IMAGE = ShareTools.SHARE_IMAGE;

    /** 选中平台的统计事件 */
    private static final String STAT_EVENT_ID = "a_share";

    /**
     * Serves as both the dialog context and the share context; being an Activity, it lets the
     * share start without a new-task flag.
     */
    private Activity activity;
    /** 分享交出去后提示的文字 */
    private String message;
    /** 统计时记下分享的入口 */
    private String statKey;
    /**
     * Filled only by setShare and read when a platform is tapped.
     */
    private String imgType, title, content, imgUrl, clickUrl;

    /**
     * @param message 分享交给平台后提示的文字
     * @param statKey 分享入口，统计平台选择时作为属性名
     */
    public BarShare(Activity activity, String message, String statKey) {
        this.activity = activity;
        this.message = message;
        this.statKey = statKey;
    }

    /**
     * @param imgType  图片类型，见 SHARE_IMAGE
     * @param title    标题
     * @param content  内容
     * @param imgUrl   图片地址(imgType 不是 SHARE_IMAGE 时用)
     * @param clickUrl 链接
     */
    public void setShare(String imgType, String title, String content, String imgUrl, String clickUrl) {
        this.imgType = imgType;
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.clickUrl = clickUrl;
    }

    /**
     * 打开分享面板
     */
    public void openShare() {
        final Dialog dialog = new Dialog(activity);
        // The title feature must be dropped before setContentView, or Android rejects the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bar_share);
        Window window = dialog.getWindow();
        if (window != null) {
            // Anchors the panel to the bottom at full width, with its height fitting the layout.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Each button maps to one ShareTools platform constant, which decides both the target app
        // and the recorded stat value.
        bindPlatform(dialog, R.id.bar_share_weixin, ShareTools.WEIXIN);
        bindPlatform(dialog, R.id.bar_share_moments, ShareTools.MOMENTS);
        bindPlatform(dialog, R.id.bar_share_qq, ShareTools.QQ);
        dialog.findViewById(R.id.bar_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void bindPlatform(final Dialog dialog, int viewId, final String platform) {
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog is gone before the target app opens.
                dialog.dismiss();
                // A new ShareTools is made per tap; the toast follows right after the share
                // starts, so it shows even if the user backs out of the target app.
                ShareTools.getBarShare(activity).showSharePlatform(title, content, imgType, imgUrl, clickUrl,
                        platform, STAT_EVENT_ID, statKey);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
