/*
 * Shows the app's manual in a WebView, loading MANUAL_URL_ZH when the primary locale's language is
 * "zh" and MANUAL_URL otherwise. onCreate reads the language, binds the views, applies the theme
 * as a QMUI skin before building the top bar, then configures the WebView and starts the load. The
 * top bar's back button finishes the activity; its reset button clears cache and history and
 * reloads the page for the same language. onDestroy clears cache and history again.
 */
package me.dortetix.tomvpn;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.Locale;

import util.AppConfig;

public class WebViewActivity extends AppCompatActivity {
    private String TAG = "WebViewActivity";
    private WebView webView;
    private QMUITopBar topBar;
    private String lang;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Locale locale;
        // getLocales() exists from API 24; older devices fall back to the single locale field, and
        // index 0 is the top preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // getLanguage gives only the language code, so zh_CN and zh_TW both yield "zh" and both
        // load MANUAL_URL_ZH.
        lang = locale.getLanguage();
        topBar = findViewById(R.id.topbar);
        webView = findViewById(R.id.webviewshow);
        progressBar = findViewById(R.id.progress_bar);
        // The theme as QMUI's skin, so the top bar's buttons take its tint as they are added: the
        // back arrow is white without it, on a white bar.
        QMUISkinManager skinManager = QMUISkinManager.defaultInstance(this);
        skinManager.addSkin(1, R.style.AppTheme);
        skinManager.changeSkin(1);
        skinManager.register(this);
        initTopbar();
        webView.getSettings().setSupportZoom(false);
        // Pages that rely on scripts or web storage would not run with these off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100; any lower value, such as the start of a
                // reload, shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Shown on every creation, before loading starts, whether or not a network is available.
        Toast.makeText(this, getString(R.string.toast_neednetwork), Toast.LENGTH_LONG).show();
        if ("zh".equals(lang)) {
            webView.loadUrl(AppConfig.MANUAL_URL_ZH);
        } else {
            webView.loadUrl(AppConfig.MANUAL_URL);
        }
    }

    /**
     * Needs topBar bound and the skin applied first, so onCreate calls it only after both.
     */
    private void initTopbar() {
        topBar.setTitle(getString(R.string.title_manual));

        // Left back button
        QMUIAlphaImageButton backButton = topBar.addLeftBackImageButton();
        backButton.setOnClickListener(v -> finish());

        // Right text button that clears the cache and reloads the manual
        String resetText = getString(R.string.textbtn_reset);
        // The button gets its own id, so a later right item lines up to its left.
        Button resetButton = topBar.addRightTextButton(resetText, R.id.topbar_right_reset_button);
        // This call replaces the colour addRightTextButton set, so this resource decides the final
        // text colour.
        resetButton.setTextColor(getResources().getColor(R.color.topbar_text_color));
        resetButton.setOnClickListener(v -> {
            // Clearing cache and history before reloading fetches the page afresh and leaves no
            // earlier page to go back to.
            webView.clearCache(true);
            webView.clearHistory();
            if ("zh".equals(lang)) {
                webView.loadUrl(AppConfig.MANUAL_URL_ZH);
            } else {
                webView.loadUrl(AppConfig.MANUAL_URL);
            }
            Toast.makeText(WebViewActivity.this, getString(R.string.toast_docleared), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes disk-cached files, so the next visit downloads the manual
        // again.
        webView.clearCache(true);
        webView.clearHistory();
    }
}
