/*
 * A process-wide singleton that keeps search history in SharedPreferences and reads list data for
 * the home, dish-class and class-foot pages. Search history is stored as a JSON array of words,
 * newest first, and is rewritten in full on every save. Page lookups go through getPageArray,
 * which prefers the page's .txt file in the SD directory and falls back to the asset of the same
 * name for each key. It returns an empty array when neither source has the key, and getPageList
 * turns that array into a list of string maps.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

/**
 * 应用配置和本地数据：应用代号、接口域名后缀、搜索历史，以及分类/首页数据。
 * 分类/首页数据是三个页面("dish_class"、"home"、"class_foot")的JSON对象：
 * "更多"页的"更新数据"保存过的UtilFile.getSDDir()下的"页面名.txt"优先，没有(或其中没有要的键)时用assets中同名的文件。
 */
public class Config {
    /**
     * Created lazily by getConfig and never reset.
     */
    private static Config config;

    /** 应用代号，下载页链接的最后一段 */
    public final String appCode = "homecoke";
    /** 接口域名的后缀，如apiand_dq + hostSuffix */
    public final String hostSuffix = ".cookbook.example";

    /** 数据页面名(文件名去掉".txt") */
    private static final String PAGE_DISH_CLASS = "dish_class";
    private static final String PAGE_HOME = "home";
    private static final String PAGE_CLASS_FOOT = "class_foot";

    /** 搜索历史：SharedPreferences文件和键，值为搜索词的JSON数组，最新的在前 */
    private static final String SEARCH_SHARED = "searchHistory";
    private static final String SEARCH_KEY = "history";

    private Config() {
    }

    /**
     * Synchronized so two threads cannot create separate instances.
     */
    public static synchronized Config getConfig() {
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    // ---------------------------------- 搜索历史 ----------------------------------

    /**
     * 保存一个搜索词：放到最前面，已有的相同词移到最前面，最多保留max个
     */
    public synchronized void saveSearch(Context context, String word, int max) {
        // Null, empty or whitespace-only words are ignored, so no blank entry is ever stored.
        if (word == null || word.trim().length() == 0) {
            return;
        }
        word = word.trim();
        ArrayList<String> words = loadSearchWords(context);
        // Removing first moves an existing equal word to the front instead of duplicating it; for
        // example, [b, a, c] with word a becomes [a, b, c].
        words.remove(word);
        words.add(0, word);
        // Trims from the tail, which is the oldest end. With max 0 or below, every word is dropped
        // and an empty array is saved.
        while (words.size() > max) {
            words.remove(words.size() - 1);
        }
        // The whole list is written back as one JSON array string.
        UtilFile.saveShared(context, SEARCH_SHARED, SEARCH_KEY, new JSONArray(words).toString());
    }

    /**
     * 最近的搜索词，最新的在前，最多count个，每项{"name": 搜索词}
     */
    public synchronized ArrayList<Map<String, String>> getSeachHistoryData(Context context, int count) {
        ArrayList<Map<String, String>> result = new ArrayList<>();
        for (String word : loadSearchWords(context)) {
            // A count of 0 or less gives an empty list.
            if (result.size() >= count) {
                break;
            }
            Map<String, String> map = new HashMap<>();
            map.put("name", word);
            result.add(map);
        }
        return result;
    }

    public synchronized void clearSeachHistoryData(Context context) {
        // An empty string makes loadSearchWords return an empty list, the same as a history that
        // was never saved.
        UtilFile.saveShared(context, SEARCH_SHARED, SEARCH_KEY, "");
    }

    private ArrayList<String> loadSearchWords(Context context) {
        ArrayList<String> words = new ArrayList<>();
        String text = (String) UtilFile.loadShared(context, SEARCH_SHARED, SEARCH_KEY);
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    words.add(array.getString(i));
                }
            } catch (JSONException e) {
                // If the history cannot be parsed, the error is logged and any words read before
                // the failure are kept.
                e.printStackTrace();
            }
        }
        return words;
    }

    // ---------------------------------- 首页数据 ----------------------------------

    /**
     * 热门搜索词，前count个，每项{"name"}
     */
    public ArrayList<Map<String, String>> getSeachData(Context context, int count) {
        // For example, a hotSearch array of 12 items with count 8 returns the first 8.
        return firstItems(getPageList(context, PAGE_HOME, "hotSearch"), count);
    }

    /**
     * 热门分类，每项{"name"}
     */
    public ArrayList<Map<String, String>> getCategoryHot(Context context) {
        return getPageList(context, PAGE_HOME, "hotCategory");
    }

    /**
     * 推荐菜谱，前count个，每项code、name、img、info、favorites、all_click、appurl
     */
    public ArrayList<Map<String, String>> getDishRec(Context context, int count) {
        return firstItems(getPageList(context, PAGE_HOME, "dishRec"), count);
    }

    // ---------------------------------- 分类数据 ----------------------------------

    /**
     * 菜谱分类(全部分类页)：[{name, list:[{name, list:[{name}]}]}]的JSON文本
     */
    public String getClassData(Context context) {
        return getPageArray(context, PAGE_DISH_CLASS, "class").toString();
    }

    /**
     * 食材分类(全部分类页)：与getClassData相同的格式
     */
    public String getClassFootData(Context context) {
        return getPageArray(context, PAGE_CLASS_FOOT, "class").toString();
    }

    /**
     * 分类tab的数据：[{name, list:[{name[, list:[{name, list:[{name}]}]]}]}]的JSON文本，
     * 带list的项点开底部面板
     */
    public String getNewClassifyData(Context context) {
        return getPageArray(context, PAGE_DISH_CLASS, "classify").toString();
    }

    private ArrayList<Map<String, String>> getPageList(Context context, String page, String key) {
        return UtilString.getListMapByJson(getPageArray(context, page, key));
    }

    /**
     * Returns a new list only when it has to cut; a list of count items or fewer is returned as
     * is.
     */
    private static ArrayList<Map<String, String>> firstItems(ArrayList<Map<String, String>> list, int count) {
        if (list.size() > count) {
            return new ArrayList<>(list.subList(0, count));
        }
        return list;
    }

    /**
     * 页面数据中key对应的数组：先取更新保存的文件，没有时取assets中的
     */
    private JSONArray getPageArray(Context context, String page, String key) {
        String fileName = page + ".txt";
        // The fallback works per key: if the saved file is missing, is not valid page data, or
        // lacks this key, the asset copy is used.
        JSONArray array = readArray(UtilFile.readFile(UtilFile.getSDDir() + fileName), key);
        if (array == null) {
            array = readArray(UtilFile.getFromAssets(context, fileName), key);
        }
        // Callers never get null; a missing key becomes an empty array, so getClassData then
        // returns "[]".
        return array == null ? new JSONArray() : array;
    }

    private static JSONArray readArray(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // optJSONArray gives null when the key is absent or is not an array, which sends
            // getPageArray on to the next source.
            return new JSONObject(text).optJSONArray(key);
        } catch (JSONException e) {
            // 保存的不是页面数据(如更新失败时的提示文字)
            return null;
        }
    }
}
