/*
 * Runs the main screen of a VPN client. It picks a line from an encoded server list, starts
 * TomVpnService with that line's address, and tracks data use against a monthly allowance that
 * watching ads can raise. onCreate binds the views, sets up the ads and the preferred server, then
 * checks storage permission; only a confirmed grant lets initMainTasks run the setup steps, in
 * order, on the main thread. Line lists come from a cache kept for one hour or from a chain of
 * requests: the preferred server, then a fallback URL, then each server in turn. TomVpnService
 * reports its status to onVpnStatusChanged, which starts or stops the one-hour timer, the
 * per-minute traffic loop and the notification. State is shared through the "tomvpn" preferences,
 * the static flags of TrafficConfig and TomVpnService, and this activity's fields.
 */
package me.dortetix.tomvpn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import gdut.bsx.share2.Share2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.dortetix.tomvpn.config.TrafficConfig;
import me.dortetix.tomvpn.core.ProxyMonitor;
import me.dortetix.tomvpn.core.TomVpnService;
import me.dortetix.tomvpn.http.HttpCallbacks;
import me.dortetix.tomvpn.http.HttpUtil;
import me.dortetix.tomvpn.model.AjaxResult;
import me.dortetix.tomvpn.model.AppUpdateJson;
import me.dortetix.tomvpn.model.EncryptionJson;
import me.dortetix.tomvpn.model.TaobaoTimeJson;
import me.dortetix.tomvpn.model.VpnService;
import network.RequestHandle;
import util.AppVersionProvider;
import util.Decryptor;

/**
 * 主界面
 */
public class HomeActivity extends AppCompatActivity implements TomVpnService.VpnStateListener {

    /**
     * Set to vpn_conne when a connected status arrives, and to duan on any other status or when
     * startVpn rejects the address.
     */
    @BindView(R.id.content_text)
    TextView contentText;
    /**
     * Shows "ping..." while a line is being measured, then the parsed average with "ms", the
     * ping_error text, or wushuju when no line could be loaded.
     */
    @BindView(R.id.ping_text)
    TextView pingText;
    @BindView(R.id.layout_line)
    LinearLayout layoutLine;
    /**
     * Enabled only after a line has been picked. It is disabled when line loading gives up or when
     * storage permission is refused, so a connect tap always has a stored address to read.
     */
    @BindView(R.id.connectButton)
    ImageView connectButton;

    /**
     * Pulses through startIconAnimation while disconnected. It is hidden on a connected status,
     * when connectedIcon takes its place.
     */
    @BindView(R.id.connectingIcon)
    ImageView connectingIcon;
    @BindView(R.id.layout_re)
    LinearLayout layoutRe;
    /**
     * Holds the notice from fetchNotice or fetchNoticeBackup, the permission message, or the
     * over-quota warning, which is prepended above the text already shown.
     */
    @BindView(R.id.tipsTxt)
    TextView tipsTxt;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;

    /**
     * Shows usage as "used G/allowed G". updateTrafficDisplay and message 2 of trafficHandler
     * build it with TrafficConfig.formatSize.
     */
    @BindView(R.id.vip_traffic_txt)
    TextView vipTrafficTxt;
    @BindView(R.id.layout_info)
    LinearLayout layoutInfo;
    @BindView(R.id.layout_help)
    LinearLayout layoutHelp;
    @BindView(R.id.connectedIcon)
    ImageView connectedIcon;
    @BindView(R.id.layout_right)
    LinearLayout layoutRight;
    @BindView(R.id.layout_left)
    LinearLayout layoutLeft;
    /**
     * Made visible and enabled when a rewarded ad finishes loading, and hidden when a reload after
     * closing an ad fails.
     */
    @BindView(R.id.layout_gift)
    LinearLayout layoutGift; // 礼品盒
    /**
     * 当前分线
     */
    @BindView(R.id.now_line_txt)
    TextView now_line_txt;

    private String logTag = HomeActivity.class.getSimpleName();
    /**
     * Built in initVpnService and attached to every status notification, so tapping the
     * notification opens this screen. The status listener that leads to showNotification is
     * registered in that method only after this intent exists.
     */
    private PendingIntent contentIntent;

    /**
     * 连接中
     */
    private QMUITipDialog connectingDialog;
    /**
     * 关闭中
     */
    private QMUITipDialog disconnectingDialog;
    /**
     * Each of the three interstitials belongs to one moment: after connecting, after
     * disconnecting, and on a refresh tap. Each requests a new ad when it is closed.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialAdSecond;
    private InterstitialAd interstitialAdThird;
    /**
     * Replaced by a new instance from reloadRewardedAd each time the shown ad closes, so
     * onClickGift always tests the newest instance.
     */
    private RewardedAd rewardedAd;
    private FrameLayout adContainer;
    private AdView bannerAd;

    /**
     * 对话框显示的风格
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Posts the status notification under id 0, and clears it with cancelAll on disconnect, on
     * exit and in onDestroy.
     */
    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * The line picked at random from the loaded list, or null until a pick succeeds. pingServer
     * reads its ssr_ip, and onClickLayoutInfo shows its name and id.
     */
    private VpnService selectedLine;

    /**
     * Static, so a newer requestPermissions call replaces it, and onRequestPermissionsResult
     * reports to whichever callback was stored last.
     */
    private static PermissionCallback permissionCallback;
    /**
     * Holds both storage permissions. The grant check in checkPermissionsAndStart counts on this
     * array having exactly two entries.
     */
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding must follow setContentView so that the @BindView fields and @OnClick handlers
        // attach to the inflated layout. The preferences opened next must exist before initAds and
        // setupLocaleAndServer, which both read them. The permission check comes last because its
        // grant starts the network setup.
        ButterKnife.bind(this);
        // 本地保存数据
        prefs = getSharedPreferences("tomvpn", Context.MODE_PRIVATE);
        // 初始化通知管理
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 初始化广告
        initAds();

