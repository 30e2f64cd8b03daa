/*
 * Dispatches clicks on the image-sets screen by a fixed action code, with every branch except the
 * app-bar one calling notifyHost. The purchase branch reads the piece price from RemoteConfig and
 * requests one piece from PuzzlePieces. It then charges coins, refreshes the coin display and
 * scrolls the collection child fragment to the new piece before posting a RefreshTask. When coins
 * are short, it opens the coin shop or shows a toast instead.
 */
package app.levels;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;

import java.util.ArrayList;

import app.reward.CoinShopFragment;
import app.diff.util.SettingsStore;
import app.ui.widget.Quad;
import puzzle.PuzzlePieces;
import daily.reminder.AnalyticsLogger;

/**
 * Click handler for ImageSetsFragment views, keyed by action code. Unknown codes fall through to
 * the booster hint panel.
 */
public final class FragmentActionListener implements View.OnClickListener {

    /**
     * Chosen at construction: 0 settings, 1 expand bar, 2 hide gift panels, 3 buy a piece.
     */
    public final int action;
    public final ImageSetsFragment owner;

    public FragmentActionListener(ImageSetsFragment frag, int action) {

        this.action = action;
        owner = frag;
    }

    @Override
    public void onClick(View v) {
        switch (action) {

            // Notifies the host, then asks it to open the settings if a host is set.
            case 0: {
                owner.notifyHost();
                if (owner.host != null) {
                    owner.host.openSettings();
                }
                break;
            }

            case 1: {
                owner.appBar.setExpanded(true, true);
                break;
            }

            case 2: {
                // Hides the clicked view itself as well as every gift info panel.
                v.setVisibility(View.GONE);
                for (View view : owner.giftInfoContainers) {
                    view.setVisibility(View.GONE);
                }
                owner.notifyHost();
                break;
            }

            case 3: {

                owner.notifyHost();
                long coins = owner.getAppState().getStartCoins();
                RemoteConfig config = RemoteConfig.instance;
                // 20 is the fallback whenever the config lookup throws.
                long price = 20L;
                try {
                    price = config.config.getLong("shop_coins_puzzle_piece_price");
                } catch (Throwable ignored) {
                }
                // Coins are deducted only after takePieces returns at least one piece, so an
                // unlock that yields nothing costs nothing.
                if (coins >= price) {
                    AnalyticsLogger.instance.logSimpleEvent("buy_jigsaw_piece");
                    ArrayList<Quad<Integer, Integer, Integer, Integer>> data = PuzzlePieces.takePieces(1, true, owner.getActivity());


                    if (data.size() > 0) {
                        SettingsStore store = owner.getAppState();
                        long cost = 20L;
                        try {
                            cost = config.config.getLong("shop_coins_puzzle_piece_price");
                        } catch (Throwable ignored) {
                        }
                        // The price is negated and narrowed to int; a price of 20 becomes
                        // addCoins(-20).
                        store.addCoins((int) -cost);
                        owner.updateCoins();
                        // If the collection child fragment is missing or detached, coins are still
                        // charged but no scroll or refresh happens.
                        Fragment imgFragment = owner.getChildFragmentManager().findFragmentByTag("e1.r");
                        if (imgFragment != null && imgFragment.isAdded() && !imgFragment.isDetached()) {
                            ImageCollectionFragment collectionFragment = (ImageCollectionFragment) imgFragment;
                            // The first field of the returned piece is the adapter position to
                            // scroll to.
                            int correctPosition = data.get(0).first;
                            // A third field of zero or less also updates the journey counter.
                            if (data.get(0).third <= 0) {

                                owner.updateJourneyCounter();
                            }
                            if (collectionFragment.recyclerView != null) {
                                collectionFragment.recyclerView.smoothScrollToPosition(correctPosition);
                            }
                            // The refresh runs 300 ms later on this thread's looper, after the
                            // scroll has started.
                            new Handler().postDelayed(new RefreshTask(owner, collectionFragment, correctPosition), 300L);
                        }
                    }
                } else {
                    // With no activity, or when isNoAds(true) returns true, a toast replaces the
                    // coin shop.
                    if (owner.getActivity() != null && !((MainActivity) owner.getActivity()).isNoAds(true)) {
                        CoinShopFragment.show(owner.getActivity());
                    } else {
                        Toast.makeText(owner.getContext(), R.string.not_enough_coins_piece, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }

            default: {
                for (View textView : owner.giftInfoContainers) {
                    textView.setVisibility(View.GONE);
                }
                // Every panel is hidden first, then the cancel overlay and the first panel are
                // shown, titled with the count 3.
                owner.giftCancelFocus.setVisibility(View.VISIBLE);
                owner.giftInfoContainers[0].setVisibility(View.VISIBLE);
                owner.giftInfoTitles[0].setText(owner.getResources().getString(R.string.booster_hints_3, 3));
                owner.giftInfoDescs[0].setText(R.string.booster_hints_3_desc);
                owner.notifyHost();
                break;
            }
        }
    }
}
