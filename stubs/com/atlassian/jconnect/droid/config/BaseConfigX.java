/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.config;

import android.content.Context;

import com.misarel.gsp.android.R;
import com.misarel.gsp.android.config.GspConfigManager;

import java.util.Map;

/** The JIRA server's URL, project and API key, from the customer-service config. */
public class BaseConfigX {
    private final String serverUrl;
    private final String projectKey;
    private final String apiKey;
    private final String error;

    public BaseConfigX(Context context) {
        Map<String, Object> config = GspConfigManager.getInstance().getCustomerServiceConfig();
        serverUrl = (String) config.get("server_url");
        projectKey = (String) config.get("project_key");
        apiKey = (String) config.get("api_key");
        String missing = serverUrl == null ? "server_url" : projectKey == null ? "project_key" : apiKey == null ? "api_key" : null;
        error = missing == null ? null : context.getString(R.string.jconnect_droid_no_config_property_x, missing);
    }

    public boolean hasError() {
        return error != null;
    }

    public String getError() {
        return error;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
