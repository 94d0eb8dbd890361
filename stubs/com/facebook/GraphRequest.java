// Stand-in for the Facebook Graph API client (com.facebook.GraphRequest): answers "me" and "my
// friends" for the token's user from the profiles and friend lists a test gave it (the Graph
// service's data), on the main thread. A "fields" parameter keeps only those fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final Map<String, JSONObject> profiles = new HashMap<>();
    private static final Map<String, JSONArray> friends = new HashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Returns nothing, where the SDK's executeAsync returns a GraphRequestAsyncTask for the
        // running request.
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        String error = null;
        JSONObject profile = null;
        JSONArray list = null;
        if (accessToken == null || accessToken.isExpired()) {
            error = "An active access token must be used to query information about the current user.";
        } else if (objectCallback != null) {
            profile = select(profileOf(accessToken.getUserId()));
            if (profile == null) {
                error = "Unknown user: " + accessToken.getUserId();
            }
        } else {
            JSONArray stored = friendsOf(accessToken.getUserId());
            list = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                list.put(select(stored.optJSONObject(i)));
            }
        }
        if (objectCallback != null) {
            objectCallback.onCompleted(profile, new GraphResponse(profile, error));
        } else {
            arrayCallback.onCompleted(list, new GraphResponse(list, error));
        }
    }

    private JSONObject select(JSONObject object) {
        String fields = parameters.getString("fields");
        // With no "fields" parameter the whole stored object comes back, where the Graph API
        // answers with its default fields (id and name) only.
        if (object == null || TextUtils.isEmpty(fields)) {
            return object;
        }
        JSONObject selected = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (object.has(field.trim())) {
                    selected.put(field.trim(), object.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return selected;
    }

    private static synchronized JSONObject profileOf(String userId) {
        return profiles.get(userId);
    }

    private static synchronized JSONArray friendsOf(String userId) {
        JSONArray list = friends.get(userId);
        return list == null ? new JSONArray() : list;
    }

    /**
     * For tests giving the Graph service its data: a user's profile, keyed by its "id".
     */
    public static synchronized void putProfile(JSONObject profile) {
        profiles.put(profile.optString("id"), profile);
    }

    /**
     * For tests giving the Graph service its data: the friends (profile objects) of a user.
     */
    public static synchronized void putFriends(String userId, JSONArray list) {
        friends.put(userId, list);
    }
}
