/*
 * Hosts the whole game in one activity: the level lists, the play screen, settings and dialogs are
 * fragments that call back into it, and it owns the state they share. At creation it prepares
 * settings and sound, connects to the billing service to reconcile no-ads purchases and
 * subscriptions with the store, then either shows the splash or rebuilds its counters from saved
 * state. Per-chapter progress is cached in levelStates from the stages content provider and drives
 * how many images loadMoreLevels and related methods ask ImageFetchFragment to fetch. Results come
 * back through onImageLoaded, onLevelsFetched, onChapterUpdated and onItemReset, which keep
 * pendingTasks and loadingStates in step and refresh the visible lists. Ads (banner, interstitial,
 * rewarded, native, app-open) are loaded only after consent handling reaches initAds and are
 * skipped or torn down whenever isNoAds reports a purchase.
 */
package com.galnero.diff;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.Transition;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.SoundEffect;
import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.ListMaskImageView;
import com.gamma.find.diff.R;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;

import ads.AdUnit;
import ads.AdsManager;
import ads.BannerAd;
import ads.NativeAdHolder;

import app.ads.AdHost;
import app.ads.AppOpenManager;
import app.ads.NativeAdFragment;
import app.ads.QuitDialogFragment;

import app.diff.util.PurchaseAcknowledger;
import app.diff.util.AdCacheConfigCallback;
import app.diff.util.StartupCallback;
import app.diff.util.DialogDismissListener;
import app.diff.util.HostActivityContract;
import app.diff.util.DialogDismissClickListener;
import app.diff.util.RestartDialogClickListener;
import core.RetryDialogListener;
import app.diff.util.SettingsStore;
import app.diff.util.BillingSkus;
import app.consent.SharedCallbackHandler;
import app.diff.util.SoundManager;
import core.SplashFragment;
import app.diff.util.FullscreenVisibilityListener;

import data.StagesContract;
import data.DiffsContract;
import data.LevelColumns;

import daily.reminder.AnalyticsLogger;
import daily.reminder.ReminderNotifier;

import f.AcknowledgePurchaseParams;
import f.BillingClient;
import f.BillingClientImpl;
import f.BillingClientStateListener;
import f.BillingResult;
import f.PurchasesResponseListener;
import f.PurchasesUpdatedListener;
import f.SkuDetailsParams;
import f.a0_2;
import f.g0_2;
import f.h0_2;
import f.i0_2;
import f.r_2;
import f.s_2;
import f.y_2;

import gdpr.GdprConsent;
import gdpr.GdprTaskFragment;

import app.levels.CalendarFragment;
import app.levels.ImageListFragment;
import app.levels.ImageSetsFragment;
import app.levels.LevelGridAdapter;

import image.fetch.ImageFetchFragment;
import image.fetch.ImageLoader;

import model.LevelData;

import music.MusicPlayer;

import app.promo.AnimatedPromoFragment;
import app.promo.CrossPromoDialog;
import app.promo.NoAdsPromoDialog;
import app.promo.RewardImageDialog;

import tasks.MidnightFragment;
import tasks.ResetImageTask;
import tasks.SaveChapterTask;

import app.rating.RatingDialogFragment;

import app.hints.HintCounter;
import app.hints.PromoManager;

import sound.SoundPoolWrapper;

import tasks.TaskRunner;

import app.ui.widget.BitmapLoader;
import util.LevelState;
import app.ui.widget.Check;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Each implemented interface is a callback contract; the overridden methods below are the entry
 * points its collaborators reach, so changing one of their signatures breaks those callers at
 * compile time.
 */
