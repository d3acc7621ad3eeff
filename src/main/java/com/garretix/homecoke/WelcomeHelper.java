/*
 * Maps the launching intent to one of three launch-path codes that Welcome's onCreate switches on.
 */
package com.garretix.homecoke;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WelcomeHelper {


    public static final int OPEN_WAY_DEFAULT = 1;
    //二次进入
    public static final int OPEN_WAY_SECOND_LAUNCH = 2;
    //消息推送
    public static final int OPEN_WAY_PUSH = 3;


    /**
     * A null intent or no extras gives default; an isSecond extra of any value gives second
     * launch; push is never returned here.
     */
    public static int getOpenWayByIntent(Intent intent) {
        if (intent == null) {
            return OPEN_WAY_DEFAULT;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return OPEN_WAY_DEFAULT;
        }

        //暂时没有push
        if (bundle.containsKey("isSecond")) {
            return OPEN_WAY_SECOND_LAUNCH;
        }
        return OPEN_WAY_DEFAULT;
    }

    /**
     * Source-only annotation that limits int values to these three codes for lint checks.
     */
    @IntDef({OPEN_WAY_DEFAULT, OPEN_WAY_SECOND_LAUNCH, OPEN_WAY_PUSH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WelcomePath {
    }
}
