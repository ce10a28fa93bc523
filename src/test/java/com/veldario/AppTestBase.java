/*
 * Base for the UI tests. It starts one local HTTP server per test class, and before every test it
 * resets the app's singletons and points the three service URLs at that server. It also offers
 * helpers to start or recreate the activity, click, read text, and find fragments and dialogs.
 * Posted main-looper work runs only when idle() is called, so every helper that changes the UI
 * idles afterwards, and waitUntil polls for server replies.
 */
package com.veldario;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Starts the app as a user would, with the services pointed at the local stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static StandInServer server;
    ActivityController<TranslateChinese> controller;
    TranslateChinese activity;
    Tools tools = new Tools();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshAppState() throws Exception {
        // the app's singletons outlive a test; a new start begins without them
        for (Class<?> c : new Class<?>[]{AppSingleton.class, ConstantText.class, Features.class, TTSSingleton.class, User.class}) {
            // Each of the five classes must declare a static field named _instance, or
            // getDeclaredField throws and every test fails in setup.
            Field instance = c.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        RewardedAd.fillForTests = false;
        for (String service : new String[]{"baiduApiUrl", "googleApiUrl", "accountApiUrl"}) {
            // The same base URL is saved under all three service keys, so the app's service
            // settings all point at the local server.
            tools.preference_saveString(context(), service, server.baseUrl());
        }
    }

    Context context() {
        return RuntimeEnvironment.getApplication();
    }

    void pickerConfirmed() {
        // Tests call this before start() so the main screen opens without the language picker over
        // it.
        tools.preference_saveInt(context(), "isHideChooseLang", 1);
    }

    TranslateChinese start() {
        // setup() takes the activity through create, start and resume, and idle then runs what was
        // posted during those steps.
        controller = Robolectric.buildActivity(TranslateChinese.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** The system recreates the activity (a rotation): its fragments are restored from its saved state. */
    void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies from the stand-in server). */
    void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 20 ms pauses, about 10 seconds in all, idling the looper each
        // round. If the condition never holds it returns quietly, and the asserts that follow are
        // what fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    void click(int viewId) {
        click(activity.findViewById(viewId));
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    String constText(String key) {
        return AppSingleton.getInstance().getConstentText(key);
    }

    /** The newest fragment of that class on the main screen or inside one of its fragments, or null. */
    <T extends Fragment> T fragment(Class<T> type) {
        return fragment(type, activity.getSupportFragmentManager());
    }

    <T extends Fragment> T fragment(Class<T> type, FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            // Matches the exact class only, so asking for ProfileFragment_base does not find its
            // subclasses. Fragments are searched newest first, and each fragment's children are
            // searched before older siblings.
            if (fragments.get(i).getClass() == type) return type.cast(fragments.get(i));
            T child = fragment(type, fragments.get(i).getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    AlertDialog dialog() {
        // The latest alert dialog shown in the test, even if already dismissed. dialogMessage
        // fails with a null pointer when none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    void openTool(int toolButtonId) {
        // Opens the tool overlay, then presses one of its buttons.
        click(R.id.main_toolBtn);
        click(toolButtonId);
    }
}