public class MainActivity extends AppCompatActivity implements AdHost, HostActivityContract, ImageSetsFragment.ImageSetsHost,
        CompareImagesFragment.GameListener, SettingsFragment.SettingsHost, RatingDialogFragment.Listener, GdprConsent.Callbacks,
        PurchasesUpdatedListener, GdprTaskFragment.Callbacks, ImageFetchFragment.Callback, DownloadDialog.Callbacks,
        MidnightFragment.TaskCallbacks {

    /**
     * Indexed by chapter - 1 for chapters 1 to 3: the most pending images a batch asks for, and
     * the LIMIT of the pending-row query in loadLevelState. Example: chapter 1 with 10 pending
     * rows leaves 30 - 10 = 20 to request in loadMoreLevels.
     */
    public static final int[] levelLimits= {30,4,4};
    /**
     * Also indexed by chapter - 1: how near lastUnlocked must come to firstPending or lastImage
     * before loadMoreLevels fetches more. Example: chapter 1, firstPending 200, threshold 8, so
     * loading of pending images starts once lastUnlocked reaches 192.
     */
    public static final int[] levelThresholds= {8,3,3};

    public GdprConsent gdprConsent=new GdprConsent();
    /**
     * When true, onLevelSelected marks a chosen uncompleted level as won in the database instead
     * of starting it.
     */
    public static boolean cheatsEnabled;
    public List<SkuDetails> skuDetails;
    /**
     * Seeded from settings in onCreate so ads can be withheld before the store answers, then kept
     * current by setPurchased; isNoAds combines them.
     */
    public boolean noAdsPurchased= false,noAdsSubscribed=false;
    public BillingClient billingClient;
    public ImageFetchFragment levelLoader;
    public BannerAd bannerAd;
    public View adContainer;
    public ViewGroup mainContent;
    public SettingsStore settings;
    public HintCounter rewardManager;
    public PromoManager giftManager;
    /**
     * returnedToCompare is true right after the play screen resumed, so the next list resume in
     * onScreenResumed knows a game just ended; restored is true when onCreate rebuilt from saved
     * state past the splash, and makes initAds skip its first-start work.
     */
    public boolean returnedToCompare,restored;
    /**
     * Total device RAM in MiB, from ActivityManager in onCreate. Example: a totalMem of
     * 4,294,967,296 bytes gives 4096.0.
     */
    public double totalMemoryMb;
    /**
     * One-shot flag: onLevelsFetched shows its download hint toast at most once per activity
     * instance and then clears this.
     */
    public boolean showLevelHint =true;
    /**
     * Chapter number to LevelState for chapters 1 to 3 only; filled lazily by getLevelState and
     * rewritten by each loadLevelState call.
     */
    public SparseArray<LevelState> levelStates=new SparseArray<>(3);
    /**
     * pendingTasks counts image loads accepted by the loader; it rises on each successful load
     * call and falls in onItemReset and on failed onImageLoaded, and loadChapterProgress runs only
     * while it is 0. The index and scroll fields round-trip through onSaveInstanceState.
     */
    public int pendingTasks=0,sessionWins=0,selectedTagIndex=0,selectedSetIndex=1,selectedDailyIndex=0,scrollDailyOffset=-1;
    public int[] scrollMainOffset={-1,-1,-1};
    public MidnightFragment midnightFragment;
    /**
     * Highest order_id seen for chapter 3 by loadLevelState; refreshSpecialLevels reloads chapter
     * 3 once the days since the day start pass it.
     */
    public long lastLoadedOrder=-1;

    public SoundManager soundManager;
    /**
     * noBackTries and lastBackTime implement the press-back-twice exit in onBackPressed.
     */
    public int noBackTries=0;
    public long lastBackTime=0;
    /**
     * hasLoadedDb gates destroyAds in setPurchased and the sound start in onResume; hasLoadedIAP
     * turns true when the owned-purchases query has answered, whatever its outcome. Both are saved
     * across recreation.
     */
    public boolean hasLoadedDb=false,hasLoadedIAP=false;
    /**
     * Chapter number to whether its last fetch failed; loadLevelPictures and loadLevelPack refuse
     * a chapter marked true, and onScreenResumed clears the map so failed chapters are retried on
     * the next screen.
     */
    public SparseArray<Boolean> loadingStates=new SparseArray<>();
    /**
     * Set in each onStart and handed to ReminderNotifier.scheduleNext in onPause.
     */
    public long startTime=-1;
    /**
     * True only from a state-restoring onCreate until the next onStart, which uses it to skip the
     * app-open ad after a configuration change.
     */
    public boolean restoredState=false;
    /**
     * Starts at 2 and drops by one per initAds call; the notification permission is asked only
     * when it reaches 0. Example: the first initAds leaves 1 and asks nothing, the second leaves 0
     * and asks.
     */
    public int pendingPermissionChecks=2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these window calls run
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();
        // Created before super.onCreate so they already exist if restored fragments reach getPrefs
        // or getSoundManager while the superclass re-creates them.
        settings=new SettingsStore(this);
        soundManager =new SoundManager(this,settings);

        super.onCreate(savedInstanceState);

        // This activity is passed twice; it implements PurchasesUpdatedListener, and
        // onPurchasesUpdated below handles the store's purchase results.
        billingClient =new BillingClientImpl(true,this,this);

        // The stored flags rule ads until the billing query below reconciles them with the store.
        noAdsPurchased =settings.isNoAdsPurchased();
        noAdsSubscribed=settings.isNoAdsSubscribed();

        if (Build.VERSION.SDK_INT >= 20) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        setContentView(R.layout.activity_main);

        adContainer=findViewById(R.id.ad_container);
        // Banner impressions are logged as "ad_impression"; load errors are dropped on purpose by
        // the empty error callback.
        bannerAd=new BannerAd((ViewGroup) adContainer,
                getString(R.string.key_banner),getApplicationContext(),bundle -> AnalyticsLogger.instance.logEvent(bundle, "ad_impression"),
                error -> {});
        mainContent=(ViewGroup) findViewById(R.id.main_content);

        rewardManager=new HintCounter(this);
        giftManager=new PromoManager(this,settings);
        // Needs rewardManager, created just above, because a notification extra can grant hints.
        handleIntentExtras(getIntent());

        // Cleared here and set at the end of the purchases callback, whether or not the query
        // succeeded.
        hasLoadedIAP=false;
        // Runs once the connection attempt below ends; only when the result's a is 0 does it query
        // owned purchases and then product details.
        BillingClientStateListener setupListener=new BillingClientStateListener(){
            public void onBillingSetupFinished(BillingResult p0) {
                if (p0.a ==0){
                    BillingClient purchasesClient=MainActivity.this.billingClient;
                    PurchasesResponseListener listener1=new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            // Reconciles stored no-ads state with what the store lists:
                            // PRO_SKUS[0] or [1] count as a one-time purchase, PRO_SKUS[2] or [3]
                            // as a subscription. A failed query or a null list changes nothing.
                            if (billingResult.a ==0&&list!=null){
                                boolean foundPurchase=false,foundSubscription=false;
                                for (Purchase purchase:list){
                                    if (purchase.b().contains(BillingSkus.PRO_SKUS[0])||
                                            purchase.b().contains(BillingSkus.PRO_SKUS[1])){
                                        // Written only when not yet stored; the second argument is
                                        // true when the purchase contains PRO_SKUS[1].
                                        if (!settings.isNoAdsPurchased()){
                                            settings.setNoAdsPurchased(true,purchase.b().contains(BillingSkus.PRO_SKUS[1]));
                                        }
                                        // The first purchase time is kept; later purchases or
                                        // restores do not overwrite it.
                                        if (settings.getPurchaseTime()<=0L){
                                            settings.savePurchaseTime();
                                        }
                                        // Updates the live flags and the app-open manager, and may
                                        // remove the banner.
                                        setPurchased(true,false);
                                        foundPurchase=true;
                                    }
                                    if (purchase.b().contains(BillingSkus.PRO_SKUS[2])||
                                            purchase.b().contains(BillingSkus.PRO_SKUS[3])){
                                        if (!settings.isNoAdsSubscribed()){
                                            settings.setNoAdsSubscribed(true,purchase.b().contains(BillingSkus.PRO_SKUS[3]));
                                        }
                                        if (settings.getPurchaseTime()<=0L){
                                            settings.savePurchaseTime();
                                        }
                                        setPurchased(true,true);
                                        foundSubscription=true;
                                    }
                                }
                                // When the store lists no matching purchase, the stored flag is
                                // cleared with each value of the second argument, so a no-ads
                                // state saved earlier does not outlive the store's answer.
                                if (!foundPurchase){
                                    settings.setNoAdsPurchased(false,false);
                                    settings.setNoAdsPurchased(false,true);
                                }
                                // The same clearing for subscriptions when none of PRO_SKUS[2] or
                                // [3] appears.
                                if (!foundSubscription){
                                    settings.setNoAdsSubscribed(false,false);
                                    settings.setNoAdsSubscribed(false,true);
                                }
                            }
                            // Marks that the query has finished, not that it succeeded.
                            hasLoadedIAP=true;
                        }
                    };
                    // query owned in-app purchases
                    BillingClientImpl purchasesImpl=(BillingClientImpl) purchasesClient;
                    // When b() is false, or on the fallbacks below, the listener is answered at
                    // once without a store call; otherwise request r_2 is handed to g(...), and a
                    // null return from g makes the listener answer with e().
                    if (!purchasesImpl.b()) {
                        listener1.onQueryPurchasesResponse(a0_2.l, zzu.zzl());
                    } else if (TextUtils.isEmpty("inapp")) {
                        zzb.zzo("BillingClient", "Please provide a valid product type.");
                        listener1.onQueryPurchasesResponse(a0_2.g, zzu.zzl());
                    } else if (purchasesImpl.g(new r_2(purchasesImpl, "inapp", listener1), 30000L,
                            new s_2(listener1), purchasesImpl.c()) == null) {
                        listener1.onQueryPurchasesResponse(purchasesImpl.e(), zzu.zzl());
                    }

                    // query sku details
                    List skuIds = Arrays.asList(BillingSkus.PRO_SKUS);
                    ArrayList skuList = new ArrayList<>(skuIds);
                    BillingClient detailsClient=MainActivity.this.billingClient;
                    SkuDetailsParams params = new SkuDetailsParams();
                    params.a="inapp";
                    params.b=skuList;
                    // Receives the product-details answer through onSkuDetailsResponse on every
                    // path below.
                    SharedCallbackHandler detailsListener=
                            new SharedCallbackHandler(MainActivity.this, 3);
                    BillingClientImpl detailsImpl=(BillingClientImpl) detailsClient;
                    if (!detailsImpl.b()) {
                        detailsListener.onSkuDetailsResponse(a0_2.l, null);
                    } else {
                        String skuType=params.a;
                        List skus=params.b;
                        if (!TextUtils.isEmpty(skuType)) {
                            if (skus != null) {
                                ArrayList items = new ArrayList<>();
                                for (String sku : (List<String>) skus) {
                                    // An empty id throws here and nothing in this callback catches
                                    // it, so every entry of PRO_SKUS must be a non-empty id.
                                    if (TextUtils.isEmpty(sku)) {
                                        throw new IllegalArgumentException("SKU must be set.");
                                    }
                                    items.add(new f.d0_2(sku));
                                }
                                // Same submit pattern as the purchases query: i0_2 carries type,
                                // ids and listener, and a null from g makes the listener answer
                                // with e().
                                if (detailsImpl.g(new i0_2(detailsImpl, skuType, items, detailsListener), 30000L,
                                        new s_2(detailsListener), detailsImpl.c()) == null) {
                                    detailsListener.onSkuDetailsResponse(detailsImpl.e(), null);
                                }
                            } else {
                                zzb.zzo("BillingClient",
                                        "Please fix the input params. The list of SKUs can't be empty - set SKU list or SkuWithOffer list.");
                                detailsListener.onSkuDetailsResponse(a0_2.e, null);
                            }
                        } else {
                            zzb.zzo("BillingClient", "Please fix the input params. SKU type can't be empty.");
                            detailsListener.onSkuDetailsResponse(a0_2.f, null);
                        }
                    }
                }
            }
        };

        // connect to the billing service
        BillingClientImpl client=(BillingClientImpl) billingClient;
        // Four cases by connection state: an existing connection reports at once, a state a of 1
        // or 3 answers with the matching log, and any other state starts a new bind.
        if (client.b()) {
            zzb.zzn("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupListener.onBillingSetupFinished(a0_2.k);
        } else if (client.a == 1) {
            zzb.zzo("BillingClient", "Client is already in the process of connecting to billing service.");
            setupListener.onBillingSetupFinished(a0_2.d);
        } else if (client.a == 3) {
            zzb.zzo("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            setupListener.onBillingSetupFinished(a0_2.l);
        } else {
            // Set before binding so a second connect attempt while this one is in flight takes the
            // branch for a equal to 1 instead of binding twice.
            client.a = 1;
            h0_2 broadcastManager = client.d;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            g0_2 receiver = broadcastManager.b;
            Context receiverContext = broadcastManager.a;
            // The broadcast receiver is registered at most once per client, guarded by its c flag.
            if (!receiver.c) {
                receiverContext.registerReceiver(receiver.d.b, filter);
                receiver.c = true;
            }
            zzb.zzn("BillingClient", "Starting in-app billing setup.");
            // client.g keeps this connection object; onDestroy later clears it under its lock and
            // unbinds it.
            client.g = new y_2(client, setupListener);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // Only the first resolved service is used, and only if it belongs to the Play Store
            // package and has a class name.
            List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && className != null) {
                        ComponentName component = new ComponentName(packageName, className);
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(component);
                        bindIntent.putExtra("playBillingLibraryVersion", client.b);
                        // On a bind refusal and on each lookup failure below, a goes back to 0
                        // before the listener hears a0_2.c, so a later connect attempt takes the
                        // binding branch again.
                        if (client.e.bindService(bindIntent, client.g, 1)) {
                            zzb.zzn("BillingClient", "Service was bonded successfully.");
                        } else {
                            zzb.zzo("BillingClient", "Connection to Billing service is blocked.");
                            client.a = 0;
                            zzb.zzn("BillingClient", "Billing service unavailable on device.");
                            setupListener.onBillingSetupFinished(a0_2.c);
                        }
                    } else {
                        zzb.zzo("BillingClient", "The device doesn't have valid Play Store.");
                        client.a = 0;
                        zzb.zzn("BillingClient", "Billing service unavailable on device.");
                        setupListener.onBillingSetupFinished(a0_2.c);
                    }
                } else {
                    client.a = 0;
                    zzb.zzn("BillingClient", "Billing service unavailable on device.");
                    setupListener.onBillingSetupFinished(a0_2.c);
                }
            } else {
                client.a = 0;
                zzb.zzn("BillingClient", "Billing service unavailable on device.");
                setupListener.onBillingSetupFinished(a0_2.c);
            }
        }

        // The app-open manager, when present, gets a host pointing back at this activity and the
        // current no-ads flag; setPurchased and onDestroy keep fromResume in step later.
        AppOpenManager appOpenAdManager=MyApplication.appOpenAdManager;
        if (appOpenAdManager!=null){
            AppOpenManager.Host initListener=new AppOpenHost();
            boolean noAds=isNoAds(false);
            appOpenAdManager.activityHost=initListener;
            appOpenAdManager.fromResume=noAds;
        }

        ActivityManager actManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Divides bytes by 1024 * 1024 in floating point, so fractions of a MiB survive.
        totalMemoryMb=(double)memInfo.totalMem/(1024.*1024);

        // System UI visibility changes go to FullscreenVisibilityListener, which is given this
        // activity.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new FullscreenVisibilityListener(this));

        // A fresh start: StartupCallback runs now if the remote config is already fetched,
        // otherwise it waits in the config's listener list; the splash is added only if one is not
        // already attached under its tag.
        if (savedInstanceState==null){
            RemoteConfig config=RemoteConfig.instance;
            RemoteConfig.NotificationListener configListener=new StartupCallback(this);
            if (config.fetched) {
                configListener.onConfigLoaded(configListener);
            } else {
                config.listeners.add(configListener);
            }
            restored=false;
            FragmentManager manager=getSupportFragmentManager();
            String splashTag=SplashFragment.TAG;
            if (manager.findFragmentByTag(splashTag)==null) {
                FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                Fragment splash=new SplashFragment();
                splash.setArguments(new Bundle());
                transaction.add(R.id.main_activity_content, splash, splashTag).commit();
            }
            // Starts a config fetch; the stars percentages are read from the current config, and
            // any failure leaves the empty default.
            RemoteConfig.instance.fetch(false);
            String starsPercentages="";
            try {
                starsPercentages=RemoteConfig.instance.config.getString("stars_perc");
            }catch (Throwable t){}
            LevelColumns.setStarsPercent(starsPercentages);
        }else {
            FragmentManager manager=getSupportFragmentManager();
            restoredState=true;
            SplashFragment splash=(SplashFragment) manager.findFragmentByTag(SplashFragment.TAG);
            if (splash==null) {
                levelLoader=ImageFetchFragment.getOrCreate(this);
                midnightFragment =MidnightFragment.getInstance(this);

                // Rebuilds LevelState for chapters 1, 2 and 3 (i + 1) before any restored fragment
                // asks for them.
                for (int i=0;i<3;i++) {
                    loadLevelState(i+1);
                }
                // Keys match those written in onSaveInstanceState; renaming one side breaks
                // restore silently, since missing ints read as 0.
                sessionWins = savedInstanceState.getInt("noSessionWins");
                selectedTagIndex = savedInstanceState.getInt("selectedImageTagsIndex");
                selectedSetIndex = savedInstanceState.getInt("selectedImageSetIndex");
                selectedDailyIndex = savedInstanceState.getInt("selectedDailyIndex");
                noBackTries = savedInstanceState.getInt("noBackTries");
                scrollDailyOffset = savedInstanceState.getInt("scrollDailyOffset");
                scrollMainOffset = savedInstanceState.getIntArray("scrollMainOffset");
                hasLoadedDb = savedInstanceState.getBoolean("hasLoadedDb");
                hasLoadedIAP = savedInstanceState.getBoolean("hasLoadedIAP");
                giftManager.sessionWins=savedInstanceState.getInt("giftSessionWins",0);

                // A level the list screen had queued to open before recreation is started now and
                // the request cleared, so onResume will not see it again.
                ImageSetsFragment levelsFragment=(ImageSetsFragment) manager.findFragmentByTag(ImageSetsFragment.TAG);
                if (levelsFragment!=null
                        &&levelsFragment.pendingLevel!=null){
                    startLevel(levelsFragment.pendingLevel,false);
                    levelsFragment.pendingLevel=null;
                }

                rewardManager.setup(this, true, false);
                // Makes initAds skip the remote-config ad callback and the consent log on this
                // recreated instance.
                restored=true;
            }
        }

        // Without stored consent a headless GdprTaskFragment is added once under its tag, with
        // commitAllowingStateLoss; with consent, ads start right away through initAds.
        if (!GdprConsent.getPrefs(getApplicationContext()).getBoolean("has_agreed_gdprrrr",false)) {
            try {
                GdprTaskFragment task = (GdprTaskFragment) getSupportFragmentManager().findFragmentByTag("gdprr_task_fragment");
                if (task == null) {
                    task = new GdprTaskFragment();
                    getSupportFragmentManager().beginTransaction().add(task, "gdprr_task_fragment").commitAllowingStateLoss();
                }
            }catch (Throwable e){}
        }else {
            initAds(false,false);
        }

        // The first-launch time for cross promotion is written only when no value is stored, so
        // later launches keep the original.
        SharedPreferences prefs=settings.dailyPrefs;
        long crossPromoTime=prefs.getLong("cross_promo_time_optssdfgzxb",-1L);
        if (crossPromoTime<0L) {
            prefs.edit().putLong("cross_promo_time_optssdfgzxb",System.currentTimeMillis()).apply();
        }

    }

    @Override
    public SoundManager getSoundManager(){
        return soundManager;
    }

    /**
     * Sets immersive sticky full-screen flags on API 20 and up; called from onCreate and again
     * whenever the window regains focus, and any error is swallowed.
     */
    public final void hideSystemUi(){
        try {
            if (Build.VERSION.SDK_INT >= 20) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
            }
        }catch (Throwable t){}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public void onLevelClosed() {
        // An interstitial after a level closes needs no purchase and either a stored rating or a
        // config flag allowing ads before rating; frequency and minimum gap come from the config.
        if ((settings.hasRated()||RemoteConfig.instance.showAdsBeforeRating()) && !isNoAds(false)){
            AdUnit.instance.showInterstitial(this, RemoteConfig.instance.getInterstitialFrequency(),
                    RemoteConfig.instance.getInterstitialMinTime());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AnalyticsLogger.instance.logSimpleEvent("orientation_change");
        // Every key here is read back in onCreate's restore branch; the gift wins are written only
        // when giftManager exists.
        outState.putInt("noSessionWins",sessionWins);
        outState.putInt("selectedImageTagsIndex",selectedTagIndex);
        outState.putInt("selectedImageSetIndex",selectedSetIndex);
        outState.putInt("selectedDailyIndex",selectedDailyIndex);
        outState.putInt("noBackTries",noBackTries);
        outState.putInt("scrollDailyOffset",scrollDailyOffset);
        outState.putIntArray("scrollMainOffset",scrollMainOffset);
        outState.putBoolean("hasLoadedDb",hasLoadedDb);
        outState.putBoolean("hasLoadedIAP",hasLoadedIAP);
        if (giftManager !=null) {
          outState.putInt("giftSessionWins", giftManager.sessionWins);
        }

    }

    @Override
    public void showRatingDialog() {
        // The rated flag is stored before the dialog is shown, so only the first showing sends
        // firstrate as true.
        boolean wasRated =settings.hasRated();
        if (!wasRated) {
            settings.dailyPrefs.edit().putBoolean("has_rated",true).apply();
        }
        // Resets the wins counted toward the next rating prompt.
        sessionWins=0;

        String title=getResources().getString(R.string.rate_enjoy);
        String msg=getResources().getString(R.string.rate_tap);

        // Shown only if no dialog is attached under this tag; the second Bundle replaces the first
        // as arguments, and failures are swallowed.
        if (getSupportFragmentManager().findFragmentByTag("rateee_dialog")==null) {
            try {
                RatingDialogFragment dialog = new RatingDialogFragment();
                Bundle b = new Bundle();
                dialog.setArguments(b);
                b = new Bundle();
                b.putString("title", title);
                b.putString("text", msg);
                b.putBoolean("frommenu", false);
                b.putBoolean("firstrate", !wasRated);
                dialog.setArguments(b);
                dialog.show(getSupportFragmentManager(), "rateee_dialog");
            }catch (Throwable t){}
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // The reminder scheduled in onPause measures from this time.
        startTime=System.currentTimeMillis();
        // The app-open ad is shown on real starts only, never on the start that follows a
        // restoring onCreate, and never for no-ads users.
        if (!restoredState) {
            if (MyApplication.appOpenAdManager != null && !isNoAds(false)) {
                MyApplication.appOpenAdManager.showAdIfAvailable();
            }
        }
        if (giftManager != null) {
            giftManager.sessionWins = 0;
        }
        restoredState=false;
    }

    @Override
    public void showDownloadDialog() {
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        Fragment dialog=getSupportFragmentManager()
                .findFragmentByTag("download_all_images");
        if (dialog!=null){
            transaction.remove(dialog);
        }

        // Opens on the QUESTION screen; updateDownloadDialog later moves it to DOWNLOADING and
        // starts the work.
        DownloadDialog downloadDialog=new DownloadDialog();
        Bundle b=new Bundle();
        b.putSerializable("screen",DownloadDialog.Screen.QUESTION);
        downloadDialog.setArguments(b);

        downloadDialog.show(getSupportFragmentManager(),"download_all_images");
        downloadDialog.downloaded=0;
    }

    @Override
    public void updateDownloadDialog() {

        // Works only while the dialog is attached: it switches the screen, queues chapter 1's
        // pending images and may request a pack, then either dismisses the dialog or stores the
        // totals that updateDownloadProgress compares against.
        final DownloadDialog dialog=(DownloadDialog)getSupportFragmentManager()
                .findFragmentByTag("download_all_images");
        AnalyticsLogger.instance.logSimpleEvent("download_offline");
        if (dialog!=null&&!dialog.isDetached()) {
            DownloadDialog.Screen screen=dialog.screen=DownloadDialog.Screen.DOWNLOADING;
            Bundle arguments=dialog.getArguments();
            if (arguments!=null){
                arguments.putSerializable("screen",screen);
            }
            dialog.updateScreen();

            int queued=0;
            int batchSize=0;
            try {
                if (levelLoader != null && levelLoader.isAdded()) {
                    LevelState state = getLevelState(1);
                    if (state != null) {
                        // Counts up to 50 rows of chapter 1 that are still pending, which the -2
                        // marks.
                        Cursor cursor = getContentResolver().query(StagesContract.CONTENT_URI,
                                new String[]{"image_nr"},
                                "chapter_id =? AND completed =? ",
                                new String[]{"1", "-2"},
                                "order_id ASC,image_nr ASC LIMIT " + 50);
                        int count = cursor.getCount();
                        cursor.close();

                        int found = 0;
                        int toLoad = 50;
                        int firstPending = state.firstPending;
                        // Pending images are queued only when lastUnlocked is within 50 of
                        // firstPending; toLoad then starts at max(count, 50), which is 50 because
                        // count is at most 50, and drops by one per image. Example: count 12 gives
                        // 38 left for a pack.
                        if (firstPending > 0 && state.lastUnlocked >= firstPending - 50) {
                            toLoad = Math.max(count, 50);
                            for (int i = state.firstPending; i < state.firstPending + count; i++) {
                                if (levelLoader.load(null,
                                        null, true, -1, true, 1, 0, i, false, true)) {
                                    pendingTasks++;
                                    found++;
                                    queued++;
                                }
                                toLoad--;
                            }
                        }
                        // A pack of toLoad images after lastImage is asked for only when nothing
                        // was pending or every pending load was accepted, and lastUnlocked is
                        // within 50 of lastImage.
                        if (toLoad > 0&&found>=count&&state.lastUnlocked >= state.lastImage-50) {
                            try {
                                long now=System.currentTimeMillis()/1000L;
                                if (levelLoader.loadPack(1,state.lastImage,true,toLoad,null, null,
                                        -1,now,settings.getDayStartMillis())) {
                                    batchSize=toLoad;
                                }
                            }catch (Throwable t){}
                        }
                    }
                }
            }catch (Throwable t){}

            Pair<Integer,Integer> p=new Pair<>(queued,batchSize);
            // Nothing queued and no pack started means there is nothing to show progress for, so
            // the dialog closes.
            if (p.first<=0&&p.second<=0){
                dialog.dismiss();
            }else {
                // imageCount + batchCount becomes the total that updateDownloadProgress and
                // onImageLoaded measure downloaded against.
                dialog.imageCount=p.first;
                dialog.batchCount=p.second;
                dialog.downloaded=0;
            }
        }
    }

    @Override
    public void onConsentChanged(boolean fromMenu) {
        // Consent changed from settings reloads ads here; the startup consent path goes through
        // initAds instead.
        if (fromMenu) {
            loadAds();
        }
    }

    @Override
    public SettingsStore getPrefs() {
        return settings;
    }

    public void loadAds() {

        // Nothing is loaded for no-ads users or before AdUnit reports started.
        if (isNoAds(false)){
            return;
        }
        AdUnit am = AdUnit.instance;
        if (!am.started){
            return;
        }

        BannerAd banner=bannerAd;
        BaseAdView adView=banner.adView;
        // Each ad type is requested only when none is held and none is in flight, so repeated
        // screen resumes do not stack requests.
        if (adView!=null
                &&!adView.isLoading()){
            banner.loadAd(this, true);
        }
        final Context c=getApplicationContext();
        if (am.interstitialAd==null&&!am.isInterstitialReady()
                &&!am.interstitialLoading) {
            am.loadInterstitialAd(c);
        }
        if (am.rewardedAd==null&&!am.rewardedLoading) {
            am.loadRewardedAd(c);
        }
        if (am.rewardedInterstitialAd==null&&!am.rewardedInterstitialLoading) {
            am.loadRewardedInterstitialAd(c);
        }
        // The native ad lives in a headless fragment under tag "y0.f", added once; loadNativeAd
        // and releaseAd find it by that tag.
        if (getSupportFragmentManager().findFragmentByTag("y0.f")==null) {
            getSupportFragmentManager().beginTransaction().add(new NativeAdFragment(),"y0.f").commitAllowingStateLoss();
        }

    }

    /**
     * Re-reads whether stars should be shown on the visible level grid and redraws it, then
     * refreshes the hint button of the play screen if it is open; resetLoader is not read.
     */
    public void refreshImageAds(boolean resetLoader) {
        final ImageSetsFragment parent=(ImageSetsFragment) getSupportFragmentManager().
                findFragmentByTag(ImageSetsFragment.TAG);

        // Only the list tab under tag "e1.q", which holds an ImageListFragment, is refreshed.
        if (parent!=null
                &&parent.isAdded()&&!parent.isDetached()
                &&"e1.q".equals(parent.currentTag)){
            ImageListFragment fragment=(ImageListFragment)parent.getChildFragmentManager().findFragmentByTag(parent.currentTag);

            if (fragment!=null){
                LevelGridAdapter adapter=fragment.adapter;
                if (adapter!=null){
                    // Stars appear only when a score exists and the stars feature is enabled.
                    adapter.showStars=settings.hasScore()&&LevelColumns.starsEnabled;
                }
                if (fragment.isAdded()&&!fragment.isDetached()) {
                    RecyclerView.Adapter listAdapter=fragment.adapter;
                    if (listAdapter!=null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        final CompareImagesFragment compareFragment=(CompareImagesFragment) getSupportFragmentManager().
                findFragmentByTag("compareimagesdd_");
        if (compareFragment!=null&&compareFragment.hintButton!=null){
            compareFragment.updateHintsUI();
        }

    }

    @Override
    public void onScreenResumed(String screen) {
        // Clearing the failure marks lets chapters that failed earlier be fetched again on this
        // screen.
        loadingStates.clear();

        loadAds();

        // Back on the list screen, chapters 1 and 2 are topped up and the daily chapter refreshed;
        // any other screen resets the back-press count.
        if (ImageSetsFragment.TAG.equals(screen)){
            loadMoreLevels(1);
            loadMoreLevels(2);
            refreshSpecialLevels();
        }else {
            noBackTries=0;
        }
        if (!isNoAds(false)) {
            // On the play screen the banner follows the "game_play_banner" flag (true when
            // unreadable) while playing and is always shown after game over; other screens show
            // it.
            CompareImagesFragment compareImagesFragment = (CompareImagesFragment) getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
            if (compareImagesFragment != null) {
                boolean show;
                if (!compareImagesFragment.gameOver) {
                    boolean gamePlayBanner=true;
                    try {
                        gamePlayBanner=RemoteConfig.instance.config.getBoolean("game_play_banner");
                    }catch (Throwable t){}
                    show=gamePlayBanner;
                }else {
                    show=true;
                }
                setBannerVisible(show);
            }else{
                setBannerVisible(true);
            }
        }

        // Runs once when the list resumes right after the play screen and consent exists. Users
        // without purchases get, in order of preference, a promo, the special-level popup or a
        // cross promo, then an interstitial check; subscribers without a one-time purchase get the
        // forced promo, else the special popup.
        if (ImageSetsFragment.TAG.equals(screen)
                &&returnedToCompare&& GdprConsent.hasConsent(getApplicationContext())){
            if (!isNoAds(false)){
                if (!showPromoPopup(false)) {
                    if (!showSpecialPopup()) {
                        CrossPromoDialog.showIfDue(this);
                    }
                }
                if (settings.hasRated()||RemoteConfig.instance.showAdsBeforeRating()){
                    AdUnit.instance.showInterstitial(this,RemoteConfig.instance.getInterstitialFrequency(),
                            RemoteConfig.instance.getInterstitialMinTime());
                }
            }else if (isNoAds(false)&&!isNoAds(true)&&!showPromoPopup(true)){
                showSpecialPopup();
            }
        }

        // Updated last so the check above sees the screen that was showing before this one.
        if ("compareimagesdd_".equals(screen)){
            returnedToCompare=true;
        }else {
            returnedToCompare=false;
        }
    }

    /**
     * Offers a rewarded special level when the config flag is on, no such dialog is attached, a
     * new special unlock id is stored and a rewarded ad is ready. Returns true only when the
     * dialog was shown; any error returns false.
     */
    public boolean showSpecialPopup(){
        boolean show=false;

        boolean enabled=false;
        try {
            enabled=RemoteConfig.instance.config.getBoolean("show_popup_play_special");
        }catch (Throwable t){}
        if (enabled) {
            try {
                FragmentManager manager=getSupportFragmentManager();
                String tag=RewardImageDialog.TAG;
                if (manager.findFragmentByTag(tag) == null
                        &&settings.dailyPrefs.getLong("new_special_unlock_id",-1L)>=0L
                        &&AdUnit.instance.isRewardedReady(getApplicationContext())) {
                    RewardImageDialog dialog = new RewardImageDialog();
                    Bundle b = new Bundle();
                    dialog.setArguments(b);
                    ContentResolver cr = getContentResolver();
                    // Takes the newest unlocked level of chapter 2 or 5.
                    Cursor cu = cr.query(StagesContract.CONTENT_URI, LevelColumns.ALL,
                            "locked = ? AND (chapter_id = ? OR chapter_id = ? )",
                            new String[]{"0", "2", "5"},
                            "order_id DESC,image_nr DESC LIMIT 1");
                    if (cu != null && cu.moveToFirst()) {
                        AnalyticsLogger.instance.logSimpleEvent("new_special_pop_up_show");
                        LevelData data = new LevelData(cu);
                        int imageNr = cu.getInt(1);
                        int chapterId = cu.getInt(2);

                        b = new Bundle();
                        dialog.setArguments(b);
                        b.putParcelable("image_list_data", data);

                        // Bundled images are always available; a downloaded one is offered only
                        // when both its picture and mask cache files exist.
                        if (imageNr <= ImageLoader.lastBundledImage(chapterId)) {
                            dialog.show(getSupportFragmentManager(), tag);
                        } else {
                            File imgFile = BitmapLoader.getCacheFile(getApplicationContext(), chapterId, 0,
                                    imageNr, false);
                            File maskFile = BitmapLoader.getCacheFile(getApplicationContext(), chapterId, 0,
                                    imageNr, true);
                            if (!imgFile.exists() || !maskFile.exists()) {
                                cu.close();
                                return show;
                            }
                            dialog.show(getSupportFragmentManager(), tag);
                        }
                        show = true;
                    }
                    if (cu != null) {
                        cu.close();
                    }
                }

            }catch (Throwable t){}
        }
        return show;
    }

    @Override
    public boolean isRewardedAdReady() {
        return AdUnit.instance.isRewardedReady(getApplicationContext());
    }

    /**
     * Without force, returns false at once for users with any purchase. With force, it uses the
     * hints offer; without force, the no-ads offer. Either path may first grant a promo through
     * giftManager, and shows the offer dialog only when its stored key is 0 or more and the offer
     * is active, clearing the key so it shows once. Returns whether a dialog was shown.
     */
    public boolean showPromoPopup(boolean force){
        if (isNoAds(false)&&!force) {
            return false;
        }
        RemoteConfig config=RemoteConfig.instance;
        if (force&&BillingSkus.getHintsPromoDetails()!=null&&BillingSkus.getHintsPromo2Details()!=null
                &&config.getHintsPromoThreshold(settings.dailyPrefs.getBoolean("hints_iab_opt_paid_324",true))>=0
                &&config.getHintsPromoValue()>=0){
            // Grants the hints promo when the user has no hints left, has spent more than the
            // threshold, and both getHintsIabOpts() and getNoAdsOpts() are negative.
            if (rewardManager.getHintsCounter()<=0
                    &&settings.getHintsSpent()>config.getHintsPromoThreshold(settings.dailyPrefs.getBoolean("hints_iab_opt_paid_324",true))
                    &&settings.getHintsIabOpts()<0&&settings.getNoAdsOpts()<0){
                giftManager.grantPromo(3,1,config.getHintsPromoValue());
            }
            if (settings.dailyPrefs.getInt("hints_iab_opts015da234",-1)>=0&&settings.getHintsIabOpts()>0){
                settings.dailyPrefs.edit().putInt("hints_iab_opts015da234",-1).apply();
                AnalyticsLogger.instance.logSimpleEvent("promo_pop_up_hints_show_on_resume");
                settings.setPromoShown(false);
                return NoAdsPromoDialog.showPromo(this,
                        BillingSkus.getHintsPromoDetails().a(),BillingSkus.getHintsPromo2Details().a(),settings.getPromoStartTime(),10,true);
            }
        }else if (!force&&BillingSkus.getPremium2Details()!=null &&BillingSkus.getPremiumPromo2Details()!=null){
            int winInterval=10;
            try {
                // Config values fall back to the defaults here only when reading them throws.
                winInterval=(int) config.config.getLong("no_ads_promo_win_interval");
            }catch (Throwable t){}
            if (winInterval>=0) {
                // The time interval is configured in seconds and multiplied by 1000. Example: 3600
                // becomes 3,600,000 ms; the fallback is 86,400,000 ms.
                int timeIntervalMs=86400000;
                try {
                    timeIntervalMs=(int) config.config.getLong("no_ads_promo_time_interval")*1000;
                }catch (Throwable t){}
                if (timeIntervalMs>=0&&config.getNoAdsPromoValue()>=0) {
                    // Counter raised by onGameOver at the end of every game.
                    int seenInterstitials=settings.dailyPrefs.getInt("no_seen_interstitials",0);
                    int requiredWins=10;
                    try {
                        requiredWins=(int) config.config.getLong("no_ads_promo_win_interval");
                    }catch (Throwable t){}
                    if (seenInterstitials>=requiredWins) {
                        boolean tooSoon=false;
                        // A stored previous-promo value of 0 or more makes the promo wait until
                        // getNoAdsElapsed() exceeds the interval.
                        if (settings.dailyPrefs.getLong("no_ads_opts2afasdddd",-1L)>=0L) {
                            long sinceLastPromo=settings.getNoAdsElapsed();
                            int minInterval=86400000;
                            try {
                                minInterval=(int) config.config.getLong("no_ads_promo_time_interval")*1000;
                            }catch (Throwable t){}
                            if (sinceLastPromo<=minInterval) {
                                tooSoon=true;
                            }
                        }
                        if (!tooSoon&&settings.getHintsIabOpts()<0&&settings.getNoAdsOpts()<0) {
                            giftManager.grantPromo(2, 1, config.getNoAdsPromoValue());
                        }
                    }
                    if (settings.dailyPrefs.getInt("no_ads_opts015da234",-1)>=0&&settings.getNoAdsOpts()>0){
                        settings.dailyPrefs.edit().putInt("no_ads_opts015da234",-1).apply();
                        AnalyticsLogger.instance.logSimpleEvent("promo_pop_up_no_ads_show_on_resume");
                        return NoAdsPromoDialog.showPromo(this,
                                BillingSkus.getPremium2Details().a(),BillingSkus.getPremiumPromo2Details().a(),settings.getPromoStartTime(),-1,false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Chapter 3 only, and only when no image loads are pending: first queues every pending row
     * with order_id from firstOrderId (newest first, up to limit), then asks for a pack covering
     * the days not yet in the database.
     */
    public void loadChapterProgress(int chapter, int firstOrderId, int limit) {
        if (chapter==3
                &&pendingTasks==0){
            ContentResolver cr=getContentResolver();
            Cursor cursor=cr.query(StagesContract.CONTENT_URI,new String[]{"image_nr","order_id","completed"},
                    "order_id >= ? AND chapter_id =? ",new String[]{firstOrderId+"",chapter+""},
                    "order_id DESC,image_nr DESC LIMIT "+limit);

            if (cursor!=null&&cursor.moveToFirst()){
                do{
                    if (cursor.getInt(cursor.getColumnIndex("completed"))==-2
                            &&levelLoader.load(null,
                                null, false, -1, true, chapter, 0,
                                cursor.getInt(cursor.getColumnIndex("image_nr")),
                                false, true)) {
                        pendingTasks++;
                    }
                }while (cursor.moveToNext());
            }
            if (cursor!=null){
                cursor.close();
            }

            cursor=cr.query(StagesContract.CONTENT_URI,new String[]{"image_nr","order_id"},"chapter_id =? ",
                    new String[]{chapter+""},"order_id DESC,image_nr DESC LIMIT 1");
            Calendar c;
            if (cursor!=null&&cursor.moveToFirst()){
                // Column 1 is order_id here. Example: limit 7, firstOrderId 100, newest order 103
                // gives 7 - (103 - 100 + 1) = 3 more to fetch.
                int toLoad=limit-(cursor.getInt(1)-firstOrderId+1);
                if (toLoad>0) {
                    // The pack time is the later of now and the day start plus the newest order in
                    // days, in seconds.
                    c = settings.getDayStartCalendar();
                    c.add(Calendar.DATE, cursor.getInt(cursor.getColumnIndex("order_id")));
                    levelLoader.loadPack(chapter, cursor.getInt(0),
                            false, toLoad, null, null, -1,
                            Math.max(System.currentTimeMillis(), c.getTimeInMillis()) / 1000L,
                            settings.getDayStartMillis());
                }
            }
            if (cursor!=null){
                cursor.close();
            }

        }
    }

    @Override
    public boolean openSpecialLevel(Check<Boolean> task) {
        // The first time, an explanation dialog shows instead and the task runs only if Start is
        // tapped, and true is returned either way; later calls run the task at once and return its
        // result.
        if (!settings.dailyPrefs.getBoolean("seen_special_lvl_popup",false)){
            settings.dailyPrefs.edit().putBoolean("seen_special_lvl_popup",true).apply();
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setTitle(getResources().getString(R.string.special_level_popup))
                    .setIcon(R.drawable.icon_difference_special_true)
                    .setMessage(getResources().getString(R.string.special_level_popup_2))
                    .setPositiveButton(getResources().getString(R.string.start), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            task.run();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
            return true;
        }else {
            return task.run();
        }
    }

    @Override
    public void onButtonClicked() {
        playClickSound();
    }

    @Override
    public void playClickSound() {
        soundManager.play(soundManager.clickSound);
    }

    /**
     * Replaces whatever sits in main_content, with a 200 ms fade when animated; if commit throws
     * IllegalStateException, which happens after state is saved, the same transaction is rebuilt
     * and committed allowing state loss.
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack, boolean animated) {
        final FragmentManager manager=getSupportFragmentManager();

        if (animated){
            Transition fade=new Fade();
            fade.setDuration(200);
            fragment.setEnterTransition(fade);
        }

        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_content, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }catch (IllegalStateException e){
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.main_content, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * With ads and no skip, shows a rewarded ad and returns true if it started, otherwise toasts
     * and returns false. Otherwise it may add one hint and moves the play screen to its next-level
     * popup, returning false.
     */
    public boolean showRewardedVideo(boolean withAds,int hints,boolean skip,boolean addHint){
        AdUnit am = AdUnit.instance;

        if (withAds&&!skip){
            boolean show=am.showRewardedAd(this, new AdUnit.RewardedCallback() {
                @Override
                public void onRewardEarned(boolean complete) {
                    HintCounter.restoring=true;
                }

                @Override
                public void onAdDismissed(boolean complete) {
                    // Hints are granted only when the reward was earned (the restoring flag) and
                    // the ad reports completion.
                    if (HintCounter.restoring&&complete){
                        AnalyticsLogger.instance.logEventWithParams("special_reward_pop_up_reward",Pair.create("amount",""+hints));
                        rewardManager.addHints(hints);
                    }

                    AnimatedPromoFragment dialog=(AnimatedPromoFragment) getSupportFragmentManager().findFragmentByTag(AnimatedPromoFragment.TAG);
                    if (dialog!=null) {
                        if (complete){
                            dialog.pendingReward=false;
                        }
                        dialog.rewarded = complete;
                        // A finished ad pays the dialog's multiplier; an unfinished one pays 1 and
                        // turns the claim button into a retry at multiplier 2. Example: multiplier
                        // 3 completed pays 3; skipped pays 1 and offers 2.
                        dialog.rewardAmount =complete ?
                                dialog.multiplier : 1;
                            if (complete) {
                                dialog.setCancelable(true);
                                if (dialog.getDialog() != null) {
                                    dialog.getDialog().setCancelable(true);
                                    dialog.getDialog().setCanceledOnTouchOutside(true);
                                }
                            } else {
                                dialog.claimText.setText(dialog.getResources().getString(R.string.claim, Integer.valueOf(2)));
                                dialog.claimButton.setBackgroundResource(R.drawable.sh_reward_bg_1);
                                dialog.multiplier = 2;
                                dialog.retry = true;
                            }
                            dialog.refreshViews();
                    }
                }

            });
            if (!show){
                Toast.makeText(getApplicationContext(), R.string.video_ad_not_available2,
                        Toast.LENGTH_LONG).show();
            }else {
                return true;
            }
        }else {
            if (addHint) {
                rewardManager.addHints(1);
            }
            CompareImagesFragment compareImagesFragment = (CompareImagesFragment) getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
            if (compareImagesFragment!=null){
                compareImagesFragment.showNextLevelPopup();
            }
        }
        return false;
    }

    public void updateBanner(boolean alwaysShow) {

        // No-ads users and a missing container leave the banner untouched.
        if (isNoAds(false)){
            return;
        }

        if (adContainer!=null) {
            if (alwaysShow) {
                setBannerVisible(true);
            }
            else {
                setBannerVisible(false);
            }
        }
    }

    public void loadLevelState(int chapter){
        // Chapters 4 and 5 keep no LevelState; getLevelState only accepts 1 to 3.
        if (chapter==4
                ||chapter==5){
            return;
        }

        ContentResolver cr=getContentResolver();
        Uri uri=StagesContract.CONTENT_URI;

        // cu is the chapter's newest row and cp its pending rows (completed -2), oldest first, up
        // to the chapter's limit.
        Cursor cu=cr.query(uri,new String[]{"image_nr","order_id"},
                "chapter_id =? ",new String[]{chapter+""},
                "order_id DESC,image_nr DESC LIMIT 1");
        Cursor cp=getContentResolver().query(uri,new String[]{"image_nr"},
                "chapter_id =? AND completed =? ",
                new String[]{chapter+"","-2"},
                "order_id ASC,image_nr ASC LIMIT "+levelLimits[chapter-1]);

        Cursor cl;
        int completed;
        // For chapter 3, cl is the newest played row whose order_id is not past today, and
        // completed holds how many days of rows lie ahead of today. Example: newest order 45 and
        // 42 days since the day start give 3.
        if (chapter==3) {
            long unlockTime=settings.getDaysSinceDayStart();
            cl = getContentResolver().query(uri, new String[]{"image_nr","order_id"},
                    "order_id <= ? AND chapter_id =? AND completed >= ? AND max >= ?",
                    new String[]{""+unlockTime, chapter+"","0","0"},
                    "order_id DESC,image_nr DESC LIMIT 1");
            if (cu!=null&&cu.moveToFirst()) {
                completed = Math.max(0, cu.getInt(cu.getColumnIndex("order_id")) - (int) unlockTime);
                lastLoadedOrder=cu.getInt(cu.getColumnIndex("order_id"));
            }else {
                completed = 0;
            }
        }else {
            // For other chapters, cl is the newest unlocked played row, and completed counts
            // unlocked rows never completed with completed and max of 0 or more.
            cl = getContentResolver().query(uri, new String[]{"image_nr","order_id"},
                    "locked = ? AND chapter_id =? AND completed >= ? AND max >= ?",
                    new String[]{"0", chapter+"","0","0"},
                    "order_id DESC,image_nr DESC LIMIT 1");

            Cursor cw = getContentResolver().query(uri, new String[]{"_count"},
                    "chapter_id =? AND wascompleted =? AND completed >= ? AND max >= ? AND locked =? ",
                    new String[]{chapter+"","0","0","0","0"}, null);

            if (cw!=null) {
                completed = cw.moveToFirst() ? cw.getInt(0) : 0;
                cw.close();
            }else {
                completed = 0;
            }
        }

        // allLoaded is carried over from the previous state so a reload does not start pack
        // requests again.
        boolean allLoaded=levelStates.get(chapter)!=null ? levelStates.get(chapter).allLoaded : false;
        // With both a newest row and an unlocked row, the state is built from cl's image, cu's
        // image, the first pending image and the pending count (both -1 when none are pending),
        // completed and allLoaded; otherwise every value is 0 and allLoaded false.
        if (cu!=null&&cl!=null&&cu.moveToFirst()&&cl.moveToFirst()) {
            int first,count;
            if (cp!=null&&cp.moveToFirst()){
                first=cp.getInt(0);
                count=cp.getCount();
            }else {
                first=-1;
                count=-1;
            }

            levelStates.put(chapter, new LevelState(cl.getInt(0), cu.getInt(0),
                    first, count, completed,allLoaded));
        }else {
            levelStates.put(chapter, new LevelState(0, 0,
                    0, 0, 0,false));
        }
        if (cu!=null){
            cu.close();
        }
        if (cl!=null){
            cl.close();
        }
        if (cp!=null){
            cp.close();
        }
    }

    public LevelState getLevelInfo(int chapter) {
        // Same result as getLevelState.
        return getLevelState(chapter);
    }

    @Override
    public double getAvailableMemory() {
        return totalMemoryMb;
    }

    /**
     * Returns null for chapters other than 1, 2 and 3, and loads a missing state once before
     * returning it.
     */
    public LevelState getLevelState(int chapter){

        if (chapter!=1
                &&chapter!=3
                &&chapter!=2){
            return null;
        }
        LevelState state=levelStates.get(chapter);
        if (state==null){
            loadLevelState(chapter);
            state=levelStates.get(chapter);
        }
        return state;
    }

    @Override
    public void onChapterUpdated(ImageLoader.FetchRequest data) {
        try {
            // Queues the fetched levels and frees the midnight task so loads are accepted again;
            // the returned count adds to pendingTasks unless this is a download-all batch.
            final int status=levelLoader.loader.queueLevels(data);
            if (midnightFragment !=null) {
                midnightFragment.taskRunning=false;
            }
            if (!data.downloadAll) {
                pendingTasks +=status;
            }
            loadLevelState(data.chapter);
            // Chapter 1 also drives the download dialog's progress.
            if (data.chapter==1){
                updateDownloadProgress(false,false);
            }

            // A request without a view came from background topping up, so the whole list for that
            // chapter is refreshed; any error is swallowed.
            if (data.view==null){
                int chapter=data.chapter;
                ImageSetsFragment parent=(ImageSetsFragment) getSupportFragmentManager()
                        .findFragmentByTag(ImageSetsFragment.TAG);
                if (parent!=null){
                    parent.onProgressEvent(chapter);
                }
            }
            refreshJourney();
        }catch (Throwable t){}
    }

    /** The Journey list on screen asks again for the pictures it still lacks, and shows those that came. */
    private void refreshJourney() {
        ImageSetsFragment parent=(ImageSetsFragment) getSupportFragmentManager()
                .findFragmentByTag(ImageSetsFragment.TAG);
        if (parent!=null){
            parent.onProgressEvent(6);
        }
    }

    /**
     * On success, redraws one item or, with reload, the whole visible tab, and updates the toolbar
     * and badge for chapter 3. On failure, marks the view as an error only if its tag still equals
     * tagPosition, which keeps a recycled view of another item unchanged. With no position but a
     * refreshChapterId of 0 or more, refreshes the chapter.
     */
    public void updateLevelItem(View root,View progressBar,int imagePosition,
    int tagPosition,int refreshChapterId,
    int chapter,boolean failed,boolean reload){
        ImageSetsFragment parent=(ImageSetsFragment) getSupportFragmentManager()
                .findFragmentByTag(ImageSetsFragment.TAG);
        if (parent!=null&&imagePosition>=0) {
            if (!failed) {
                if (parent.isAdded()&&!parent.isDetached()) {
                    // Tag "e1.d" holds a CalendarFragment; a reload re-queries the chapter and
                    // rebuilds months before swapping the cursor.
                    if ("e1.d".equals(parent.currentTag)) {
                        CalendarFragment fragment = (CalendarFragment) parent.getChildFragmentManager().findFragmentByTag(parent.currentTag);
                        if (fragment != null) {
                            RecyclerView.Adapter adapter=fragment.adapter;
                            if (adapter != null) {
                                if (reload){
                                    Cursor cursor=fragment.queryChapter(fragment.chapterId);
                                    fragment.buildMonths(cursor);
                                    fragment.adapter.swapCursor(cursor,fragment.days,
                                            fragment.months);
                                }else {
                                    adapter.notifyItemChanged(imagePosition);
                                }
                            }
                        }
                    }else if ("e1.q".equals(parent.currentTag)){
                        ImageListFragment fragment=(ImageListFragment)parent.getChildFragmentManager().findFragmentByTag(parent.currentTag);
                        if (fragment!=null){
                            LevelGridAdapter adapter=fragment.adapter;
                            if (adapter!=null){
                                if (reload){
                                    parent.onProgressEvent(1);
                                }else {
                                    adapter.notifyItemChanged(imagePosition);
                                }
                            }
                        }
                    }
                    if (chapter == 3) {
                        parent.updateToolbar(false);
                        parent.updateDailyBadge();
                    }
                }
            }else if (root!=null&&((Integer) root.getTag()).intValue()==tagPosition) {
                if (progressBar!=null) {
                    progressBar.setVisibility(View.GONE);
                }
                ImageView imageView=(ImageView)root;
                imageView.setImageResource(R.drawable.download_error);
            }
        }else if (parent!=null&&refreshChapterId>=0){
            parent.onProgressEvent(chapter);
        }
    }

    @Override
    public void onLevelsFetched(final ImageLoader.FetchRequest data, boolean failed) {
        // A failure here blocks new image loads for the chapter until the next screen resume
        // clears loadingStates.
        loadingStates.put(data.chapter,failed);
        if (failed) {
            updateDownloadProgress(true,false);
            if (data.view != null && data.progress != null) {
                updateLevelItem(data.view,data.progress,data.listPosition,data.startIndex+1,-1,
                        data.chapter,failed,false);
            }
            // The download hint toast shows once, only for chapter 1 when lastImage is below 1500
            // and every image is unlocked.
            if (showLevelHint){
                LevelState levelInfo=getLevelState(data.chapter);
                if (levelInfo!=null){
                    if (levelInfo.lastImage<1500&&levelInfo.lastUnlocked>=levelInfo.lastImage&&data.chapter==1) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.level_not_available_instructions,
                                        getResources().getString(R.string.settings_download_levels))
                                ,Toast.LENGTH_LONG).show();
                        showLevelHint =false;
                    }
                }
            }
        }else{
            // Fetched levels with missing entries are saved by SaveChapterTask off the main thread
            // while taskRunning is true, which blocks loadLevelPictures; the dialog's batch size
            // becomes the count of levels.
            ImageLoader.LevelInfo[] missing=data.levels;
            if (missing!=null&&missing.length>0&&midnightFragment !=null){
                MidnightFragment progress=midnightFragment;
                boolean hasView=data.view!=null;
                try {
                    if (progress.isAdded()&&!progress.isDetached()) {
                        try {
                            progress.taskRunning=true;
                            TaskRunner.run(new SaveChapterTask(progress.callbacks),
                                    new Object[]{data,hasView,progress.getActivity().getApplicationContext(),settings.getDaysSinceDayStart()});
                        }catch (Throwable t){
                            t.printStackTrace();
                        }
                    }
                }catch (Throwable t){}
                DownloadDialog dialog=(DownloadDialog)getSupportFragmentManager()
                        .findFragmentByTag("download_all_images");
                if (dialog!=null){
                    dialog.batchCount=data.levels.length;
                }
                return;
            }
            // An empty result means the chapter has no more to fetch: allLoaded stops further pack
            // requests from loadMoreLevels, and a chapter 1 download-all finishes the dialog.
            if (missing == null || missing.length == 0){
                levelLoader.loader.releasePending(data);
                LevelState state=getLevelState(data.chapter);
                if (state!=null){
                    state.allLoaded=true;
                }
                if (data.downloadAll&&data.chapter==1){
                    updateDownloadProgress(false,true);
                }
            }
        }
    }

    public void updateDownloadProgress(boolean error,boolean finished){
        DownloadDialog dialog=(DownloadDialog)getSupportFragmentManager()
                .findFragmentByTag("download_all_images");
        if (dialog!=null){
            // Done on error, on finished, or when downloaded reaches imageCount + batchCount.
            // Example: 12 images plus a batch of 38 finishes at 50.
            boolean done=error||dialog.downloaded>=dialog.imageCount+dialog.batchCount
                    ||finished;
            boolean disableDownload=true;
            if (done&&dialog.isAdded()&&!dialog.isDetached()){
                // An error switches the dialog to ERROR and keeps the settings download entry
                // enabled for a retry; success dismisses the dialog and disables that entry.
                if (error){
                    DownloadDialog.Screen screen=dialog.screen=DownloadDialog.Screen.ERROR;
                    Bundle arguments=dialog.getArguments();
                    if (arguments!=null){
                        arguments.putSerializable("screen",screen);
                    }
                    dialog.updateScreen();
                    disableDownload=false;
                } else {
                    try {
                        dialog.dismissAllowingStateLoss();
                    }catch (Throwable t){
                        disableDownload=false;
                    }
                }
            }else {
                disableDownload=false;
            }

            if (disableDownload){
                SettingsFragment mainFragment=(SettingsFragment) getSupportFragmentManager()
                        .findFragmentByTag("com.galnero.diff.d");
                if (mainFragment!=null){
                    View button=mainFragment.downloadEntry;
                    if (button!=null){
                        button.setEnabled(false);
                        mainFragment.downloadLabel.setEnabled(false);
                        mainFragment.downloadIcon.setEnabled(false);
                    }
                }
            }
        }
    }

    public void setBannerVisible(boolean visible){
        if (visible) {
            int height=0;
            // For no-ads users and users who have not rated, "start_banner" (true when unreadable)
            // can veto showing.
            if (isNoAds(false)||!settings.hasRated()) {
                boolean startBanner=true;
                try {
                    startBanner=RemoteConfig.instance.config.getBoolean("start_banner");
                }catch (Throwable t){}
                if (!startBanner) {
                    return;
                }
            }
            adContainer.setVisibility(View.VISIBLE);
            if (!isNoAds(false)) {
                try {
                    height = BannerAd.getAdaptiveSize(this).getHeightInPixels(this);
                }catch (Throwable t){}
            }
            // The container keeps at least 4 px; no-ads users get 4 px because no banner height is
            // read for them.
            adContainer.setMinimumHeight(Math.max(4,height));
        }else {
            adContainer.setVisibility(View.GONE);
        }
    }

    public boolean isNoAds(boolean onlyPurchase){
        // With onlyPurchase false, a purchase or a subscription counts; with true, only the
        // one-time purchase.
        if (!onlyPurchase) {
            return noAdsPurchased || noAdsSubscribed;
        }
        return noAdsPurchased;
    }

    @Override
    public boolean loadLevelPictures(AppCompatImageView imageView, ProgressBar progressView,
                                int imagePosition, boolean isMask, int chapterId, int group, int chapterIndex, boolean unused) {
        // Refused when no loader exists, the chapter's last fetch failed, or the midnight task is
        // missing or running.
        if (levelLoader==null||loadingStates.get(chapterId,false)||
                midnightFragment ==null||midnightFragment.taskRunning){
            return false;
        }
        boolean success = levelLoader.load(imageView,
                progressView, false, imagePosition, isMask, chapterId, group,
                chapterIndex, false, true);
        // Each accepted load raises pendingTasks; onItemReset or a failed onImageLoaded lowers it.
        if (success) {
            pendingTasks++;
        }
        return success;
    }

    @Override
    public void dismissGdprTask(){
        // Removal allows state loss and swallows errors, since it may run while state is saved.
        Fragment task=getSupportFragmentManager().findFragmentByTag("gdprr_task_fragment");
        if (task!=null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(task).commitAllowingStateLoss();
            }catch (Throwable t){}
        }
    }

    @Override
    public void initAds(boolean agree,boolean reload){
        AnalyticsLogger instance=AnalyticsLogger.instance;
        // Analytics starts here and the notifications user property mirrors the stored preference
        // (true when unset).
        instance.init(getApplicationContext(),true);
        SharedPreferences prefs=getApplicationContext().getSharedPreferences(
                "daily_prefs", Context.MODE_PRIVATE);
        instance.firebase.setUserProperty("notifications",prefs.getBoolean("has_notifications",true)?"true":"false");

        // Only on a non-restored instance: AdCacheConfigCallback runs now or waits for the config,
        // and consent given is logged.
        if (!restored) {
            RemoteConfig config=RemoteConfig.instance;
            RemoteConfig.NotificationListener configListener=new AdCacheConfigCallback(this,agree);
            if (config.fetched) {
                configListener.onConfigLoaded(configListener);
            } else {
                config.listeners.add(configListener);
            }

            if (agree) {
                instance.logSimpleEvent("gdpr_accept");
            }

        }
        if (!isNoAds(false)) {
            bannerAd.loadAd(this, true);
        }

        AppOpenManager appOpenAdManager=MyApplication.appOpenAdManager;
        if (appOpenAdManager!=null){
            // Consent given loads an app-open ad for the current orientation; a reload with the
            // ads SDK initialized shows one if available.
            if (agree) {
                appOpenAdManager.loadAd(getApplicationContext().getResources().
                        getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE,null);
            }else if (reload&&AdsManager.initialized) {
                MyApplication.appOpenAdManager.showAdIfAvailable();
            }
        }

        // The notification permission waits until this has run twice.
        pendingPermissionChecks--;
        if (pendingPermissionChecks<=0){
            requestNotificationPermission(prefs);
        }
    }

    public void requestNotificationPermission(SharedPreferences prefs){
        String items=RemoteConfig.instance.getNotificationTexts().trim();
        // The reminder channel is created only when notification texts are configured and
        // notifications are on.
        if (!items.isEmpty()&&prefs.getBoolean("has_notifications",true)) {
            ReminderNotifier.createChannel((NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE),
                    getApplicationContext());
        }
        Context context=getApplicationContext();
        // On API 33 and up, POST_NOTIFICATIONS is requested only when not granted and no rationale
        // is expected.
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"},251);
                }
            }
        }
    }

    @Override
    public void onLevelsChanged() {
        loadMoreLevels(1);
        loadMoreLevels(2);
        refreshSpecialLevels();
    }

    public void refreshSpecialLevels(){
        // A new day since the last chapter 3 load reloads its state and clears allLoaded so a pack
        // for the new day can be requested. Example: lastLoadedOrder 41 with 42 days since the day
        // start reloads.
        if (lastLoadedOrder<settings.getDaysSinceDayStart()){
            loadLevelState(3);
            LevelState state=getLevelState(3);
            if (state!=null&&state.allLoaded){
                state.allLoaded=false;
            }
        }
        loadMoreLevels(3);
    }

    @Override
    public void openSettings() {
        // Settings is added on top in main_activity_content, not on the back stack, and only when
        // not already attached; updateDownloadProgress finds it by the same tag.
        FragmentManager manager=getSupportFragmentManager();
        Fragment mainFragment=manager.findFragmentByTag("com.galnero.diff.d");
        if (mainFragment==null) {
            mainFragment = new SettingsFragment();
            manager=getSupportFragmentManager();

            Transition fade=new Fade();
            fade.setDuration(200);
            mainFragment.setEnterTransition(fade);

            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.main_activity_content, mainFragment, "com.galnero.diff.d");
                transaction.commit();
            }catch (IllegalStateException e){
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.main_activity_content, mainFragment, "com.galnero.diff.d");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns true only when a pack was requested; errors return false.
     */
    public boolean loadMoreLevels(int chapterId){
        try {
            if (levelLoader != null && levelLoader.isAdded()) {
                LevelState state = getLevelState(chapterId);
                if (state != null) {
                    // Default request size: the chapter's limit minus images already pending.
                    int toLoad = levelLimits[chapterId - 1]-state.pendingCount;
                    int threshold= levelThresholds[chapterId-1];
                    int fIndex=state.firstPending;
                    // For chapters 1 and 2, once lastUnlocked is within the threshold of
                    // firstPending, the pending images are queued one by one; toLoad falls once
                    // per image and ends at 0, so no pack follows. Example: chapter 1, limit 30,
                    // pendingCount 10, firstPending 200, lastUnlocked 195 queues 200 to 219.
                    if (fIndex>0&&state.lastUnlocked>= fIndex -threshold
                        &&chapterId!=3) {
                            int count;
                            if (chapterId ==1){
                                count = levelLimits[chapterId - 1]-state.pendingCount;
                            }else {
                                count= levelLimits[chapterId - 1];
                            }
                            toLoad=count;
                            for (int i = fIndex; i < state.firstPending + count; i++) {
                                if (levelLoader.load(null,
                                        null, false, -1, true, chapterId, 0,
                                        i, false, true)) {
                                    pendingTasks++;
                                }
                                toLoad--;
                            }
                        }
                        // A pack after lastImage is requested only when not all loaded, something
                        // is left to load, and either the chapter is 3 or lastUnlocked is within
                        // the threshold of lastImage; for chapter 3 the size adds back
                        // pendingCount, giving the full limit of 4.
                        if (!state.allLoaded&&toLoad > 0 && (chapterId == 3 ||
                                (state.lastUnlocked >= state.lastImage - threshold))) {
                            long now = System.currentTimeMillis() / 1000L;
                            levelLoader.loadPack(chapterId, state.lastImage,
                                    false, toLoad + (chapterId == 3 ? state.pendingCount : 0), null,
                                    null, -1, now, settings.getDayStartMillis());
                            return true;
                        }
                    }
                }
            }catch (Throwable t){}

            return false;
    }

    /**
     * Clears found for every difference of the stage, zeroes its stored statistics, then mirrors
     * the changes on the LevelData so callers need no re-query.
     */
    public void resetLevel(final LevelData level) {
        ContentValues values = new ContentValues();
        Integer zero = 0;
        values.put("found", zero);
        getContentResolver().update(DiffsContract.CONTENT_URI,
                values, "stage_id = ? ", new String[]{level.id + ""});

        values = new ContentValues();
        values.put("score", zero);
        values.put("completed", zero);
        values.put("no_hearts", zero);
        values.put("no_hints", zero);
        values.put("time_spent", Integer.valueOf(1));
        getContentResolver().update(StagesContract.CONTENT_URI,
                values, "_id = ? ", new String[]{level.id + ""});

        level.score=0;
        level.completed=0;
        level.mistakes=0;
        level.hintsUsed=0;
        level.timeSpent=0;
    }

    @Override
    public boolean showRewarded(AdUnit.RewardedCallback listener) {
        AdUnit am = AdUnit.instance;

        // Wraps the caller's listener: earning sets HintCounter.restoring and forwards; dismissal
        // grants max(getGiftExtraHints(), 1) hints when restoring and rewarded. Example: 0 extra
        // hints gives 1, 3 gives 3.
        boolean started=am.showRewardedAd(this, new AdUnit.RewardedCallback() {
            @Override
            public void onRewardEarned(boolean complete) {
                HintCounter.restoring=true;
                listener.onRewardEarned(complete);
                AnalyticsLogger.instance.logSimpleEvent("reward_hints_gain");
            }

            @Override
            public void onAdDismissed(final boolean rewarded) {
                if (HintCounter.restoring&&rewarded) {
                    rewardManager.addHints(Math.max(settings.getGiftExtraHints(),1));
                }
                if (listener!=null){
                    listener.onAdDismissed(rewarded);
                }
                if (!rewarded){
                    AnalyticsLogger.instance.logSimpleEvent("reward_hints_cancel");
                }
            }
        });
        // Returns whether the ad started; a failed start is logged.
        if (!started){
            AnalyticsLogger.instance.logSimpleEvent("reward_hints_error");
        }
        return started;
    }

    public void setPurchased(boolean success, boolean subscription) {
        if (subscription) {
            noAdsSubscribed=success;
        }else {
            noAdsPurchased=success;
        }
        // The app-open manager's fromResume follows the combined no-ads flag.
        if (MyApplication.appOpenAdManager!=null){
            MyApplication.appOpenAdManager.fromResume=isNoAds(false);
        }

        // Ads are torn down only once hasLoadedDb is true.
        if (hasLoadedDb){
            destroyAds();
        }
    }

    public void destroyAds(){
        // Acts only when a purchase or subscription is active: hides the remove-ads button,
        // destroys the banner view and hides its container.
        boolean purchased= (noAdsPurchased||noAdsSubscribed);
        if (purchased){
            ImageSetsFragment parent=(ImageSetsFragment) getSupportFragmentManager().
                    findFragmentByTag(ImageSetsFragment.TAG);
            if (parent!=null){
                ImageButton noAdsButton=parent.removeAdsButton;
                if (noAdsButton!=null){
                    noAdsButton.setVisibility(View.GONE);
                }
            }

            if (bannerAd!=null&&bannerAd.adView!=null){
                try {
                    bannerAd.adView.destroy();
                }catch (Throwable t){}
            }
            setBannerVisible(false);
        }
    }

    @Override
    public void onTap(boolean success, boolean forceAudio) {
        // A miss vibrates 120 ms when enabled, using VibrationEffect on API 26 and up.
        if (!success){
            if (settings.isVibrationEnabled()){
                if (Build.VERSION.SDK_INT >= 26) {
                    ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(120, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(120);
                }
            }
        }

        // Sound priority: forceAudio plays the alert, otherwise a miss or a hit sound.
        if (forceAudio) {
            soundManager.play(soundManager.alertSound);
        }else if (!success) {
            soundManager.play(soundManager.missSound);
        }else {
           soundManager.play(soundManager.hitSound);
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Intents delivered to the running activity may carry notification extras too.
        handleIntentExtras(intent);
    }

    @Override
    public void onBackPressed() {
        ImageSetsFragment parent=(ImageSetsFragment) getSupportFragmentManager().
                findFragmentByTag(ImageSetsFragment.TAG);
        // The list screen may consume back by popping its own child screen.
        if (parent!=null) {
            boolean consumed=false;
            consumed=parent.popFragment();
            if (consumed){
                return;
            }
        }

        // A press more than 3500 ms after the last one starts the count over. Example: presses at
        // 0 and 2000 ms exit; at 0 and 4000 ms the toast shows again.
        if (System.currentTimeMillis()-lastBackTime>3500){
            noBackTries=0;
        }
        lastBackTime =System.currentTimeMillis();
        // At the root with "quit_native_ad" above 0 (1 when unreadable), a quit dialog opens once
        // under its tag and receives the same value as button style; back stops here.
        if (getSupportFragmentManager().getBackStackEntryCount()==0) {
            long style=1;
            long quitAd=1;
            try {
                quitAd=RemoteConfig.instance.config.getLong("quit_native_ad");
            }catch (Throwable t){}
            if (quitAd>0){
                try {
                    style=RemoteConfig.instance.config.getLong("quit_native_ad");
                }catch (Throwable t){}
                String tag="y0.h";
                if (getSupportFragmentManager().findFragmentByTag(tag)==null) {
                    QuitDialogFragment quitDialog = new QuitDialogFragment();
                    Bundle b = new Bundle();
                    quitDialog.setArguments(b);
                    b = new Bundle();
                    b.putLong("buttonstyle", style);
                    quitDialog.setArguments(b);
                    quitDialog.show(getSupportFragmentManager(), tag);
                }
                return;
            }
            // Without the quit dialog, the first press toasts and raises the count to 1; the next
            // press within the window reaches super.
            if (noBackTries++ <= 0){
                Toast.makeText(getApplicationContext(), R.string.tap_again, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onResume(){
        super.onResume();
        BaseAdView adView=bannerAd.adView;
        if (adView!=null){
            adView.resume();
        }
        // A level queued by the list screen is dropped here, after onCreate's restore had its
        // chance to start it.
        ImageSetsFragment levelsFragment=(ImageSetsFragment) getSupportFragmentManager().findFragmentByTag(ImageSetsFragment.TAG);
        if (levelsFragment!=null&&levelsFragment.pendingLevel!=null){
            levelsFragment.pendingLevel=null;
        }
        // Sound and music preferences start only once the loader exists, the config is initialized
        // and the database is loaded.
        if (levelLoader!=null&& RemoteConfig.instance.initialized&&hasLoadedDb) {
            soundManager.start();
            initMusicPrefs();
        }
        // Reminders are cancelled while the app is in front; onPause schedules the next one.
        ReminderNotifier.cancelAlarm(getApplicationContext());

    }

    public void initMusicPrefs(){
        boolean hasInitializedPrefs=
                settings.activityPrefs.getBoolean(
                        "has_music_first_open",false);
        // On the first open only, the current music setting is copied into activityPrefs.
        if (!hasInitializedPrefs){
            settings.activityPrefs.edit().putBoolean(
                    "has_music_first_open",true).apply();
            settings.activityPrefs.edit().putBoolean(
                    "has_music",settings.hasMusic()).apply();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause; vibration and music stop and hint state is
        // saved.
        BaseAdView adView=bannerAd.adView;
        if (adView!=null){
            adView.pause();
        }
        super.onPause();
        ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        MusicPlayer music=soundManager.music;
        if (music!=null&&music.isPrepared()) {
            if (soundManager.music.player.isPlaying()) {
                soundManager.music.player.pause();
            }
        }
        rewardManager.saveState();
        // Users without a one-time purchase get the notification counter reset and the next
        // reminder scheduled.
        if (!isNoAds(true)) {
            SharedPreferences dailyPreferences = getApplicationContext().getSharedPreferences(
                    "daily_prefs", Context.MODE_PRIVATE);
            dailyPreferences.edit().putInt(
                    "notif_count_since_app_close", 0).apply();
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    getApplicationContext().getPackageName()+".analytics",
                    MODE_PRIVATE);
            boolean sendFirstOpen=false;
            // first_open_time is stored in seconds and multiplied by 1000; the first-open reminder
            // is sent only on that same calendar day and only if not yet sent.
            if (prefs.getInt("first_open_time",0)>0) {
                int timeFirstOpen = prefs.getInt("first_open_time", 0);
                Calendar today = Calendar.getInstance();
                Calendar firstDay=Calendar.getInstance();
                firstDay.setTimeInMillis(timeFirstOpen*1000L);
                boolean sameDay=today.get(Calendar.MONTH) == firstDay.get(Calendar.MONTH)
                        && today.get(Calendar.YEAR) == firstDay.get(Calendar.YEAR)
                        && today.get(Calendar.DATE) == firstDay.get(Calendar.DATE);
                sendFirstOpen=sameDay&&
                        !dailyPreferences.getBoolean("has_sent_first_open",false);
            }
            ReminderNotifier.scheduleNext(getApplicationContext(),startTime,
                    RemoteConfig.instance.getNotificationTexts(), sendFirstOpen);
        }

    }

    @Override
    public void onDestroy(){
        // Releases the sound pool, the music player and every sound effect, including the three
        // star sounds, so nothing holds audio resources after destruction.
        soundManager.stop();
        SoundManager sounds=soundManager;
        SoundPoolWrapper soundPool=sounds.soundPool;
        if (soundPool!=null){
            ((SoundPool) soundPool.pool).release();
        }
        MusicPlayer music=sounds.music;
        if (music!=null){
            if (music.player.isPlaying()){
                music.player.stop();
            }
            music.player.release();
        }
        SoundEffect clickSound=sounds.clickSound;
        if (clickSound!=null){
            clickSound.unload();
        }
        SoundEffect winSound=sounds.winSound;
        if (winSound!=null){
            winSound.unload();
        }
        SoundEffect loseSound=sounds.loseSound;
        if (loseSound!=null){
            loseSound.unload();
        }
        SoundEffect bonusSound=sounds.bonusSound;
        if (bonusSound!=null){
            bonusSound.unload();
        }
        SoundEffect missSound=sounds.missSound;
        if (missSound!=null){
            missSound.unload();
        }
        SoundEffect hitSound=sounds.hitSound;
        if (hitSound!=null){
            hitSound.unload();
        }
        SoundEffect hintSound=sounds.hintSound;
        if (hintSound!=null){
            hintSound.unload();
        }
        SoundEffect unlockSound=sounds.unlockSound;
        if (unlockSound!=null){
            unlockSound.unload();
        }
        SoundEffect rewardSound=sounds.rewardSound;
        if (rewardSound!=null){
            rewardSound.unload();
        }
        SoundEffect[] starSounds=sounds.starSounds;
        if (starSounds!=null){
            if (starSounds[0]!=null){
                starSounds[0].unload();
            }
            if (sounds.starSounds[1]!=null){
                sounds.starSounds[1].unload();
            }
            if (sounds.starSounds[2]!=null){
                sounds.starSounds[2].unload();
            }
        }

        // Flags the hint and promo managers as stopped before the banner is destroyed.
        rewardManager.paused=true;
        giftManager.released=true;
        BaseAdView adView=bannerAd.adView;
        if (adView!=null){
            adView.destroy();
        }

        // end the billing connection
        BillingClientImpl client=(BillingClientImpl) billingClient;
        try {
            // Connection fields are cleared under the connection's lock; the service is unbound
            // only when both g and f are set, and the executor is stopped.
            client.d.a();
            if (client.g != null) {
                y_2 connection = client.g;
                synchronized (connection.d) {
                    connection.f = null;
                    connection.e = true;
                }
            }
            if (client.g != null && client.f != null) {
                zzb.zzn("BillingClient", "Unbinding from service.");
                client.e.unbindService(client.g);
                client.g = null;
            }
            client.f = null;
            ExecutorService executor = client.s;
            if (executor != null) {
                executor.shutdownNow();
                client.s = null;
            }
        } catch (Exception e) {
            zzb.zzp("BillingClient", "There was an exception while ending connection!", e);
        } finally {
            // a becomes 3 even after an exception, so this client cannot reconnect; onCreate
            // builds a new one.
            client.a = 3;
        }

        AppOpenManager appOpenAdManager=MyApplication.appOpenAdManager;
        if (appOpenAdManager!=null){
            boolean noAds=isNoAds(false);
            // The manager's host is cleared so it no longer refers to this destroyed activity.
            appOpenAdManager.activityHost=null;
            appOpenAdManager.fromResume=noAds;
        }

        super.onDestroy();
    }

    @Override
    public void releaseAd(String tag) {
        NativeAdFragment fragment = (NativeAdFragment) getSupportFragmentManager().findFragmentByTag("y0.f");
        // When the quit dialog releases the native ad, its container is detached and a fresh
        // native ad is loaded unless the fragment is destroyed.
        if ("y0.h".equals(tag) && fragment != null&&!isNoAds(false)) {
            NativeAdHolder loader=fragment.nativeAdLoader;
            if (loader!=null){
                loader.container=null;
            }
            try {
                if (loader!=null&&!fragment.destroyed) {
                    loader.loadAd(getApplicationContext());
                }
            }catch (Throwable t){}

        }
    }

    public void showBillingPromo(boolean forHints){
        // Hints offer first when asked for hints and active, then an active no-ads offer;
        // otherwise only the plain premium price is shown, with null as the first price.
        if (forHints&&settings.getHintsIabOpts()>0){
            if (BillingSkus.getHintsPromoDetails()!=null
                    &&BillingSkus.getHintsPromo2Details()!=null){
                NoAdsPromoDialog.showPromo(MainActivity.this,
                        BillingSkus.getHintsPromoDetails().a(),BillingSkus.getHintsPromo2Details().a(),0L,10,true);
            }
        }else if (settings.getNoAdsOpts()>0){
            if (BillingSkus.getPremium2Details()!=null
                    &&BillingSkus.getPremiumPromo2Details()!=null){
                NoAdsPromoDialog.showPromo(MainActivity.this,
                        BillingSkus.getPremium2Details().a(),BillingSkus.getPremiumPromo2Details().a(),0L,-1,false);
            }
        }else {
            if (BillingSkus.getPremium2Details() != null) {
                NoAdsPromoDialog.showPromo(MainActivity.this,
                        null, BillingSkus.getPremium2Details().a(), 0L, -1, false);
            }
        }
    }

    public void handleIntentExtras(Intent intent){
        if (intent!=null) {
            // Reward hints from a notification are granted once; the extra is removed so a
            // re-delivered intent does not grant them again.
            if (intent.hasExtra("notif_reward_hints")) {
                int hints = intent.getIntExtra("notif_reward_hints", 0);
                if (hints > 0) {
                    rewardManager.addHints(hints);
                }
                intent.removeExtra("notif_reward_hints");
            }
            // The opened notification's index is logged, then removed for the same reason.
            if (intent.hasExtra("notif_show_index")){
                AnalyticsLogger.instance.logEventWithParams("local_notification_opened",
                        Pair.create("notification_index",""+intent.getIntExtra("notif_show_index",0)));
                intent.removeExtra("notif_show_index");
            }
        }
    }

    @Override
    public void onGameOver(boolean won, boolean refresh, boolean refreshSecondChapter, int chapter) {
        if (won) {
            soundManager.play(soundManager.winSound);
        } else {
            soundManager.play(soundManager.loseSound);
        }
        // A refresh reloads the chapter's state, also chapter 2 when chapter 1 asks for it, then
        // tops up images.
        if (refresh) {
            loadLevelState(chapter);
            if (chapter == 1 && refreshSecondChapter) {
                loadLevelState(2);
            }
            loadMoreLevels(chapter);
        }
        // Raised at every game end; showPromoPopup compares it with the configured interval.
        int seenInterstitials = settings.dailyPrefs.getInt("no_seen_interstitials", 0) + 1;
        settings.dailyPrefs.edit().putInt("no_seen_interstitials", seenInterstitials).apply();
    }

    @Override
    public void onRated(float stars, boolean submitted, boolean fromMenu, boolean showReward) {
        if (submitted) {
            AnalyticsLogger.instance.logEventWithParams(fromMenu ? "main_menu_rate_submit" : "rate_submit",
                    Pair.create("stars", "" + stars),
                    Pair.create("appearance", "" + settings.getPostponedRateCount()));
            // Below 4 stars opens a feedback mail when "rate_open_mail" is true, else a toast;
            // below 5 but at least 4 only toasts; 5 stars does neither.
            if (stars < 5.0F) {
                if (stars < 4.0F) {
                    boolean openMail = false;
                    try {
                        openMail = RemoteConfig.instance.config.getBoolean("rate_open_mail");
                    } catch (Throwable t) {}
                    if (openMail) {
                        try {
                            String address = Uri.encode("feedback@mail.example");
                            String subject = Uri.encode(getResources()
                                    .getString(R.string.feedback_title, getResources().getString(R.string.app_name)));
                            String body = Uri.encode(getResources().getString(R.string.feedback_text));
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + address + "?subject=" + subject + "&body=" + body));
                            startActivity(intent);
                        } catch (Throwable t) {}
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.feedback_response, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.feedback_response, Toast.LENGTH_LONG).show();
                }
            }
            // A submitted rating hides the rate button once rated and resets the postponed count.
            if (settings.hasRated()) {
                settings.dailyPrefs.edit().putBoolean("show_rate_button", false).apply();
            }
            settings.dailyPrefs.edit().putInt("has_postponed_rated", 0).apply();
        } else {
            AnalyticsLogger.instance.logEventWithParams(fromMenu ? "main_menu_rate_dismissed" : "rate_dismissed",
                    Pair.create("appearance", "" + settings.getPostponedRateCount()));
            // Dismissal stores the time in seconds and raises the postponed count.
            long now = System.currentTimeMillis() / 1000L;
            settings.dailyPrefs.edit().putLong("last_rate_show_time", now).apply();
            int postponed = settings.getPostponedRateCount() + 1;
            settings.dailyPrefs.edit().putInt("has_postponed_rated", postponed).apply();
        }
        // Users without a one-time purchase may be offered the reward setup after rating.
        if (rewardManager != null && showReward && !isNoAds(true)) {
            rewardManager.setup(this, true, true);
        }
        CompareImagesFragment compareImagesFragment = (CompareImagesFragment) getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
        if (compareImagesFragment != null) {
            compareImagesFragment.showNextLevelPopup();
        }
    }

    public void showPromoIfActive(int promoType) {
        // Grants with -1 values only when the matching offer is active: 2 is the no-ads offer, 3
        // the hints offer.
        if (promoType == 2) {
            if (settings.getNoAdsOpts() > 0) {
                giftManager.grantPromo(promoType, -1, -1);
            }
        } else if (promoType == 3 && settings.getHintsIabOpts() > 0) {
            giftManager.grantPromo(promoType, -1, -1);
        }
    }

    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.a == 0 && list != null) {
            for (Purchase purchase : list) {
                // skip pending purchases
                if (purchase.c.optInt("purchaseState", 1) != 4) {
                    // Each purchase counts once, checked in order no-ads, subscription, hints:
                    // PRO_SKUS 0/1, 2/3 and 4/5.
                    boolean noAds = purchase.b().contains(BillingSkus.PRO_SKUS[1]) || purchase.b().contains(BillingSkus.PRO_SKUS[0]);
                    boolean noAdsSubscription = purchase.b().contains(BillingSkus.PRO_SKUS[3]) || purchase.b().contains(BillingSkus.PRO_SKUS[2]);
                    boolean hints = purchase.b().contains(BillingSkus.PRO_SKUS[5]) || purchase.b().contains(BillingSkus.PRO_SKUS[4]);
                    if (noAds) {
                        settings.setNoAdsPurchased(true, purchase.b().contains(BillingSkus.PRO_SKUS[1]));
                        setPurchased(true, false);
                        showPromoIfActive(2);
                        if (rewardManager.isRechargeAvailable()) {
                            rewardManager.setup(this, false, true);
                        }
                        if (settings.getPurchaseTime() <= 0L) {
                            settings.savePurchaseTime();
                        }
                        settings.setPromoShown(true);
                    } else if (noAdsSubscription) {
                        settings.setNoAdsSubscribed(true, purchase.b().contains(BillingSkus.PRO_SKUS[3]));
                        setPurchased(true, true);
                        showPromoIfActive(2);
                        if (rewardManager.isRechargeAvailable()) {
                            rewardManager.setup(this, false, true);
                        }
                        if (settings.getPurchaseTime() <= 0L) {
                            settings.savePurchaseTime();
                        }
                        settings.setPromoShown(true);
                    } else if (hints) {
                        // A hints purchase adds 10 hints.
                        rewardManager.addHints(10);
                        showPromoIfActive(3);
                        settings.setPromoShown(true);
                    }
                    // A missing "acknowledged" field reads as true, so such a purchase is not
                    // acknowledged here.
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        String token = purchase.a();
                        // A null token throws; acknowledgement needs a token.
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
                        params.a = token;
                        PurchaseAcknowledger listener = new PurchaseAcknowledger(this, hints, purchase);
                        BillingClientImpl client = (BillingClientImpl) billingClient;
                        // Early answers go straight to PurchaseAcknowledger when the client is not
                        // ready, the token is empty or k is false; otherwise the request goes
                        // through g(...).
                        if (!client.b()) {
                            listener.onAcknowledgePurchaseResponse(a0_2.l);
                            continue;
                        }
                        if (TextUtils.isEmpty(params.a)) {
                            zzb.zzo("BillingClient", "Please provide a valid purchase token.");
                            listener.onAcknowledgePurchaseResponse(a0_2.i);
                            continue;
                        }
                        if (!client.k) {
                            listener.onAcknowledgePurchaseResponse(a0_2.b);
                            continue;
                        }
                        if (client.g(new r_2(client, params, listener), 30000L, new s_2(listener), client.c()) == null) {
                            listener.onAcknowledgePurchaseResponse(client.e());
                        }
                    }
                }
            }
        }
        // The promo dialog closes on every result, success or not.
        DialogFragment fragment = (NoAdsPromoDialog) getSupportFragmentManager().findFragmentByTag("z0.c");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public void loadNativeAd(ViewGroup group) {
        // No-ads users get the native slot hidden; others get it filled from the fragment under
        // "y0.f" if present.
        if (isNoAds(false)) {
            group.setVisibility(View.GONE);
        } else {
            NativeAdFragment fragment = (NativeAdFragment) getSupportFragmentManager().findFragmentByTag("y0.f");
            if (fragment != null) {
                fragment.populateAdView(group);
            }
        }
    }

    @Override
    public void showAd(ViewGroup group, String tag) {
        // Only the quit dialog's tag fills a native ad.
        if ("y0.h".equals(tag) && group != null) {
            loadNativeAd(group);
        }
    }

    @Override
    public boolean loadLevelPack(ListMaskImageView imageView, ProgressBar progressView, int imagePosition, int chapterId, int imageNr) {
        // Same gating as loadLevelPictures; asks for a pack of 1 with imageNr - 1 where other
        // callers pass the last image held, and zero times.
        if (levelLoader != null && !loadingStates.get(chapterId, Boolean.FALSE).booleanValue()) {
            MidnightFragment progress = midnightFragment;
            if (progress != null && !progress.taskRunning) {
                return levelLoader.loadPack(chapterId, imageNr - 1, false, 1, imageView, progressView, imagePosition, 0L, 0L);
            }
        }
        return false;
    }

    public void startLevel(LevelData data, boolean forceTutorial) {
        SettingsStore settings = this.settings;
        int position = data.listPosition;
        int tagIndex = selectedTagIndex;
        // The saved position key adds "3" for chapter 3 and "_" plus the tag index when it is not
        // 0. Example: chapter 3, tag 2 gives "last_played_position3_2"; chapter 1, tag 0 gives
        // "last_played_position".
        String chapterSuffix = data.chapter != 3 ? "" : data.chapter + "";
        settings.dailyPrefs.edit()
                .putInt("last_played_position" + chapterSuffix + (tagIndex != 0 ? "_" + tagIndex : ""), position)
                .apply();
        boolean firstPlay = this.settings.isFirstPlay();
        boolean interstitialOnStart = false;
        if (firstPlay && !this.settings.activityPrefs.getBoolean("first_play", true) && this.settings.isFirstPlay()) {
            this.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        }
        int tutorialIndex;
        // The tutorial starts at index 0 when forced, or on a first play when "can_show_tutorial"
        // is true; otherwise -1.
        if (!forceTutorial) {
            if (this.settings.isFirstPlay()) {
                boolean canShowTutorial = false;
                try {
                    canShowTutorial = RemoteConfig.instance.config.getBoolean("can_show_tutorial");
                } catch (Throwable t) {}
                if (canShowTutorial) {
                    tutorialIndex = 0;
                } else {
                    tutorialIndex = -1;
                }
            } else {
                tutorialIndex = -1;
            }
        } else {
            tutorialIndex = 0;
        }
        Fragment fragment = new CompareImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("imagedata", data);
        bundle.putInt("tutorial_index", tutorialIndex);
        // A level already completed with every difference found opens as a preview.
        bundle.putBoolean("is_preview", data.completed == 1 && data.score == data.diffCount);
        fragment.setArguments(bundle);
        if (this.settings.isFirstPlay()) {
            this.settings.dailyPrefs.edit().putBoolean("first_play", false).apply();
        }
        // The play screen replaces the list on the back stack with a fade.
        showFragment(fragment, "compareimagesdd_", true, true);
        // An interstitial at level start needs no purchase, the config flag, and a rating or the
        // before-rating flag.
        if (!isNoAds(false)) {
            try {
                interstitialOnStart = RemoteConfig.instance.config.getBoolean("interstital_on_lvl_start");
            } catch (Throwable t) {}
            if (interstitialOnStart && (this.settings.hasRated() || RemoteConfig.instance.showAdsBeforeRating())) {
                AdUnit.instance.showInterstitial(this, RemoteConfig.instance.getInterstitialFrequency(),
                        RemoteConfig.instance.getInterstitialMinTime());
            }
        }
    }

    @Override
    public void onItemReset(ImageLoader.ImageRequest result) {
        ImageFetchFragment loader = this.levelLoader;
        if (loader != null) {
            ImageLoader queue = loader.loader;
            // The finished image is removed from the loader's pending set by file name so it can
            // be requested again.
            queue.pending.remove(ImageLoader.imageFileName(result.chapter, 0, result.imageNr));
        }
        MidnightFragment progress = this.midnightFragment;
        if (progress != null) {
            progress.taskRunning = false;
        }
        loadLevelState(result.chapter);
        // Download-all items were never counted in pendingTasks, so only other items lower it.
        if (!result.downloadAll) {
            this.pendingTasks--;
        }
        int pending = this.pendingTasks;
        // The list refreshes when nothing is pending or every fourth item. Example: 9 to 8
        // refreshes, 8 to 7 does not.
        if (pending <= 0 || pending % 4 == 0) {
            int chapter = result.chapter;
            ImageSetsFragment parent = (ImageSetsFragment) getSupportFragmentManager().findFragmentByTag(ImageSetsFragment.TAG);
            if (parent != null) {
                parent.onProgressEvent(chapter);
            }
        }
        refreshJourney();
    }

    @Override
    public void onLevelShown(int chapter, int imageNr) {
        LevelState state = getLevelState(chapter);
        if (state != null) {
            // Viewing an image below lastImage asks for nothing unless pending images exist and it
            // is at or past firstPending; only chapter 1 tops up. Example: lastImage 300,
            // firstPending 250: image 240 returns, 260 loads more.
            if (imageNr < state.lastImage) {
                int firstPending = state.firstPending;
                if (firstPending <= 0 || imageNr < firstPending) {
                    return;
                }
            }
            if (chapter == 1) {
                loadMoreLevels(chapter);
            }
        }
    }

    @Override
    public void onLevelSelected(LevelData data) {
        ImageSetsFragment levels = (ImageSetsFragment) getSupportFragmentManager().findFragmentByTag(ImageSetsFragment.TAG);
        // The list screen gets the first chance to open the level.
        if (levels != null && levels.openLevel(data, true)) return;
        playClickSound();
        noBackTries = 0;
        Integer one = 1;
        // Locked levels cannot start, except in chapter 3.
        if (data.locked == 1 && data.chapter != 3) {
            Toast.makeText(this, R.string.locked_level_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // A downloaded image must be in the cache before the level can start.
        if (data.imageNr > ImageLoader.lastBundledImage(data.chapter)
                && !BitmapLoader.getCacheFile(getApplicationContext(), data.chapter, 0, data.imageNr, false).exists()) {
            Toast.makeText(this,
                    getResources().getString(R.string.level_not_available_instructions,
                            getResources().getString(R.string.settings_download_levels)), Toast.LENGTH_LONG).show();
            return;
        }
        // A completed level offers restart, preview or cancel in a dialog.
        if (data.completed == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                    .setTitle(getResources().getString(R.string.completed_medals))
                    .setMessage(getResources().getString(R.string.completed_reset_text_t))
                    .setPositiveButton(getResources().getString(R.string.completed_restart), new RestartDialogClickListener(this, data));
            builder.setNegativeButton(getResources().getString(R.string.completed_preview_text), new DialogDismissClickListener(this, data));
            builder.setNeutralButton(getResources().getString(R.string.completed_cancel_text), new DialogDismissListener());
            builder.create().show();
        } else {
            if (cheatsEnabled) {
                ContentValues values = new ContentValues();
                values.put("completed", one);
                values.put("score", Integer.valueOf(data.diffCount));
                values.put("time_spent", Integer.valueOf(data.timeSpent));
                int wasCompleted = data.wasCompleted;
                boolean unlockNext = false;
                // Cheat completion unlocks the next level of chapters 1 or 4 only on a first
                // completion; when that level's order_id is a multiple of 10, the row at order_id
                // + 1 in chapters 2 and 5 is unlocked too. Example: order 30 unlocks order 31.
                if (wasCompleted == 0 || wasCompleted == 2) {
                    data.wasCompleted = 1;
                    values.put("wascompleted", one);
                    int chapter = data.chapter;
                    unlockNext = chapter == 1 || chapter == 4;
                }
                if (unlockNext) {
                    ContentResolver contentResolver = getContentResolver();
                    Uri uri = StagesContract.CONTENT_URI;
                    Cursor cursor = contentResolver.query(uri, new String[]{"_id", "image_nr", "order_id"},
                            "locked = ? AND ( chapter_id = ? OR chapter_id = ?) ", new String[]{"1", "1", "4"},
                            "order_id ASC,image_nr ASC LIMIT 1");
                    if (cursor.moveToFirst()) {
                        ContentValues unlockValues = new ContentValues();
                        unlockValues.put("locked", Integer.valueOf(0));
                        getContentResolver().update(uri, unlockValues, "_id = ? ", new String[]{"" + cursor.getInt(0)});
                        if (cursor.getInt(2) % 10 == 0) {
                            getContentResolver().update(uri, unlockValues,
                                    "order_id = ? AND ( chapter_id =? OR chapter_id =? ) ",
                                    new String[]{"" + (cursor.getInt(2) + 1), "2", "5"});
                            loadLevelState(2);
                        }
                    }
                    cursor.close();
                }
                getContentResolver().update(StagesContract.CONTENT_URI, values, "_id=?", new String[]{"" + data.id});
                ContentValues foundValues = new ContentValues();
                foundValues.put("found", one);
                getContentResolver().update(DiffsContract.CONTENT_URI, foundValues, "stage_id=?", new String[]{"" + data.id});
                ((ImageSetsFragment) getSupportFragmentManager().findFragmentByTag(ImageSetsFragment.TAG)).onProgressEvent(data.chapter);
                loadLevelState(data.chapter);
                loadMoreLevels(data.chapter);
                return;
            }
            boolean start;
            if (data.isSpecial()) {
                AnalyticsLogger.instance.logSimpleEvent("special_list_clicked");
                // A special level never played nor completed needs a rewarded ad first for users
                // without no-ads; SpecialRewardListener receives the ad's result.
                if (data.timeSpent == 0 && !isNoAds(false) && data.wasCompleted == 0) {
                    openSpecialLevel(new Check<Boolean>() {
                        @Override
                        public Boolean run() {
                            AdUnit manager = AdUnit.instance;
                            boolean shown = manager.showRewardedAd(MainActivity.this, new SpecialRewardListener(MainActivity.this, data));
                            if (!shown) {
                                AnalyticsLogger.instance.logSimpleEvent("reward_special_list_error");
                                Toast.makeText(MainActivity.this, R.string.video_ad_not_available, Toast.LENGTH_LONG).show();
                            }
                            return shown;
                        }
                    });
                    start = false;
                } else {
                    start = true;
                }
            } else {
                start = true;
            }
            if (start) {
                if (data.completed == 1) {
                    resetLevel(data);
                }
                startLevel(data, false);
            }
        }
    }

    @Override
    public void onImageLoaded(ImageLoader.ImageRequest result, boolean failed) {
        // A pending level that loaded starts ResetImageTask off the main thread, marking the
        // midnight task running.
        if (result.pendingLevel) {
            MidnightFragment progress = this.midnightFragment;
            if (progress != null && !failed) {
                long start = settings.getDayStartMillis();
                try {
                    if (progress.isAdded() && !progress.isDetached() && progress.getActivity() != null) {
                        progress.taskRunning = true;
                        new ResetImageTask(progress.callbacks, progress.getActivity().getApplicationContext())
                                .execute(result, progress.getActivity().getApplicationContext().getContentResolver());
                    }
                } catch (Throwable t) {}
            }
            if (result.downloadAll && result.chapter == 1) {
                DownloadDialog dialog = (DownloadDialog) getSupportFragmentManager().findFragmentByTag("download_all_images");
                if (dialog != null) {
                    // Progress is downloaded / total * 100. Example: 25 of 50 gives 50.
                    int downloaded = ++dialog.downloaded;
                    int total = dialog.imageCount + dialog.batchCount;
                    ProgressBar progressBar = dialog.progressBar;
                    if (progressBar != null) {
                        progressBar.setProgress((int) ((float) downloaded / total * 100.0F));
                    }
                }
                updateDownloadProgress(failed, false);
            }
        }
        // Successful items with an image number above 0 and a list position redraw.
        if (!failed) {
            int imageNr = result.imageNr;
            if (imageNr > 0) {
                int position = result.listPosition;
                if (position >= 0) {
                    updateLevelItem(result.view, result.progress, position, imageNr, -1, result.chapter, failed, false);
                }
            }
        }
        loadingStates.put(result.chapter, failed);
        // Chapter 6 results drain every waiting listener queued by downloadLevelImage, success or
        // not, then refresh the journey list.
        if (result.chapter == 6 && levelLoader != null) {
            while (!levelLoader.listeners.isEmpty()) {
                levelLoader.listeners.poll().onDone();
            }
            refreshJourney();
        }
        // A failure lowers pendingTasks and marks the item as an error.
        if (failed) {
            pendingTasks--;
            updateLevelItem(result.view, result.progress, result.listPosition, result.imageNr, -1, result.chapter, true, false);
        }
        // The play screen waiting without images either loads them or offers retry (0) or menu
        // (1).
        if (result.gameWaiting) {
            CompareImagesFragment compareImagesFragment = (CompareImagesFragment) getSupportFragmentManager().findFragmentByTag("compareimagesdd_");
            if (compareImagesFragment != null && compareImagesFragment.leftBitmap == null) {
                if (!failed) {
                    compareImagesFragment.loadImages(false);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(compareImagesFragment.getActivity(),
                            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            .setTitle(compareImagesFragment.getResources().getString(R.string.no_inet_title))
                            .setMessage(compareImagesFragment.getResources().getString(R.string.no_inet_desc)).setCancelable(false)
                            .setPositiveButton(compareImagesFragment.getResources().getString(R.string.button_retry),
                                    new RetryDialogListener(compareImagesFragment, 0));
                    builder.setNegativeButton(compareImagesFragment.getResources().getString(R.string.menu),
                            new RetryDialogListener(compareImagesFragment, 1));
                    builder.create().show();
                }
            }
        }
    }

    @Override
    public void onGdprShown() {
        AnalyticsLogger.instance.logSimpleEvent("gdpr_shown");
    }

    @Override
    public void onDialogClosed() {}

    @Override
    public void onLoaderReady() {}

    /** The host part that the app-open ad manager reaches the activity through. */
    public class AppOpenHost implements AppOpenManager.Host {
        /**
         * The app-open manager reaches the activity through this field; onDestroy drops the host.
         */
        public final MainActivity activity = MainActivity.this;
    }

    /** Shows a screen over everything, as the main menu is shown. */
    public void showFragment(Fragment fragment, String tag) {
        // Added over main_content and allowing state loss, so a call after state is saved may be
        // lost.
        getSupportFragmentManager().beginTransaction().add(R.id.main_activity_content, fragment, tag).commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        // Allows state loss like the add above.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /** A paid pack or offer: the store is asked, and answers through onPurchasesUpdated. */
    public void onCoinPackSelected(int consumableAmount, int packIndex, boolean sale) {
        BillingClientImpl client = (BillingClientImpl) billingClient;
        if (!client.b()) {
            onPurchasesUpdated(a0_2.l, null);
        } else {
            // a pack by its index; an offer: its hints, or no ads at the price it shows (the offer's when it has a previous price)
            NoAdsPromoDialog offer = (NoAdsPromoDialog) getSupportFragmentManager().findFragmentByTag("z0.c");
            // With packIndex and consumableAmount both negative, the offer dialog must be attached
            // under "z0.c", since its previous price is read.
            String sku = packIndex >= 0 ? BillingSkus.COIN_SKUS[packIndex]
                    : BillingSkus.PRO_SKUS[consumableAmount >= 0 ? 5 : offer.previousPrice != null ? 3 : 2];
            SkuDetails details = BillingSkus.skuDetailsMap.get(sku);
            if (details == null) {
                // the store gave no details for it: nothing is bought, as with no store
                onPurchasesUpdated(a0_2.l, null);
            } else {
                // The store answers through onPurchasesUpdated.
                client.launchBillingFlow(this, details);
            }
        }
    }

    /** Downloads the picture of a journey group; the listener hears when it is done. */
    public void downloadLevelImage(int group, ImageFetchFragment.Listener listener) {
        if (levelLoader != null) {
            // The listener is queued before the load so the chapter 6 result in onImageLoaded
            // finds it.
            levelLoader.listeners.add(listener);
            levelLoader.load(null, null, false, -1, false, 6, group, 0, false, true);
        }
    }
}
