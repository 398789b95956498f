package com.selrovio.snapfriendfinder;

/**
 * Holds session values in memory only; nothing here stores them. appName is static, so one value
 * is shared by every instance.
 */
public class AppSettings {

    public static String appName = "demostudio";

    private String authToken;
    private String userEmail;
    private String sessionId;
    private String deviceId;

    public AppSettings() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
