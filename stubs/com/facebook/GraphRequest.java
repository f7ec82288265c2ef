// Stand-in for the Facebook Android SDK's GraphRequest: answers "me" and "me/friends" for the token's user on this machine.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class GraphRequest {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Runs the request on the main looper and returns nothing, where the SDK sends it over HTTP in
     * a background task and returns that task.
     */
    public void executeAsync() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * Answers on this machine: only the paths me and me/friends give data, friends always as an
     * empty list, and any other path an error with code 2500.
     */
    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return GraphResponse.error(400, "An active access token must be used to query information about the current user.", 2500);
        }
        Uri uri = Uri.parse(graphPath);
        String path = uri.getPath();
        try {
            if ("me".equals(path)) {
                return new GraphResponse(200, me(parameters.getString("fields", "id,name")));
            }
            if ("me/friends".equals(path)) {
                JSONObject summary = new JSONObject().put("total_count", 0);
                return new GraphResponse(200, new JSONObject().put("data", new JSONArray()).put("summary", summary));
            }
        } catch (JSONException e) {
            return GraphResponse.error(500, e.getMessage(), 1);
        }
        return GraphResponse.error(400, "Unknown path components: /" + path, 2500);
    }

    private JSONObject me(String fields) throws JSONException {
        String id = accessToken.getUserId();
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if ("id".equals(field)) {
                me.put("id", id);
            } else if ("name".equals(field)) {
                me.put("name", Profile.nameOf(id));
            } else if ("first_name".equals(field)) {
                me.put("first_name", "User");
            } else if ("last_name".equals(field)) {
                me.put("last_name", id);
            } else if ("email".equals(field) && accessToken.getPermissions().contains("email")) {
                me.put("email", id + "@facebook.example");
            } else if ("locale".equals(field)) {
                me.put("locale", Locale.getDefault().toString());
            } else if ("link".equals(field)) {
                me.put("link", "https://www.facebook.com/app_scoped_user_id/" + id + "/");
            } else if ("picture".equals(field)) {
                JSONObject data = new JSONObject().put("is_silhouette", true)
                        .put("url", "https://graph.facebook.com/" + id + "/picture");
                me.put("picture", new JSONObject().put("data", data));
            }
        }
        return me;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
