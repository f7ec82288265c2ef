// Stand-in for the Facebook Android SDK's AccessToken: the signed-in token, the current one kept in memory and SharedPreferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    /**
     * Takes only five values; the SDK's constructor also takes declined permissions, a token
     * source and refresh times, which this stub neither stores nor persists.
     */
    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    /**
     * Gives null while FacebookSdk has no context, where the SDK throws because it is not
     * initialised; a stored token that fails to parse is removed from the preferences.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        if (currentAccessToken == null) {
            SharedPreferences prefs = prefs();
            String cached = prefs != null ? prefs.getString(KEY, null) : null;
            if (cached != null) {
                try {
                    JSONObject json = new JSONObject(cached);
                    JSONArray array = json.getJSONArray("permissions");
                    Set<String> granted = new HashSet<String>();
                    for (int i = 0; i < array.length(); i++) {
                        granted.add(array.getString(i));
                    }
                    currentAccessToken = new AccessToken(json.getString("token"), json.getString("application_id"),
                            json.getString("user_id"), granted, new Date(json.getLong("expires_at")));
                } catch (JSONException e) {
                    prefs.edit().remove(KEY).apply();
                }
            }
        }
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (accessToken == null) {
            prefs.edit().remove(KEY).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("token", accessToken.token);
            json.put("application_id", accessToken.applicationId);
            json.put("user_id", accessToken.userId);
            json.put("permissions", new JSONArray(accessToken.permissions));
            json.put("expires_at", accessToken.expires.getTime());
            prefs.edit().putString(KEY, json.toString()).apply();
        } catch (JSONException e) {
            prefs.edit().remove(KEY).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = FacebookSdk.getApplicationContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }
}
