/*
 * Holds the app's server addresses and two string helpers. Base URLs for four hosts are built from
 * a fixed https prefix, a host name and a suffix from Config, and changeUrl can swap in another
 * suffix at runtime. The endpoint constants, however, were concatenated once at class load from
 * the default suffix. replaceUrl rewrites a URL that starts with a default-suffix base onto the
 * current base. getFirstMap and stringToMD5 are standalone helpers for JSON list results and MD5
 * hex strings.
 */
package acore.tools;

import android.support.annotation.NonNull;

import config.Config;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xh.basic.tool.UtilString;

public class StringManager extends UtilString {

    // 域名前缀
    public final static String httpsPrefix = "https://";
    public final static String apiHostPrefix = httpsPrefix + "apiand_dq";
    public final static String appWebHostPrefix = httpsPrefix + "appweb_dq";
    public final static String wwwHostPrefix = httpsPrefix + "www_dq";
    public final static String mmHostPrefix = httpsPrefix + "mm_dq";
    /** 默认的域名标记*/
    public final static String hostSuffix = Config.getConfig().hostSuffix;
    /** 当前使用的标记*/
    public static String currentHostSuffix = hostSuffix;
    /** 数据接口的基础地址, mm/www/apiand/appweb  */
    public static String apiBaseUrl = apiHostPrefix +currentHostSuffix+"/";
    public static String appWebBaseUrl = appWebHostPrefix +currentHostSuffix+"/";
    public static String wwwBaseUrl = wwwHostPrefix +currentHostSuffix+"/";
    public static String mmBaseUrl = mmHostPrefix +currentHostSuffix+"/";

    /**
     * Built at class load, so this and the endpoint URLs below stay on the default suffix after
     * changeUrl unless passed through replaceUrl.
     */
    public static final String tokenUrl = apiBaseUrl + "v1/index/token";
    //首页
    public static String indexDataUrl = apiBaseUrl + "v2/index/data";
    public static String weekDishUrl = apiBaseUrl + "v2/dish/weekDish";
    public static String dayDishUrl = apiBaseUrl + "v2/dish/dayDish";
    public static String caidanListUrl = apiBaseUrl + "v1/dish/caidanList";
    public static String caidanInfoUrl = apiBaseUrl + "v2/dish/caidanInfo";

    //菜谱分类
    public static String dishCategoryUrl = apiBaseUrl + "v2/category/dish";
    //食材分类
    public static String ingreCategoryUrl = apiBaseUrl + "v2/category/ingre";
    //菜谱搜索
    public static String searchDishUrl = apiBaseUrl + "v4/search/searchDish";
    public static String dishInfoUrl = apiBaseUrl + "v4/dish/info";

    //列表页
    public static String mealsUrl = apiBaseUrl + "v2/dish/meals";
    public static String dishListsUrl = apiBaseUrl + "v2/dish/lists";

    //渠道确认
    public static String channelConfirmUrl = apiBaseUrl + "v1/channel/confirm";

    /**
     * These full addresses do not depend on the suffix fields, so changeUrl does not touch them.
     */
    public static String duliRecUrl = "https://appweb.cookbook.example/Activity/duliRecAnd";
    //下载页面
    public static String downloadPageUrl = "https://www.cookbook.example/h5/download/"+Config.getConfig().appCode;

    public static final String signUrl = apiBaseUrl + "v3/public/getsign";
    public static final String configUrl = apiBaseUrl + "v4/other/getConf";
    public static final String qiniuTokenUrl = apiBaseUrl + "v4/Other/getQiniuToken";
    //消息相关
    public static final String dialogInfoUrl = apiBaseUrl+"v4/dialog/getInfo";
    public static final String dialogSendUrl = apiBaseUrl+"v4/dialog/send";
    public static final String noticeNumsUrl = apiBaseUrl+"v4/dialog/getNoticeNums";

    /**
     * 更改当前使用的域名标记
     * @param suffix 更改的标记
     */
    public static final void changeUrl(String suffix){
        // Suffixes shorter than two characters are ignored, and a null suffix throws. Only the
        // four base URLs are rebuilt.
        if(suffix.length()>1){
            currentHostSuffix = suffix;
            apiBaseUrl = apiHostPrefix+currentHostSuffix+"/";
            appWebBaseUrl = appWebHostPrefix+currentHostSuffix+"/";
            wwwBaseUrl = wwwHostPrefix+currentHostSuffix+"/";
            mmBaseUrl = mmHostPrefix+currentHostSuffix+"/";
        }
    }

    /**取json列表中的第一个map，没有则返回空map*/
    @NonNull
    public static final Map<String, String> getFirstMap(Object obj){
        List<Map<String, String>> listMapByJson = UtilString.getListMapByJson(obj);
        Map<String, String> configMap = new HashMap<>();
        // An empty list yields a new empty HashMap; otherwise the first element itself is
        // returned.
        if(!listMapByJson.isEmpty()){
            configMap = listMapByJson.get(0);
        }
        return configMap;
    }

    /**替换URL*/
   public static final String replaceUrl(String baseUrl){
        // This is a reference comparison, so the branch runs once changeUrl has stored any other
        // String object. If that string has the same text, the rewrite produces the same URL.
        if(hostSuffix!=currentHostSuffix){
            String[] hostPrefix = new String[]{apiHostPrefix,appWebHostPrefix,wwwHostPrefix,mmHostPrefix};
            String[] hostUrl = new String[]{apiBaseUrl,appWebBaseUrl,wwwBaseUrl,mmBaseUrl};
            for(int i=0;i<hostPrefix.length;i++){
                String url = hostPrefix[i]+hostSuffix+"/";
                // A URL is rewritten only if it starts with a default base, and only for the first
                // of the four that matches. Example: apiHostPrefix + hostSuffix + "/v2/index/data"
                // becomes apiBaseUrl + "v2/index/data".
                if(baseUrl.indexOf(url)==0){
                    baseUrl = baseUrl.replace(url,hostUrl[i]);
                    break;
                }
            }
        }
        return baseUrl;
    }

    /**字符串转换为MD5*/
    public  static  String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            // Only the two checked exceptions are caught, so a null plainText throws out of the
            // method.
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (byte b : secretBytes) {
            // Masks the signed byte into 0..255. Values under 16 get a leading zero so every byte
            // adds two characters; for example 10 gives "0a", and the result has 32 characters.
            int bt = b & 0xff;
            if (bt < 16) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(bt));
        }
        return md5code.toString();
    }
}
