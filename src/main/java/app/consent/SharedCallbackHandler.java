/*
 * Routes four unrelated callbacks through one class. Consent info failures release the consent
 * queue, bitmap results update a comparison fragment, billing responses fill the shared SKU map,
 * and a finished remote config task notifies its listeners. Only the shared target field links
 * them, so each creator must pass the object its callback casts to.
 */
package app.consent;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.galnero.diff.CompareImagesFragment;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import billing.SkuDetailsHandler;

import app.levels.BitmapCallback;

import app.diff.util.BillingSkus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * One class serves many callback interfaces. Each callback casts target to the type its caller
 * passed; mode is not read.
 */
public final class SharedCallbackHandler implements ConsentInformation.OnConsentInfoUpdateFailureListener, BitmapCallback, SkuDetailsHandler, OnCompleteListener {
    public final int mode;
    public final Object target;
    @Override
    public final void onBitmapReady(Bitmap image, int differences) {
        CompareImagesFragment fragment = (CompareImagesFragment)this.target;

        try {
            // An inactive fragment gets nothing, and the bitmap is recycled to free its pixels.
            if (!fragment.isActive()) {
                image.recycle();
                return;
            }
            fragment.tickStep = differences;
            fragment.rightBitmap = image;
            // Images are drawn only after the second slot of diffImages is filled and the left
            // bitmap and game listener exist; otherwise the right bitmap is only stored.
            if (fragment.diffImages[1] != null) {
                Bitmap leftBitmap = fragment.leftBitmap;
                if (leftBitmap != null && image != null && fragment.gameListener != null) {
                    // The smaller value wins: for example, a sampleSize of 4 and differences of 2
                    // give 2.
                    int sampleSize = Math.min(fragment.diffImages[0].sampleSize, differences);
                    fragment.showImages(leftBitmap, image, sampleSize);
                }
            }
        } catch (Throwable ignored) {
            return;
        }
    }
    @Override
    public final void onComplete(Task task) {
        RemoteConfig remoteConfig = (RemoteConfig) this.target;
        // Listeners run before fetched becomes true.
        remoteConfig.notifyListeners();
        remoteConfig.fetched = true;
    }
    @Override
    public final void onSkuDetailsResponse(f.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        MainActivity mainActivity = (MainActivity) this.target;
        // If a is anything but 0, or the list is null, the method returns and no state changes.
        if (billingResult.a != 0 || skuDetailsList == null)
            return;
        mainActivity.skuDetails = skuDetailsList;
        if (skuDetailsList.size() > 0) {
            Iterator iterator = skuDetailsList.iterator();

            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                String sku = skuDetails.b.optString("productId");
                HashMap<String, SkuDetails> skuDetailsMap = BillingSkus.skuDetailsMap;
                // The map is static, so the first SkuDetails seen for a product ID is kept and
                // later duplicates are ignored.
                if (!skuDetailsMap.containsKey(sku))
                    skuDetailsMap.put(sku, skuDetails);
            }
        }
    }
    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        // Releases the queue with false before logging, and on first delivery this also clears
        // loading.
        ConsentManager consentManager = (ConsentManager)this.target;
        boolean approved = consentManager.canRequestAds();
        consentManager.notifyCallbacks(approved, false);
        Log.w("d.e", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }
    public SharedCallbackHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
