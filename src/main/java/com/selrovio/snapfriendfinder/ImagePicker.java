/*
 * Turns an activity result into a Bitmap with one static call. It tries the result's content URI
 * first and the thumbnail extra second.
 */
package com.selrovio.snapfriendfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the picture a gallery pick or a camera capture handed back to onActivityResult.
 */
public class ImagePicker {

    /**
     * A gallery pick gives a content URI as the result's data; a camera capture gives its
     * thumbnail as the "data" extra. Returns null when nothing was picked.
     */
    public static Bitmap getBitmapFromResult(Context context, int resultCode, Intent intent) {
        // A cancelled pick or a missing intent gives null, so callers need only a null check.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }

        if (intent.getData() != null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(intent.getData());
                // decodeStream returns null when the bytes are not an image, so a non-image URI
                // also ends in null.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (IOException e) {
                // A URI that cannot be opened is treated the same as no pick.
                return null;
            }
        }

        // Reached only when there is no data URI. It returns null when the extra is absent.
        return (Bitmap) intent.getParcelableExtra("data");
    }
}
