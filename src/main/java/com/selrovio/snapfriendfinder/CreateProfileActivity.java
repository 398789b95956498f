/*
 * Collects a new user's profile from form fields, optionally attaches a photo, and posts
 * everything as a form to the profile endpoint. saveProfile checks each field through getFieldText
 * and then the age, and uploadProfileImage either runs ImageUploadTask, which uploads
 * Global.pendingImageStream to Cloudinary and keeps the returned url, or goes straight to
 * submitProfile; both paths end in postProfile. Location is gathered separately: when the
 * GoogleApiClient connected in onStart reports onConnected, the last known location is
 * reverse-geocoded to a country, or, with no location, IpLocationTask fetches country and
 * coordinates from an IP lookup. The shared userProfile object carries all these values, and
 * postProfile sends whatever has arrived by then, with fixed fallbacks for the rest. One progress
 * dialog is shared across the steps and is closed by the upload result or by the server response.
 */
package com.selrovio.snapfriendfinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.utils.ObjectUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    ImageView profileImage;
    EditText firstNameField, lastNameField, ageField, genderField, phoneField, bioField;
    Button saveButton;
    Dialog progressDialog;
    Geocoder geocoder;
    /**
     * Results of the last reverse-geocoding call; only the first entry's country name is ever
     * read.
     */
    List<Address> addresses;
    private GoogleApiClient googleApiClient;
    /**
     * Set in onConnected; null there means the IP lookup is used instead of the geocoder.
     */
    private Location lastLocation;
    /**
     * Filled from the form, the image upload and the location lookups, which finish in no fixed
     * order; postProfile reads whatever it holds at submit time.
     */
    UserProfile userProfile = new UserProfile();
    /**
     * Callbacks from this client run on a background thread, which is why the dialog code below is
     * routed through runOnUiThread.
     */
    OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        initViews();
        // Only builds the client here; onStart, which runs after onCreate, connects it, so
        // googleApiClient is never null there.
        buildGoogleApiClient();
    }

    public void initViews() {
        profileImage = (ImageView) findViewById(R.id.img_profile_id);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker();
            }
        });

        firstNameField = (EditText) findViewById(R.id.etFirstname);
        lastNameField = (EditText) findViewById(R.id.etLastname);
        ageField = (EditText) findViewById(R.id.etAge);
        genderField = (EditText) findViewById(R.id.etGender);
        phoneField = (EditText) findViewById(R.id.etPhone);
        bioField = (EditText) findViewById(R.id.etBio);
        saveButton = (Button) findViewById(R.id.btn_save_id);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        // With the key listener removed the field can't be typed into, so its text only ever comes
        // from the picker's two fixed values.
        genderField.setKeyListener(null);
        genderField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGenderPicker();
            }
        });
    }

    /**
     * The first blank field makes getFieldText show the complete-fields alert and return null, and
     * the method returns at once, so one tap raises at most one alert; values from fields checked
     * before the blank one stay set on userProfile.
     */
    public void saveProfile() {
        if (getFieldText(firstNameField) != null) {
            userProfile.setFirstName(getFieldText(firstNameField));
        } else {
            return;
        }

        if (getFieldText(lastNameField) != null) {
            userProfile.setLastName(getFieldText(lastNameField));
        } else {
            return;
        }

        if (getFieldText(ageField) != null) {
            userProfile.setAge(getFieldText(ageField));
        } else {
            return;
        }

        if (getFieldText(genderField) != null) {
            userProfile.setGender(getFieldText(genderField));
        } else {
            return;
        }

        if (getFieldText(phoneField) != null) {
            userProfile.setPhone(getFieldText(phoneField));
        } else {
            return;
        }

        if (getFieldText(bioField) != null) {
            userProfile.setBio(getFieldText(bioField));
        } else {
            return;
        }

        // check age
        int age = Integer.valueOf(ageField.getText().toString());
        // The age is parsed from the raw field text: "12" shows the under-13 alert and nothing is
        // uploaded, while "13" goes on to the upload step.
        if (age < 13) {
            showAlertDialog("Ooops!", getResources().getString(R.string.you_are_under_13));
        } else {
            // The dialog is shown before the upload path starts; the further showProgressDialog
            // calls in uploadProfileImage and submitProfile return early while it is still
            // visible.
            showProgressDialog();
            uploadProfileImage();
        }
    }

    public void showImagePicker() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_image));

        CharSequence[] items = {getResources().getString(R.string.gallery), getResources().getString(R.string.camera)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Gallery uses request code 1 and the camera uses 0; onActivityResult switches on
                // these same numbers, so they must change together.
                switch (which) {
                    case 0:
                        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickIntent, 1);
                        break;
                    case 1:
                        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(takePhotoIntent, 0);
                        break;
                }
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showGenderPicker() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_gender));

        // The labels shown are upper case, while the stored text is "Male" or "Female", matched by
        // index in the switch below.
        CharSequence[] items = {"MALE", "FEMALE"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        genderField.setText("Male");
                        break;
                    case 1:
                        genderField.setText("Female");
                        break;
                }
            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the text untrimmed, so " Ann " keeps its spaces; text made only of spaces counts as
     * blank, raises the alert and yields null.
     */
    private String getFieldText(EditText editText) {
        if (!((Global) getApplication()).isBlank(editText)) {
            return editText.getText().toString();
        } else {
            showAlertDialog("", getResources().getString(R.string.alert_complete_fields));
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Camera and gallery results are handled the same way: decode the bitmap, recompress it in
        // memory as JPEG at quality 75 and keep it for the upload step. A result other than
        // RESULT_OK leaves any earlier image in place.
        switch (requestCode) {
            case 0:
                // for taking photo
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = ImagePicker.getBitmapFromResult(this, resultCode, intent);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    // The stream is static in Global, so the chosen image stays pending until
                    // handleUploadResult clears it.
                    Global.pendingImageStream = new ByteArrayInputStream(stream.toByteArray());

                    profileImage.setImageBitmap(bitmap);
                    profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                break;
            case 1:
                // for selecting photo from gallery
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = ImagePicker.getBitmapFromResult(this, resultCode, intent);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    Global.pendingImageStream = new ByteArrayInputStream(stream.toByteArray());

                    profileImage.setImageBitmap(bitmap);
                    profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                break;
        }
    }

    /**
     * With no pending image the temp url becomes an empty string, so the imageUrl_temp field of
     * the form still has a value.
     */
    private void uploadProfileImage() {
        if (Global.pendingImageStream != null) {
            showProgressDialog();
            // The upload runs on the task's background thread; submitProfile is reached later from
            // onPostExecute on the UI thread.
            new ImageUploadTask().execute(new InputStream[]{Global.pendingImageStream});
        } else {
            userProfile.setTempImageUrl("");
            submitProfile();
        }
    }

    public void submitProfile() {
        showProgressDialog();
        postProfile(userProfile);
    }

    /**
     * Fills gaps with defaults: an empty country and the fixed coordinates 38.00 and -97.00.
     * Values already set by a lookup are kept. The geocoder path sets only the country, so with a
     * device location the real country is sent alongside the default coordinates.
     */
    private void postProfile(UserProfile userProfile) {
        if (userProfile.getLocation() == null) {
            userProfile.setLocation("");
        }

        if (userProfile.getLatitude() == null) {
            userProfile.setLatitude(38.00);
        }

        if (userProfile.getLongitude() == null) {
            userProfile.setLongitude(-97.00);
        }

        // The country key carries the location string; coordinates are sent as Double.toString
        // text, for example -97.0.
        FormBody formBody = new FormBody.Builder()
                .add("firstname", userProfile.getFirstName())
                .add("lastname", userProfile.getLastName())
                .add("country", userProfile.getLocation())
                .add("bio", userProfile.getBio())
                .add("imageUrl_temp", userProfile.getTempImageUrl())
                .add("age", userProfile.getAge())
                .add("gender", userProfile.getGender())
                .add("phone", userProfile.getPhone())
                .add("longitude", userProfile.getLongitude().toString())
                .add("latitude", userProfile.getLatitude().toString())
                .build();

        // The token is read from Global's TOKEN file on each call, so it is an empty string if
        // that file was never written.
        final Request request = new Request.Builder()
                .url(ApiConfig.profileUrl)
                .post(formBody)
                .header("Authorization", getAuthToken(getApplicationContext()))
                .build();

        // enqueue returns at once; both callbacks run on OkHttp's worker thread, not the UI
        // thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showConnectionError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The progress dialog is closed before the response is examined, so it ends
                // whatever the outcome.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                        progressDialog.dismiss();
                    }
                }

                if (response != null && response.isSuccessful()) {
                    String responseString = response.body().string();
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        // success is read as a string and parsed with Boolean.valueOf, so only
                        // "true" in any letter case opens the main page; any other value shows the
                        // server's msg, and a missing key throws JSONException and shows the
                        // connection error.
                        if (Boolean.valueOf(responseJson.getString("success"))) {
                            openMainPage();
                        } else {
                            final String message = responseJson.getString("msg");
                            // dialogs can only be created on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("Ooops!", message);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        showConnectionError();
                    }
                } else {
                    showConnectionError();
                }
            }
        });
    }

    /**
     * Built once; later calls keep the existing client.
     */
    private void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        // Connecting triggers onConnected, and onStop disconnects, so each return to the
        // foreground repeats the location lookup.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * A SecurityException from getLastLocation is swallowed without the IP fallback, leaving
     * postProfile's defaults in place.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    googleApiClient);
            if (lastLocation != null) {
                loadCountryFromLocation();
            } else {
                // The JSON result of this lookup is parsed in parseIpInfo on the UI thread.
                new IpLocationTask().execute(new String[]{"http://ip-api.com/json"});
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Only the first address's country name is kept; an IOException or an empty result leaves the
     * location unset.
     */
    private void loadCountryFromLocation() {
        geocoder = new Geocoder(this, Locale.US);

        try {
            addresses = geocoder.getFromLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                userProfile.setLocation(addresses.get(0).getCountryName());
            }
        } catch (IOException e) {
        }
    }

    /**
     * Reads country, then lon, then lat; a JSONException stops at the first missing key, so the
     * country can be set while the coordinates stay null and fall back to defaults.
     */
    private void applyIpLocation(JSONObject locationObject) {
        try {
            userProfile.setLocation(locationObject.get("country").toString());

            // set longitude and latitude
            userProfile.setLongitude(locationObject.getDouble("lon"));
            userProfile.setLatitude(locationObject.getDouble("lat"));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Back presses are consumed without calling super, so Back can't leave this screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Starts the main page on top of this one; this activity is not finished here.
     */
    public void openMainPage() {
        Intent intent = new Intent(getApplicationContext(), MainPageActivity.class);
        startActivity(intent);
    }

    /**
     * Called from network callbacks, so the alert itself is posted to the UI thread after any open
     * progress dialog is closed.
     */
    public void showConnectionError() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        }

        CreateProfileActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlertDialog("Ooops!", getResources().getString(R.string.server_connection_error));
            }
        });
    }

    /**
     * Each call builds a new dialog sized 325 by 300 dp in pixels; at density 2.0 that is 650 by
     * 600, and the added 0.5f rounds to the nearest pixel. An empty title or body keeps the
     * layout's own text.
     */
    public void showAlertDialog(String title, String body) {
        // showing the dialog
        final float scale = this.getApplicationContext().getResources().getDisplayMetrics().density;
        final Dialog dialog = new Dialog(this);

        // set up custom dialog background
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectange_image);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        // set up alert dialog view
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.show_alert_dialog, null);

        dialog.addContentView(dialogView, new RelativeLayout.LayoutParams(
                (int) (325 * scale + 0.5f), (int) (300 * scale + 0.5f)));
        dialogView.setBackgroundResource(R.drawable.rectange_image);

        // set up ui elements
        TextView titleText = (TextView) dialogView.findViewById(R.id.txt_alert_title_id);
        TextView bodyText = (TextView) dialogView.findViewById(R.id.txt_alert_body_id);
        Button btnOk = (Button) dialogView.findViewById(R.id.btn_alert_ok_id);

        // set title and body only when given
        if (!title.equals("")) {
            titleText.setText(title);
        }

        if (!body.equals("")) {
            bodyText.setText(body);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            }
        });

        // show the dialog
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showProgressDialog() {
        // one dialog at a time: the save, upload and submit steps each ask for it
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // showing the dialog
        final float scale = this.getApplicationContext().getResources().getDisplayMetrics().density;
        // The field is replaced with each new dialog, and the upload and response handlers close
        // whatever it holds at that moment.
        this.progressDialog = new Dialog(this);

        // set up custom dialog background color
        this.progressDialog.getWindow().setBackgroundDrawableResource(R.color.color0Alpha);
        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.setCancelable(false);

        // set up progress dialog view
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.show_progress_dialog, null);
        this.progressDialog.addContentView(dialogView, new RelativeLayout.LayoutParams(
                (int) (120 * scale + 0.5f), (int) (120 * scale + 0.5f)));
        ImageView progressImage = (ImageView) dialogView.findViewById(R.id.img_progress_dialog_id);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.progress_anim);
        // The loaded animation's duration is overridden to 1000 ms.
        anim.setDuration(1000);
        progressImage.startAnimation(anim);

        // show the dialog
        if (progressDialog != null) {
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
    }

    /**
     * Reads the token through Global each time instead of caching it.
     */
    public static String getAuthToken(Context context) {
        return ((Global) context.getApplicationContext()).getToken();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The raw AsyncTask types force casts: params become a String[] whose first element is the
     * URL, and the result is a String.
     */
    private class IpLocationTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchIpInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object resultJson) {
            parseIpInfo((String) resultJson);
        }

        protected String fetchIpInfo(String... apiURL) {
            // Sends a GET to the first URL with ApiConfig.timeoutMillis and returns the response
            // text for parseIpInfo.
            final String result = HttpHelper.sendRequest(apiURL[0], null, ApiConfig.timeoutMillis,
                    "GET", null);
            return result;
        }

        /**
         * Text that isn't valid JSON is dropped, leaving the location for postProfile's defaults.
         */
        protected void parseIpInfo(String resultJson) {
            try {
                JSONObject locationObject = new JSONObject(resultJson);
                applyIpLocation(locationObject);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Uploads in the background and handles the result on the UI thread; a null map means nothing
     * was uploaded or the upload failed.
     */
    private class ImageUploadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return uploadImage((InputStream[]) params);
        }

        @Override
        protected void onPostExecute(Object resultObj) {
            handleUploadResult((Map) resultObj);
        }

        /**
         * Whatever the outcome, the pending stream is cleared and the profile is submitted; on
         * failure a toast is shown and an empty image url is sent.
         */
        protected void handleUploadResult(Map resultObj) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
            }

            if (resultObj != null) {
                userProfile.setTempImageUrl(resultObj.get("url").toString());
            } else {
                CreateProfileActivity.showToast(getApplicationContext(), getResources().getString(R.string.uploading_image_failed));
                userProfile.setTempImageUrl("");
            }

            Global.pendingImageStream = null;
            submitProfile();
        }

        /**
         * Uploads src[0] with no options; the guard checks the static pending stream, which is the
         * same object that uploadProfileImage passes in. An IOException returns null.
         */
        protected Map uploadImage(InputStream... src) {
            try {
                if (Global.pendingImageStream != null) {
                    Map uploadResult = Global.createCloudinary().uploader().upload(src[0], ObjectUtils.emptyMap());
                    return uploadResult;
                }
            } catch (IOException e) {
            }
            return null;
        }
    }
}
