package me.dortetix.tomvpn;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.Locale;

import config.AppConfig;

/**
 * Screen that shows the manual page in a WebView, with a back button and a reset button added to
 * the top bar.
 */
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
        // On API 24 and up the language comes from the configuration's locale list; older releases
        // only have the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = com.google.android.material.timepicker.a_2.a(getResources().getConfiguration().getLocales());
        } else {
            locale = getResources().getConfiguration().locale;
        }
        lang = locale.getLanguage();
        topBar = findViewById(R.id.topbar);
        webView = findViewById(R.id.webviewshow);
        progressBar = findViewById(R.id.progress_bar);
        initTopbar();
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar hides only at 100 and reappears for any lower value, so a later reload
                // shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Shown on every creation, before the page starts loading.
        Toast.makeText(this, getString(R.string.toast_neednetwork), Toast.LENGTH_LONG).show();
        // Only the language code is compared, so every Chinese regional variant gets the Chinese
        // manual.
        if ("zh".equals(lang)) {
            webView.loadUrl(AppConfig.MANUAL_URL_ZH);
        } else {
            webView.loadUrl(AppConfig.MANUAL_URL);
        }
    }

    /**
     * Adds a back button on the left and a reset button on the right.
     */
    private void initTopbar() {
        topBar.d(getString(R.string.title_manual));

        // Left back button
        int backButtonId = com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back;
        QMUIAlphaImageButton backButton = new QMUIAlphaImageButton(topBar.getContext());
        // The attribute set is built once and stored on the top bar, so later buttons reuse it.
        if (topBar.H == null) {
            p.b imageAttrs = new p.b();
            imageAttrs.a(com.qmuiteam.qmui.R.attr.qmui_skin_support_topbar_image_tint_color, "tintColor");
            topBar.H = imageAttrs;
        }
        int skinAttrProviderId = com.qmuiteam.qmui.R.id.qmui_skin_default_attr_provider;
        backButton.setTag(skinAttrProviderId, topBar.H);
        backButton.setBackgroundColor(0);
        backButton.setImageResource(topBar.m);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(topBar.w, topBar.x);
        // Centres the button vertically and clamps to 0 when it is taller than the bar, e.g. 56
        // and 48 give (56 - 48) / 2 = 4.
        backParams.topMargin = Math.max(0, (topBar.getTopBarHeight() - topBar.x) / 2);
        // With no left item yet the button sits at the parent's left edge; otherwise it is placed
        // right of the previous one.
        if (topBar.d == -1) {
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            backParams.addRule(RelativeLayout.RIGHT_OF, topBar.d);
        }
        backParams.alignWithParent = true;
        // Recording this id makes the next left item line up to the right of this button.
        topBar.d = backButtonId;
        backButton.setId(backButtonId);
        topBar.j.add(backButton);
        topBar.addView(backButton, backParams);
        backButton.setOnClickListener(v -> finish());

        // Right text button that clears the cache and reloads the manual
        String resetText = getString(R.string.textbtn_reset);
        Button resetButton = new Button(topBar.getContext());
        if (topBar.G == null) {
            p.b textAttrs = new p.b();
            textAttrs.a(com.qmuiteam.qmui.R.attr.qmui_skin_support_topbar_text_btn_color_state_list, "textColor");
            topBar.G = textAttrs;
        }
        resetButton.setTag(skinAttrProviderId, topBar.G);
        resetButton.setBackgroundResource(0);
        resetButton.setMinWidth(0);
        resetButton.setMinHeight(0);
        resetButton.setMinimumWidth(0);
        resetButton.setMinimumHeight(0);
        resetButton.setTypeface(topBar.B);
        resetButton.setPadding(topBar.y, 0, topBar.y, 0);
        resetButton.setTextColor(topBar.z);
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, topBar.A);
        resetButton.setGravity(Gravity.CENTER);
        resetButton.setText(resetText);
        RelativeLayout.LayoutParams resetParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, topBar.x);
        resetParams.topMargin = Math.max(0, (topBar.getTopBarHeight() - topBar.x) / 2);
        // With no right item yet the button sits at the parent's right edge; otherwise it is
        // placed left of the previous one.
        if (topBar.e == -1) {
            resetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            resetParams.addRule(RelativeLayout.LEFT_OF, topBar.e);
        }
        resetParams.alignWithParent = true;
        // The bar and the button get the same id, so the next right item lines up to its left.
        topBar.e = 2131296645;
        resetButton.setId(2131296645);
        topBar.k.add(resetButton);
        topBar.addView(resetButton, resetParams);
        // This call replaces the colour set above, so this resource decides the final text colour.
        resetButton.setTextColor(getResources().getColor(R.color.topbar_text_color));
        resetButton.setOnClickListener(v -> {
            // Clearing the cache, including disk files, and the history makes the reload fetch the
            // page fresh, and Back cannot return to the old copy.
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
        // The manual's cached files are dropped whenever the screen is destroyed.
        webView.clearCache(true);
        webView.clearHistory();
    }
}
