/*
 * Shows one image full screen. The "IMAGE-URL" extra is cut down to its image id, rebuilt as a
 * fixed-size URL on the same host and loaded by Picasso into a center-cropped view.
 */
package com.selrovio.snapfriendfinder;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageViewerActivity extends AppCompatActivity {

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stable fullscreen layout lets the image draw under the status bar, which on Lollipop
        // and later is then tinted half-transparent black.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_image_viewer);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlackHalfAlpha));
        }

        imageView = (ImageView) findViewById(R.id.img_viewer);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Without extras nothing is requested and the view stays empty.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String url = data.getString("IMAGE-URL");

            Picasso.with(getApplicationContext())
                    .load(buildImageUrl(url))
                    .into(imageView);
        }

    }

    public String buildImageUrl(String mUrl) {
        String computedUrl;
        // The id keeps any folders between upload/ and .jpg, so an id of folder/pic becomes
        // .../upload/c_fill,g_face,h_480,w_320/folder/pic.jpg.
        computedUrl = "http://res.cloudinary.com/" + "demostudio" + "/image/upload/c_fill,g_face,h_480,w_320/" + extractImageId(mUrl) + ".jpg";
        return computedUrl;
    }

    /**
     * For example, with "a/upload/v1/pic.jpg" uploadIndex is 2, the cut starts at 9 and ends
     * before .jpg, giving "v1/pic". A null URL, or one without .jpg, throws inside the try and
     * yields "".
     */
    public static String extractImageId(String url) {
        String imageID = "";
        try {
            int extensionIndex = url.indexOf(".jpg");
            int uploadIndex = url.indexOf("upload/");
            imageID = url.substring(uploadIndex + "upload/".length(), extensionIndex);
        } catch (Exception error) {

        }
        return imageID;

    }

}
