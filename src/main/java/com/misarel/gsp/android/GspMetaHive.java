/*
 * Looks up the app id, the secret and the game user id in the payment section of GspConfigManager
 * on every call.
 */
package com.misarel.gsp.android;

import com.misarel.gsp.android.config.GspConfigManager;

import java.util.Map;

/** The app id, its secret and the game user, from the payment config. */
public class GspMetaHive {
    private static final GspMetaHive instance = new GspMetaHive();

    public static GspMetaHive getInstance() {
        return instance;
    }

    public String getGspAppId() {
        return value("app_id");
    }

    public String getGspAppSecret() {
        return value("app_secret");
    }

    public String getGameUserId() {
        return value("user_id");
    }

    /**
     * A missing key gives null; a non-string value in the config throws ClassCastException at the
     * cast.
     */
    private static String value(String key) {
        Map<String, Object> config = GspConfigManager.getInstance().getPaymentConfig();
        return (String) config.get(key);
    }
}
