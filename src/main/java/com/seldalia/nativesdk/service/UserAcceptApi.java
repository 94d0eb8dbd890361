/*
 * Sends a user's accept value to the server as a form POST with OkHttp and reports the outcome
 * through a ResponseListener. submitUserAccept checks the user id and adds it to the shared base
 * fields from baseForm. It then hands the request to enqueue, which runs it asynchronously.
 */
package com.seldalia.nativesdk.service;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.interfaces.ResponseListener;
import com.seldalia.nativesdk.lib.AppInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class UserAcceptApi {

    public static FormBody.Builder baseForm() {
        return new FormBody.Builder()
                .add("platform", "gp")
                .add("appId", AppInfo.packageName)
                .add("deviceId", AppInfo.deviceId);
    }

    //Submit User Accept
    public static void submitUserAccept(Activity activity, String userId, String accept, ResponseListener listener) {
        // An empty or null user id stops before any request is made, reporting false with a fixed
        // message when a listener is given.
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onResponse(false, "user id is empty");
            }
            return;
        }
        FormBody body = baseForm()
                .add("user_type", "1")
                .add("user_id", userId)
                .add("accept", accept)
                .build();

        Request okRequest = new Request.Builder()
                .url(activity.getString(R.string.user_accept_url))
                .post(body)
                .build();

        enqueue(okRequest, listener);
    }

    public static void enqueue(Request okRequest, ResponseListener listener) {
        // A new client is built for each request, with a 15 s connect timeout and no automatic
        // retry after a connection failure.
        new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build()
                .newCall(okRequest)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (listener != null) {
                            // Runs on an OkHttp background thread, as onResponse does; a null
                            // exception message becomes "Unknown Exception.".
                            String error = e.getLocalizedMessage();
                            listener.onResponse(false, error == null ? "Unknown Exception." : error);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any received response counts as success: the body text, or an empty
                        // string when there is no body, is passed whatever the HTTP status.
                        if (listener != null) {
                            ResponseBody responseBody = response.body();
                            String result = responseBody != null ? responseBody.string() : "";
                            listener.onResponse(true, result);
                        }
                        // Closed after the body is read; when listener is null the body is never
                        // read and the response is only closed.
                        response.close();
                    }
                });
    }
}
