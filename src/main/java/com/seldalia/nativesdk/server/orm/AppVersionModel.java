/*
 * Immutable app-version record built either from a string-keyed map or from a JSON object, with
 * type held as an int code.
 */
package com.seldalia.nativesdk.server.orm;

import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.utils.MapUtil;

import java.util.Map;

import org.json.JSONObject;

public final class AppVersionModel {

    public final int code;
    public final String name;
    public final int type;

    public AppVersionModel(Map<String, Object> data) {
        code = MapUtil.getInt(data, "code", 0);
        name = MapUtil.getName(data);
        type = MapUtil.getInt(data, "type", 1);
    }

    public AppVersionModel(JSONObject data) {
        if (data != null) {
            code = data.optInt("code", 0);
            name = data.optString("name", "");
            // Type may arrive as a word or a number: force gives 2, tips gives 1 and pass gives 0,
            // with case ignored. Any other value goes to optInt, so "3" gives 3 and a missing type
            // gives the default 1.
            String typeStr = data.optString("type");
            if (typeStr.equalsIgnoreCase("force")) {
                type = 2;
            } else if (typeStr.equalsIgnoreCase("tips")) {
                type = 1;
            } else if (typeStr.equalsIgnoreCase("pass")) {
                type = 0;
            } else {
                type = data.optInt("type", 1);
            }
        } else {
            // A null object gives type 0, unlike a JSON object with no type, which gives 1.
            code = 0;
            name = "";
            type = 0;
        }
    }

    public final boolean hasCode() {
        // True only for positive codes, so the default 0 from a missing field or a null source
        // counts as no version.
        return code > 0;
    }

    @Override
    public final String toString() {
        return StringBuilderFactory.newBuilder("AppVersionModel{code=")
                .append(code)
                .append(", name='")
                .append(name)
                .append('\'')
                .append(", type=")
                .append(type)
                .append('}')
                .toString();
    }
}
