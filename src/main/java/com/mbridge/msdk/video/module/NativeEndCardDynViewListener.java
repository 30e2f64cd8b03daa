/*
 * Handles the result of a dynamic view build for one end-card view. On success it adds the built
 * view, stores its extra data, records the root found within it and notifies the card; on failure
 * it only logs the message.
 */
package com.mbridge.msdk.video.module;

import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.video.dynview.DynViewData;
import com.mbridge.msdk.video.dynview.error.DynViewError;
import com.mbridge.msdk.video.dynview.listener.DynViewListener;

/**
 * Callback that attaches a dynamically built end-card view to its MBridgeNativeEndCardView once the
 * build reports success.
 */
final class NativeEndCardDynViewListener implements DynViewListener {
    /**
     * Set once in the constructor; every success callback changes this same card.
     */
    final MBridgeNativeEndCardView  cardView;

    public NativeEndCardDynViewListener(MBridgeNativeEndCardView view) {
        this.cardView = view;
    }

    @Override
    public final void onDynViewSuccess(DynViewData data) {
        // A null result is ignored, so nothing is added or notified.
        if(data != null) {
            this.cardView.addView(data.getView());
            MBridgeNativeEndCardView.setDynViewExtra(this.cardView, data.getExtra());
            MBridgeNativeEndCardView view = this.cardView;
            view.dynViewRoot = MBridgeNativeEndCardView.findDynViewRoot(view, data.getView());
            // Runs last, after the view, extra and root are all in place on the card.
            MBridgeNativeEndCardView.onDynViewAdded(this.cardView);
        }

    }

    @Override
    public final void onDynViewFailure(DynViewError error) {
        // The card is left unchanged on failure.
        LogUtil.d("MBridgeBaseView", "errorMsg:" + error.getErrorMessage());
    }
}
