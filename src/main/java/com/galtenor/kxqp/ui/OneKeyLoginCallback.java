package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.net.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the response "code" for later reads in the "hello" preferences.
 */
final class OneKeyLoginCallback implements NetUtils.ResultCallback {

    final HelloActivity activity;

    OneKeyLoginCallback(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String respone) {
        try {
            Log.d(HelloActivity.TAG, "onSuccess: respone:" + respone);
            JSONObject jsonRespone = new JSONObject(respone);
            // A missing code is stored as "0"; unparsable JSON stores nothing.
            String showOneKeyLogin = jsonRespone.optString("code", "0");

            // Multi-process mode lets other processes of the app see the value; commit writes
            // synchronously.
            activity.getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
                    .putString("showOneKeyLogin", showOneKeyLogin).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
