/*
 * Loads gsp_config.json from the classpath once, on first use, and hands out its named sections as
 * plain maps. A missing, unreadable or invalid file is treated as an empty config, so every
 * section is then an empty map rather than an error.
 */
package com.misarel.gsp.android.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GSP settings, read once from gsp_config.json that ships with the app.
 */
public class GspConfigManager {
    /**
     * The leading slash makes getResourceAsStream look at the classpath root, not this class's
     * package.
     */
    private static final String CONFIG_FILE = "/gsp_config.json";
    private static GspConfigManager instance;

    private final JSONObject config;

    private GspConfigManager(JSONObject config) {
        this.config = config;
    }

    /**
     * Synchronized, so threads calling at the same time still read the file only once.
     */
    public static synchronized GspConfigManager getInstance() {
        if (instance == null) {
            instance = new GspConfigManager(load());
        }
        return instance;
    }

    /** The customer-service settings; empty when the file has none. */
    public Map<String, Object> getCustomerServiceConfig() {
        return section("customer_service");
    }

    /** The payment settings (host, app id, secret, user); empty when the file has none. */
    public Map<String, Object> getPaymentConfig() {
        return section("payment");
    }

    /**
     * Returns a fresh copy on each call, so callers cannot change the stored config; nested
     * objects are kept as org.json values.
     */
    private Map<String, Object> section(String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject section = config.optJSONObject(name);
        if (section != null) {
            for (Iterator<String> keys = section.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, section.opt(key));
            }
        }
        return map;
    }

    /**
     * Returns an empty object when the resource is missing or cannot be read or parsed, so
     * getInstance never fails.
     */
    private static JSONObject load() {
        try (InputStream in = GspConfigManager.class.getResourceAsStream(CONFIG_FILE)) {
            return in == null ? new JSONObject() : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }
}
