/*
 * Handles menu clicks on the image-sets screen by a fixed action code: the no-ads billing promo,
 * the daily tab, popping the fragment, or the second booster panel. The daily-tab branch is the
 * only one that does not notify the host.
 */
package app.levels;

import android.view.View;

import com.galnero.diff.MainActivity;
import com.gamma.find.diff.R;

import daily.reminder.AnalyticsLogger;

/**
 * Menu click handler for ImageSetsFragment, keyed by action code. Unknown codes show the second
 * booster panel.
 */
public final class MenuActionListener implements View.OnClickListener {

    public final int action;
    public final ImageSetsFragment owner;

    public MenuActionListener(ImageSetsFragment frag, int action) {

        this.action = action;
        owner = frag;
    }

    @Override
    public void onClick(View v) {
        switch (action) {

            case 0: {

                owner.notifyHost();
                AnalyticsLogger.instance.logSimpleEvent("no_ads_levels");
                ((MainActivity) owner.getActivity()).showBillingPromo(false);
                break;
            }

            case 1: {

                // Switching is skipped when the daily tab is already showing; the tab is opened
                // under tag "e1.d".
                if (owner.getSelectedTab() != ImageSetsFragment.DAILY_TAB) {
                    owner.selectTab(null, "e1.d", ImageSetsFragment.DAILY_TAB, true);
                }
                break;
            }

            case 2: {
                owner.notifyHost();
                owner.popFragment();
                break;
            }

            default: {
                // All gift panels are hidden first, so only the second one, titled with the count
                // 2, stays visible with the cancel overlay.
                for (View view : owner.giftInfoContainers) {
                    view.setVisibility(View.GONE);
                }
                owner.giftCancelFocus.setVisibility(View.VISIBLE);
                owner.giftInfoContainers[1].setVisibility(View.VISIBLE);
                owner.giftInfoTitles[1].setText(owner.getResources().getString(R.string.booster_hints_x2, 2));
                owner.giftInfoDescs[1].setText(owner.getResources().getString(R.string.booster_hints_x2_desc));
                owner.notifyHost();
                break;
            }
        }
    }
}
