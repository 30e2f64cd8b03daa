package app.consent;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.arch.core.util.Function;

import com.android.billingclient.api.SkuDetails;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.google.ads.mediation.unity.UnityMediationAdapter;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.mediation.rtb.SignalCallbacks;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.unity3d.ads.IUnityAdsTokenListener;

import ads.PaidEventRelay;

import billing.SkuDetailsHandler;

import app.levels.BitmapCallback;

import h2.m_2;

import app.diff.util.BillingSkus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * One class serves many callback interfaces. Each callback casts target to the type its caller
 * passed; mode is read only by apply.
 */
public final class ImageCallbackHandler implements ConsentInformation.OnConsentInfoUpdateFailureListener, Function, BitmapCallback, SkuDetailsHandler, OnCompleteListener, OnPaidEventListener, IUnityAdsTokenListener, m_2.a_2, OnSuccessListener {
    public final int mode;
    public final Object target;
    @Override
    public final void onBitmapReady(Bitmap image, int differences) {
        CompareImagesFragment fragment = (CompareImagesFragment)this.target;
        int thisFlag = CompareImagesFragment.initialFlag;

        try {
            if (!fragment.isActive()) {
                image.recycle();
                return;
            }
            fragment.tickStep = differences;
            fragment.rightBitmap = image;
            // Images are shown only once the second diff image exists and the left bitmap and
            // listener are present. The count shown is the smaller one, for example 5 and 7 give
            // 5.
            if (fragment.diffImages[1] != null) {
                Bitmap leftBitmap = fragment.leftBitmap;
                if (leftBitmap != null && image != null && fragment.gameListener != null) {
                    int minMaxPosition = Math.min(fragment.diffImages[0].diffCount, differences);
                    fragment.showImages(leftBitmap, image, minMaxPosition);
                }
            }
        } catch (Throwable var7) {
            return;
        }
    }
    @Override
    public final void onSuccess(Object userData) {
        com.vungle.ads.internal.platform.a_2 platform = (com.vungle.ads.internal.platform.a_2) this.target;
        AppSetIdInfo appSetIdInfo = (AppSetIdInfo) userData;
        com.vungle.ads.internal.platform.a_2.b(platform, appSetIdInfo);
    }
    @Override
    public final void onComplete(Task task) {
        RemoteConfig remoteConfig = (RemoteConfig) this.target;
        RemoteConfig instance = RemoteConfig.instance;
        remoteConfig.fetch();
        remoteConfig.fetched = true;
    }
    /**
     * A nonzero result code or a null list leaves everything unchanged. An empty list is still
     * stored.
     */
    public final void storeSkuDetails(com.android.billingclient.api.c_2 billingResult, ArrayList skuDetailsList) {
        MainActivity.BillingStateListener listener = (MainActivity.BillingStateListener) this.target;
        if (billingResult.a != 0 || skuDetailsList == null)
            return;
        listener.mainActivity.skuDetailsList = skuDetailsList;
        if (skuDetailsList.size() > 0) {
            Iterator iterator = skuDetailsList.iterator();

            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                String sku = skuDetails.b.optString("productId");
                HashMap<String, SkuDetails> skuDetailsMap = BillingSkus.skuDetailsMap;
                // The first entry seen for a productId wins, so later duplicates never replace it.
                if (!skuDetailsMap.containsKey(sku))
                    skuDetailsMap.put(sku, skuDetails);
            }
        }
    }
    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        // The pending callbacks are notified before the error is logged, so waiting callers
        // proceed even when the update fails.
        ConsentManager consentManager = (ConsentManager)this.target;
        boolean approved = consentManager.canRequestAds();
        consentManager.notifyCallbacks(approved, false);
        Log.w("d.e", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }
    @Override
    public final void onPaidEvent(AdValue adValue) {
        ((PaidEventRelay) this.target).paidEventListener.onPaidEvent(adValue);
    }
    @Override
    public final void onUnityAdsTokenReady(String s) {
        SignalCallbacks signalCallbacks = (SignalCallbacks) this.target;
        UnityMediationAdapter.a(signalCallbacks, s);
    }
    @Override
    public final Object apply(Object object) {
        // Mode 1 forwards to AppLovinNativeAdImpl. Any other mode records a MESSAGE_TOO_OLD drop
        // for each cursor row, using column 0 as the id and column 1 as the transport name.
        switch (this.mode - 1) {
            case 0:
                return AppLovinNativeAdImpl.a((AppLovinNativeAdImpl)this.target, (JSONArray)object);
            default:
                m_2 eventStore = (m_2)this.target;
                Cursor cursor = (Cursor)object;
                x1.b_2 encoding = m_2.g;
                while (cursor.moveToNext()) {
                    int eventId = cursor.getInt(0);
                    String transportName = cursor.getString(1);
                    eventStore.a(eventId, d2.c_2.a_2.MESSAGE_TOO_OLD, transportName);
                }
                return null;
        }
    }
    public ImageCallbackHandler(Object object, int mode) {
        this.mode = mode;
        this.target = object;
    }
}
