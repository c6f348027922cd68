package com.zalnevex.app;

import static org.junit.Assert.assertTrue;

import com.zalnevex.app.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the stand-in server, then the app as the launcher starts it; prints the first screen's texts. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity a = TestApp.start();
        String texts = TestApp.texts(a.getWindow().getDecorView());
        System.out.println("First screen: " + texts);
        assertTrue(texts, texts.contains("首页"));
    }
}
