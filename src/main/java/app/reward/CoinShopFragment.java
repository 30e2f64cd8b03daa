/*
 * Shows a coin shop screen whose pack rows are the children of the coins container in the inflated
 * layout. show() adds a single instance through MainActivity.showFragment under TAG, and dismiss()
 * removes it by looking up that same tag, so both rely on TAG staying the same. onCreateView fills
 * the paid rows by position from BillingSkus and sends their button taps to
 * MainActivity.onCoinPackSelected. The row at FREE_INDEX instead offers coins for a rewarded ad,
 * and ShopRewardListener handles the result.
 */
package app.reward;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ads.AdUnit;

import app.diff.util.BillingSkus;

import com.android.billingclient.api.SkuDetails;
import com.galnero.diff.MainActivity;
import com.gamma.find.diff.R;

public class CoinShopFragment extends Fragment {
	public static final int FREE_INDEX = 0;

	private static final String TAG = "x0.b";

	/**
	 * Icons are indexed by row position, so this array, COIN_SKUS and COIN_AMOUNTS need an entry
	 * for every row index in the coins container.
	 */
	public final int packIcons[] = {
			R.drawable.icon_shop_coin_pack_0,
			R.drawable.icon_shop_coin_pack_1,
			R.drawable.icon_shop_coin_pack_2
	};

	public CoinPackViewHolder[] packViews;

	public CoinShopFragment() {
		super();
	}

	/**
	 * Does nothing when no activity is given, when AdUnit.instance is null, or when a fragment
	 * with TAG is already shown. Any exception, including a ClassCastException for an activity
	 * that is not a MainActivity, is swallowed.
	 */
	public static void show(FragmentActivity activity) {
		if (activity == null)
			return;
		try {
			MainActivity mainActivity = (MainActivity) activity;
			if (AdUnit.instance == null || activity.getSupportFragmentManager().findFragmentByTag(TAG) != null)
				return;
			FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
			if (fragmentManager.findFragmentByTag(TAG) == null) {
				Fragment fragment = new CoinShopFragment();
				Bundle args = new Bundle();
				fragment.setArguments(args);

				mainActivity.showFragment(fragment, TAG);
			}
		} catch (Throwable ignored) {}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the same fragment instance across configuration changes instead of creating a new
		// one.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_coin_shop, container, false);
		final ViewGroup productList = rootView.findViewById(R.id.coins_contents_container);

		// A tap on the root view closes the shop with a click sound, the same as the back button.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				playClickSound();
				dismiss();
			}
		});

		// There is one holder slot per row. The loop skips slot FREE_INDEX (0), which is filled
		// after the loop.
		packViews = new CoinPackViewHolder[productList.getChildCount()];
		// Paid packs start at 1. For example, with three rows the loop sets up rows 1 and 2, using
		// packIcons[1..2] and COIN_SKUS[1..2].
		for (int i = 1; i < packViews.length; ++i) {
			final View pvh = productList.getChildAt(i);
			packViews[i] = new CoinPackViewHolder(pvh);

			packViews[i].icon.setImageResource(packIcons[i]);

			final SkuDetails details = BillingSkus.skuDetailsMap.get(BillingSkus.COIN_SKUS[i]);
			// When no SkuDetails are loaded for that SKU, the row keeps its layout text, but its
			// icon and click handler are still set.
			if (details != null) {
				CoinPackViewHolder holder = packViews[i];
				// The amount is COIN_AMOUNTS at the same index, formatted through std_list_nr and
				// written to every tag of the holder.
				String amount = getResources().getString(R.string.std_list_nr, BillingSkus.COIN_AMOUNTS[i]);
				String title = details.a();
				for (TextView tag : holder.rewardTags) {
					tag.setText(amount);
				}
				holder.rewardTitle.setText(title);
			}

			// The listener needs a final copy of i, because the loop variable changes on each
			// pass.
			final int index = i;
			packViews[i].watchVideoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					playClickSound();
					((MainActivity) getActivity()).onCoinPackSelected(-1, index, false);
				}
			});
		}

		// The first entry is the free pack, shown only when a rewarded ad is ready.
		final View freeRoot = productList.getChildAt(FREE_INDEX);
		packViews[FREE_INDEX] = new CoinPackViewHolder(freeRoot);

		CoinPackViewHolder freeHolder = packViews[FREE_INDEX];
		String freeAmount = getResources().getString(R.string.std_list_nr, BillingSkus.COIN_AMOUNTS[FREE_INDEX]);
		String freeTitle = getResources().getString(R.string.free);
		for (TextView tag : freeHolder.rewardTags) {
			tag.setText(freeAmount);
		}
		freeHolder.rewardTitle.setText(freeTitle);

		// Readiness is checked once, when the view is built. The free row is shown or hidden from
		// that one result until the view is created again.
		boolean watchVideoEnabled = AdUnit.instance.isRewardedReady(getContext());

		packViews[FREE_INDEX].specialImage.setVisibility(View.VISIBLE);

		freeRoot.setVisibility(watchVideoEnabled ? View.VISIBLE : View.GONE);

		packViews[FREE_INDEX].watchVideoButton.setOnClickListener(v -> {
			playClickSound();
			// No coins are given here. ShopRewardListener adds them when the ad closes.
			AdUnit.instance.showRewardedAd(getActivity(), new ShopRewardListener(this));
		});
		rootView.findViewById(R.id.back_button).setOnClickListener(v -> {
			playClickSound();
			dismiss();
		});

		return rootView;
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public final void playClickSound() {
		if (getActivity() != null) {
			((MainActivity) getActivity()).playClickSound();
		}
	}

	public final void dismiss() {

		// Removal is skipped when the fragment is not attached. Otherwise it removes whatever
		// fragment the manager holds under TAG.
		if (getActivity() != null && isAdded()) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			Fragment dialog = fragmentManager.findFragmentByTag(TAG);
			if (dialog != null) {
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.removeFragment(dialog);
			}
		}
	}
}
