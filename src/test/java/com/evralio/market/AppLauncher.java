package com.evralio.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the host does: the stand-in server, then the manifest's MAIN/LAUNCHER activity
 * under Robolectric, reaching the server through the proxy setting. Writes target/launch/screen.png
 * and screen.txt (the visible texts). Run with the README's start command; surefire's default
 * includes leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        StubServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // three seconds of the app's clock, in rounds of 50 ms (the first draw alone can take seconds)
        for (int round = 0; round < 60; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            // a frame each round, as a display would: the image views show their images when drawn
            root.draw(new Canvas(bmp));
            Thread.sleep(50);
        }
        File dir = new File("target/launch");
        dir.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder sb = new StringBuilder("activity " + cls.getName() + "\n");
        for (String text : Views.texts(root)) {
            sb.append(text).append('\n');
        }
        try (PrintWriter w = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            w.print(sb);
        }
        System.out.print(sb);
    }
}
