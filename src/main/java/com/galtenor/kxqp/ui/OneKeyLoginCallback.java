/*
 * Network result handler that saves the server's "code" field as the "showOneKeyLogin" flag in the
 * "hello" preferences.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.net.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class OneKeyLoginCallback implements NetUtils.ResultCallback {

    final HelloActivity activity;

    OneKeyLoginCallback(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String response) {
        try {
            Log.d(HelloActivity.TAG, "onSuccess: response:" + response);
            JSONObject jsonResponse = new JSONObject(response);
            // optString turns a numeric code into text, for example 1 becomes "1", and gives "0"
            // when the field is absent.
            String showOneKeyLogin = jsonResponse.optString("code", "0");

            // Multi-process mode on Honeycomb and later lets other processes see the new value;
            // malformed JSON never reaches this line, so the stored flag stays unchanged.
            activity.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit()
                    .putString("showOneKeyLogin", showOneKeyLogin).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
