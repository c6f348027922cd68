package com.zalnevex.app;

import static org.junit.Assert.assertTrue;

import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the stand-in server, then the app as the launcher starts it; prints the first screen's texts. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() {
        MainActivity a = TestApp.start();
        String texts = TestApp.texts(a.getWindow().getDecorView());
        System.out.println("First screen: " + texts);
        android.view.View root = a.getWindow().getDecorView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/start.png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("Screenshot: app/target/start.png");
        assertTrue(texts, texts.contains("首页"));
    }
}
