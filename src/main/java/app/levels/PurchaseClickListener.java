/*
 * Opens the coin shop for action 0, or for any other code hides the gift panels and shows the
 * billing promo with true.
 */
package app.levels;

import android.view.View;

import com.galnero.diff.MainActivity;

import app.reward.CoinShopFragment;

public final class PurchaseClickListener implements View.OnClickListener {

    /**
     * Action code fixed at construction; only 0 has its own branch.
     */
    public final int action;
    public final ImageSetsFragment owner;

    public PurchaseClickListener(ImageSetsFragment frag, int action) {

        this.action = action;
        owner = frag;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                // Without an activity, or when isNoAds(true) returns true, the click does nothing,
                // not even notifying the host.
                if (owner.getActivity() != null && !((MainActivity) owner.getActivity()).isNoAds(true)) {
                    owner.notifyHost();
                    CoinShopFragment.show(owner.getActivity());
                }
                break;
            }

            default: {
                for (View view : owner.giftInfoContainers) {
                    view.setVisibility(View.GONE);
                }
                ((MainActivity) owner.getActivity()).showBillingPromo(true);
                owner.notifyHost();
                break;
            }
        }
    }
}
