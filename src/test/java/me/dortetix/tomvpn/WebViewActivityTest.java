/*
 * Checks WebViewActivity under Robolectric. It must load AppConfig.MANUAL_URL, or MANUAL_URL_ZH
 * under the zh-rCN locale qualifier. The button with id 2131296645 must clear the WebView's cache
 * and history, reload the manual and show a toast. The top bar's colours must hold, and the back
 * arrow must finish the activity. ShadowWebView records the URLs given to loadUrl, and
 * getLastLoadedUrl reports the latest of them.
 */
package me.dortetix.tomvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import util.AppConfig;

/**
 * The manual screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheManualResetsItAndGoesBack() {
        // setup runs create, start, postCreate, resume and visible, so the load the activity makes
        // while coming up is already recorded.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView view = activity.findViewById(R.id.webviewshow);
        ShadowWebView web = shadowOf(view);
        assertEquals(AppConfig.MANUAL_URL, web.getLastLoadedUrl());
        // A link followed in the manual; the reset brings the manual back.
        view.loadUrl("http://127.0.0.1:18080/download.html");
        activity.findViewById(2131296645).performClick();
        assertTrue(web.wasClearCacheCalled() && web.wasClearHistoryCalled());
        assertEquals(AppConfig.MANUAL_URL, web.getLastLoadedUrl());
        assertEquals(activity.getString(R.string.toast_docleared), ShadowToast.getTextOfLatestToast());
        // The back arrow takes the skin's tint, so it shows on the white bar; Reset keeps its colour.
        ImageView back = activity.findViewById(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back);
        assertEquals(activity.getColor(com.qmuiteam.qmui.R.color.qmui_config_color_gray_1), ImageViewCompat.getImageTintList(back).getDefaultColor());
        assertEquals(activity.getColor(R.color.topbar_text_color), ((Button) activity.findViewById(2131296645)).getCurrentTextColor());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void loadsTheChineseManualInChinese() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(AppConfig.MANUAL_URL_ZH, shadowOf((WebView) activity.findViewById(R.id.webviewshow)).getLastLoadedUrl());
    }
}
