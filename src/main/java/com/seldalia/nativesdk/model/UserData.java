/*
 * Holds one user's id, name, avatar and type in final fields. Instances are built from JSON text,
 * or as empty and guest users, and are turned back into a JSON object with the same keys id, name,
 * avatar and type, so the output of jsonObject parses back through parseJsonString.
 */
package com.seldalia.nativesdk.model;

import com.seldalia.nativesdk.lib.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息数据类（不可变）
 */
public class UserData {
    public final String userId;
    public final String userName;
    public final String avatarUrl;
    public final String userType;

    public UserData(String id, String name, String avatar, String type) {
        this.userId = id;
        this.userName = name;
        this.avatarUrl = avatar;
        this.userType = type;
    }

    /** 创建空用户实例 */
    public static UserData emptyUser() {
        return new UserData("", "", "", "");
    }

    /** 创建游客用户数据 */
    public static UserData guestData() {
        return new UserData(AppInfo.guestId, "", "", "0");
    }

    /**
     * 从 JSON 字符串解析用户数据，缺少 id 或解析失败时返回 null
     */
    public static UserData parseJsonString(String jsonString) {
        try {
            JSONObject jo = new JSONObject(jsonString);
            // Only the id key is required; optString gives an empty string for a missing name,
            // avatar or type, so a parsed user may have blank fields.
            if (jo.has("id")) {
                return new UserData(
                        jo.optString("id"),
                        jo.optString("name"),
                        jo.optString("avatar"),
                        jo.optString("type", "")
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both when the text is not valid JSON and when it has no id key.
        return null;
    }

    public String getAvatar() {
        return avatarUrl;
    }

    public String getId() {
        return userId;
    }

    public String getName() {
        return userName;
    }

    public String getType() {
        return userType;
    }

    /** 用户信息转 JSON 格式 */
    public JSONObject jsonObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", userId);
            jo.put("name", userName);
            jo.put("avatar", avatarUrl);
            jo.put("type", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
}
