/*
 * Main screen of a v2ray-based VPN client: it picks a server line, starts and stops the tunnel,
 * meters traffic against a monthly limit, and shows banner, interstitial and rewarded ads.
 * onCreate caches the protocol templates into MMKV, binds views, chooses a default server host,
 * asks the server whether ads are on and wires the buttons; a background thread then posts the
 * rest of startup back to the UI thread. Line lists come from the chosen host or from the MMKV
 * cache, and a random level-1 line is built into v2ray_json_config, which the connect button
 * needs. A broadcast receiver follows tunnel state, updates the UI, bills traffic every 60
 * connected messages and at disconnect, and shows ads on connect and disconnect.
 */
package me.dortetix.tomvpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mmkv.MMKV;

import gdut.bsx.share2.Share2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import core.V2rayController;
import net.jalvovia.HttpRequest;
import net.jalvovia.ResultCallback;
import me.dortetix.tomvpn.model.AppUpdateJson;
import me.dortetix.tomvpn.model.EncryptionJson;
import me.dortetix.tomvpn.model.LineEntity;
import me.dortetix.tomvpn.model.TaobaoTimeJson;
import tools.AppUtils;
import util.AppConfig;
import util.AppVersionProvider;
import util.Decryptor;
import vpn.V2RayState;

public class IndexActivity extends AppCompatActivity {


    String TAG = "IndexActivity";
    /**
     * Package names passed to startV2ray with every start; onCreate fills it with the first four
     * entries of AppUtils.banApps.
     */
    private ArrayList<String> banApps = new ArrayList<>();

    private ImageView connectButton, connectingIcon, connectedIcon;
    private LinearLayout layoutServer, layoutRight, layoutPc, layoutHelp, layoutGift, layoutRe, layoutLine;

    private SharedPreferences.Editor editor;
    TextView contentText;

    private SharedPreferences prefs;
    public MMKV mmkv;

    /**
     * Theme passed to create() for the update dialog and the reward dialog.
     */
    private int mCurrentDialogStyle = R.style.Theme_QMUI_Dialog;

    /**
     * Most recent connection notification; it is always posted with id 0.
     */
    private Notification mNotification;

    /**
     * Upload plus download MB already billed for the current connection; the receiver subtracts it
     * so each billing step counts only new traffic, and it goes back to 0.0 on disconnect.
     */
    private Double netData = 0.0;

    private TextView tipsTxt, lineText, pingText, vipTrafficTxt;

    private TextView serverTest;
    /**
     * Index of the saved host in the server sheet; it changes only when the saved URL matches one
     * of the four hosts, so with no match it keeps its last value, 0 at first.
     */
    private int checkIndex = 0;


    /**
     * Host values in the form stored under connect_server_url; readers pass the stored value
     * through Decryptor.decrypt before use, and initServer keeps a saved value only if it equals
     * one of these four.
     */
    final String[] urlArrays = new String[]{AppConfig.serverUrl1, AppConfig.serverUrl2, AppConfig.serverUrl3, AppConfig.serverUrl4};

    /**
     * Display names paired by index with urlArrays.
     */
    final String[] nameArrays = new String[]{"server1", "server2", "server3", "server4"};


    /**
     * Time of the last accepted line refresh; handleRefreshClick refuses another reselection for
     * 10 seconds after it.
     */
    private long reTime = 0L;

    /**
     * Full v2ray config for the chosen line; it stays null until a line list has been parsed, and
     * handleConnectClick refuses to start while it is null or empty.
     */
    private String v2ray_json_config;
    /**
     * Launcher for the VPN consent screen; it is a field initializer because result launchers must
     * be registered before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleActivityResult);

    /**
     * The longest connection. showTraffic lowers it to 30 minutes once usage passes the limit, and
     * countDownTimer's ticks apply the lowered value.
     */
    int connectTimeMAX = 60 * 60 * 1000;
    /**
     * One-minute tick, so a lowered time limit is noticed at most a minute late.
     */
    final int connectTimeAdd = 60 * 1000;
    /**
     * Started on the first connected broadcast and cancelled on disconnect, destroy and exit; it
     * stops the tunnel once the elapsed time reaches connectTimeMAX.
     */
    CountDownTimer countDownTimer = new CountDownTimer(connectTimeMAX, connectTimeAdd) {
        // The period the timer was built with; connectTimeMAX may be lowered after that.
        final long period = connectTimeMAX;

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is period minus time left. Example: after showTraffic lowers the limit
            // to 1,800,000 ms, a tick with 1,800,000 ms left gives 3,600,000 - 1,800,000 =
            // 1,800,000, which reaches the limit and ends the session early.
            if (period - millisUntilFinished >= connectTimeMAX) {
                onFinish();
            }
        }

