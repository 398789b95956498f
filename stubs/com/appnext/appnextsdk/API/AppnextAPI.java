// Stands in for the Appnext native ads API: it serves only the ads put into ADS
// (none unless a test or run puts some there) and records impressions and clicks.
package com.appnext.appnextsdk.API;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppnextAPI {

    // ads that loadAds hands to the listener
    public static final List<AppnextAd> ADS = new ArrayList<>();
    // every adImpression and adClicked, in order
    public static final List<AppnextAd> IMPRESSIONS = new ArrayList<>();
    public static final List<AppnextAd> CLICKS = new ArrayList<>();

    private AppnextAdListener listener;

    public interface AppnextAdListener {

        void onError(String error);

        void onAdsLoaded(ArrayList<AppnextAd> ads);
    }

    /**
     * Both arguments are ignored here; the real AppnextAPI uses the placement id to fetch ads over
     * the network.
     */
    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    // hands the listener a copy of ADS, at once
    public void loadAds(AppnextAdRequest request) {
        if (listener != null) {
            listener.onAdsLoaded(new ArrayList<>(ADS));
        }
    }

    public void adImpression(AppnextAd ad) {
        IMPRESSIONS.add(ad);
    }

    public void adClicked(AppnextAd ad) {
        CLICKS.add(ad);
    }

    // empties ADS, IMPRESSIONS and CLICKS
    public static void reset() {
        ADS.clear();
        IMPRESSIONS.clear();
        CLICKS.clear();
    }
}
