/*
 * Sends one blocking HTTP request with JSON headers and returns the response body as text. It
 * returns null for any status other than 200 or 201 and for any exception, so callers can only
 * tell success from failure. A second helper hands a URL to whichever app handles viewing it. Both
 * methods are static and share no state.
 */
package com.selrovio.snapfriendfinder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHelper {

    public HttpHelper() {
    }

    /**
     * The timeout, in milliseconds, applies separately to connecting and to each read. authString
     * is sent unchanged as the Authorization header, and a null message sends no body.
     */
    public static String sendRequest(String urlString, String message, int timeout, String method, String authString) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", authString);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            // Opening the output stream already connects, so when a body is sent the later
            // connect() call adds nothing; the body must be fully written before getResponseCode
            // asks for the reply.
            if (message != null) {
                urlConnection.setRequestProperty("Content-length", "" + message.getBytes().length);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setUseCaches(false);
                OutputStream out = urlConnection.getOutputStream();
                out.write(message.getBytes("UTF-8"));
                out.close();
            }

            urlConnection.connect();

            int httpStatus = urlConnection.getResponseCode();
            Log.i("HTTP Client", "HTTP status code : " + httpStatus);
            switch (httpStatus) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine strips line endings and each line gets "\n" back, so a body
                    // "a\r\nb" returns as "a\nb\n", and even a one-line body ends in a newline.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                default:
                    return null;
            }
        } catch (MalformedURLException e) {
            Log.e("HTTP Client", "Error in http connection" + e.toString());
            return null;
        } catch (IOException e) {
            Log.e("HTTP Client", "Error in http connection" + e.toString());
            return null;
        } catch (Exception e) {
            Log.e("HTTP Client", "Error in http connection" + e.toString());
            return null;
        } finally {
            // Runs on every path, including the returns inside the switch and the catch blocks, so
            // the connection is released whatever the outcome.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    Log.e("HTTP Client", "Error in http connection" + e.toString());
                }

            }
        }
    }

    public static void openUrl(Context ctx, String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that isn't an activity requires
        // FLAG_ACTIVITY_NEW_TASK, so callers may pass an application context.
        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(webIntent);
    }

}
