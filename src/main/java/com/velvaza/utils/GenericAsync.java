/*
 * Runs one HTTP request off the main thread and delivers the reply on it. onPreExecute may show a
 * progress dialog, doInBackground connects, sends and reads, and onPostExecute closes the dialog
 * and calls the callback. As with any AsyncTask, execute is called from the main thread and only
 * once per instance.
 */
package com.velvaza.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velvaza.innodata.R;
import com.velvaza.interfaces.iPcallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends its body to the URL (the data itself rides in the URL's query) and hands the trimmed reply
 * to the callback, or R.string.failedtoconnect when the server can't be reached.
 */
public class GenericAsync extends AsyncTask<String, Void, String> {

    /**
     * Used for both connecting and reading, so a silent server ends in the failure text after at
     * most 15 s of each.
     */
    private static final int TIMEOUT_MS = 15000;

    Context context;
    String url;
    iPcallBack callBack;
    boolean showProgress;
    boolean https;
    boolean post;
    ProgressDialog progressDialog;

    public GenericAsync(Context context, String url, iPcallBack callBack, boolean showProgress, boolean https, boolean post) {
        this.context = context;
        this.url = url;
        this.callBack = callBack;
        this.showProgress = showProgress;
        this.https = https;
        this.post = post;
    }

    @Override
    protected void onPreExecute() {
        // A dialog needs a live Activity window. With a non-Activity context, or an activity that
        // is finishing, the request runs without one.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialog.show(context, null, "Please wait...");
        }
    }

    @Override
    protected String doInBackground(String... body) {
        try {
            // The scheme of the URL picks HttpsURLConnection when https is set.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            // A body is written only for POST with a non-null first argument. A GET or a null body
            // sends neither a body nor the JSON Content-Type.
            if (post && body.length > 0 && body[0] != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body[0].getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and above reads the error stream, so the server's error text reaches the
            // callback like a normal reply. When there is no error body the stream is null and the
            // reply stays empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; )
                    reply.write(buffer, 0, n);
                in.close();
            }
            connection.disconnect();
            // Trimming drops surrounding whitespace and newlines, so callers can test the reply
            // with startsWith or equals.
            return reply.toString("UTF-8").trim();
        } catch (Exception e) {
            // Any exception becomes the failedtoconnect text: a bad URL, a refused connection, a
            // timeout or a read error. IPlogic compares replies against this text to decide on its
            // retry alarm.
            return context.getString(R.string.failedtoconnect);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // isShowing guards against dismissing a dialog that has already gone.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // The callback is optional; when present it runs on the main thread.
        if (callBack != null)
            callBack.myIpCallBack(result);
    }
}
