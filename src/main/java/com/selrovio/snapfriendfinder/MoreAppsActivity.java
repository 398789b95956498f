/*
 * Shows a list of Appnext ads. onCreate registers a listener and requests ads once, and while they
 * load only the progress bar is visible. When ads arrive, the shared ads list is refilled and
 * handed to a new AdArrayAdapter, which reports an impression for every row it binds and loads
 * each row's icon and wide image with Picasso. Tapping a row or its download button shows a toast
 * and reports the click through appnextApi.
 */
package com.selrovio.snapfriendfinder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsActivity extends AppCompatActivity {

    /**
     * Backs both the adapter and the click listener, so ListView positions index straight into it.
     * ArrayAdapter keeps this same list, not a copy.
     */
    private List<AppnextAd> ads = new ArrayList<>();
    AppnextAPI appnextApi;
    ProgressBar progressBar;
    Button exitButton;
    TextView topAppsTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_ad_page);

        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Hidden until ads arrive, or until loading them fails.
        exitButton.setVisibility(View.GONE);

        topAppsTitle = (TextView) findViewById(R.id.top_apps_title);

        appnextApi = new AppnextAPI(getApplicationContext(),ApiConfig.apiKey);
        // Ads are loaded once per onCreate. The list and title appear only after onAdsLoaded.
        appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                exitButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdsLoaded(ArrayList arrayList) {
                // Cleared first so that a second delivery replaces the ads instead of appending to
                // them. The raw list is cast item by item, so an element that is not an AppnextAd
                // throws ClassCastException.
                ads.clear();
                for(Object ad : arrayList){
                    ads.add((AppnextAd)ad);
                }

                // The adapter is built only after ads is filled, and the click listener after the
                // adapter, so the first layout already shows every row.
                setupAdList();

                setupItemClickListener();

                //hide progress bar and show the exit button
                progressBar.setVisibility(View.GONE);

                exitButton.setVisibility(View.VISIBLE);

                topAppsTitle.setVisibility(View.VISIBLE);


            }
        });

        appnextApi.loadAds(new AppnextAdRequest());

    }

    public void setupAdList(){
        //create an array adapter for our list
        AdArrayAdapter adArrayAdapter = new AdArrayAdapter();

        ListView listView = (ListView) findViewById(R.id.list_more_apps);
        listView.setAdapter(adArrayAdapter);

    }

    public void setupItemClickListener(){
        ListView listView = (ListView) findViewById(R.id.list_more_apps);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //show the message
                showLoadingMessage();

                //load the clicked app
                AppnextAd ad = ads.get(position);
                appnextApi.adClicked(ad);

            }
        });
    }

    public void showLoadingMessage(){
        Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
    }

    /**
     * The exit button calls this, and it only delegates to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * An inner class, so it reads the activity's ads and appnextApi directly. The row count comes
     * from ArrayAdapter over ads.
     */
    public class AdArrayAdapter extends ArrayAdapter<AppnextAd> {
        public AdArrayAdapter() {
            super(getApplicationContext(), R.layout.cell_more_apps, ads);
        }

        @Override
        //get the view for the current item number
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, so every view in it is set again below;
            // otherwise the previous ad's content would stay.
            View itemView = convertView;

            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.cell_more_apps, parent, false);
            }

            //find the ad at the position
            final AppnextAd ad = ads.get(position);
            // Runs on every bind, so scrolling a row off screen and back reports another
            // impression for the same ad.
            appnextApi.adImpression(ad);

            //get element
            TextView txtAdTitle = (TextView) itemView.findViewById(R.id.txt_ad_title);
            TextView txtAdDescription = (TextView) itemView.findViewById(R.id.txt_ad_body);
            final ImageView imgAdIcon = (ImageView) itemView.findViewById(R.id.img_ad_icon);
            final ImageView imgAdMain = (ImageView) itemView.findViewById(R.id.img_ad_main);
            Button btnAdDownload = (Button) itemView.findViewById(R.id.btn_ad_download_now);

            //set values
            txtAdTitle.setText(ad.getAdTitle());
            txtAdDescription.setText(ad.getAdDescription());

            //load the images
            if(!ad.getImageURL().equals("")) {
                try {
                    int pixelWidth = Math.round(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            100,
                            getApplication().getResources().getDisplayMetrics()
                    ));
                    Picasso.with(getApplicationContext())
                            .load(ad.getImageURL())
                            .into(imgAdIcon);
                } catch (Exception err) {

                }
            } else {
                // a recycled row drops the previous ad's icon
                Picasso.with(getApplicationContext()).cancelRequest(imgAdIcon);
                imgAdIcon.setImageDrawable(null);
            }

            //load the wide image
            if(!ad.getImageURLWide().equals("")) {
                try {
                    int pixelWidth = Math.round(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            100,
                            getApplication().getResources().getDisplayMetrics()
                    ));
                    int pixelHeight= Math.round(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            200,
                            getApplication().getResources().getDisplayMetrics()
                    ));

                    Picasso.with(getApplicationContext())
                            .load(ad.getImageURLWide())
                            .into(imgAdMain);


                } catch (Exception err) {

                }
            } else {
                // The wide slot gets the same reset as the icon, so a reused row shows no stale
                // banner.
                Picasso.with(getApplicationContext()).cancelRequest(imgAdMain);
                imgAdMain.setImageDrawable(null);
            }

            //button click
            btnAdDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //show the loading message
                    showLoadingMessage();

                    //report back clicked
                    appnextApi.adClicked(ad);

                }
            });

            return (itemView);

        }
    }


}
