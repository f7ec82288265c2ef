// Stand-in for the Facebook Android SDK's GraphResponse: the body a Graph request answered.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {

    private final int statusCode;
    private final String rawResponse;
    private final JSONObject jsonObject;

    GraphResponse(int statusCode, JSONObject body) {
        this.statusCode = statusCode;
        this.rawResponse = body.toString();
        this.jsonObject = statusCode == 200 ? body : null;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    /**
     * Null for every status but 200; the stub has no getError, so an error's body is read only
     * through getRawResponse.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + statusCode + ", graphObject: " + jsonObject
                + ", error: " + (jsonObject == null ? rawResponse : null) + "}";
    }

    static GraphResponse error(int statusCode, String message, int code) {
        try {
            JSONObject error = new JSONObject();
            error.put("message", message);
            error.put("type", "OAuthException");
            error.put("code", code);
            return new GraphResponse(statusCode, new JSONObject().put("error", error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
