/*
 * The app's base network callback. It adds the app version, the channel and, once allowed, a
 * device identifier to the header map that the request layer passes in; subclasses supply loaded.
 */
package plug.basic;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import acore.tools.ChannelUtil;
import acore.tools.ToolsDevice;
import xh.basic.internet.InterCallback;

/**
 * 应用的网络回调：请求头带上应用版本、渠道，允许时带设备标识
 */
public abstract class InternetCallback extends InterCallback {
    /**
     * 请求头是否可以带设备标识(device)：隐私协议同意、权限申请过后(Welcome.initAfterPermission)设为true，
     * 之前的请求不带设备标识
     */
    public static boolean sendDeviceId = false;

    protected Context context;

    public InternetCallback(Context context) {
        this.context = context;
    }

    @Override
    public Map<String, String> getReqHeader(HashMap<String, String> header, String url, LinkedHashMap<String, String> params) {
        try {
            // Uses the version name of this installed package; if the lookup fails, the header has
            // no version entry.
            header.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // 取不到版本时不带
        }
        header.put("channel", ChannelUtil.getChannel(context));
        // A static flag read on every request, so changing it affects all later requests at once.
        if (sendDeviceId) {
            header.put("device", ToolsDevice.getXhIMEI(context));
        }
        return header;
    }
}
