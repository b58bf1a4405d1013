/*
 * Sends HTTP(S) POST requests on new background threads and reports the results through shared
 * preferences or a ResultCallback. init installs a TlsSocketFactory as the default HTTPS socket
 * factory, once per process and only on API 22 or lower. It then posts package, version and
 * channel details to a fixed config endpoint and stores the returned skip value. postRequest picks
 * HttpsURLConnection or HttpURLConnection from the URL prefix and gives a non-empty response body
 * to the callback on the worker thread.
 */
package com.galtenor.kxqp.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class NetUtils {
    /**
     * Guards the one-time socket-factory install; it is static and never reset, so it holds for
     * the life of the process.
     */
    private static boolean initialized = false;

    public static void init(final Context context) {
        Log.d("HttpUtils", "getDownloadMode()");
        if (!initialized) {
            // On API 22 and below the factory wraps the current default and enables TLSv1 through
            // TLSv1.2; a failure is only printed and initialized is still set, so the install is
            // not retried.
            if (Build.VERSION.SDK_INT <= 22) {
                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            initialized = true;
        }
        Log.d("NetUtils", "init inited = " + initialized);
        // The request runs off the calling thread and init returns at once, so the preference
        // appears only later, or never if the request fails.
        new Thread(new Runnable() {
            public final void run() {
                HttpsURLConnection httpsURLConnection = null;
                try {
                    URL url = new URL("https://config.example/ppConfig.php");
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setConnectTimeout(30000);
                    httpsURLConnection.setReadTimeout(30000);
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.setDoInput(true);
                    OutputStream outputStream = httpsURLConnection.getOutputStream();
                    // Builds a form-style body such as
                    // pkg=<package>&versionName=1.2&versionCode=12&mainCh=..&subCh=..&issl=1. The
                    // values are concatenated as they are, and getBytes uses the platform default
                    // charset.
                    outputStream.write(new StringBuilder(((("pkg=" + context.getPackageName()) + "&versionName=" + getVersionName(context)) + "&versionCode=" + getVersionCode(context)) + "&mainCh=" + GameUtilBuild.getMainChId(context) + "&subCh=" + GameUtilBuild.getSubChId(context)).append("&issl=1").toString().getBytes());
                    outputStream.flush();
                    outputStream.close();
                    Log.d("HttpUtils", "getResponseCode():" + httpsURLConnection.getResponseCode());
                    // Any status other than 200 skips the body, which leaves the stored preference
                    // unchanged.
                    if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStreamReader inputStreamReader = new InputStreamReader(httpsURLConnection.getInputStream());
                        StringBuilder stringBuilder = new StringBuilder();
                        // Reads in chunks of 1024 chars and appends only the count returned, so a
                        // final partial read of 300 chars adds exactly 300.
                        char[] buffer = new char[1024];
                        while (true) {
                            int read = inputStreamReader.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            stringBuilder.append(buffer, 0, read);
                        }
                        // The whole body must parse as a JSON object; otherwise JSONObject throws,
                        // and the catch logs the error and disconnects.
                        JSONObject jSONObject = new JSONObject(stringBuilder.toString());
                        Log.d("WHEG", jSONObject.toString());
                        // status and skip are cast to String, so a numeric JSON value or a missing
                        // key throws into the catch. Only a status of "1" stores skip, and commit
                        // writes synchronously on this worker thread.
                        if ("1".equals((String) jSONObject.get("status"))) {
                            String str = (String) jSONObject.get("skip");
                            context.getSharedPreferences("activity_icon_sp_file", Context.MODE_PRIVATE).edit().putString("wa_download_mode_string", str).commit();
                        }
                        inputStreamReader.close();
                    }
                    httpsURLConnection.disconnect();
                } catch (Exception e) {
                    Log.e("HttpUtils", "getDownloadMode", e);
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns 0 when the package lookup throws, because the exception is swallowed; getVersionName
     * returns an empty string in the same case.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * The callback runs on the new thread, and only for an HTTP 200 with a non-empty body; other
     * statuses, empty bodies and exceptions produce no callback at all.
     */
    public static void postRequest(final String url, final String postContent, final ResultCallback callback) {
        new Thread(new Runnable() {
            public final void run() {
                HttpURLConnection httpURLConnection = null;
                HttpsURLConnection httpsURLConnection = null;
                boolean isHttps = url != null && url.startsWith("https");
                try {
                    URL requestUrl = new URL(url);
                    if (isHttps) {
                        httpsURLConnection = (HttpsURLConnection) requestUrl.openConnection();
                        httpsURLConnection.setRequestMethod("POST");
                        httpsURLConnection.setReadTimeout(30000);
                        httpsURLConnection.setConnectTimeout(30000);
                        httpsURLConnection.setDoOutput(true);
                        OutputStream outputStream = httpsURLConnection.getOutputStream();
                        // postContent is sent as raw bytes in the platform default charset, with
                        // no Content-Type set here; a null postContent throws and is caught.
                        outputStream.write(postContent.getBytes());
                        outputStream.flush();
                        outputStream.close();
                    } else {
                        httpURLConnection = (HttpURLConnection) requestUrl.openConnection();
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setReadTimeout(30000);
                        httpURLConnection.setConnectTimeout(30000);
                        httpURLConnection.setDoOutput(true);
                        OutputStream outputStream2 = httpURLConnection.getOutputStream();
                        outputStream2.write(postContent.getBytes());
                        outputStream2.flush();
                        outputStream2.close();
                    }
                    if ((isHttps ? httpsURLConnection.getResponseCode() : httpURLConnection.getResponseCode()) == HttpURLConnection.HTTP_OK) {
                        // readLine drops line terminators, so a body of "a\nb" reaches the
                        // callback as "ab".
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(isHttps ? httpsURLConnection.getInputStream() : httpURLConnection.getInputStream()));
                        StringBuffer stringBuffer = new StringBuffer();
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            stringBuffer.append(readLine);
                        }
                        bufferedReader.close();
                        String response = stringBuffer.toString();
                        if (!TextUtils.isEmpty(response)) {
                            callback.onResult(response);
                        }
                    }
                    // Disconnect runs on the success path after any callback returns, and in both
                    // catch blocks.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                } catch (Throwable th) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                    throw th;
                }
            }
        }).start();
    }

    /**
     * Implemented by callers of postRequest; onResult runs on the background thread, so any UI
     * work must be moved to the main thread by the implementer.
     */
    public interface ResultCallback {
        void onResult(String str);
    }
}
