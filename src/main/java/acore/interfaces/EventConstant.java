/*
 * String keys naming app events, such as login and logout, registration, payment, cart, shop and
 * location selection, and home-page updates. Every field is implicitly public, static and final,
 * so callers compare against these exact values.
 */
package acore.interfaces;

/**
 * 事件常量
 */
public interface EventConstant
{

    /**
     * Seven keys share one declaration. The values mix casing styles ("USER_LOGIN" beside
     * "register"), so a listener must match each value exactly as written.
     */
    String USER_LOGOUT="USER_LOGOUT",USER_LOGIN="USER_LOGIN",REGISTER="register",THIRD_REGISTER="third_register",THIRD="third",PWD="pwd",VC="vc";

    // 重置密码
    String RESET_PWD="resetPwd";

    // vip状态改变
    String VIP_STATE_CHANGE="VIP_STATE_CHANGE";

    // 支付完成
    String NOTIFY_PAY_FINISH="notify_pay_finish";

    // 个人信息改变
    String USER_DATA_UPDATE="userDataUpdate";

    // 首页tab切换
    String HOME_NAV_SELECT="homeNavSelect";
    /**
     * Unlike most keys here, the next three keys and this one have no descriptive comment.
     */
    String SYNC_TOKEN="syncToken";

    // 添加购物车
    String ADD_TO_CART="addToCart";
    String ADD_UP="addUp";
    String COMMENT_OK="commentOK";
    String SELECT_SHOP="selectShop";
    /**
     * 选择地址
     */
    String SELECT_LOCATION="SELECT_LOCATION";
    String HIDE_PRIVACY_DIALOG="HIDE_PRIVACY_DIALOG";
    String FEEDBACK_TIP_COUNT="FEEDBACK_TIP_COUNT";
    String VIP_SELECT_TAB="VIP_SELECT_TAB";

    /**
     * 首页数据写入数据库
     */
    String HOME_DATA_INSERT_DB="HOME_DATA_INSERT_DB";
    /**
     * 小贴士ad改变
     */
    String HOME_XIAOTIESHI_AD="HOME_XIAOTIESHI_AD";
    String HOME_LIST_AD="HOME_LIST_AD";


}
