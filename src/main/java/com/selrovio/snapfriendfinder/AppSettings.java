package com.selrovio.snapfriendfinder;

/**
 * Holds the credentials of the log-in and register forms in memory only; nothing here stores them.
 * cloudName is static, so one value is shared by every instance.
 */
public class AppSettings {

    public static String cloudName = "demostudio";

    private String username;
    private String userEmail;
    private String password;
    private String confirmPassword;

    public AppSettings() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