        @Override
        public void onFinish() {
            // Errors from stopping are swallowed so the timer still gets cancelled.
            try {
                V2rayController.stopV2ray(getApplicationContext());
            } catch (Exception ignored) {

            }
            // Needed when onFinish is called from onTick, so the timer stops ticking after the
            // tunnel is stopped.
            this.cancel();
        }
    };

    /**
     * Created and registered in onStatusChanged, unregistered in onDestroy.
     */
    private BroadcastReceiver v2rayBroadCastReceiver;

    /**
     * 获取taobao时间 每月重置限额
     */
    final void checkReset() {

        // The current month comes from a remote timestamp service rather than the device clock; a
        // failed request falls back to the device clock.
        AppUtils.httpGet("https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp", new ResultCallback.StringResultCallback() {

            @Override
            public void onFailure() {
                resetTraffic(dateFormat.format(new Date(System.currentTimeMillis())));
            }

            @Override
            public void onSuccess(String response) {
                // Only a reply with "SUCCESS" is parsed; any other body falls back to the device
                // clock.
                if (response.contains("SUCCESS")) {
                    // The handler's type field tells Gson the target type; the t field is parsed
                    // with Long.valueOf and used as epoch milliseconds, as new Date(long) expects.
                    TaobaoTimeJson taobaoTimeJson = new Gson().fromJson(response, new TaobaoTimeHandler().type);
                    resetTraffic(dateFormat.format(new Date(Long.valueOf(taobaoTimeJson.getData().getT()))));
                } else {
                    resetTraffic(dateFormat.format(new Date(System.currentTimeMillis())));
                }

            }
        });

    }


    /**
     * Banner views created in showAdsInit, one per container.
     */
    private AdView adView, adView2;

    private FrameLayout adContainerView, adContainerView2;

    InterstitialAd mInterstitialAd; //开机

    InterstitialAd adclose; //关闭

    InterstitialAd adrefresh; //换线


    /**
     * Null until a rewarded ad loads, and set back to null after the ad is dismissed or fails to
     * show; loadRewardedAd starts no request while it is non-null.
     */
    private RewardedAd mRewardedAd;
    /**
     * Set while a rewarded load runs; cleared on failure, and on success only when ads are
     * switched on.
     */
    boolean isLoading;


    /**
     * Gives an adaptive anchored banner size for the full screen width in the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in dp is pixels divided by density; for example 1080 px at density 3.0 gives 360
        // dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Lines with server_lv above 1, cleared and refilled each time a line list is parsed; the
     * rewarded ad picks one of them at random.
     */
    private List<LineEntity> vipLineList = new ArrayList<>();
    /**
     * Starts one rewarded load only when no ad is held; the loaded ad is kept in mRewardedAd for
     * showRewardedVideo.
     */
    private void loadRewardedAd() {
        if (mRewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(
                    this,
                    AppConfig.rewardedId,
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            mRewardedAd = null;
                            isLoading = false;

                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            Log.d(TAG, "Ad was loaded.");
                            //加载成功开启
                            if (SW_STATE.equals(AppConfig.adState)) {
                                // The gift button is shown only when AppConfig.adState equals
                                // SW_STATE; otherwise the ad is kept but the button stays as it
                                // was.
                                layoutGift.setVisibility(View.VISIBLE);
                                layoutGift.setEnabled(true);
                                isLoading = false;
                            }
                        }
                    });
        }
    }
    /**
     * Binds each button to its handler; initView must run first, since the view fields are null
     * before it.
     */
    private void initBtn() {
        /**
         * 服务器列表
         */
        layoutServer.setOnClickListener(this::handleServerListClick);
        layoutRight.setOnClickListener(this::handleBottomSheetClick);
        connectButton.setOnClickListener(this::handleConnectClick);
        layoutRe.setOnClickListener(this::handleRefreshClick);
        layoutHelp.setOnClickListener(this::handleHelpClick);
        layoutPc.setOnClickListener(this::handleShareClick);
        layoutGift.setOnClickListener(this::handleRewardClick);

    }


    /**
     * Pulses the connecting icon without end: it scales to 1.4 times its size around its centre
     * while fading to half alpha, and the set's 2-second duration applies to both animations.
     */
    final void setAnim() {
        try {
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
            scaleAnimation.setDuration(2000);//时间
            scaleAnimation.setRepeatCount(Animation.INFINITE);//执行次数 -1表示不停止
            alphaAnimation.setRepeatCount(Animation.INFINITE);//执行次数 -1表示不停止
            animationSet.setDuration(2000);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            connectingIcon.startAnimation(animationSet);
        } catch (Exception e) {

        }
    }

    /**
     * 服务器列表初始化
     */
    private void initServer() {
        Configuration config = getResources().getConfiguration();
        // getLocales exists from API 24 (N); older versions read the deprecated locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        String language = locale.getLanguage().toLowerCase();
        // For languages other than Chinese, requests go to the global base URL; this changes the
        // static AppConfig.baseUrl for the whole process, so it must happen before initState
        // builds its URL.
        if (!"zh".equals(language)) {
            AppConfig.baseUrl = AppConfig.baseUrlGlobal;
        }
        // A saved host that still equals one of the four known hosts is kept and nothing else
        // changes.
        for (String url : urlArrays) {
            if (url.equals(mmkv.getString("connect_server_url", ""))) {
                return;
            }
        }
        // An unknown or empty saved host is cleared, then replaced by server1 for Chinese and
        // server2 for any other language.
        mmkv.putString("connect_server_url", "");
        mmkv.putString("connect_server_name", "");
        if ("".equals(mmkv.getString("connect_server_url", ""))) {
            if ("zh".equals(language)) {
                mmkv.putString("connect_server_url", AppConfig.serverUrl1);
                mmkv.putString("connect_server_name", "server1");
            } else {
                mmkv.putString("connect_server_url", AppConfig.serverUrl2);
                mmkv.putString("connect_server_name", "server2");
            }


        }
    }

    /**
     * Plays the rewarded ad if one is loaded; earning the reward switches the config to a random
     * VIP line without connecting.
     */
    private void showRewardedVideo() {
        if (mRewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            Toast.makeText(this, getResources().getString(R.string.ads_loss), Toast.LENGTH_SHORT).show();
            return;
        }
        // The gift button is hidden before the ad shows so it cannot be pressed twice; onAdLoaded
        // shows it again when the next ad loads with ads switched on.
        layoutGift.setVisibility(View.INVISIBLE);
        layoutGift.setEnabled(false);
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "onAdFailedToShowFullScreenContent");
                // Don't forget to set the ad reference to null so you
                // don't show the ad a second time.
                mRewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "onAdDismissedFullScreenContent");
                mRewardedAd = null;
                // Loads the next ad right away so the gift button can come back.
                loadRewardedAd();

            }
        });

        mRewardedAd.show(
                this,
                new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        Toast.makeText(IndexActivity.this, getString(R.string.wd_get), Toast.LENGTH_SHORT).show();
                        // With no VIP lines parsed yet, the reward is announced but the line and
                        // config stay unchanged.
                        if (vipLineList.size() == 0) {
                            Toast.makeText(IndexActivity.this, getString(R.string.wd_get_s), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Picks uniformly among VIP lines and replaces the shown name and the
                        // config, so the next connect uses this line.
                        LineEntity lineEntity = vipLineList.get(new Random().nextInt(vipLineList.size()));
                        lineText.setText(lineEntity.getServer_name());
                        v2ray_json_config = AppUtils.buildV2rayConfig(lineEntity);
                    }
                });
    }

    /**
     * 显示服务器列表
     */
    public final void showServerList(boolean gravityCenter, boolean addCancelBtn, boolean radio, CharSequence title, boolean allowDrag, boolean showCheckedIcon) {
        // The same four hosts and names as urlArrays and nameArrays; the sheet position indexes
        // both arrays, so their orders must match.
        final String[] data = new String[]{AppConfig.serverUrl1, AppConfig.serverUrl2, AppConfig.serverUrl3, AppConfig.serverUrl4};
        final String[] data_name = new String[]{"server1", "server2", "server3", "server4"};

        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder.setAllowDrag(allowDrag);
        // Finds the saved host to mark as checked; with no match checkIndex keeps its previous
        // value.
        for (int i = 0; i < 4; i++) {
            if (data[i].equals(mmkv.getString("connect_server_url", ""))) {
                checkIndex = i;
                break;
            }
        }
        if (showCheckedIcon) {
            builder.setCheckedIndex(checkIndex);
        }
        for (String item : data_name) {
            builder.addItem(item, item);
        }

        // Choosing an item only saves the host and name; later requests that read
        // connect_server_url, such as getProxyUrl and checkVersion, go to the new host.
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                dialog.dismiss();
                mmkv.putString("connect_server_url", data[position]);
                mmkv.putString("connect_server_name", data_name[position]);
            }
        });
        builder.setGravityCenter(gravityCenter);

        builder.setTitle(title);
        builder.setAddCancelBtn(addCancelBtn);
        builder.setNeedRightMark(showCheckedIcon);
        builder.build().show();
    }


    /**
     * Sizes the first banner for the screen width before loading it, since an AdView needs its
     * size set before loadAd.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the ad size with screen width.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Same as loadBanner, for the second banner view.
     */
    private void loadBanner2() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the ad size with screen width.
        AdSize adSize = getAdSize();
        adView2.setAdSize(adSize);

        // Start loading the ad in the background.
        adView2.loadAd(adRequest);
    }

    /**
     * 右底部弹框
     */
    private void showSimpleBottomSheetGrid() {
        // Four items tagged 0 to 3; the click handler switches on the tag, so tags and cases must
        // stay in step.
        QMUIBottomSheet.BottomGridSheetBuilder builder = new QMUIBottomSheet.BottomGridSheetBuilder(this);
        builder.addItem(R.drawable.class_icon_share, getResources().getString(R.string.dp_date_txt_3), 0, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE);
        builder.addItem(R.drawable.class_icon_dev, getResources().getString(R.string.dp_date_txt_54), 1, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE);
        builder.addItem(R.drawable.class_icon_msg, getResources().getString(R.string.dp_date_txt_21), 2, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE);
        // The label of item 3 ends with the installed version name.
        builder.addItem(R.drawable.class_icon_gg, getResources().getString(R.string.dp_date_txt_4) + " V"
                + AppVersionProvider.getVersionName(getApplicationContext()), 3, QMUIBottomSheet.BottomGridSheetBuilder.FIRST_LINE);
        builder.setAddCancelBtn(true);
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView) {
                dialog.dismiss();
                // Tag 3 has no case of its own and falls to default, which runs the update check.
                switch ((int) itemView.getTag()) {
                    case 0:
                        handleShareClick(itemView);
                        break;
                    case 1:
                        // The store app first, then any app that opens market links.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // setPackage returns the same intent, so the fallback retries it
                            // without a package when the store app is absent; a toast shows when
                            // nothing can open it.
                            startActivity(intent.setPackage("com.android.vending"));
                        } catch (ActivityNotFoundException e) {
                            try {
                                startActivity(intent.setPackage(null));
                            } catch (ActivityNotFoundException e2) {
                                Toast.makeText(IndexActivity.this, getString(R.string.marry), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 2:
                        // Reloads the notice text shown in tipsTxt.
                        getMsgByGitlab();
                        break;
                    default:
                        // checkVersion keeps its 60-minute interval, so this item can do nothing
                        // if a check succeeded recently.
                        checkVersion();
                        break;
                }
            }
        });
        builder.build().show();
    }

    /**
     * Month key of six digits, year then month; resetTraffic compares it with the saved reset
     * month, so traffic resets at most once per month.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");

    /**
     * Fetched in onCreate; used for the channel, the connect notification and cancelAll on
     * disconnect and destroy.
     */
    private NotificationManager mNotificationManager;
    /**
     * Value of AppConfig.adState that turns on the full-screen and rewarded ads and the gift
     * button.
     */
    private String SW_STATE = "ON";

    /**
     * Starts the ad SDK, puts a new banner into each container and loads it; interstitials and the
     * rewarded ad are preloaded only if adState equals SW_STATE at this moment, and initState
     * answers asynchronously, so the value seen here may be the earlier one.
     */
    private void showAdsInit() {
        try {
            MobileAds.initialize(this, new AdInitListener());

            adContainerView = findViewById(R.id.ad_view_container);

            // Create a new ad view.
            adView = new AdView(this);
            adView.setAdUnitId(AppConfig.bannerId1);

            // Replace ad container with new ad view.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            loadBanner();

            adContainerView2 = findViewById(R.id.ad_view_container2);

            // Create a new ad view.
            adView2 = new AdView(this);
            adView2.setAdUnitId(AppConfig.bannerId2);

            // Replace ad container with new ad view.
            adContainerView2.removeAllViews();
            adContainerView2.addView(adView2);
            loadBanner2();

            if (SW_STATE.equals(AppConfig.adState)) {
                loadAdBystart();
                loadAdByadclose();
                loadADByadrefresh();
                loadRewardedAd();
            }
        } catch (Exception e) {

        }

    }

    //退出
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2 seconds: the first shows a hint and records the time,
        // the second stops a live tunnel, cancels the timer and ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.qdexit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {


                if (V2RayState.connectionState == V2RayState.ConnectionState.V2RAY_CONNECTED) {
                    V2rayController.stopV2ray(getApplicationContext());
                }
                countDownTimer.cancel();
                // System.exit ends the process without the normal activity teardown, so the timer
                // is cancelled just before it.
                System.exit(0);
            }
            // Returning true consumes the key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 创建通知
     */
    public void notification() {
        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Channels are required from Android 8.0 (O); channel "1" is silent, without lights, badge
        // or vibration, and creating an existing channel again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("1", getResources().getString(R.string.v2wz), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotification = new NotificationCompat.Builder(getBaseContext(), "1")
                .setLargeIcon(notificationLargeIconBitmap)      // 设置下拉列表中的图标(大图标)
                .setSmallIcon(R.drawable.ic_v7)// 设置状态栏内的小图标
                .setContentTitle(getResources().getString(R.string.v2wz))              //设置标题
                .setContentText(getResources().getString(R.string.v2wz_c))        //设置内容
                .build();
        // Id 0 is reused, so each connect replaces the earlier notification rather than adding
        // another.
        mNotificationManager.notify(0, mNotification);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_index);
        // Usage, reset month, reward traffic and ad switch live in these preferences; the line
        // cache, host choice, templates and check times live in MMKV.
        prefs = getSharedPreferences("tomvpn", Context.MODE_PRIVATE);
        mmkv = MMKV.defaultMMKV();
        //消息通知管理器
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Each protocol template is copied from assets into MMKV under a key named after its
            // protocol.
            mmkv.putString("trojan", AppUtils.readStream(getResources().getAssets().open("trojan.json")));
            mmkv.putString("trojan_ws", AppUtils.readStream(getResources().getAssets().open("trojan_ws.json")));
            mmkv.putString("vless", AppUtils.readStream(getResources().getAssets().open("vless.json")));
            mmkv.putString("vless_ws", AppUtils.readStream(getResources().getAssets().open("vless_ws.json")));
            mmkv.putString("vmess", AppUtils.readStream(getResources().getAssets().open("vmess.json")));
            mmkv.putString("vmess_ws", AppUtils.readStream(getResources().getAssets().open("vmess_ws.json")));
            // Copies exactly the first four entries, so AppUtils.banApps must have at least four.
            for (int i = 0; i < 4; i++) {
                banApps.add(AppUtils.banApps[i]);
            }
        } catch (IOException e) {
            // A missing or unreadable asset aborts onCreate with an unchecked exception.
            throw new RuntimeException(e);
        }
        // Order matters: views are bound before anything touches them, and initServer runs before
        // initState because it may switch AppConfig.baseUrl, which initState builds its URL from.
        initView();
        initServer();
        initState();
        initBtn();
        showAdsInit();
        otherInit();
    }

    /**
     * Loading tips shown by handleConnectClick; the receiver dismisses each on the matching state
     * change.
     */
    private QMUITipDialog closeDialog;
    private QMUITipDialog openDialog;

    /**
     * The thread only posts back to the UI thread, so the deferred startup runs after onCreate
     * returns.
     */
    private void otherInit() {
        new Thread(new StartupRunnable(this)).start();
    }

    /**
     * Asks the server, keyed by the installed version code, whether ads are on; a code 0 reply
     * stores its data as a string into AppConfig.adState and the offState preference.
     */
    public void initState() {
        String url = AppConfig.baseUrl + "/v2/tomad?code=";
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the package lookup fails, and 0 is then sent.
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ResultCallback.StringResultCallback callback = new ResultCallback.StringResultCallback() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String response) {


                try {
                    // A reply without a code field is ignored, and so is any parse failure.
                    if (response.contains("\"code\"")) {
                        EncryptionJson encryptionJson = new Gson().fromJson(response, new EncryptionKeyHandler().type);
                        if (encryptionJson.getCode() == 0) {
                            AppConfig.adState = String.valueOf(encryptionJson.getData());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("offState", AppConfig.adState);
                            editor.commit();
                        }
                    }
                } catch (Exception e) {

                }

            }
        };
        AppUtils.httpGet(url + versionCode, callback);
    }



    /**
     * Resets usage when the given month differs from the saved reset month; checkReset supplies
     * the month.
     */
    public void resetTraffic(String month) {
        try {
            /**
             * 检测是否到了每月重置时间
             */

            if (!AppConfig.getResetTime(prefs).equals(month)) {

                // On a new month the reward traffic is set to 1.0 and usage to 1.0, then the month
                // is saved so the reset runs only once for that month.
                Double rewardTraffic = 1.0;
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sp_Reward_Traffic", rewardTraffic.toString());
                    editor.commit();
                } catch (Exception e) {

                }
                AppConfig.setUseTraffic(prefs, 1.0);
                try {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sp_Reset_Time", month);
                    editor.commit();
                } catch (Exception e) {

                }
                // The display is redrawn only when a reset happened.
                showTraffic();
            }
        } catch (Exception e) {
            // Any failure still refreshes the display.
            showTraffic();
        }

    }


    public void showTraffic() {
        try {
            String useTraffic = "0";
            try {
                useTraffic = prefs.getString("USE_TRAFFIC", "0");
            } catch (Exception e) {

            }
            // Stored usage is in the same MB units as the traffic counters and is divided by 1024
            // for gigabytes; for example 1536 is shown as 1.50.
            Double used = Double.valueOf(useTraffic) / 1024.0;
            String usedText = String.format("%.2f", used);
            Double limit = AppConfig.trafficLimit;
            // trafficLimit is in MB too; a limit of 10240 reads 10.0G.
            vipTrafficTxt.setText(getString(R.string.traffic_used) + usedText + "G/" + limit / 1024.0 + "G");
            // 超出限额后缩短连接时长
            if (used > limit / 1024.0) {
                // The lowered limit takes effect only through countDownTimer's onTick, and it
                // stays lowered for the life of this activity.
                connectTimeMAX = 30 * 60 * 1000;
                pingText.setText(getString(R.string.traffic_over));
            }
        } catch (Exception e) {
            // Any failure shows only the limit with no used amount.
            vipTrafficTxt.setText("0/" + AppConfig.trafficLimit / 1024.0 + "G");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onStatusChanged during startup.
        unregisterReceiver(v2rayBroadCastReceiver);
        mNotificationManager.cancelAll();
        countDownTimer.cancel();
    }


    /**
     * 监听V2广播
     */
    public void onStatusChanged() {
        // t counts connected messages since the last disconnect and one counts disconnected
        // messages since the last connected one; together they make the connect and disconnect UI
        // work run once per transition.
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            int t = 0;
            int one = 0;
            // Latest upload and download totals in MB for the current connection, kept as the
            // strings from the broadcast.
            private String upc = "0.0";
            private String dpc = "0.0";

            @Override
            public void onReceive(Context context, Intent intent) {
                // Counters update only when UPLOAD_TRAFFIC is not zero ("0.0 B"); a zero upload
                // leaves the last counters in place.
                if (!intent.getExtras().getString("UPLOAD_TRAFFIC").startsWith("0.0 ")) {
                    try {
                        upc = intent.getExtras().getString("UPLOAD_TRAFFIC_MB");
                        dpc = intent.getExtras().getString("DOWNLOAD_TRAFFIC_MB");
                        pingText.setText(intent.getExtras().getString("DURATION"));

                    } catch (Exception e) {

                    }
                }

                // After every 60 connected messages, usage since netData is billed at 1.5 times.
                // Example: upc 10.0, dpc 30.0 and netData 25.0 give 15.0 MB new, stored as 22.5
                // plus the previous total.
                if (t > 0 && t % 60 == 0) {
                    try {
                        Double oneUse = Double.valueOf(upc) + Double.valueOf(dpc) - netData;
                        String lastUse = "0";
                        try {
                            lastUse = prefs.getString("USE_TRAFFIC", "0");
                        } catch (Exception e) {

                        }
                        // 本次用量按 1.5 倍累计
                        AppConfig.setUseTraffic(prefs, oneUse * 1.5 + Double.valueOf(lastUse));
                    } catch (Exception e) {

                    } finally {
                        showTraffic();
                        // netData moves to the new total even if billing failed, so no MB is
                        // billed twice.
                        netData = Double.valueOf(upc) + Double.valueOf(dpc);
                    }

                }
                // STATE is a serializable extra whose toString gives the state name matched below.
                switch (intent.getExtras().getSerializable("STATE").toString()) {
                    case "V2RAY_CONNECTED":
                        // Only the first connected message after a disconnect runs the connect UI.
                        if (t == 0) {


                            if (openDialog != null && openDialog.isShowing()) {
                                openDialog.dismiss();
                            }
                            Toast.makeText(IndexActivity.this, getResources().getString(R.string.cg_c) + getResources().getString(R.string.cg_n), Toast.LENGTH_SHORT).show();
                            connectingIcon.clearAnimation();
                            connectingIcon.setVisibility(View.GONE);
                            connectedIcon.setVisibility(View.VISIBLE);
                            connectButton.setBackgroundResource(R.drawable.ic_baseline_stop_24);
                            contentText.setText(getResources().getString(R.string.yljz));
                            //通知栏
                            notification();
                            // The time limit starts counting here, once the tunnel is up, not when
                            // connect is pressed.
                            countDownTimer.start();
                            try {
                                if (mInterstitialAd != null && SW_STATE.equals(AppConfig.adState)) {
                                    mInterstitialAd.show(IndexActivity.this);
                                } else {
                                    Log.d("TAG", "The mInterstitialAd ad wasn't ready yet.");
                                    // A missing interstitial is requested so it is ready for the
                                    // next connect.
                                    if (mInterstitialAd == null && SW_STATE.equals(AppConfig.adState)) {
                                        loadAdBystart();
                                    }

                                }
                            } catch (Exception e) {

                            }
                        }
                        t++;
                        // Reset so the next disconnected message is handled as a new disconnect.
                        one = 0;
                        break;
                    case "V2RAY_CONNECTING":
                        contentText.setText(getResources().getString(R.string.wait));
                        break;
                    case "V2RAY_DISCONNECTED":

                        // one == 0 marks the first disconnected message since the last connected
                        // one, including the first broadcast after registration.
                        if (one == 0) {
                            mNotificationManager.cancelAll();
                            if (closeDialog != null && closeDialog.isShowing()) {
                                closeDialog.dismiss();
                            }
                            Toast.makeText(IndexActivity.this, getResources().getString(R.string.cg_c) + getResources().getString(R.string.gb), Toast.LENGTH_SHORT).show();
                            connectingIcon.setVisibility(View.VISIBLE);
                            connectedIcon.setVisibility(View.GONE);
                            connectButton.setBackgroundResource(R.drawable.ic_play);
                            contentText.setText(getResources().getString(R.string.djlj));
                            pingText.setText("");
                            setAnim();
                            countDownTimer.cancel();
                            String lastUse = "0";
                            try {
                                // Bills the traffic not yet counted since the last 60-message
                                // step, at the same 1.5 rate.
                                Double oneUse = Double.valueOf(upc) + Double.valueOf(dpc) - netData;
                                try {
                                    lastUse = prefs.getString("USE_TRAFFIC", "0");
                                } catch (Exception e) {

                                }
                                AppConfig.setUseTraffic(prefs, oneUse * 1.5 + Double.valueOf(lastUse));
                                showTraffic();
                                // The next connection's counters start from zero.
                                netData = 0.0;
                                upc = "0.0";
                                dpc = "0.0";
                                if (adclose != null && SW_STATE.equals(AppConfig.adState)) {
                                    adclose.show(IndexActivity.this);
                                } else {
                                    Log.d("TAG", "The adclose ad wasn't ready yet.");
                                    if (adclose == null && SW_STATE.equals(AppConfig.adState)) {
                                        loadAdByadclose();
                                    }
                                }


                            } catch (Exception e) {

                            }

                        }
                        one++;
                        // t = 0 lets the next connected message run the connect UI again.
                        t = 0;
                        break;
                }
            }
        };
        // Listens for the V2RAY_CONNECTION_INFO broadcasts that carry state, traffic and duration.
        registerReceiver(v2rayBroadCastReceiver, new IntentFilter("V2RAY_CONNECTION_INFO"));
    }


    /**
     * Fetches a notice from AppConfig.messageUrl; only a code 0 reply with a non-blank message
     * replaces tipsTxt, and failures leave it as it was.
     */
    public void getMsgByGitlab() {

        ResultCallback.StringResultCallback callback = new ResultCallback.StringResultCallback() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String response) {

                try {
                    if (response.contains("\"code\"")) {
                        EncryptionJson encryptionJson = new Gson().fromJson(response, new EncryptionResponseHandler().type);
                        if (encryptionJson.getCode() == 0 && !"".equals(encryptionJson.getMessage().trim())) {
                            tipsTxt.setText(encryptionJson.getMessage());
                        }
                    }
                } catch (Exception e) {

                }

            }
        };
        AppUtils.httpGet(AppConfig.messageUrl, callback);
    }


    /**
     * 检查新版本
     */
    public void checkVersion() {
        // Time of the last successful check; 0 means never.
        Long lastCheckTime = mmkv.getLong("checkVerison_time", 0L);
        // Whole minutes since the last check; for example 90 minutes passes the check below and 30
        // does not.
        Long subtract = (System.currentTimeMillis() - lastCheckTime) / 60 / 1000;

        // Runs on first use or after 60 minutes; the time is stored only after a code 0 reply, so
        // failed checks may repeat at once.
        if (!(lastCheckTime == 0 || subtract >= 60)) {
            return;
        }
        String url = AppConfig.baseUrl + "/newtom/checkUpdate";
        if (!"".equals(mmkv.getString("connect_server_url", ""))) {
            // The saved host is decrypted and used; the base URL is used only when no host is
            // saved.
            url = Decryptor.decrypt(mmkv.getString("connect_server_url", "")).concat("/newtom/checkUpdate");
        }

        // A UrlDialogCallback, so the download action can reach the activity through this
        // callback.
        ResultCallback.StringResultCallback callback = new UrlDialogCallback() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(String response) {

                try {
                    if (response.contains("\"code\"")) {
                        AppUpdateJson appUpdateJson = new Gson().fromJson(response, new AppUpdateHandler().type);
                        if (appUpdateJson.getCode() == 0) {
                            mmkv.putLong("checkVerison_time", System.currentTimeMillis());
                            int verCode = appUpdateJson.getData().getVer_code();
                            Context context = getApplicationContext();
                            PackageManager packageManager = context.getPackageManager();
                            int versionCode;
                            try {
                                versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                versionCode = 0;
                            }
                            // The dialog appears only when the server's version code is higher
                            // than the installed one.
                            if (verCode > versionCode) {
                                String downloadUrl = appUpdateJson.getData().getUrl();
                                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(IndexActivity.this);
                                builder.setTitle(getResources().getString(R.string.loadVerison));
                                builder.setCancelable(false);
                                builder.setCanceledOnTouchOutside(false);
                                // Each <hh> in the server text becomes a line break.
                                builder.setMessage(appUpdateJson.getData().getUpdate_message().replaceAll("<hh>", "\n"));
                                builder.addAction(getResources().getString(R.string.qx), new DismissDialogListener());
                                // The download action receives this callback and the download URL.
                                builder.addAction(getResources().getString(R.string.loadVerison2), new OpenUrlDialogListener(this, downloadUrl));
                                builder.create(mCurrentDialogStyle).show();
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        };
        AppUtils.httpGet(url, callback);

    }

    /**
     * The update check's reply callback; the dialog's download action reaches the screen through
     * it.
     */
    abstract class UrlDialogCallback extends ResultCallback.StringResultCallback {
        final IndexActivity activity = IndexActivity.this;
    }

    /**
     * 获取服务端
     */
    public void getProxyUrl() {

        // The loading tip stays until the request ends or the cached list has been used.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(IndexActivity.this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(getResources().getString(R.string.netz));
        QMUITipDialog tipDialog = builder.create();
        tipDialog.show();

        Long lastSyncTime = mmkv.getLong("syn_time", 0L);
        // Counts 30-second units; 10 or more means five minutes since the last sync. Example: 299
        // s gives 9 and reuses the cache, while 300 s gives 10 and syncs.
        Long subtract = (System.currentTimeMillis() - lastSyncTime) / 30 / 1000;

        // Also syncs when never synced or when no list is cached.
        if (lastSyncTime == 0 || subtract >= 10 || "".equals(mmkv.getString("lineDatas", ""))) {
            String url = AppConfig.baseUrl + "/v3/tomDatas";
            if (!"".equals(mmkv.getString("connect_server_url", ""))) {
                url = Decryptor.decrypt(mmkv.getString("connect_server_url", "")).concat("/v3/tomDatas");
            }

            ResultCallback.StringResultCallback stringResultCallback = new ResultCallback.StringResultCallback() {

                @Override
                public void onFailure() {
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    try {
                        // A reply without a code field, or with a non-zero code, only shows the
                        // failure toast.
                        if (!response.contains("\"code\"")) {
                            Toast.makeText(IndexActivity.this, getResources().getString(R.string.xtlx), Toast.LENGTH_SHORT).show();

                        }
                        if (response.contains("\"code\"")) {
                            //解析返回值
                            Gson gson = new Gson();
                            EncryptionJson encryptionJson = gson.fromJson(response, new EncryptionInfoHandler().type);
                            if (encryptionJson.getCode() != 0) {
                                Toast.makeText(IndexActivity.this, getResources().getString(R.string.xtlx), Toast.LENGTH_SHORT).show();
                            }
                            if (encryptionJson.getCode() == 0) {
                                // The data field is run through Decryptor, then Base64-decoded as
                                // UTF-8 to give the JSON line list.
                                String endStr = Decryptor.decrypt(encryptionJson.getData());
                                //解密
                                String result = new String(Base64.decode(endStr.getBytes(), Base64.DEFAULT), "UTF-8");

                                /**
                                 * 以下是业务处理
                                 */
                                mmkv.putString("lineDatas", result);
                                // The decoded text is cached under lineDatas before parsing, so
                                // localProxyUrl and handleRefreshClick can reuse it.
                                List<LineEntity> lineList = gson.fromJson(result, new LineListHandler().type);
                                List<LineEntity> nor_lineList = new ArrayList<>();
                                vipLineList.clear();

                                // Level 1 lines are normal and levels above 1 are VIP; a level of
                                // 0 or below lands in neither list.
                                for (LineEntity itemLine : lineList) {
                                    if (itemLine.getServer_lv() == 1) {
                                        nor_lineList.add(itemLine);
                                    }
                                    if (itemLine.getServer_lv() > 1) {
                                        vipLineList.add(itemLine);
                                    }
                                }
                                if (nor_lineList.size() > 0) {
                                    LineEntity lineEntity = nor_lineList.get(new Random().nextInt(nor_lineList.size()));
                                    lineText.setText(lineEntity.getServer_name());
                                    v2ray_json_config = AppUtils.buildV2rayConfig(lineEntity);
                                    // The sync time is saved only when a normal line was chosen,
                                    // so a list without one is fetched again on the next call.
                                    mmkv.putLong("syn_time", System.currentTimeMillis());
                                }

                            }


                        }
                    } catch (Exception e) {
                        Toast.makeText(IndexActivity.this, getResources().getString(R.string.xtlx), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            HashMap<String, String> hashMap = new HashMap<>();
            // The sign value is run through Decryptor before being sent.
            hashMap.put("sign", Decryptor.decrypt("2B327C1C5C35156A264C2B123A00"));
            // Sent as a POST with sign as its only parameter.
            HttpRequest httpRequest = new HttpRequest("POST", url, hashMap, stringResultCallback);
            httpRequest.execute();
        } else {
            // Within five minutes of a sync, the cached list is reused.
            localProxyUrl(tipDialog);
        }

    }

    /**
     * Picks a normal line from the cached list on the UI thread, dismissing the tip first.
     */
    public void localProxyUrl(QMUITipDialog tipDialog) {
        IndexActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                try {
                    String json = IndexActivity.this.mmkv.getString("lineDatas", "");
                    List<LineEntity> lineList = new Gson().fromJson(json, new LocalLineListToken().type);
                    List<LineEntity> nor_lineList = new ArrayList<>();
                    vipLineList.clear();

                    for (LineEntity itemLine : lineList) {
                        if (itemLine.getServer_lv() == 1) {
                            nor_lineList.add(itemLine);
                        }
                        if (itemLine.getServer_lv() > 1) {
                            vipLineList.add(itemLine);
                        }
                    }
                    if (nor_lineList.size() > 0) {
                        LineEntity lineEntity = nor_lineList.get(new Random().nextInt(nor_lineList.size()));
                            lineText.setText(lineEntity.getServer_name());
                            pingText.setText("");
                            v2ray_json_config = AppUtils.buildV2rayConfig(lineEntity);
                    }

                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                } catch (Exception e) {
                    // An empty cache makes Gson return null, the loop then throws, and the failure
                    // toast shows.
                    Toast.makeText(IndexActivity.this, getResources().getString(R.string.xtlx), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Must run before any code that touches the view fields.
     */
    public void initView() {
        connectButton = findViewById(R.id.connectButton);

        connectingIcon = findViewById(R.id.connectingIcon);

        connectedIcon = findViewById(R.id.connectedIcon);

        layoutRight = findViewById(R.id.layout_right);
        layoutPc = findViewById(R.id.layout_pc);

        layoutHelp = findViewById(R.id.layout_help);

        layoutGift = findViewById(R.id.layout_gift);

        layoutRe = findViewById(R.id.layout_re);
        layoutLine = findViewById(R.id.layout_line);
        contentText = findViewById(R.id.contentText);
        vipTrafficTxt = findViewById(R.id.vip_traffic);
        tipsTxt = findViewById(R.id.tips_txt);
        pingText = findViewById(R.id.pingText);
        lineText = findViewById(R.id.text_line);

        layoutServer = findViewById(R.id.layout_server);
        serverTest = findViewById(R.id.server_test);
    }

    /**
     * Load callback for the connect interstitial; each loaded ad gets a content callback that
     * clears mInterstitialAd once shown or failed, and requests a new one after dismissal.
     */
    InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            mInterstitialAd = interstitialAd;
            Log.i(TAG, "onAdLoaded");
            mInterstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            mInterstitialAd = null;

                            Log.d("TAG", "The mInterstitialAd ad was dismissed.");
                            loadAdBystart();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            mInterstitialAd = null;
                            Log.d("TAG", "The mInterstitialAd ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("TAG", "The mInterstitialAd ad was shown.");
                        }
                    });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error
            Log.d(TAG, loadAdError.toString());
            mInterstitialAd = null;
        }
    };

    /**
     * Requests a connect interstitial; the result arrives in adLoadCallback.
     */
    public void loadAdBystart() {

        AdRequest adRequest = new AdRequest.Builder().build();


        InterstitialAd.load(this, AppConfig.adStartId, adRequest, adLoadCallback);
    }

    /**
     * Same pattern as adLoadCallback, for the disconnect interstitial held in adclose.
     */
    InterstitialAdLoadCallback adLoadCallbackClose = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            adclose = interstitialAd;
            Log.i(TAG, "onAdLoaded");
            adclose.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            adclose = null;
                            Log.d("TAG", "The adclose ad was dismissed.");
                            loadAdByadclose();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            adclose = null;
                            Log.d("TAG", "The adclose ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("TAG", "The adclose ad was shown.");
                        }
                    });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error
            Log.d(TAG, loadAdError.toString());
            adclose = null;
        }
    };

    /**
     * Requests a disconnect interstitial; the result arrives in adLoadCallbackClose.
     */
    public void loadAdByadclose() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, AppConfig.adCloseId, adRequest, adLoadCallbackClose);
    }

    /**
     * Same pattern as adLoadCallback, for the line-refresh interstitial held in adrefresh.
     */
    InterstitialAdLoadCallback adLoadCallbackRefresh = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // The mInterstitialAd reference will be null until
            // an ad is loaded.
            adrefresh = interstitialAd;
            Log.i(TAG, "onAdLoaded");
            adrefresh.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            adrefresh = null;
                            Log.d("TAG", "The adrefresh ad was dismissed.");
                            loadADByadrefresh();

                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            // Make sure to set your reference to null so you don't
                            // show it a second time.
                            adrefresh = null;
                            Log.d("TAG", "The adrefresh ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("TAG", "The adrefresh ad was shown.");
                        }
                    });
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle the error
            Log.d(TAG, loadAdError.toString());
            adrefresh = null;
        }
    };

    /**
     * Requests a line-refresh interstitial; the result arrives in adLoadCallbackRefresh.
     */
    public void loadADByadrefresh() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, AppConfig.adRefreshId, adRequest, adLoadCallbackRefresh);
    }

    private void handleHelpClick(View it) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Configuration configuration = getApplicationContext().getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0) : configuration.locale;
        // Any language-country string containing zh, such as zh-TW, opens the Chinese help page.
        if ((locale.getLanguage() + "-" + locale.getCountry()).contains("zh")) {
            intent.setData(Uri.parse(AppConfig.helpUrlZh));
        } else {
            intent.setData(Uri.parse(AppConfig.helpUrlEn));
        }
        startActivity(intent);
    }

    private void handleConnectClick(View it) {
        // A missing config means no line has been chosen yet.
        if (this.v2ray_json_config == null || "".equals(v2ray_json_config)) {
            Toast.makeText(IndexActivity.this, getResources().getString(R.string.xtlx), Toast.LENGTH_SHORT).show();
        } else {
            // Only the disconnected state starts a tunnel; connecting and connected both take the
            // stop branch.
            if (V2RayState.connectionState == V2RayState.ConnectionState.V2RAY_DISCONNECTED) {
                QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
                builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
                builder.setTipWord(getResources().getString(R.string.wait));
                openDialog = builder.create();
                openDialog.show();


                // Starts under the profile name TomDefault with the current config and banApps.
                V2rayController.startV2ray(getApplicationContext(), "TomDefault", v2ray_json_config, banApps);

                // Three seconds after starting, the delay test writes its result into serverTest.
                new Handler().postDelayed(this::handleServerTestClick, 3 * 1000);


            } else {
                QMUITipDialog.Builder builder = new QMUITipDialog.Builder(IndexActivity.this);
                builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
                builder.setTipWord(getResources().getString(R.string.stop));
                closeDialog = builder.create();
                closeDialog.show();

                // The receiver dismisses closeDialog when the disconnected message arrives.
                V2rayController.stopV2ray(getApplicationContext());
            }
        }
    }

    private void handleServerListClick(View it) {
        // No centring, a cancel button, dragging allowed and a check mark on the saved host.
        showServerList(false, true, false, getResources().
                getString(R.string.dp_date_txt_11), true, true);
    }

    private void handleShareClick(View it) {
        // Shares the invite text plus AppConfig.shareUrl through the system chooser.
        new Share2.Builder(IndexActivity.this)
                .setContentType("text/plain").setTextContent(getResources().
                        getString(R.string.dp_date_txt_55) + AppConfig.shareUrl)
                .setTitle(getResources().getString(R.string.dp_date_txt_54))
                .build()
                .shareBySystem();
    }

    private void handleRewardClick(View it) {
        // Blocked while connected, since the reward replaces the line config.
        if (V2RayState.connectionState == V2RayState.ConnectionState.V2RAY_CONNECTED) {
            Toast.makeText(IndexActivity.this, getString(R.string.cannot_test), Toast.LENGTH_SHORT).show();
        } else {


            QMUIDialog.MessageDialogBuilder builder_ads = new QMUIDialog.MessageDialogBuilder(IndexActivity.this);
            builder_ads.setTitle(getResources().
                    getString(R.string.wd));
            builder_ads.setCancelable(false);
            builder_ads.setCanceledOnTouchOutside(false);
            builder_ads.setMessage(getResources().getString(R.string.wd_txt));
            builder_ads.addAction(getResources().getString(R.string.dialog_btn_cancel), new DismissListener());
            builder_ads.addAction(getResources().
                    getString(R.string.wd_ok), new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                    // showRewardedVideo handles the case where no ad is loaded yet.
                    showRewardedVideo();
                }
            });
            builder_ads.create(mCurrentDialogStyle).show();
        }
    }

    private void handleRefreshClick(View it) {
        if (V2RayState.connectionState == V2RayState.ConnectionState.V2RAY_CONNECTED) {
            Toast.makeText(IndexActivity.this, getString(R.string.cannot_test), Toast.LENGTH_SHORT).show();
        } else {
            // At most one reselection per 10 seconds; reTime is updated even when the cache could
            // not be parsed.
            if ((System.currentTimeMillis() - reTime) > 10000) {
                try {
                String json = mmkv.getString("lineDatas", "");
                // Reads the cached list; an empty cache throws and is ignored without a message.
                List<LineEntity> lineList = new Gson().fromJson(json, new LineListToken().type);
                List<LineEntity> nor_lineList = new ArrayList<>();
                vipLineList.clear();

                for (LineEntity itemLine : lineList) {
                    if (itemLine.getServer_lv() == 1) {
                        nor_lineList.add(itemLine);
                    }
                    if (itemLine.getServer_lv() > 1) {
                        vipLineList.add(itemLine);
                    }
                }
                if (nor_lineList.size() > 0) {
                    LineEntity lineEntity = nor_lineList.get(new Random().nextInt(nor_lineList.size()));
                        lineText.setText(lineEntity.getServer_name());
                        pingText.setText("");
                        v2ray_json_config = AppUtils.buildV2rayConfig(lineEntity);
                        Toast.makeText(IndexActivity.this, getString(R.string.location_ok), Toast.LENGTH_SHORT).show();
                }
                }catch (Exception e){

                }

                reTime = System.currentTimeMillis();


            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.local_qq), Toast.LENGTH_SHORT).show();
            }

            // The refresh interstitial is tried on each press while disconnected, whether or not
            // the press was throttled.
            try {
                if (adrefresh != null && SW_STATE.equals(AppConfig.adState)) {
                    adrefresh.show(IndexActivity.this);
                } else {
                    Log.d("TAG", "The adrefresh ad wasn't ready yet.");
                    if (adrefresh == null && SW_STATE.equals(AppConfig.adState)) {
                        loadADByadrefresh();
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    private void handleBottomSheetClick(View it) {
        showSimpleBottomSheetGrid();
    }

    /**
     * Called with a delay from handleConnectClick.
     */
    private void handleServerTestClick() {
        V2rayController.testServerDelay(getApplicationContext(), serverTest);
    }

    private void handleActivityResult(ActivityResult result) {
        // Any result other than RESULT_OK means the VPN consent was not given, and only a toast
        // follows.
        if (result.getResultCode() != RESULT_OK) {
            Toast.makeText(this, getString(R.string.XTerminatedIntervention), Toast.LENGTH_SHORT).show();
        }
    }
}
