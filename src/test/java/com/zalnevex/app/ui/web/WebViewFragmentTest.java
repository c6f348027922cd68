package com.zalnevex.app.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.zalnevex.app.R;
import com.zalnevex.app.TestApp;
import com.zalnevex.app.ui.MainActivity;
import com.zalnevex.app.ui.person.Pages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    /** The agreement page opens in the app; a followed link stays in it, back walks back, a tel: link dials, a file input is answered when the camera is refused. */
    @Test
    public void pageLinksBackAndDial() throws Exception {
        MainActivity a = Pages.mine();
        Pages.mineView(a, R.id.fl_user_agreement).performClick();
        WebViewFragment f = Pages.waitTop(a, WebViewFragment.class);
        java.lang.reflect.Field field = WebFragment.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView w = (WebView) field.get(f);
        ShadowWebView sw = Shadows.shadowOf(w);
        TestApp.waitUntil(() -> sw.getLastLoadedUrl() != null);
        String first = sw.getLastLoadedUrl();
        assertEquals("http://www.trucktrade.example/static/html/xy.html", first);
        sw.pushEntryToHistory(first);  // the shadow keeps no history of its own; the engine would
        sw.getWebViewClient().shouldOverrideUrlLoading(w, "http://www.trucktrade.example/static/html/ys.html");
        assertEquals("http://www.trucktrade.example/static/html/ys.html", sw.getLastLoadedUrl());
        sw.pushEntryToHistory(sw.getLastLoadedUrl());
        a.onBackPressed();
        TestApp.idle(100);
        assertSame(f, Pages.top(a));
        assertEquals(1, sw.getGoBackInvocations());
        sw.getWebViewClient().shouldOverrideUrlLoading(w, "tel:053100000001");
        Intent dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:053100000001", dial.getDataString());

        // the page's file input, the camera refused: the page is answered, so that its input opens again
        java.util.List<android.net.Uri[]> answers = new java.util.ArrayList<>();
        sw.getWebChromeClient().onShowFileChooser(w, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        TestApp.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").get(0).performClick();
        TestApp.idle(100);
        assertEquals(1, answers.size());
    }
}
