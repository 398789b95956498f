/*
 * Holds the app's server endpoints and a few fixed settings as public static fields. Each endpoint
 * is built by appending a path to BASE_URL when the class is initialized, so other classes read
 * them as ready-made strings.
 */
package com.selrovio.snapfriendfinder;

public class ApiConfig {
    /**
     * The base can be overridden with the api.base.url system property, but only if it is set
     * before this class is first used. The URLs below are concatenated once at initialization, so
     * assigning BASE_URL later leaves them on the old host.
     */
    public static String BASE_URL = System.getProperty("api.base.url", "https://api.chatapp.example");
    public static String registerUrl = BASE_URL + "/api/register";
    public static String verificationStatusUrl = BASE_URL + "/api/verification_status";
    public static String verifyUrl = BASE_URL + "/api/verify";
    public static String profileUrl = BASE_URL + "/api/profile";
    public static String loginUrl = BASE_URL + "/api/login";
    public static String forgotPasswordUrl = BASE_URL + "/api/forgot_password";
    public static String feedbackUrl = BASE_URL + "/api/feedback";
    public static String userUrl = BASE_URL + "/api/user";
    /**
     * The listing endpoints from here through profileVerifiedUrl sit under the v1 path prefix,
     * unlike the rest.
     */
    public static String profileNearByUrl = BASE_URL + "/api/v1/profile_near_by";
    public static String profileFeaturedUrl = BASE_URL + "/api/v1/profile_featured";
    public static String profileMostAddedUrl = BASE_URL + "/api/v1/profile_most_added";
    public static String profileMostViewedUrl = BASE_URL + "/api/v1/profile_most_viewed";
    public static String profileNewUsersUrl = BASE_URL + "/api/v1/profile_new_users";
    public static String profileOldUsersUrl = BASE_URL + "/api/v1/profile_old_users";
    public static String profileVerifiedUrl = BASE_URL + "/api/v1/profile_verified";
    public static String profileViewsUrl = BASE_URL + "/api/profile_views";
    public static String userPointUrl = BASE_URL + "/api/user_point";
    public static String profileFriendsUrl = BASE_URL + "/api/profile_f";
    public static String profileHideUrl = BASE_URL + "/api/profile_hide";
    public static String profileShowUrl = BASE_URL + "/api/profile_show";
    public static String profileViewedUrl = BASE_URL + "/api/profile_viewed";
    public static String profileAddedUrl = BASE_URL + "/api/profile_added";
    public static String profileUpdateLocationUrl = BASE_URL + "/api/profile_update_location";
    public static String profileReportImageUrl = BASE_URL + "/api/profile_report_image";
    public static String profileReportUsernameUrl = BASE_URL + "/api/profile_report_username";
    public static String logoutUrl = BASE_URL + "/api/logout";
    public static String chatUserUrl = BASE_URL + "/api/chat_user";
    public static String moreChatUrl = BASE_URL + "/api/more_chat";
    public static String userOnlineUrl = BASE_URL + "/api/user_online";
    public static String countryUrl = BASE_URL + "/api/country";



    public static String apiKey = "YOUR_API_KEY";
    public static String defaultEmail = "com@com.com";
    /**
     * Takes BASE_URL's value once at initialization and does not follow later assignments to
     * BASE_URL.
     */
    public static String apiBaseUrl = ApiConfig.BASE_URL;
    /**
     * Timeout in milliseconds: 6000 is six seconds.
     */
    public static int timeoutMillis = 6000;
    /**
     * These external pages are fixed strings and do not depend on BASE_URL, so overriding the base
     * does not move them.
     */
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.selrovio.snapfriendfinder";
    public static String instagramUrl = "https://www.instagram.com/chatapp_example";
    public static String facebookUrl = "https://www.facebook.com/chatapp_example";
    public static String twitterUrl = "https://twitter.com/chatapp_example";
    public static String privacyPolicyUrl = "http://www.chatapp.example/privacy.html";
}
