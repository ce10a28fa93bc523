/*
 * Tests the vision panel opened from the main screen. They cover its texts, the credit gate on the
 * library and camera buttons, free credits from rewarded ads, and the intents started once credits
 * exist. Rewarded ads fill only while RewardedAd.fillForTests is set. Camera permission passes
 * through Dexter's activity, which the tests build and answer by hand. A camera app is registered
 * with the package manager only when a capture must resolve.
 */
package com.veldario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class VisionTest extends AppTestBase {

    private void startAndOpenVision() {
        pickerConfirmed();
        start();
        click(R.id.main_visionBtn);
    }

    private String creditText(int credits) {
        // The credit label is the constant prefix followed directly by the number, so 3 credits
        // gives the prefix then "3".
        return constText("textDetect_creditLabel") + credits;
    }

    /** Watches one (filled) rewarded ad from the panel. */
    private void earnCredits() {
        // RewardedAd.load copies fillForTests when called and posts its answer later, so the flag
        // only has to be true during the click. Clearing it keeps every later load in this and
        // other tests unfilled.
        RewardedAd.fillForTests = true;
        click(R.id.visionView_freeBtn);
        RewardedAd.fillForTests = false;
    }

    /** Dexter's activity asks for the camera; the user answers with result. */
    private void answerCameraPermission(int result) {
        // Robolectric lists every start (plain ones with code -1) newest first among those for a result
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DexterActivity.class.getName(), started.getComponent().getClassName());
        // Starting Dexter's activity with the intent the app fired makes it request the
        // permission. idle lets its posted work run first.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, started).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // the system's permission dialog, answered below
        assertEquals(request.requestCode, shadowOf(dexter).getNextStartedActivityForResult().requestCode);
        // Answering Dexter's activity directly plays the user's choice, and idle then runs the
        // app's callback.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    private void installCameraApp() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity resolution needs the DEFAULT category. Without this registered
        // component the capture intent finds no app, which the denied test relies on.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    @Test
    public void thePanelShowsItsTextsNoCreditsStartNothingAndCloseReturnsToTheMainScreen() {
        startAndOpenVision();
        assertNotNull(fragment(VisionFragment.class));
        // The main tool button is disabled while the panel is open and is enabled again once it
        // closes.
        assertFalse(activity.findViewById(R.id.main_toolBtn).isEnabled());
        assertEquals(constText("textDetect_imageSource"), text(R.id.visionView_titleLabel));
        assertEquals(constText("textDetect_freeCreditBtn"), text(R.id.visionView_freeBtn));
        assertEquals(constText("textDetect_videoNoteLabel"), text(R.id.visionView_freeNoteLabel));
        assertEquals(creditText(0), text(R.id.visionView_creditLabel));

        // With 0 credits, both source buttons show noVisionCreditPleaseBuyOrFree, each tap in a
        // new dialog. Nothing is started, plainly or for a result.
        click(R.id.visionView_libraryBtn);
        assertEquals(constText("noVisionCreditPleaseBuyOrFree"), dialogMessage());
        AlertDialog first = dialog();
        click(R.id.visionView_cameraBtn);
        assertNotSame(first, dialog());
        assertEquals(constText("noVisionCreditPleaseBuyOrFree"), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNotNull(fragment(VisionFragment.class));

        click(R.id.visionView_closeBtn);
        assertNull(fragment(VisionFragment.class));
        assertTrue(activity.findViewById(R.id.main_toolBtn).isEnabled());
        assertTrue(activity.findViewById(R.id.main_visionBtn).isEnabled());
    }

    @Test
    public void supportLanguagesShowsItsTextAndThePhotoEditChoiceIsShownAgainNextTime() throws Exception {
        startAndOpenVision();
        assertEquals(constText("textDetect_supportLangAndNoteBtn"), text(R.id.visionView_supportLangBtn));
        click(R.id.visionView_supportLangBtn);
        assertEquals(constText("textDetect_supportLangLongDesc"), dialogMessage());

        // Yes is checked by default. Choosing no must survive freshAppState and a new start, so
        // the choice is stored beyond the activity.
        assertTrue(((RadioButton) activity.findViewById(R.id.visionView_isEditPhotoSegment_yesBtn)).isChecked());
        click(R.id.visionView_isEditPhotoSegment_noBtn);
        freshAppState();
        start();
        click(R.id.main_visionBtn);
        assertTrue(((RadioButton) activity.findViewById(R.id.visionView_isEditPhotoSegment_noBtn)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.visionView_isEditPhotoSegment_yesBtn)).isChecked());
    }

    @Test
    public void freeCreditsWithNoAdKeepTheCountAndEachFilledAdAddsThree() {
        startAndOpenVision();
        // Without a fill, no loading fragment is left and credits stay 0. Each filled ad then adds
        // three, 0 to 3 to 6, in both the label and the stored credit, though the ad reports an
        // amount of 1.
        click(R.id.visionView_freeBtn);
        assertNull(fragment(LoadingFragment.class));
        assertEquals(creditText(0), text(R.id.visionView_creditLabel));
        assertEquals(0, InAppDataHelper.getVisionCredit(context()));

        earnCredits();
        assertNull(fragment(LoadingFragment.class));
        assertEquals(creditText(3), text(R.id.visionView_creditLabel));
        earnCredits();
        assertEquals(creditText(6), text(R.id.visionView_creditLabel));
        assertEquals(6, InAppDataHelper.getVisionCredit(context()));
    }

    @Test
    public void withCreditsLibraryClosesThePanelAndStartsTheImageChooser() {
        startAndOpenVision();
        earnCredits();
        click(R.id.visionView_libraryBtn);
        assertNull(fragment(VisionFragment.class));
        assertTrue(activity.findViewById(R.id.main_visionBtn).isEnabled());
        // The panel has closed by now. The library starts a chooser with request code 1919 that
        // wraps a GET_CONTENT for any image type.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1919, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void withCreditsCameraAsksForThePermissionThenStartsTheCaptureWithAProviderUri() {
        installCameraApp();
        startAndOpenVision();
        earnCredits();
        click(R.id.visionView_cameraBtn);
        // The panel stays open until the permission is answered. Once granted, it closes and a
        // capture starts with request code 1818, its output a content URI under the
        // com.veldario.provider authority.
        assertNotNull(fragment(VisionFragment.class));
        answerCameraPermission(PackageManager.PERMISSION_GRANTED);

        assertNull(fragment(VisionFragment.class));
        assertTrue(activity.findViewById(R.id.main_visionBtn).isEnabled());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1818, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.veldario.provider", output.getAuthority());
    }

    @Test
    public void aDeniedPermissionOrNoCameraAppGivesAMessageInsteadOfTheCapture() {
        startAndOpenVision();
        earnCredits();
        click(R.id.visionView_cameraBtn);
        answerCameraPermission(PackageManager.PERMISSION_DENIED);
        // A denial shows cameraPermissionRequired_android, keeps the panel open and starts
        // nothing.
        assertEquals(constText("cameraPermissionRequired_android"), dialogMessage());
        assertNotNull(fragment(VisionFragment.class));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        click(R.id.visionView_cameraBtn);
        // installCameraApp was not called, so even with the permission granted no app takes the
        // capture and errorTryAgain is shown.
        answerCameraPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(constText("errorTryAgain"), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
