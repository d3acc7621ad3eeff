/*
 * Holds the fallback ad configuration, read once from the AdConfig.json asset and parsed into the
 * same list-of-maps shape as the online config, so AdConfigTools can use it in place of an empty
 * online list.
 */
package third.ad.tools;

import acore.override.XHApplication;

import java.util.ArrayList;
import java.util.Map;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

public class LocalAdHelper {

    private static volatile LocalAdHelper instance;
    private ArrayList<Map<String, String>> adConfigMaps;

    private final static Object instanceLock = new Object();

    /**
     * If the asset read returns null, the list stays null and getAdMaps returns null.
     */
    private LocalAdHelper() {
        String jsonConfig = UtilFile.getFromAssets(XHApplication.in(), "AdConfig.json");
        if (jsonConfig != null) {
            adConfigMaps = UtilString.getListMapByJson(jsonConfig);
        }
    }

    public static synchronized LocalAdHelper getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new LocalAdHelper();
                }
            }
        }
        return instance;
    }

    public ArrayList<Map<String, String>> getAdMaps() {
        return adConfigMaps;
    }
}
