/*
 * Holds one saved dish row, either a favourite or a history entry, as strings that default to
 * empty. Its KEY_ constants name the table columns the SQLite helper reads and writes. The
 * favourite flag is kept as text: "2" means favourited and "1" means not.
 */
package amodule.db;

/**
 * 用户收藏及浏览历史的数据类
 */

public class UserFavHistoryData {
    public static final String KEY_ID = "id";
    public static final String KEY_CODE = "code";
    public static final String KEY_NAME = "name";
    public static final String KEY_IMG = "img";
    public static final String KEY_FAV = "fav";

    private String dsCode = "";
    private String dsName = "";
    private String dsImg = "";
    private String dsFav = "";
    private String dsId = "";

    public String getDsCode() {
        return dsCode;
    }

    public void setDsCode(String dsCode) {
        this.dsCode = dsCode;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public String getDsImg() {
        return dsImg;
    }

    public void setDsImg(String dsImg) {
        this.dsImg = dsImg;
    }

    /**
     * True only when the stored flag is exactly "2", so an empty, null or "1" flag all read as not
     * favourited.
     */
    public boolean getDsIsFav() {
        return "2".equals(dsFav);
    }

    public void setDsIsFav(boolean isFav) {
        this.dsFav = isFav ? "2" : "1";
    }
    public String getDsFav() {
        return dsFav;
    }
    /**
     * Stores the raw flag string unchecked, so a value other than "1" or "2" reads as false in
     * getDsIsFav.
     */
    public void setDsFav(String isFav){
        this.dsFav = isFav;
    }
    public String getDsId() {
        return dsId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }
}
