package com.alrito.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not a test: `mvn test -Dtest=AppLauncher`). The Application is created from
 * the manifest, the launcher activity is started from its launch intent and the app runs for a few
 * seconds (-Dseconds=N); with -Dlater=true it starts as a later run does (the intro was passed
 * before, the app's own setting says so). Then the texts on the top screen are printed and a screenshot goes to
 * target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h720dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Eight seconds unless the system property -Dseconds is given.
        int seconds = Integer.getInteger("seconds", 8);
        // Boolean.getBoolean is true only when the property's text is "true", in any case.
        AppHost host = Boolean.getBoolean("later") ? AppHost.launchLater(seconds) : AppHost.launch(seconds);
        System.out.println("Screen on top: " + host.top.getClass().getName());
        View root = host.top.getWindow().getDecorView();
        for (String text : AppHost.texts(root)) {
            System.out.println("  " + text);
        }
        // Each side is at least 1 pixel, since createBitmap throws on zero. A window that was
        // never laid out gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
