/*
 * Sends app log output to logcat with a level filter, and reportError also appends each report as
 * one line of a text file. Verbose, debug and info messages are dropped unless BasicConf.debug is
 * on.
 */
package xh.basic.tool;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xh.basic.BasicConf;

/**
 * 日志工具
 */
public class UtilLog {
    /** 错误记录文件名，在UtilFile.getSDDir()下，LogManager.sendWornLog上报后删除 */
    public static final String warnLogName = "warn_log.txt";

    /**
     * 打印日志
     * @param tag   日志tag
     * @param level "v","d","i","w","e"；v/d/i只在BasicConf.debug(调试)为true时打印
     * @param msg   内容
     * @param depth 附加的调用栈层数(从调用print的位置算起)，0为不附加
     */
    public static void print(String tag, String level, String msg, int depth) {
        // Any other level string, null included, counts as not important and becomes INFO below,
        // so it too needs debug mode.
        boolean important = "w".equals(level) || "e".equals(level);
        if (!important && !BasicConf.debug) {
            return;
        }
        StringBuilder text = new StringBuilder(String.valueOf(msg));
        if (depth > 0) {
            // Depth example: depth 2 appends stack[1], the method that called print, and stack[2],
            // its caller; the loop stops early if the stack is shorter.
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // stack[0]是print本身
            for (int i = 1; i <= depth && i < stack.length; i++) {
                text.append("\n    at ").append(stack[i].toString());
            }
        }
        int priority;
        if ("v".equals(level)) priority = Log.VERBOSE;
        else if ("d".equals(level)) priority = Log.DEBUG;
        else if ("w".equals(level)) priority = Log.WARN;
        else if ("e".equals(level)) priority = Log.ERROR;
        else priority = Log.INFO;
        Log.println(priority, tag, text.toString());
    }

    /**
     * 报告错误：打印并追加一行到getSDDir()下的warn_log.txt，等待LogManager.sendWornLog上报
     * @param msg 错误说明
     * @param e   异常，可为null
     */
    public static void reportError(String msg, Exception e) {
        // Each report is one line: the timestamp, the message, then the exception's toString when
        // an exception is given.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + " " + msg + (e == null ? "" : " " + e.toString());
        Log.e(BasicConf.logTag, line, e);
        // 应用未初始化时只打印
        if (BasicConf.context != null) {
            // Appending keeps earlier reports in the file until it is uploaded and deleted, and
            // the trailing newline keeps one report per line.
            UtilFile.saveFileToCompletePath(UtilFile.getSDDir() + warnLogName, line + "\n", true);
        }
    }
}
