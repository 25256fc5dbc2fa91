/*
 * Checks the KYC screen reached from home's KYC entry: the status dialog shown while it loads,
 * gallery picks that upload an Aadhar front, per-document lock icons once KYC is approved, and the
 * zoom dialog's rotate button. Server state is set outside the screen, through the app's own
 * Retrofit Api in uploadOnServer and through the base class's admin and api calls. A fresh
 * KYCActivity is then opened, so it reads that state when it loads. pick follows the same dialog
 * and result path a user takes, and clears earlier toasts first so each check sees only that
 * pick's outcome.
 */
package com.lanrivel.evoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrivel.evoapp.Activity.HomeActivity;
import com.lanrivel.evoapp.Activity.KYCActivity;
import com.lanrivel.evoapp.multipartclasses.Api;
import com.lanrivel.evoapp.multipartclasses.Appconfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Base64;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** KYC status, gallery upload, locks, the zoom dialog. */
public class KycTest extends AppTestBase {

    @Before
    public void loggedIn() {
        logIn(DEMO_ID);
    }

    private static KYCActivity open() {
        // The screen is opened through home's KYC entry, so it gets the same intent home sends.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.textKyc).performClick();
        return Robolectric.buildActivity(KYCActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static File png() throws Exception {
        // The temporary file is deleted when the JVM exits.
        File f = File.createTempFile("doc", ".png");
        f.deleteOnExit();
        // Writes the PNG bytes held in the Base64 text and returns the same file.
        return Files.write(f.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
                + "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")).toFile();
    }

    /** A document sent straight to update_kyc, as from another device. */
    private static void uploadOnServer(String document) throws Exception {
        File f = png();
        // One empty text part fills all four remaining request fields.
        RequestBody empty = RequestBody.create(MediaType.parse("text/plain"), "");
        // execute() is synchronous, so the document is stored before the test goes on; the
        // form-field name selects which document it is.
        assertEquals(1, Appconfig.getRetrofit().create(Api.class).uploadImage(
                MultipartBody.Part.createFormData(document, f.getName(), RequestBody.create(MediaType.parse("image/png"), f)),
                RequestBody.create(MediaType.parse("text/plain"), DEMO_ID), empty, empty, empty, empty)
                .execute().body().getStatus());
    }

    /** Picks uri from the gallery for the Aadhar front. */
    private static void pick(KYCActivity screen, Uri uri) {
        // The Aadhar button opens a chooser dialog whose gallery option starts the pick for a
        // result.
        screen.findViewById(R.id.btnAdhar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGalleryChoose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Cleared before the result arrives, so the latest toast belongs to this pick.
        ShadowToast.reset();
        // Hands the uri back through onActivityResult as a successful gallery result.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Picks that cannot be read, sent or shown are refused or reported, and the screen stays. */
    @Test
    public void badPicksFailWithoutACrash() throws Exception {
        KYCActivity screen = open();
        // Waits until the status dialog shown during loading has closed.
        waitUntil("the status", () -> !ShadowDialog.getLatestDialog().isShowing());
        // a gallery item with no file path behind it
        pick(screen, Uri.parse("content://media/external/images/media/12"));
        // This failure toast appears at once, without waiting on the network.
        assertEquals("Uploading Failed", ShadowToast.getTextOfLatestToast());
        // the Downloads provider's non-numeric ids
        ResolveInfo downloads = new ResolveInfo();
        // Registering a provider for this authority lets DocumentsContract treat the uri below as
        // a document uri.
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        // The document id msf:24 is not a number.
        pick(screen, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:24"));
        assertEquals("Uploading Failed", ShadowToast.getTextOfLatestToast());
        // a photo larger than the server takes: answered 413, with no body
        File big = png();
        // Appends 5 MiB of zero bytes (5,242,880) after the PNG data, making the upload too large.
        Files.write(big.toPath(), new byte[5 * 1024 * 1024], StandardOpenOption.APPEND);
        pick(screen, Uri.fromFile(big));
        // This failure comes back from the server, so it needs a wait rather than an immediate
        // check.
        waitForToast("Uploading Failed");
        // a file that is not an image is sent, but no picture is shown (a device's decoder gives none)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = File.createTempFile("doc", ".txt");
        text.deleteOnExit();
        Files.writeString(text.toPath(), "not an image");
        pick(screen, Uri.fromFile(text));
        waitForToast("Image Uploaded Successfully");
        // After every bad pick the activity is still running.
        assertTrue(!screen.isFinishing());
    }

    /**
     * Returns one of the View visibility constants: VISIBLE, INVISIBLE or GONE.
     */
    private static int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** Status 0 locks nothing; with all five documents in, the pending dialog's Close leaves the screen. */
    @Test
    public void noneThenPending() throws Exception {
        KYCActivity screen = open();
        waitUntil("the status", () -> !ShadowDialog.getLatestDialog().isShowing());
        // With no documents on file, none of the five lock icons is shown.
        for (int lock : new int[] {R.id.imgLockImage, R.id.imgLockAdharF, R.id.imgLockAdharBack, R.id.imgLockDriv, R.id.imgLockDrivBack}) {
            assertEquals(View.GONE, shown(screen, lock));
        }
        for (String doc : new String[] {"image", "aadhar_card_front", "aadhar_card_back", "driving_licence", "driving_licence_back"}) {
            // Each name is the form field for one of the five documents.
            uploadOnServer(doc);
        }
        // A new screen is needed, because the status is read only when the screen loads.
        KYCActivity pending = open();
        // Waits for the pending dialog itself, since it is the one with a Close button.
        waitUntil("the pending dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.textClose) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.textClose).performClick();
        assertTrue(pending.isFinishing());
    }

    /** Approved: locks and documents; a gallery pick uploads the Aadhar front, which then locks and zooms. */
    @Test
    public void approvedUploadLockAndZoom() throws Exception {
        // Only the licence is on file when customer 1 is approved.
        uploadOnServer("driving_licence");
        admin("approve_kyc", "{\"customer_id\":\"1\"}");
        KYCActivity screen = open();
        ImageView licence = screen.findViewById(R.id.imgDrivLicense);
        // Each check idles the main looper 250 ms so the image load can post its bitmap.
        waitUntil("the licence image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return licence.getDrawable() instanceof BitmapDrawable;
        });
        // Photo and both licence sides are locked; the Aadhar sides, not yet uploaded, are not.
        assertEquals(View.VISIBLE, shown(screen, R.id.imgLockImage));
        assertEquals(View.VISIBLE, shown(screen, R.id.imgLockDriv));
        assertEquals(View.VISIBLE, shown(screen, R.id.imgLockDrivBack));
        assertEquals(View.GONE, shown(screen, R.id.imgLockAdharF));
        assertEquals(View.GONE, shown(screen, R.id.imgLockAdharBack));

        screen.findViewById(R.id.btnAdhar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGalleryChoose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery option asks for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        waitForToast("Image Uploaded Successfully");
        // The stored Aadhar front URL ends in c1_aadhar_card_front_ plus one or more digits and
        // .png.
        assertTrue(api("customer_details", "{\"customer_id\":\"1\"}")
                .matches(".*\"aadhar_card_front\":\"http://203\\.0\\.113\\.10/~account/app/c1_aadhar_card_front_\\d+\\.png\".*"));
        // The Aadhar front lock appears once the upload finishes, while the back stays unlocked.
        waitUntil("the Aadhar lock", () -> shown(screen, R.id.imgLockAdharF) == View.VISIBLE);
        assertEquals(View.GONE, shown(screen, R.id.imgLockAdharBack));

        // Tapping the document image opens the zoom dialog, titled with that document's name.
        screen.findViewById(R.id.imgAadharFront).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertEquals("Aadhar Card(Front)", ((TextView) zoom.findViewById(R.id.textName)).getText().toString());
        // Each press adds 90 degrees: 90, 180, 270, 360; the fifth press goes to 90, not 450, so
        // rotation starts over after 360.
        for (float angle : new float[] {90, 180, 270, 360, 90}) {
            zoom.findViewById(R.id.imageRot).performClick();
            assertEquals(angle, zoom.findViewById(R.id.imgDoc).getRotation(), 0f);
        }
    }
}
