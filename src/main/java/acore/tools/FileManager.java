/*
 * Extends UtilFile with preference and file key names used across the app, a cache directory path,
 * modification date helpers and background saves. The constants are passed as keys to UtilFile's
 * save and load calls, as FavorManager does with the favor keys. The date helpers read
 * File.lastModified. The async saves start one thread per call and return before the write
 * finishes, so callers get no result and no ordering between two saves to the same path.
 */
package acore.tools;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xh.basic.tool.UtilFile;

public class FileManager extends UtilFile {
	public static final String cacheDirName = "cache"; // 缓存目录名
	public static final String longName = "long";
	public static final String appInfoName = "appInfo"; // 应用信息
	public static final String deviceName = "device";
	public static final String imeiName = "IMEI";
	public static final String deviceImeiName = "deviceIMEI";
	public static final String pregInfoName = "pregInfo";
	public static final String todayRecName = "todayRec"; // 今日个人推荐内容
	public static final String randPromotionConfigName = "randPromotionConfig"; // 随机推广配置
	public static final String favorUnlockedName = "favor_is_unlocked";//收藏是否解锁
	public static final String favorGoTimeName = "favor_go_time";//收藏去评分的时间

	public static final String appUrlName = "appUrl";
	public static final String confirmCountName = "confirnCount";//统计确认的次数

	public static final String goodcommentShowNumName = "goodcomment_show_num";//引导次数
	public static final String goodcommentShowTimeName = "goodcomment_show_time";//引导时间
	public static final String goodcommentShowNumAllName = "goodcomment_show_num_all";//总共引导次数
	public static final String goodcommentTypeName = "goodcomment_type";//引导类型

	/**
	 * 获取缓存目录
	 */
	public static String getCacheDir() {
		// The result ends in a slash, so callers can append a file name.
		return UtilFile.getSDDir() + cacheDirName + "/";
	}

	public static String getFileLastModifiedStr(String path) {
		if (TextUtils.isEmpty(path)) {
			// An empty path and a missing file both give the epoch date, so these cases can't be
			// told apart from the return value alone.
			return "1970-01-01";
		}
		File file = new File(path);
		if (file.exists()) {
			long time = file.lastModified();
			// Formatted in the device's default time zone, day precision only.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			return formatter.format(new Date(time));
		}
		return "1970-01-01";
	}

	/** 文件修改日期是否为当天 */
	public static boolean isTodayModify(String path){
		File file = new File(path);
		// A missing file counts as not modified today.
		if (!file.exists()) {
			System.out.println("File Exist.");
			return false;
		}
		long time = file.lastModified();
		Date modifyDate = new Date(time);
		
		long now = System.currentTimeMillis();
		Date currentDate = new Date(now);

		// Day of month, month and year are compared in local time. The same day of month in a
		// different month fails the month check.
		if(modifyDate.getDate() != currentDate.getDate()
				|| modifyDate.getMonth() != currentDate.getMonth()
				|| modifyDate.getYear() != currentDate.getYear()){
			return false;
		}
		
		return true;
	}

	/** 异步存数据，不阻塞主线程 */
	public static void asyncSaveFile(final String filePath, final String content, final boolean isCover) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UtilFile.saveFileToCompletePath(filePath, content, isCover);
			}
		}).start();
	}

	/** 异步存数据，不阻塞主线程 */
	public static void asyncSaveFile(final String filePath, final InputStream stream, final boolean isCover) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The stream is read on the background thread after asyncSaveFile has returned, so
				// the caller must keep it open until then.
				UtilFile.saveFileToCompletePath(filePath, stream, isCover);
			}
		}).start();
	}
}
