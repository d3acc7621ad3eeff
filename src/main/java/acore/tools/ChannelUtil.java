/*
 * Resolves the app's distribution channel string in two independent ways. getChannel(Context)
 * reads a manifest meta-data value once and caches it in the static channel field, so later calls
 * skip PackageManager. getChannel(Context, String) instead scans the installed APK's META-INF
 * entries for a marker file whose name carries the channel, and never touches the cache.
 */
package acore.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 定制渠道号的读取和设置
 * */
public class ChannelUtil {
	/**
	 * 定制渠道Key
	 * */
	private static final String channelKey = "cztchannel";
	/**
	 * Cache for getChannel(Context); while it is empty, the next call looks the value up again.
	 */
	public static String channel = "";

	/**
	 * 从apk的META-INF中读取定制渠道号
	 * */
	private static String readChannel(Context context, String channelKey) {
		final String defChannel = "";
		// sourceDir is the path of the installed APK, which is opened as a zip.
		String sourceDir = context.getApplicationInfo().sourceDir;
		String key = "META-INF/" + channelKey;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			for (Enumeration<?> entries = zipfile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Prefix match, so the first entry found wins and the channel travels in the rest
				// of its name.
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Example: for "META-INF/cztchannel_abc_1" everything after the first underscore, "abc_1",
		// is returned. With no match ret is empty, split gives one element, and the default is
		// used.
		String[] split = ret.split("_");
		if (split != null && split.length >= 2) {
			return ret.substring(split[0].length() + 1);
		} else {
			return defChannel;
		}
	}
	
	/**
	 * 获取渠道号
	 * */
	public static String getChannel(Context context) {
		if (TextUtils.isEmpty(channel)) {
			if (context == null) {
				// A null context returns a fixed fallback that is not cached.
				return "garretix";
			}
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(
						context.getPackageName(),
						PackageManager.GET_META_DATA);
				channel = appInfo.metaData.getString("UMENG_CHANNEL");
				if(TextUtils.isEmpty(channel)){
					// Numeric meta-data is stored as an int, so the string lookup is empty. If the
					// key is absent, getInt gives 0 and channel becomes "0".
					channel=appInfo.metaData.getInt("UMENG_CHANNEL")+"";
				}
				Tools.showLog("getChanel appChannel:"+channel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return channel;
	}

	/**
	 * 获取渠道号
	 * @param defaultChannel 当没有定制渠道号的时候默认使用的渠道号
	 * */
	public static String getChannel(Context context, String defaultChannel) {
		String channel = readChannel(context, channelKey);
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		return defaultChannel;
	}
}
