// Stands in for an Appnext ad as the ads list reads it.
package com.appnext.appnextsdk.API;

public class AppnextAd {

    private final String adTitle;
    private final String adDescription;
    private final String imageURL;
    private final String imageURLWide;

    public AppnextAd(String adTitle, String adDescription, String imageURL, String imageURLWide) {
        this.adTitle = adTitle;
        this.adDescription = adDescription;
        this.imageURL = imageURL;
        this.imageURLWide = imageURLWide;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getImageURLWide() {
        return imageURLWide;
    }
}
