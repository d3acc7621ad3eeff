package xh.basic;

import android.content.Context;

/**
 * 基础库配置，XHConf.init在应用启动时设置
 */
public class BasicConf {
    /** 调试开关：true时打印调试日志(UtilLog.print的d/i/v级别)，并显示"更多"页的"更新数据"项；由XHConf.init按应用是否可调试设置 */
    public static boolean debug = false;
    /** 日志标签：UtilLog.print和网络请求日志使用的tag */
    public static String logTag = "xh_basic";
    /** 网络超时时间(秒)：连接超时；读写超时为它的倍数 */
    public static int timeoutSeconds = 10;
    /** 应用的Context(Application)：UtilFile.getSDDir等需要，由XHConf.init设置 */
    public static Context context;
}
