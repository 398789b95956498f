/*
 * Pins down pure helpers. CountryCodes turns a country name into a two-letter flag code, giving an
 * empty string for an unknown name or null. Three photo-URL parsers each cut an id out of an
 * upload URL, giving an empty string for null or for a URL without the expected shape.
 */
package com.selrovio.snapfriendfinder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The flag's country code and the image ids taken from photo URLs. */
public class PhotoAndFlagRulesTest extends AppTestSupport {

    @Test
    public void countryNameGivesTheFlagCodeAndAnythingElseNone() {
        CountryCodes codes = new CountryCodes();
        assertEquals("FR", codes.findCountryCode("France"));
        assertEquals("", codes.findCountryCode("Atlantis"));
        assertEquals("", codes.findCountryCode(null));
    }

    @Test
    public void imageIdsAreCutFromTheUploadedPhotoUrl() {
        String url = "http://res.cloudinary.com/demostudio/image/upload/v1700000000/abc123.jpg";
        // The first two keep the version segment before the file name and drop the extension;
        // getPublicId keeps only the file name without its extension.
        assertEquals("v1700000000/abc123", ImageViewerActivity.extractImageId(url));
        assertEquals("v1700000000/abc123", UserAdapter.extractPublicId(url));
        assertEquals("abc123", SettingsActivity.getPublicId(url));
        // A URL that has an upload path but no version segment gives an empty id.
        assertEquals("", ImageViewerActivity.extractImageId("http://example.com/upload/photo.png"));
        assertEquals("", UserAdapter.extractPublicId(null));
        assertEquals("", SettingsActivity.getPublicId(null));
    }
}