        // 检查默认线路
        setupLocaleAndServer();
        // 检查权限并初始化
        checkPermissionsAndStart();

    }

    /**
     * The order matches serverNames and the urlList/nameList pair in showServerDialog;
     * fetchLineWithRetry indexes this array and serverNames with the same serverRetryIndex. Each
     * entry is passed through Decryptor.decrypt before a request is made, while the stored
     * connect_server_url keeps the undecoded form compared here.
     */
    private String[] serverUrls = {TrafficConfig.serverUrl1, TrafficConfig.serverUrl2, TrafficConfig.serverUrl3, TrafficConfig.serverUrl4, TrafficConfig.serverUrl5};

    /**
     * 初始化广告
     */
    private void initAds() {
        // Any exception here silently ends the rest of the ad setup. Each later use of the
        // interstitials sits in its own try block.
        try {
            // The listener does nothing. The loads below are started at once instead of waiting
            // for initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // 激励视频广告
            rewardedAd = new RewardedAd(this, TrafficConfig.rewardedAdUnitId);
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    // 广告加载失败时回调
                    Log.e(logTag, "onRewardedAdFailedToLoad:" + errorCode);
                    // Failures are only logged. Nothing retries, so the gift button stays as the
                    // layout left it until a later reload.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            Log.e(logTag, "onRewardedAdFailedToLoad:ERROR_CODE_INTERNAL_ERROR");
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            Log.e(logTag, "onRewardedAdFailedToLoad:ERROR_CODE_INVALID_REQUEST");
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            Log.e(logTag, "onRewardedAdFailedToLoad:ERROR_CODE_NETWORK_ERROR");
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            Log.e(logTag, "onRewardedAdFailedToLoad:ERROR_CODE_NO_FILL");
                            break;
                    }
                }

                // Loading is what reveals and enables the gift button. onClickGift still checks
                // isLoaded before showing, because the ad may be used up by then.
                @Override
                public void onRewardedAdLoaded() {
                    // 广告加载成功时回调

                    layoutGift.setVisibility(View.VISIBLE);
                    layoutGift.setEnabled(true);
                }
            };
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            // The banner is made in code and placed as the container's only child. Clearing the
            // container first keeps it from holding a second banner.
            adContainer = findViewById(R.id.ad_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(TrafficConfig.bannerAdUnitId);

            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            loadBannerAd();
            // On a banner the reward follows onAdClosed, which runs after the user comes back from
            // a click, while onAdLeftApplication only shows the toast. The count is checked first:
            // at ADCount 3 a grant raises it to 4, and after that no more banner grants are given
            // that day.
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Log.d("TAG", "点击横幅广告后onAdClosed: ");
                    // Resetting first makes a new calendar day start from zero before the count of
                    // 4 is tested.
                    resetAdCountIfNewDay();
                    if (prefs.getInt("ADCount", 0) < 4) {
                        grantAdTraffic();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("TAG", "点击横幅广告后onAdLeftApplication: ");
                    resetAdCountIfNewDay();
                    if (prefs.getInt("ADCount", 0) < 4) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_flow), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // 连接成功后展示的插页广告
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(TrafficConfig.connectedInterstitialAdUnitId);
            interstitialAd.loadAd(new AdRequest.Builder().build());

            //设置广告状态回调
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // 广告关闭后重新请求广告
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("TAG", "点击广告后onAdLeftApplication: ");
                    resetAdCountIfNewDay();
                    if (prefs.getInt("ADCount", 0) < 4) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_flow), Toast.LENGTH_SHORT).show();
                        grantAdTraffic();
                    }
                }


            });

            // 断开连接后展示的插页广告
            interstitialAdSecond = new InterstitialAd(this);
            interstitialAdSecond.setAdUnitId(TrafficConfig.disconnectedInterstitialAdUnitId);
            interstitialAdSecond.loadAd(new AdRequest.Builder().build());

            //设置广告状态回调
            interstitialAdSecond.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // 广告关闭后重新请求广告
                    interstitialAdSecond.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("TAG", "点击广告后onAdLeftApplication: ");
                    resetAdCountIfNewDay();
                    if (prefs.getInt("ADCount", 0) < 4) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_flow), Toast.LENGTH_SHORT).show();
                        grantAdTraffic();
                    }
                }
            });

            // 刷新线路时展示的插页广告
            interstitialAdThird = new InterstitialAd(this);
            interstitialAdThird.setAdUnitId(TrafficConfig.refreshInterstitialAdUnitId);
            interstitialAdThird.loadAd(new AdRequest.Builder().build());

            //设置广告状态回调
            interstitialAdThird.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // 广告关闭后重新请求广告
                    interstitialAdThird.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdLeftApplication() {
                    Log.d("TAG", "点击广告后onAdLeftApplication: ");
                    resetAdCountIfNewDay();
                    if (prefs.getInt("ADCount", 0) < 4) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.get_flow), Toast.LENGTH_SHORT).show();
                        grantAdTraffic();
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * The thread only posts one Runnable back to the main thread, so every step below runs there,
     * one after another. ensureUuid comes before the requests, and syncServerTime may reset the
     * month's counters and redraw the traffic before the display update that follows.
     */
    private void initMainTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 按钮动画
                        startIconAnimation();
                        // 确保TOKEN存在
                        ensureUuid();
                        // 注册vpn状态监听并加载线路
                        initVpnService();
                        // 获取通知
                        fetchNotice();
                        //同步服务器时间
                        syncServerTime();
                        // 检查流量是否超限
                        checkTrafficLimit();
                        // 更新当前流量
                        updateTrafficDisplay();
                        // 后台监视在线流量
                        startTrafficTracker();
                        // 检查更新
                        checkUpdate();
                    }
                });
            }
        }).start();
    }

    /**
     * 注册vpn状态监听并加载线路
     */
    @SuppressLint("WrongConstant")
    private void initVpnService() {

        // Request code 1, reopening this screen. Only the notification built in showNotification
        // uses it.
        contentIntent = PendingIntent.getActivity(this, 1, new Intent(this, HomeActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK);
        // 注册监听vpn状态
        TomVpnService.addStatusListener(this);
        // A ProxyMonitor is made only when its static enabled flag is set; no reference to it is
        // kept here.
        if (ProxyMonitor.enabled) {
            new ProxyMonitor(this);
        }
        // 加载线路
        loadLines();

        // connect_server_name was filled by setupLocaleAndServer in onCreate, so the label shows a
        // server name on the first run too.
        now_line_txt.setText(getResources().getString(R.string.lie) + "[" + prefs.getString("connect_server_name", "") + "]" + getResources().getString(R.string.online));

    }

    /**
     * 设置默认的语言和服务器
     */
    private void setupLocaleAndServer() {
        // API 24 and later expose a locale list, and its first entry is used; older versions read
        // the single locale field. Only the language code is kept, so every Chinese region gives
        // "zh".
        String currentLanguage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? getResources().getConfiguration().getLocales().get(0).getLanguage()
                : getResources().getConfiguration().locale.getLanguage();
        currentLanguage = currentLanguage.toLowerCase();

        // baseUrl is the address used when no preferred server is stored; checkUpdate and
        // refreshLinesFromServer also fall back to it.
        if (!"zh".equals(currentLanguage)) {
            TrafficConfig.baseUrl = TrafficConfig.overseasBaseUrl;
        }

        // 校验设置的服务器是否正常
        for (String url : serverUrls) {
            if (url.equals(prefs.getString("connect_server_url", ""))) {
                return;
            }
        }

        // 重置为默认的服务器
        editor = prefs.edit();
        editor.putString("connect_server_url", "");
        editor.putString("connect_server_name", "");
        editor.apply();
        editor.commit();

        // 根据不同的地区写入默认的服务器
        if ("".equals(prefs.getString("connect_server_url", ""))) {
            editor = prefs.edit();
            // Chinese-language devices get server1 and all others get server2, with the names
            // matching serverNames at index 0 and 1.
            if ("zh".equals(currentLanguage)) {
                editor.putString("connect_server_url", TrafficConfig.serverUrl1);
                editor.putString("connect_server_name", "server1(CN)");
            } else {
                editor.putString("connect_server_url", TrafficConfig.serverUrl2);
                editor.putString("connect_server_name", "server2(HK)");
            }
            editor.apply();
            editor.commit();
        }
    }

    /**
     * 新的一天重置广告次数
     */
    private boolean resetAdCountIfNewDay() {
        // ADLastTime is written only by grantAdTraffic. Until a grant stores today's date, each
        // call finds a mismatch and writes zero again; the count is already zero by then, so
        // nothing changes.
        String lastAdDate = prefs.getString("ADLastTime", "");
        String today = dayFormat.format(new Date());
        if (!lastAdDate.equals(today)) {
            editor = prefs.edit();
            editor.putInt("ADCount", 0);
            editor.commit();
            return true;
        }
        return false;
    }

    // 连接按钮的缩放渐隐动画
    private void startIconAnimation() {
        // The scale runs from 1 to 1.4 around the view's centre while the alpha fades from 1.0 to
        // 0.5. The set's 2000 ms duration is passed on to both children, and both repeat without
        // end until clearAnimation is called on connect.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.4f, 1, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        //将alphaAnimation对象添加到AnimationSet当中
        animationSet.setDuration(2000);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        connectingIcon.startAnimation(animationSet);

    }

    /**
     * 加载广告
     */
    private void loadBannerAd() {
        // The size must be set before loadAd, since it is computed from the current screen width.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createBannerAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    /**
     * 获取横幅广告尺寸
     */
    private AdSize createBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Calculate the ad width in dp from the screen width
        float density = metrics.density;
        // Converts the screen width from pixels to dp, as the adaptive size call expects. For
        // example, 1080 pixels at a density of 3.0 gives 360 dp.
        int adWidthPixels = (int) (metrics.widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidthPixels);
    }

    /**
     * 检测线路链接速度
     */
    private void pingServer() {
        // The ping runs on its own thread because reading the process output blocks until four
        // echo requests finish. Nothing happens when no line has been picked yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedLine != null) {
                    String ip = selectedLine.getSsr_ip();
                    String result = "";
                    Process p;
                    try {
                        p = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "4", String.valueOf(ip)});
                        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        String content;
                        while ((content = in.readLine()) != null) {
                            // 从统计行中取出平均延时
                            if (content.contains("avg")) {
                                int m = content.indexOf("/", 20);
                                int n = content.indexOf(".", m);
                                result = content.substring(m + 1, n);
                            }
                        }
                        in.close();
                        // The reader is closed and the process destroyed only on the normal path;
                        // after an IOException, result stays empty and the handler shows the error
                        // text.
                        p.destroy();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The handler gets two messages with what 0: this one carries no obj and is
                    // passed over, the next carries the parsed average.
                    pingHandler.sendEmptyMessage(0);

                    Message message = new Message();
                    message.obj = result;
                    pingHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 收到vpn连接状态改变的通知
     */
    @Override
    public void onVpnStatusChanged(String status, Boolean isRunning) {
        // Every status string is printed, including ones this method does not treat as connected.
        log(status);
        // Only an exact match with the vpn_connected string counts as connected. Every other
        // status, including intermediate ones, takes the disconnected branch.
        if (getResources().getString(R.string.vpn_connected).equals(status)) {
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            Toast.makeText(this, getResources().getString(R.string.app_name) + getResources().getString(R.string.vpnsws), Toast.LENGTH_SHORT).show();
            // isOpen false means the next tap on the button disconnects; connected true is what
            // the traffic loop checks before each round.
            TrafficConfig.isOpen = false;
            TrafficConfig.connected = true;
            connectingIcon.clearAnimation();
            connectingIcon.setVisibility(View.GONE);
            connectedIcon.setVisibility(View.VISIBLE);
            connectButton.setBackgroundResource(R.drawable.shape_vpnbtn_disconnect);
            contentText.setText(getResources().getString(R.string.vpn_conne));
            // Started for each connect and cancelled in the other branch, so a reconnect starts a
            // fresh 60 minutes.
            disconnectTimer.start();
            // 流量监控
            startTrafficLoop();
            showNotification();
            try {
                // The exception is dropped so an ad fault cannot interrupt status handling;
                // showing is the last step of this branch.
                if (!interstitialAd.isLoaded()) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
                interstitialAd.show();
            } catch (Exception e) {
            }
        } else {
            // In this branch the ad comes first. The try lets the notification, flags and traffic
            // flush below still run if the ad call throws.
            try {
                if (!interstitialAdSecond.isLoaded()) {
                    interstitialAdSecond.loadAd(new AdRequest.Builder().build());
                }
                interstitialAdSecond.show();
            } catch (Exception e) {
            }

            notificationManager.cancelAll();
            if (disconnectingDialog != null && disconnectingDialog.isShowing()) {
                disconnectingDialog.dismiss();
            }
            // vpn已断开
            Toast.makeText(this, getResources().getString(R.string.app_name) + getResources().getString(R.string.vpnyik), Toast.LENGTH_SHORT).show();
            TrafficConfig.isOpen = true;
            TrafficConfig.connected = false;
            connectingIcon.setVisibility(View.VISIBLE);
            connectedIcon.setVisibility(View.GONE);
            connectButton.setBackgroundResource(R.drawable.shape_vpnbtn_connect);
            contentText.setText(getResources().getString(R.string.duan));
            startIconAnimation();
            // Flushing before the redraw makes the shown total include the bytes counted since the
            // last per-minute flush.
            saveTraffic();
            updateTrafficDisplay();
            disconnectTimer.cancel();
        }
    }

    /**
     * 展示通知
     */
    public void showNotification() {
        // The large icon is decoded again on each connect.
        Bitmap remoteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel. The same id "1" is passed on older
            // versions, where it is ignored, and creating a channel that already exists leaves a
            // single channel with that id.
            String CHANNEL_ID = "1";// 渠道ID
            String CHANNEL_NAME = getResources().getString(R.string.zhuangtai);// 渠道名称
            NotificationChannel channel = new  //
                    NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // 关闭灯光、角标、震动和提示音
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            notification = new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID).setLargeIcon(remoteIcon).setSmallIcon(R.drawable.system_icon).setContentTitle(getResources().getString(R.string.zhuangtai)).setContentText(getResources().getString(R.string.zhuangtai_msg)).setContentIntent(contentIntent).build();
        } else {
            notification = new NotificationCompat.Builder(getBaseContext(), "1").setLargeIcon(remoteIcon).setSmallIcon(R.drawable.system_icon).setContentTitle(getResources().getString(R.string.zhuangtai)).setContentText(getResources().getString(R.string.zhuangtai_msg)).setContentIntent(contentIntent).build();
        }
        // Id 0 is the only id posted here; cancelAll removes it on disconnect, on exit and in
        // onDestroy.
        notificationManager.notify(0, notification);
    }

    /**
     * 快捷访问系统打印
     */
    public void log(String s) {
        // Writes to standard output rather than the Android log.
        System.out.println(s);
    }

    /**
     * 获取ss的配置地址
     */
    String getConfigUrl() {
        // This local prefs hides the field; the default below reads "vpn_addr" from the main
        // "tomvpn" file through this.prefs. saveVpnAddress stores the undecoded address under
        // CONFIG_URL_KEY, and it is decoded only here, when startVpn needs it.
        SharedPreferences prefs = getSharedPreferences("tom_shadowsocksProxyUrl", MODE_PRIVATE);
        return Decryptor.decrypt(prefs.getString("CONFIG_URL_KEY", this.prefs.getString("vpn_addr", "")));
    }

    /**
     * 依次尝试各服务器获取线路
     */
    private void fetchLineWithRetry() {
        // Each attempt shows its own loading dialog, which is closed before the next attempt
        // starts. The walk begins at the current serverRetryIndex, which is 0 unless an earlier
        // walk stopped midway.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(getResources().getString(R.string.line));
        QMUITipDialog loadingDialog = builder.create();
        loadingDialog.show();
        // serverRetryIndex picks the server for this attempt; for example, index 2 asks the third
        // entry of serverUrls.
        String requestUrl = Decryptor.decrypt(serverUrls[serverRetryIndex]) + "/v2/tomLine";
        HttpUtil.fetch(requestUrl, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(RequestHandle request, Exception e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // With five servers, index 4 is the last. A failure there stops the walk after at
                // most five attempts, disables the button and resets the index to 0 for the next
                // walk; any earlier index moves on by one.
                if (serverRetryIndex + 1 == serverUrls.length) {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.wushuju), Toast.LENGTH_SHORT).show();
                    connectButton.setEnabled(false);
                    pingText.setText(getResources().getString(R.string.wushuju));
                    serverRetryIndex = 0;
                } else {
                    serverRetryIndex++;
                    fetchLineWithRetry();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // A reply without a "code" field is treated like a failed request and moves on
                    // to the next server.
                    if (result.contains("\"code\"")) {
                        Gson gson = new Gson();
                        EncryptionJson encryptionJson = gson.fromJson(result, new TypeToken<EncryptionJson>() {
                        }.getType());
                        if (encryptionJson.getCode() == 0) {
                            // The data field is decoded by Decryptor.decrypt, then Base64, then
                            // read as UTF-8 JSON into the line list, the same steps loadLines
                            // uses.
                            List<VpnService> list = gson.fromJson(new String(Base64.decode(Decryptor.decrypt(encryptionJson.getData()).getBytes(), Base64.DEFAULT), "UTF-8"), new TypeToken<List<VpnService>>() {
                            }.getType());
                            List<VpnService> SMartLines = new ArrayList<>();
                            for (VpnService item_vpn : list) {
                                // Only lines whose vpn_lv is below 2 can be picked. One of them is
                                // chosen at random, and its address is stored for startVpn.
                                if (item_vpn.getVpn_lv() < 2) {
                                    SMartLines.add(item_vpn);
                                }
                            }
                            if (SMartLines.size() > 0) {
                                Random random = new Random();
                                int randomIndex = random.nextInt(SMartLines.size());
                                selectedLine = SMartLines.get(randomIndex);
                                saveVpnAddress(selectedLine.getVpn_addr());
                                connectButton.setEnabled(true);
                                pingText.setText("ping...");
                                pingServer();
                                editor = prefs.edit();
                                editor.putString("line_data", encryptionJson.getData());
                                editor.putLong("syn_time", System.currentTimeMillis());
                                // 最终链接的服务器
                                editor.putString("connect_server_url", serverUrls[serverRetryIndex]);
                                editor.putString("connect_server_name", serverNames[serverRetryIndex]);
                                editor.apply();
                                editor.commit();
                                serverRetryIndex = 0;
                            }
                        } else {

                            // A reply with a nonzero code counts as this server failing, with the
                            // same stop at the last index.
                            if (serverRetryIndex + 1 == serverUrls.length) {
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.wushuju), Toast.LENGTH_SHORT).show();
                                connectButton.setEnabled(false);
                                pingText.setText(getResources().getString(R.string.wushuju));
                                serverRetryIndex = 0;
                            } else {
                                serverRetryIndex++;
                                fetchLineWithRetry();
                            }

                        }
                    } else {
                        if (serverRetryIndex + 1 == serverUrls.length) {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.wushuju), Toast.LENGTH_SHORT).show();
                            connectButton.setEnabled(false);
                            pingText.setText(getResources().getString(R.string.wushuju));
                            serverRetryIndex = 0;
                        } else {
                            serverRetryIndex++;
                            fetchLineWithRetry();
                        }
                    }
                } catch (Exception e) {
                    // A reply that does not decode counts as this server failing.
                    onFailure(null, e);
                }

            }
        });

    }

    /**
     * Refreshes only the cached line list and its timestamp. It picks no line and does not change
     * selectedLine or the stored address; the next loadLines within the hour uses the new cache.
     */
    private void refreshLinesFromServer() {

        String healthUrl = TrafficConfig.baseUrl + "/v2/tomLine";
        // Uses the preferred server when one is stored, otherwise baseUrl. Failures and replies
        // that cannot be used are ignored, so the old cache stays.
        HttpUtil.fetch(!"".equals(prefs.getString("connect_server_url", "")) ? Decryptor.decrypt(prefs.getString("connect_server_url", "")) + "/v2/tomLine" : healthUrl, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(RequestHandle request, Exception e) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (result.contains("\"code\"")) {
                        Gson gson = new Gson();
                        EncryptionJson encryptionJson = gson.fromJson(result, new TypeToken<EncryptionJson>() {
                        }.getType());
                        if (encryptionJson.getCode() == 0) {
                            List<VpnService> list = gson.fromJson(new String(Base64.decode(Decryptor.decrypt(encryptionJson.getData()).getBytes(), Base64.DEFAULT), "UTF-8"), new TypeToken<List<VpnService>>() {
                            }.getType());
                            // The cache is replaced only by a list with at least one entry; an
                            // empty list keeps the previous data and time.
                            int js_lines = list.size();
                            if (js_lines > 0) {
                                editor = prefs.edit();
                                editor.putString("line_data", encryptionJson.getData());
                                editor.putLong("syn_time", System.currentTimeMillis());
                                editor.apply();
                                editor.commit();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    // 检测线路链接速度UI
    @SuppressLint("HandlerLeak")
    Handler pingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 with a result is handled. An empty result shows the error text; 300 ms or
            // less gets color_46cf96. A non-numeric value keeps the current color.
            if (msg.what == 0 && msg.obj != null) {
                String ping_show = (String) msg.obj;
                if ("".equals(ping_show)) {
                    pingText.setText(getResources().getString(R.string.ping_error));
                } else {
                    pingText.setText(ping_show + "ms");
                    try {
                        // The color is set only when the value is 300 or less and is never set
                        // back here; onClickRefresh restores name_text_conn before measuring
                        // again.
                        if (Integer.valueOf(ping_show) <= 300) {
                            pingText.setTextColor(getResources().getColor(R.color.color_46cf96));
                        }
                    } catch (Exception e) {

                    }

                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler trafficHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 does the same flush as saveTraffic. For example, with 1,000 bytes
                    // stored as used, 200 held in temp_traffic and 300 pending, it saves 1,500. If
                    // saving fails, temp_traffic becomes 500, and the next flush adds it to
                    // whatever used value is stored then.
                    Long temp_traffic = 0L;
                    try {
                        temp_traffic = prefs.getLong("temp_traffic", 0L);
                    } catch (Exception e) {
                    }
                    Long used_bytes = Long.valueOf(TrafficConfig.getUsedTraffic()) + temp_traffic + pendingTraffic;
                    Boolean is_saved = TrafficConfig.saveUsedTraffic(used_bytes);
                    if (is_saved) {
                        editor = prefs.edit();
                        editor.putLong("temp_traffic", 0);
                        editor.commit();
                    } else {
                        editor = prefs.edit();
                        editor.putLong("temp_traffic", temp_traffic + pendingTraffic);
                        editor.commit();
                    }
                    pendingTraffic = 0L;
                    // Zeroing the service counters along with pendingTraffic starts the next
                    // minute's count from nothing, since the tracker overwrites pendingTraffic
                    // from trafficBytes.
                    TomVpnService.trafficRate = 0;
                    TomVpnService.trafficBytes = 0;
                    break;
                case 2:
                    Double use_traffic = TrafficConfig.convertBytes(Long.valueOf(TrafficConfig.getUsedTraffic()));
                    // The allowance is baseTrafficQuota plus the bonus bytes earned from ads,
                    // converted by the same convertBytes call as the usage.
                    Double allowed_traffic = TrafficConfig.baseTrafficQuota + TrafficConfig.convertBytes(Long.valueOf(TrafficConfig.getBonusTraffic()));
                    System.out.println("获取流量:" + use_traffic + " MB");
                    // Unlike updateTrafficDisplay, this check also clears trafficExceeded and does
                    // not test maxTrafficQuota. The warning is prepended to tipsTxt once; later
                    // ticks over quota find it in place.
                    if (use_traffic >= allowed_traffic) {
                        TrafficConfig.trafficExceeded = true;
                        if (!tipsTxt.getText().toString().startsWith("* " + getResources().getString(R.string.manliu))) {
                            tipsTxt.setText("* " + getResources().getString(R.string.manliu) + "\n" + tipsTxt.getText());
                        }
                    } else {
                        TrafficConfig.trafficExceeded = false;
                    }
                    vipTrafficTxt.setText(TrafficConfig.formatSize(use_traffic) + "G/" + TrafficConfig.formatSize(allowed_traffic) + "G");
                    break;
                case 3:
                    // 校验任务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 检查是否缺少权限
                        requestPermissions(permissions, new HomeActivity.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(List<String> grantedList){
                            }

                            @Override
                            public void onPermissionsDenied(List<String> deniedList) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mq), Toast.LENGTH_SHORT).show();
                                // A permission withdrawn while connected disables the buttons and
                                // clears the running flag of TomVpnService.
                                connectButton.setEnabled(false);
                                layoutRe.setEnabled(false);
                                tipsTxt.setText(getResources().getString(R.string.permission));
                                try {
                                    TomVpnService.running = false;
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                    break;
            }
        }
    };
    /**
     * dayFormat keys the daily ad count through ADLastTime; monthFormat gives the yyyyMM key that
     * updateAdDate compares with TrafficConfig.getMonth. Both use the device's default time zone.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    /**
     * Bytes counted since the last flush, already scaled by 1.5. Written by the tracker and read
     * and zeroed by the flushes, all on the main thread.
     */
    private Long pendingTraffic = 0L;
    private SharedPreferences prefs;
    /**
     * One editor field is shared by all methods. Each use first assigns a new prefs.edit(), so
     * edits from different methods do not mix.
     */
    private SharedPreferences.Editor editor;
    /**
     * Display names in the same order as serverUrls; index 0 and 1 are also the defaults written
     * by setupLocaleAndServer.
     */
    private String[] serverNames = {"server1(CN)", "server2(HK)", "server3(US)", "server4(RU)", "server5(standby)"};
    /**
     * Index checked in the server sheet. It keeps its last value when the stored URL matches no
     * entry, and starts at 0.
     */
    private int selectedServerIndex = 0;

    /**
     * Position in serverUrls for the walk in fetchLineWithRetry. It is set back to 0 after a
     * successful pick or when the walk ends at the last server.
     */
    private int serverRetryIndex = 0;

    /**
     * 同步服务器时间
     */
    private void syncServerTime() {
        // The month comes from a public timestamp service so the monthly reset does not rest only
        // on the device clock. On a failed request, or a reply without "SUCCESS", the local clock
        // is used; only a reply with "SUCCESS" is parsed.
        HttpUtil.get("https://api.m.taobao.com/rest/api3.do?api=mtop.common.getTimestamp", new  HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(RequestHandle request, Exception e) {
                // 请求失败时使用本地时间
                String now_date = monthFormat.format(new Date(System.currentTimeMillis()));
                updateAdDate(now_date);
            }

            @Override
            public void onSuccess(String result) {
                if (result.contains("SUCCESS")) {
                    TaobaoTimeJson taobaoTimeJson = new Gson().fromJson(result, new TypeToken<TaobaoTimeJson>() {
                    }.getType());
                    // 服务器时间正常
                    long time = Long.valueOf(taobaoTimeJson.getData().getT());
                    String now_date = monthFormat.format(new Date(time));
                    // 按月份重置流量
                    updateAdDate(now_date);
                } else {
                    String now_date = monthFormat.format(new Date(System.currentTimeMillis()));
                    // 按月份重置流量
                    updateAdDate(now_date);
                }
            }
        });
    }

    /**
     * Nothing is resumed here; the traffic loop and tracker keep running while the screen is in
     * the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of the back key is handled, and returning true stops the default back
        // action, which would close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 距上次按返回键超过两秒则发出提示
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ts), Toast.LENGTH_SHORT).show();
                //获取当前时间
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // The traffic is flushed before the exit so the pending bytes are saved, then the
                // service flag, timer and listener are cleared before the process ends.
                saveTraffic();
                notificationManager.cancelAll();
                try {
                    TomVpnService.running = false;
                    disconnectTimer.cancel();
                } catch (Exception e) {
                }
                TomVpnService.removeStatusListener(this);
                TrafficConfig.connected = false;
                finish();
                // Ends the whole process, not just this screen, so the background threads stop
                // too.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the toast; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Same cleanup as the double-back exit, except that pending traffic is not flushed. The
        // listener is removed so the service stops calling back into a destroyed screen.
        notificationManager.cancelAll();
        try {
            TomVpnService.running = false;
            disconnectTimer.cancel();
        } catch (Exception e) {
        }
        TomVpnService.removeStatusListener(this);
        TrafficConfig.connected = false;

        super.onDestroy();
    }

    @OnClick(R.id.connectButton)
    void onClickConnect(View v) {
        Log.d("TAG", "is_open：" + TrafficConfig.isOpen);
        if (TrafficConfig.isOpen) {
        //判断vpn状态
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
            builder.setTipWord(getResources().getString(R.string.con));
            connectingDialog = builder.create();
            connectingDialog.show();
            TrafficConfig.connected = true;
            TrafficConfig.isOpen = false;
            if (!TomVpnService.running) {
                // A null consent intent means the user has already allowed this app to run a VPN,
                // so the service starts at once. Otherwise the system consent screen opens with
                // request code 1985, and onActivityResult handles the answer.
                Intent intent = android.net.VpnService.prepare(this);
                if (intent == null) {
                    startVpn();
                } else {
                    startActivityForResult(intent, 1985);
                }
            }
        } else {
        //  关闭vpn
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
            builder.setTipWord(getResources().getString(R.string.discon));
            disconnectingDialog = builder.create();
            disconnectingDialog.show();
            TrafficConfig.connected = false;
            TrafficConfig.isOpen = true;
            try {
                TomVpnService.running = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds the stored used bytes, any bytes held back from a failed save, and the pending bytes,
     * then saves the sum. If the save fails, the held-back total is kept in temp_traffic to be
     * added on the next flush.
     */
    public void saveTraffic() {
        Long temp_traffic = 0L;
        try {
            temp_traffic = prefs.getLong("temp_traffic", 0L);
        } catch (Exception e) {
        }
        // For example, 5,000 used, 0 held back and 1,500 pending saves 6,500 and leaves
        // temp_traffic at 0.
        Long used_bytes = Long.valueOf(TrafficConfig.getUsedTraffic()) + temp_traffic + pendingTraffic;
        Boolean is_saved = TrafficConfig.saveUsedTraffic(used_bytes);
        if (is_saved) {
            editor = prefs.edit();
            editor.putLong("temp_traffic", 0);
            editor.commit();
        } else {
            editor = prefs.edit();
            editor.putLong("temp_traffic", temp_traffic + pendingTraffic);
            editor.commit();
        }
        // 重置流量模块
        pendingTraffic = 0L;
        TomVpnService.trafficRate = 0;
        TomVpnService.trafficBytes = 0;
    }
    // 连接一小时后自动断开
    CountDownTimer disconnectTimer = new CountDownTimer(3600000, 60000) {
        public void onTick(long millisUntilFinished) {
        }


        public void onFinish() {
            try {
                TomVpnService.running = false;
            } catch (Exception e) {

            }
            cancel();
        }
    };

    @OnClick(R.id.layout_gift)
    void onClickGift(View v) {
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.manz));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.setMessage(getResources().getString(R.string.guanggao));
        dialogBuilder.addAction(getResources().getString(R.string.ad_cancel), new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
            }
        });
        dialogBuilder.addAction(getResources().getString(R.string.sta), new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                // The daily limit is checked before the ad is shown, after a new day has reset the
                // count. At a count of 4 only the limit toast is shown.
                resetAdCountIfNewDay();
                if (prefs.getInt("ADCount", 0) < 4) {
                    // isLoaded is checked again because the loaded ad may have been used up since
                    // the gift button was shown.
                    if (rewardedAd.isLoaded()) {
                        rewardedAd.show(HomeActivity.this, rewardedCallback);
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.not_gs), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.jl), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogBuilder.create(mCurrentDialogStyle).show();

    }


    /**
     * Passed to rewardedAd.show in onClickGift. The reward itself is only granted once the user
     * taps OK after earning it.
     */
    public RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // 广告打开时回调
            Log.d("TAG", "激励视频打开 ");
            // Only a toast naming the 100M reward; nothing is granted on opening.
            if (prefs.getInt("ADCount", 0) < 4) {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.reward_flow) + "100M", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.jl), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            Log.d("TAG", "激励视频关闭 ");
            // The closed ad cannot be shown again, so a new one is loaded. Until it loads,
            // isLoaded on the new instance is false and the gift tap shows not_gs.
            rewardedAd = reloadRewardedAd();
        }
        @Override
        public void onUserEarnedReward(@NonNull RewardItem reward) {
            Log.d("TAG", "激励视频播放完毕 :奖励值" + reward.getAmount());
            // The count is tested again here and once more in grantAdTraffic.
            if (prefs.getInt("ADCount", 0) < 4) {
                QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(HomeActivity.this);
                dialogBuilder.setTitle(getResources().getString(R.string.gxi));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setCanceledOnTouchOutside(false);
                dialogBuilder.setMessage(getResources().getString(R.string.gx_msg) + "100M");
                dialogBuilder.addAction("OK", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // The grant happens only after OK, so an ad finished while the app is
                        // killed gives no traffic.
                        grantAdTraffic();
                    }
                });
                dialogBuilder.create(mCurrentDialogStyle).show();
            }
        }



        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // 向用户显示激励型短视频广告时出错
        }
    };

    /**
     * Posted to the main thread because the ad callbacks that call it may run elsewhere. The count
     * is tested inside the Runnable, right before the grant, so at most 4 grants are recorded per
     * day.
     */
    public void grantAdTraffic() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (prefs.getInt("ADCount", 0) < 4) {
                    Long bonus_traffic = Long.valueOf(TrafficConfig.getBonusTraffic());
                    // 1024 × 1024 × 100 is 104,857,600 bytes, which is added to the stored bonus.
                    bonus_traffic = bonus_traffic + 1024 * 1024 * 100; // 每次增加100M
                    Boolean is_saved = TrafficConfig.saveBonusTraffic(bonus_traffic);
                    if (is_saved) {
                        editor = prefs.edit();
                        // The count and date are written only after the bonus is saved, so a
                        // failed save spends none of the day's four grants.
                        editor.putInt("ADCount", prefs.getInt("ADCount", 0) + 1);
                        editor.putString("ADLastTime", dayFormat.format(new Date()));
                        editor.apply();
                        editor.commit();
                        updateTrafficDisplay();
                    } else {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.errotl), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.jl), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs on the main thread since the syncServerTime and ad callbacks may call it from other
     * threads.
     */
    public void updateTrafficDisplay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Double use_traffic = TrafficConfig.convertBytes(Long.valueOf(TrafficConfig.getUsedTraffic()));
                    Double allowed_traffic = TrafficConfig.baseTrafficQuota + TrafficConfig.convertBytes(Long.valueOf(TrafficConfig.getBonusTraffic()));
                    // Unlike message 2, this also compares against maxTrafficQuota and never
                    // clears trafficExceeded. The warning line is prepended on each call that
                    // finds the limit reached.
                    if (use_traffic >= allowed_traffic || use_traffic >= TrafficConfig.maxTrafficQuota) {
                        TrafficConfig.trafficExceeded = true;
                        tipsTxt.setText("* " + getResources().getString(R.string.manliu) + "\n" + tipsTxt.getText());
                    }
                    vipTrafficTxt.setText(TrafficConfig.formatSize(use_traffic) + "G/" + TrafficConfig.formatSize(allowed_traffic) + "G");

                } catch (Exception e) {
                    // Any failure while reading or converting the stored values, such as one that
                    // does not parse as a number, resets the traffic data in TrafficConfig.
                    TrafficConfig.resetTrafficData();
                }
            }
        });
    }

    /**
     * 重新加载激励视频广告
     *
     * @return
     */
    public RewardedAd reloadRewardedAd() {
        // Made in place of the used ad. Its load callback shows the gift button on success and
        // hides it on failure.
        RewardedAd ad = new RewardedAd(this, TrafficConfig.rewardedAdUnitId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // 广告加载失败时回调
                Log.d("TAG", "激励视频重载失败: " + errorCode);
                layoutGift.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onRewardedAdLoaded() {
                // 广告加载成功时回调
                Log.d("TAG", "激励视频重载: ");
                layoutGift.setVisibility(View.VISIBLE);
                layoutGift.setEnabled(true);
            }
        };
        ad.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return ad;
    }

    @OnClick(R.id.layout_re)
    public void onClickRefresh() {
        try {
            if (!interstitialAdThird.isLoaded()) {
                interstitialAdThird.loadAd(new AdRequest.Builder().build());
            }
            interstitialAdThird.show();
        } catch (Exception e) {
        }

        // Lines are not reloaded while connected, since a new pick would store a different address
        // while the service is using the current one.
        if (TomVpnService.running) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.vpnws), Toast.LENGTH_SHORT).show();
        } else {
            pingText.setText("ping...");
            // Resets the color that pingHandler may have changed for a fast result.
            pingText.setTextColor(getResources().getColor(R.color.name_text_conn));
            loadLines();
        }
    }

    /**
     * Both counters are zeroed and the new month is stored only when the month differs from the
     * one stored; for the same month, nothing changes.
     */
    public void updateAdDate(String date) {
        if (!TrafficConfig.getMonth().equals(date)) {
            TrafficConfig.saveBonusTraffic(0L);
            TrafficConfig.saveUsedTraffic(0L);
            TrafficConfig.saveMonth(date);
            updateTrafficDisplay();
        }
    }

    /**
     * 跳转到帮助
     *
     * @param v
     */
    @OnClick(R.id.layout_help)
    void onClickHelp(View v) {
        // Four help pages are chosen by two tests: a language string containing "zh", and
        // isMIUI().
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String local = com.qmuiteam.qmui.util.QMUIDisplayHelper.getCurCountryLan(getApplicationContext());
        if (local.contains("zh")) {
            if (com.qmuiteam.qmui.util.QMUIDeviceHelper.isMIUI()) {
                intent.setData(Uri.parse(TrafficConfig.altHelpUrlZh));
            } else {
                intent.setData(Uri.parse(TrafficConfig.helpUrlZh));
            }
        } else {
            if (com.qmuiteam.qmui.util.QMUIDeviceHelper.isMIUI()) {
                intent.setData(Uri.parse(TrafficConfig.altHelpUrlEn));
            } else {
                intent.setData(Uri.parse(TrafficConfig.helpUrlEn));
            }
        }
        startActivity(intent);
    }

    /**
     * 点击显示当前线路
     *
     * @param v
     */
    @OnClick(R.id.layout_info)
    void onClickLayoutInfo(View v) {
        // Does nothing until a line has been picked.
        if (selectedLine != null) {
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.selectline) + selectedLine.getVpn_name() + " " + selectedLine.getId(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享、评分和版本菜单
     *
     * @param v
     */
    @OnClick(R.id.layout_right)
    void onClickMenu(View v) {
        // The third argument of addItem is the tag read back in the click handler: 1 for share, 2
        // for rating, 3 for the version item.
        QMUIBottomSheet.BottomGridSheetBuilder builder = new QMUIBottomSheet.BottomGridSheetBuilder(HomeActivity.this);
        builder.addItem(R.drawable.ic_follow_btn, getResources().getString(R.string.share), 1, 0);
        builder.addItem(R.drawable.share_score, getResources().getString(R.string.xingxin), 2, 0);
        builder.addItem(R.drawable.share_version, getResources().getString(R.string.title_activity_version) + " V" + AppVersionProvider.getVersionName(getApplicationContext()), 3, 0);
        builder.setAddCancelBtn(true);
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView) {
                dialog.dismiss();
                int tag = (int) itemView.getTag();
                if (tag == 1) {

                    Share2.Builder builders = new Share2.Builder(HomeActivity.this);
                    // The shared text ends with altHelpUrlZh whatever the device language.
                    builders.setContentType("text/plain")
                            .setTextContent(getResources().getString(R.string.fxfw) + TrafficConfig.altHelpUrlZh)
                            .setTitle(getResources().getString(R.string.share));
                    builders.build().shareBySystem();
                } else if (tag == 2) {
                    try {
                        // Tries the store app by package name first. If no activity handles that,
                        // the same market link is tried without a package, and if that fails too,
                        // a toast is shown.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.android.vending");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.marry), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (tag == 3) {
                    // checkUpdate shows a dialog only when an hour has passed since the last
                    // successful check, so tapping the version item may show nothing.
                    checkUpdate();
                }
            }
        });
        builder.build().show();
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // checkVerison_time is 0 until the first successful check. The age is counted in whole
        // minutes by integer division.
        Long time_start = prefs.getLong("checkVerison_time", 0L);
        Long elapsed_minutes = (System.currentTimeMillis() - time_start) / (60 * 1000);
        // The check runs when nothing is stored or the stamp is 60 minutes old or more. For
        // example, 59 min 59 s gives 59 and skips the check, while 60 min gives 60 and runs it.
        if (time_start == 0 || elapsed_minutes >= 60) {
            // 1小时
            String checkUpdateUrl = TrafficConfig.baseUrl + "/newtom/checkUpdate";
            HttpUtil.get(!"".equals(prefs.getString("connect_server_url", "")) ? Decryptor.decrypt(prefs.getString("connect_server_url", "")) + "/newtom/checkUpdate" : checkUpdateUrl, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(RequestHandle request, Exception e) {
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        if (result.contains("\"code\"")) {
                            Gson gson = new Gson();
                            AppUpdateJson appupdateJson = gson.fromJson(result, new TypeToken<AppUpdateJson>() {
                            }.getType());
                            if (appupdateJson.getCode() == 0) {
                                editor = prefs.edit();
                                // The stamp is written only after a reply with code 0, so a failed
                                // request or bad reply lets the next call ask again.
                                editor.putLong("checkVerison_time", System.currentTimeMillis());
                                editor.apply();
                                editor.commit();
                                // An update is offered only when the server's ver_code is higher
                                // than the installed version code; an equal code offers nothing.
                                if (appupdateJson.getData().getVer_code() > AppVersionProvider.getVersionCode(getApplicationContext())) {
                                    final String update_url = appupdateJson.getData().getUrl();
                                    QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(HomeActivity.this);
                                    dialogBuilder.setTitle(getResources().getString(R.string.dialog_default_message));
                                    dialogBuilder.setCancelable(false);
                                    dialogBuilder.setCanceledOnTouchOutside(false);
                                    // Each "<hh>" marker in the server's message becomes a line
                                    // break.
                                    dialogBuilder.setMessage(appupdateJson.getData().getUpdate_message().replaceAll("<hh>", "\n"));
                                    dialogBuilder.addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialogBuilder.addAction(getResources().getString(R.string.quedi), new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(update_url));
                                            startActivity(intent);
                                        }
                                    });

                                    dialogBuilder.create(mCurrentDialogStyle).show();
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 循环获取流量
     */
    public void startTrafficTracker() {
        // Started once from initMainTasks. It runs whether or not a connection is up, and updates
        // pendingTraffic once a second until the screen is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends with the screen, so a recreated screen's tracker does not run beside it.
                while (!isDestroyed()) {
                    try {
                        Thread.sleep(1000 * 1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This overwrites the pending count every second rather than adding to it. The
                    // service byte count is scaled by 1.5 in integer math, so 2,000 bytes gives
                    // 3,000. The value is charged, and zeroed together with the service counters,
                    // when traffic is flushed. It is taken on the main thread, where flushes run,
                    // so a flush is not undone by a count taken before it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingTraffic = TomVpnService.trafficBytes * 1500 / 1000;
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 确保本地和存储中的uuid一致
     */
    public void ensureUuid() {
        // Three cases. A UUID in the preferences is copied to TrafficConfig's store when that
        // store is empty. If the preferences have none, a stored UUID is copied back into them.
        // When both are empty, a new UUID is made and kept in the preferences when it is not
        // empty.
        String uuid = prefs.getString("uuid", "");
        if (!"".equals(uuid) && uuid != null) {
            String storedUuid = TrafficConfig.readUuid();
            if ("".equals(storedUuid) || storedUuid == null) {
                TrafficConfig.writeUuid(uuid);
            }
        } else {
            String storedUuid = TrafficConfig.readUuid();
            if (!"".equals(storedUuid) && storedUuid != null) {
                editor = prefs.edit();
                editor.putString("uuid", storedUuid);
                editor.apply();
                editor.commit();
            } else {
                String newUuid = TrafficConfig.createUuid();
                if (!"".equals(newUuid)) {
                    editor = prefs.edit();
                    editor.putString("uuid", newUuid);
                    editor.apply();
                    editor.commit();
                }
            }
        }
    }

    /**
     * 一小时内缓存的线路数据直接使用，否则从服务器获取
     */
    public void loadLines() {
        // The dialog is closed on every path: in the Runnable for the cache, and in both callbacks
        // for a request.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(getResources().getString(R.string.huorong));
        QMUITipDialog loadingDialog = builder.create();
        loadingDialog.show();
        String line_data = prefs.getString("line_data", "");
        Long line_data_time_start = prefs.getLong("syn_time", 0L);
        Long elapsed_minutes = (System.currentTimeMillis() - line_data_time_start) / (60 * 1000);
        // The cache is used only when a time is stored, it is under 60 whole minutes old, and the
        // data is not empty. For example, 30 minutes uses the cache, while 75 minutes or a first
        // run goes to the network.
        if (line_data_time_start != 0 && elapsed_minutes < 60 && !"".equals(line_data)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    try {
                        Gson gson = new Gson();
                        // "line_data" keeps the encoded form. Decoding runs Decryptor.decrypt,
                        // then Base64, then UTF-8 JSON into a list, the same steps used on server
                        // replies.
                        List<VpnService> list = gson.fromJson(new String(Base64.decode(Decryptor.decrypt(prefs.getString("line_data", "")).getBytes(), Base64.DEFAULT), "UTF-8"), new TypeToken<List<VpnService>>() {
                        }.getType());
                        List<VpnService> SMartLines = new ArrayList<>();
                        for (VpnService item_vpn : list) {
                            if (item_vpn.getVpn_lv() < 2) {
                                SMartLines.add(item_vpn);
                            }
                        }
                        if (SMartLines.size() > 0) {
                            Random random = new Random();
                            int randomIndex = random.nextInt(SMartLines.size());
                            selectedLine = SMartLines.get(randomIndex);
                            saveVpnAddress(selectedLine.getVpn_addr());
                            connectButton.setEnabled(true);
                            pingText.setText("ping...");
                            pingServer();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.wushuju), Toast.LENGTH_SHORT).show();
                        connectButton.setEnabled(false);
                        // A cache that cannot be decoded leads straight to fetchLineFallback.
                        fetchLineFallback();
                    }
                }
            });
        } else {
            String healthUrl = TrafficConfig.baseUrl + "/v2/tomLine";
            // The preferred server is asked when one is stored, otherwise baseUrl. On failure the
            // fallback URL is next, and then the walk through all servers in fetchLineWithRetry.
            HttpUtil.fetch(!"".equals(prefs.getString("connect_server_url", "")) ? Decryptor.decrypt(prefs.getString("connect_server_url", "")) + "/v2/tomLine" : healthUrl, new HttpCallbacks.ResponseCallback() {
                @Override
                public void onFailure(RequestHandle request, Exception e) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The fallback opens its own loading dialog after this one has closed.
                    fetchLineFallback();

                }

                @Override
                public void onSuccess(String result) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        if (result.contains("\"code\"")) {
                            Gson gson = new Gson();
                            EncryptionJson encryptionJson = gson.fromJson(result, new TypeToken<EncryptionJson>() {
                            }.getType());
                            if (encryptionJson.getCode() == 0) {
                                List<VpnService> list = gson.fromJson(new String(Base64.decode(Decryptor.decrypt(encryptionJson.getData()).getBytes(), Base64.DEFAULT), "UTF-8"), new TypeToken<List<VpnService>>() {
                                }.getType());
                                List<VpnService> SMartLines = new ArrayList<>();
                                for (VpnService item_vpn : list) {
                                    if (item_vpn.getVpn_lv() < 2) {
                                        SMartLines.add(item_vpn);
                                    }
                                }
                                if (SMartLines.size() > 0) {
                                    Random random = new Random();
                                    int randomIndex = random.nextInt(SMartLines.size());
                                    selectedLine = SMartLines.get(randomIndex);
                                    saveVpnAddress(selectedLine.getVpn_addr());
                                    connectButton.setEnabled(true);
                                    pingText.setText("ping...");
                                    pingServer();
                                    editor = prefs.edit();
                                    editor.putString("line_data", encryptionJson.getData());
                                    editor.putLong("syn_time", System.currentTimeMillis());
                                    editor.apply();
                                    editor.commit();
                                }
                            } else {
                                // A reply with a nonzero code only disables the button; unlike a
                                // reply without "code", it does not try the fallback.
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.wushuju), Toast.LENGTH_SHORT).show();
                                connectButton.setEnabled(false);
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.wushuju), Toast.LENGTH_SHORT).show();
                            connectButton.setEnabled(false);
                            fetchLineFallback();
                        }
                    } catch (Exception e) {
                        // A reply that does not decode moves on to the fallback, as a failure does.
                        onFailure(null, e);
                    }
                }
            });
        }
    }

    /**
     * Second step of the line chain. A failure, a reply without "code" or a reply that does not
     * decode moves on to fetchLineWithRetry. A reply with a nonzero code stops here with the
     * button disabled.
     */
    public void fetchLineFallback() {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(getResources().getString(R.string.huorong));
        QMUITipDialog loadingDialog = builder.create();
        loadingDialog.show();
        // Unlike the first request, the address comes straight from TrafficConfig.fallbackLineUrl,
        // with no decryption.
        HttpUtil.get(TrafficConfig.fallbackLineUrl, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(RequestHandle request, Exception e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                fetchLineWithRetry();
            }

            @Override
            public void onSuccess(String result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    if (result.contains("\"code\"")) {
                        Gson gson = new Gson();
                        EncryptionJson encryptionJson = gson.fromJson(result, new TypeToken<EncryptionJson>() {
                        }.getType());
                        if (encryptionJson.getCode() == 0) {
                            List<VpnService> list = gson.fromJson(new String(Base64.decode(Decryptor.decrypt(encryptionJson.getData()).getBytes(), Base64.DEFAULT), "UTF-8"), new TypeToken<List<VpnService>>() {
                            }.getType());
                            List<VpnService> SMartLines = new ArrayList<>();
                            for (VpnService item_vpn : list) {
                                if (item_vpn.getVpn_lv() < 2) {
                                    SMartLines.add(item_vpn);
                                }
                            }
                            if (SMartLines.size() > 0) {
                                Random random = new Random();
                                int randomIndex = random.nextInt(SMartLines.size());
                                selectedLine = SMartLines.get(randomIndex);
                                saveVpnAddress(selectedLine.getVpn_addr());
                                connectButton.setEnabled(true);
                                pingText.setText("ping...");
                                pingServer();
                                editor = prefs.edit();
                                editor.putString("line_data", encryptionJson.getData());
                                editor.putLong("syn_time", System.currentTimeMillis());
                                editor.apply();
                                editor.commit();
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.wushuju), Toast.LENGTH_SHORT).show();
                            connectButton.setEnabled(false);
                        }
                    } else {
                        // The retry walk starts at the current serverRetryIndex.
                        fetchLineWithRetry();
                    }
                } catch (Exception e) {
                    // A reply that does not decode moves on to the retry, as a failure does.
                    onFailure(null, e);
                }
            }
        });
    }

    /**
     * Fills tipsTxt with the server's notice. A failure, a reply without "code" or one that does
     * not parse tries the backup address; a reply with a nonzero code changes nothing.
     */
    public void fetchNotice() {
        HttpUtil.get(TrafficConfig.noticeUrl, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(RequestHandle request, Exception e) {
                fetchNoticeBackup();

            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (result.contains("\"code\"")) {
                        Gson gson = new Gson();
                        AjaxResult ajaxResult = gson.fromJson(result, new TypeToken<AjaxResult>() {
                        }.getType());
                        if (ajaxResult.getCode() == 0) {
                            // Replaces the whole text, including a quota warning that may have
                            // been prepended earlier during setup.
                            tipsTxt.setText(ajaxResult.getMessage());
                        }
                    } else {
                        fetchNoticeBackup();
                    }
                } catch (Exception e) {
                    fetchNoticeBackup();
                }
            }
        });
    }

    /**
     * The last attempt for a notice; every failure here is ignored and tipsTxt keeps its text.
     */
    public void fetchNoticeBackup() {
        HttpUtil.get(TrafficConfig.backupNoticeUrl, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(RequestHandle request, Exception e) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (result.contains("\"code\"")) {
                        Gson gson = new Gson();
                        AjaxResult ajaxResult = gson.fromJson(result, new TypeToken<AjaxResult>() {
                        }.getType());
                        if (ajaxResult.getCode() == 0) {
                            tipsTxt.setText(ajaxResult.getMessage());
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Writes to the "tom_shadowsocksProxyUrl" file read by getConfigUrl, which decrypts the value.
     * apply writes in the background, which is enough because the read happens only on a later
     * connect.
     */
    void saveVpnAddress(String addresses) {
        SharedPreferences prefs = getSharedPreferences("tom_shadowsocksProxyUrl", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CONFIG_URL_KEY", addresses);
        editor.apply();
    }

    @OnClick(R.id.layout_line)
    void onClickLine(View v) {
        // The server sheet is shown without centring or the transition effect, with a cancel
        // button, dragging allowed and a check mark on the current server.
        showServerDialog(false, true, false, getResources().getString(R.string.xuanzelie), true, true);
    }

    private void showServerDialog(
            boolean gravityCenter,
            boolean addCancelBtn,
            boolean transEffect,
            CharSequence title,
            boolean allowDrag,
            boolean needRightMark
    ) {
        // Same order as serverUrls and serverNames, so a position picked in the sheet selects the
        // matching URL and name.
        final String urlList[] = {TrafficConfig.serverUrl1, TrafficConfig.serverUrl2, TrafficConfig.serverUrl3, TrafficConfig.serverUrl4, TrafficConfig.serverUrl5};
        final String nameList[] = {"server1(CN)", "server2(HK)", "server3(US)", "server4(RU)", "server5(standby)"};
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(HomeActivity.this);
        builder.setGravityCenter(gravityCenter);
        builder.setTitle(title);
        builder.setAddCancelBtn(addCancelBtn);
        builder.setAllowDrag(allowDrag);
        builder.setNeedRightMark(needRightMark);
        builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        // A pick stores the server in its undecoded form; the next line requests
                        // and update checks are sent to it.
                        editor = prefs.edit();
                        editor.putString("connect_server_url", urlList[position]);
                        editor.putString("connect_server_name", nameList[position]);
                        editor.apply();
                        editor.commit();
                        // 获取当前线路
                        now_line_txt.setText(getResources().getString(R.string.lie) + "[" + nameList[position] + "]" + getResources().getString(R.string.online));
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.checkline), Toast.LENGTH_SHORT).show();
                        // Only the cache is refreshed; the line picked earlier and the ping shown
                        // stay until the next loadLines.
                        refreshLinesFromServer();
                    }
                });
        // Finds the stored URL among the five to mark it. Both loops use the fixed count 5, which
        // matches the length of both lists.
        for (int i = 0; i < 5; i++) {
            if (urlList[i].equals(prefs.getString("connect_server_url", ""))) {
                selectedServerIndex = i;
                break;
            }
        }
        // The check mark is set before the items are added.
        if (needRightMark) {
            builder.setCheckedIndex(selectedServerIndex);
        }
        // 添加条目
        for (int i = 0; i < 5; i++) {
            builder.addItem(nameList[i]);
        }
        builder.build().show();
    }

    /**
     * Runs once during setup, before updateTrafficDisplay. It tests the same limits as
     * updateTrafficDisplay, so when the quota is reached the warning can be prepended by both.
     */
    public void checkTrafficLimit() { // 检查流量是否超限
        try {

            Double use_traffic = TrafficConfig.convertBytes(Long.valueOf(TrafficConfig.getUsedTraffic()));
            Double allowed_traffic = TrafficConfig.baseTrafficQuota + TrafficConfig.convertBytes(Long.valueOf(TrafficConfig.getBonusTraffic()));

            // Exceeded when usage reaches the allowance (base plus ad bonus) or the fixed
            // maxTrafficQuota, whichever comes first.
            if (use_traffic >= allowed_traffic || use_traffic >= TrafficConfig.maxTrafficQuota) {
                TrafficConfig.trafficExceeded = true;
                tipsTxt.setText("* " + getResources().getString(R.string.manliu) + "\n" + tipsTxt.getText());
            }

        } catch (Exception e) {
            // A failure while reading the stored values resets the traffic data, as in
            // updateTrafficDisplay.
            TrafficConfig.resetTrafficData();
        }
    }

    /**
     * Started on each connected status. The new thread is stored in trafficLoop, which is what
     * makes an older loop stop at its next check.
     */
    public void startTrafficLoop() {
        trafficLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {

                    // The connected flag is read only before each 60 s sleep. So after a
                    // disconnect one more round of messages 1, 2 and 3 is still sent. Each connect
                    // starts a new thread, and an older one ends at its next check.
                    if (!TrafficConfig.connected || trafficLoop != Thread.currentThread()) {
                        break;
                    }
                    try {
                        Thread.sleep(1000 * 60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The messages queue on the main thread and run in this order, so the quota
                    // check in message 2 sees the bytes that message 1 has just flushed.
                    trafficHandler.sendEmptyMessage(1); // 刷新流量
                    trafficHandler.sendEmptyMessage(2); // 监听总流量
                    trafficHandler.sendEmptyMessage(3);
                }
            }
        });
        trafficLoop.start();
    }

    /**
     * volatile so that each loop thread reads the newest thread stored by startTrafficLoop.
     */
    private volatile Thread trafficLoop;

    /**
     * 检查必须要的权限
     */
    void checkPermissionsAndStart() {
        // From Android 6 the permissions are checked and asked for at runtime. On older versions
        // they are granted at install, and TrafficConfig.hasStoragePermission decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, new PermissionCallback() {
                @Override
                public void onPermissionsGranted(List<String> grantedList) {
                    // Setup starts only when a single report holds both permissions; a request
                    // asks for both, so one held earlier is reported with the one granted now.
                    if (grantedList.size() == 2) {
                        initMainTasks();
                    } else {
                        Toast.makeText(HomeActivity.this, getResources().getString(R.string.mq), Toast.LENGTH_SHORT).show();
                        connectButton.setEnabled(false);
                        layoutRe.setEnabled(false);
                        tipsTxt.setText(getResources().getString(R.string.permission));
                    }
                }

                @Override
                public void onPermissionsDenied(List<String> deniedList) {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.mq), Toast.LENGTH_SHORT).show();
                    connectButton.setEnabled(false);
                    layoutRe.setEnabled(false);
                    tipsTxt.setText(getResources().getString(R.string.permission));
                }
            });
        } else {
            // A missing permission leaves the setup steps unrun, with the button and refresh
            // disabled.
            if (TrafficConfig.hasStoragePermission()) {
                initMainTasks();
            } else {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.mq), Toast.LENGTH_SHORT).show();
                connectButton.setEnabled(false);
                layoutRe.setEnabled(false);
                tipsTxt.setText(getResources().getString(R.string.permission));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1985 is the code of the consent request in onClickConnect. A refusal closes the
        // connecting dialog and leaves the screen disconnected.
        if (requestCode == 1985) {
            if (resultCode == RESULT_OK) {
                startVpn();
            } else {
                log("canceled.");
                if (connectingDialog != null && connectingDialog.isShowing()) {
                    connectingDialog.dismiss();
                }
                TrafficConfig.isOpen = true;
                TrafficConfig.connected = false;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the stored address and checks it before passing it to the service through
     * TomVpnService.configUrl, which the service reads when started.
     */
    private void startVpn() {
        // 获取当前服务器链接
        String host = getConfigUrl();
        // A bad address never reaches the service. The UI is returned to the disconnected state
        // that onClickConnect had already changed through its flags.
        if (!isValidUrl(host)) {
            Toast.makeText(this, R.string.improper_url, Toast.LENGTH_SHORT).show();
            if (connectingDialog != null && connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            // Posted to the button's queue, so the reset runs after the current event has
            // finished.
            connectButton.post(new Runnable() {
                @Override
                public void run() {
                    TrafficConfig.isOpen = true;
                    TrafficConfig.connected = false;
                    connectedIcon.clearAnimation();
                    connectingIcon.setVisibility(View.VISIBLE);
                    connectedIcon.setVisibility(View.GONE);
                    connectButton.setBackgroundResource(R.drawable.shape_vpnbtn_connect);
                    contentText.setText(getResources().getString(R.string.duan));
                    startIconAnimation();
                    vpnStopped = true;

                }
            });
            return;
        }


        log("starting...");
        // Must be set before startService, since the service takes its address from this static
        // field.
        TomVpnService.configUrl = host;
        startService(new Intent(HomeActivity.this, TomVpnService.class));
    }

    boolean vpnStopped = false;

    private boolean isValidUrl(String host) {
        try {
            if (host == null || host.isEmpty()) {
                return false;
            } else if (host.startsWith("ss://")) {
                return true;
            }
            Uri url = Uri.parse(host);
            if (!("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) {
                return false;
            }
            return url.getHost() != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Results of a requestPermissions call. Both methods may be called for one answer, the refusal
     * first, when some permissions are granted and others refused.
     */
    public interface PermissionCallback {

        public void onPermissionsGranted(List<String> grantedList);

        public void onPermissionsDenied(List<String> deniedList);
    }

    /**
     * The callback is kept in a static field, so a later call replaces it and the results of an
     * earlier pending request reach the newer callback. When any permission is missing, all of them
     * are asked for, so the answer reports them together; otherwise the held ones are reported at
     * once.
     */
    public void requestPermissions(String[] neededPermissions, PermissionCallback callback) {
        // Stored before any check, so an answer delivered later reaches this callback.
        permissionCallback = callback;

        List<String> permissionRequestList = new ArrayList<String>();
        List<String> alreadyGrantedList = new ArrayList<String>();
        for (int i = 0; i < neededPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, neededPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionRequestList.add(neededPermissions[i]);
            } else {
                alreadyGrantedList.add(neededPermissions[i]);
            }
        }

        if (!permissionRequestList.isEmpty()) {
            // Request code 1. The full array is passed, so the answer lists every permission,
            // including any already granted.
            ActivityCompat.requestPermissions(this, neededPermissions, 1);
        }

        // When nothing is missing the grant is reported at once, without a system dialog; an empty
        // array reports nothing.
        if (permissionRequestList.isEmpty() && !alreadyGrantedList.isEmpty()) {
            permissionCallback.onPermissionsGranted(alreadyGrantedList);
        }
    }

    // 权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, so any permission answer reaches the stored callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, such as from an interrupted request, calls neither method.
        if (grantResults.length > 0) {
            List<String> deniedList = new ArrayList<String>();
            List<String> grantedList = new ArrayList<String>();

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedList.add(permissions[i]);
                } else {
                    deniedList.add(permissions[i]);
                }
            }

            // For example, if reading is granted and writing refused, onPermissionsDenied gets the
            // write permission first, then onPermissionsGranted gets the read one; the grant list
            // has one entry, so checkPermissionsAndStart shows the refusal message a second time.
            if (!deniedList.isEmpty()) {
                permissionCallback.onPermissionsDenied(deniedList);
            }
            if (!grantedList.isEmpty()) {
                permissionCallback.onPermissionsGranted(grantedList);
            }
        }
    }

}
