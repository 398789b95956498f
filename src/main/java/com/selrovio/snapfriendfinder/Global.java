/*
 * Holds process-wide state: one Socket.IO socket with an announced-online flag, the current
 * profile and the pending image stream, all kept in static fields so every reference to Global
 * shares them. Login data such as the token, user id and demo email lives in private app files
 * that readFile returns in full. It also builds Cloudinary clients from config values and tells
 * whether an EditText is blank. MultiDex is installed in attachBaseContext, before onCreate.
 */
package com.selrovio.snapfriendfinder;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.EditText;

import com.cloudinary.Cloudinary;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Global extends Application {
    /**
     * Created lazily from ApiConfig.apiBaseUrl; stays null if the URI is rejected.
     */
    private static Socket socket;
    private static boolean socketReady = false;
    /**
     * Limits the ONLINE emit to once per connection; disconnectSocket resets it.
     */
    private static boolean onlineAnnounced = false;

    private void createSocket() {
        try {
            this.socket = IO.socket(ApiConfig.apiBaseUrl);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Creates the socket on first use and connects it only when it isn't already connected.
     */
    private void connectSocket() {
        if (this.socket == null) {
            createSocket();
        }

        if (!socket.connected()) {
            socket.connect();
        }
    }

    public Socket getSocket() {
        if (this.socket == null || !socket.connected()) {
            connectSocket();
        }

        return this.socket;
    }

    public void disconnectSocket() {
        if (this.socket != null) {
            socket.disconnect();
            this.onlineAnnounced = false;
        }
    }

    /**
     * Emits {"user_id": userId} under the event ONLINE once; later calls do nothing until
     * disconnectSocket clears the flag.
     */
    public void announceOnline(String userId) {
        connectSocket();

        if (this.socket != null && !onlineAnnounced) {
            try {
                JSONObject emitJson = new JSONObject();
                emitJson.put("user_id", userId);
                socket.emit("ONLINE", emitJson);
                this.onlineAnnounced = true;
            } catch (JSONException e) {}
        }
    }

    /**
     * Only stored and returned here; callers set it.
     */
    public boolean isSocketReady() {
        return this.socketReady;
    }

    public void setSocketReady(boolean b) {
        this.socketReady = b;
    }

    private static UserProfile currentProfile;

    public UserProfile getCurrentProfile() {
        return currentProfile;
    }

    public void setCurrentProfile(UserProfile profile) {
        this.currentProfile = profile;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * True for "" or for text made only of spaces, such as "   "; tabs and newlines count as
     * content, since only ' ' is removed.
     */
    public boolean isBlank(EditText text) {
        return text.getText().toString().isEmpty() || text.getText().toString().replace(" ", "").length() == 0;
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file; exceptions are printed and otherwise
     * ignored.
     */
    public void writeFile(String fileName, String content) {
        try {
            FileOutputStream fOut = openFileOutput(fileName, Context.MODE_PRIVATE);
            fOut.write(content.getBytes());
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators, so a file holding "ab" and "cd" on two lines reads back
     * as "abcd". A missing or unreadable file returns an empty string.
     */
    public String readFile(String fileName) {
        String ret = "";

        try {
            InputStream inputStream = openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    public String getToken() {
        return readFile("TOKEN");
    }

    public String getCurrentUserId() {
        return readFile("USER_ID");
    }

    public String getDemoEmail() {
        return readFile("DEMO-EMAIL");
    }

    public void setDemoEmail(String email) {
        writeFile("DEMO-EMAIL", email);
    }

    /**
     * Builds a new client on each call; the upload prefix comes from the system property
     * cloudinary.upload.prefix, with the public Cloudinary API host as the default.
     */
    public static Cloudinary createCloudinary() {
        Map config = new HashMap();
        config.put("cloud_name", AppSettings.cloudName);
        config.put("api_key", RegisterActivity.cloudinaryApiKey);
        config.put("api_secret", ChatActivity.cloudinaryApiSecret);
        config.put("upload_prefix", System.getProperty("cloudinary.upload.prefix", "https://api.cloudinary.com"));
        return new Cloudinary(config);
    }

    /**
     * Set by CreateProfileActivity when an image is chosen, read by its upload task and cleared
     * after the upload result.
     */
    public static InputStream pendingImageStream = null;
}
