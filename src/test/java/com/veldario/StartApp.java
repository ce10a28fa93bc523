/*
 * Starts a server through StandInServer and points the app's three service URL preferences at its
 * base URL. It then builds and settles the main activity and dumps the visible screen both as
 * printed text and as a PNG file. The preferences are written before the activity is built, so
 * they are in place from its first start. Native graphics mode makes Robolectric draw real pixels,
 * which the bitmap capture relies on.
 */
package com.veldario;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start command (README): the app under Robolectric with the stand-in server running; prints
 * the texts on screen and writes the screen to target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void startApp() throws Exception {
        StandInServer server = StandInServer.start(0);
        Tools tools = new Tools();
        for (String service : new String[]{"baiduApiUrl", "googleApiUrl", "accountApiUrl"}) {
            tools.preference_saveString(RuntimeEnvironment.getApplication(), service, server.baseUrl());
        }
        TranslateChinese activity = Robolectric.buildActivity(TranslateChinese.class).setup().get();
        // Runs the main looper's pending work, so the screen read below is the settled one.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Services at " + server.baseUrl() + "; texts on screen:");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size. Android's PNG compression ignores the
        // quality argument, so the file is lossless.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png.getAbsolutePath());
        server.stop();
    }

    void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree. Visible TextViews with text,
        // buttons included, print depth-first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
