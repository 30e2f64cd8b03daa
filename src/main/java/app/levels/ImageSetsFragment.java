/*
 * Runs the level-browsing screen: three bottom tabs each swap a child fragment into
 * imgs_container, and a toolbar shows today's daily level, the player's coins and a row of timed
 * boosters. showFragment performs every swap and can push the outgoing child onto fragmentStack
 * and childFragments, which it keeps in step so that popFragment can restore that child later
 * through selectTab. The selected tab index lives in MainActivity's selectedSetIndex rather than
 * here, so getSelectedTab reads it back from the activity. onCreateView must fill bottomTabs
 * before calling selectTab, and must build giftViews before calling updateBoosters. It also
 * registers a PromoManager listener that keeps the booster countdowns current, and onDetach
 * removes that listener again.
 */
package app.levels;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.ListMaskImageView;
import com.gamma.find.diff.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import data.StagesContract;
import data.LevelColumns;
import app.diff.util.HostActivityContract;
import app.diff.util.SettingsStore;
import app.diff.util.ScreenListener;
import app.hints.PromoManager;
import model.LevelData;
import app.reward.RewardItemViewHolder;
import app.ui.widget.BitmapLoader;

public class ImageSetsFragment extends Fragment {

    public static final int DAILY_TAB = 0;
    /**
     * The same string is reported to the host by onResume.
     */
    public static final String TAG = "e1.n";

    public TabLayout sortingTabs;
    public ImageButton removeAdsButton;
    /**
     * Set in onAttach only when the context implements ImageSetsHost, and cleared in onDetach, so
     * every use checks it for null.
     */
    public ImageSetsHost host;
    /**
     * Day count of today's daily level, set by updateToolbar only when a chapter-3 row with that
     * order_id exists. If it is 120 while "last_viewed_daily_lvl" holds 119, the daily tab shows
     * its alert icon until the tab is opened and 120 is stored.
     */
    public long lastDailyLevelTime = 0;
    /**
     * Kept in step with fragmentStack: each stacked tag maps to the fragment saved for it, and as
     * a map it holds each tag at most once.
     */
    public final HashMap<String, Fragment> childFragments = new HashMap<>();
    public final ArrayList<String> fragmentStack = new ArrayList<>();
    /**
     * Tag of the child now in imgs_container, or null before the first showFragment; it survives
     * view rebuilds because the instance is retained.
     */
    public String currentTag = null;
    public LevelData currentLevel = null;

    /**
     * Index 0 is the daily tab, 1 the main tab and 2 the journey tab, the same numbering selectTab
     * and selectedSetIndex use.
     */
    public final BottomTab[] bottomTabs = new BottomTab[3];
    public AppBarLayout appBar;
    public TextView dateTitle;
    public ImageView dailyPreviewImage;
    public ImageView dateCheckmark;
    public TextView playGameText;

    public ViewGroup playGameContainer;
    /**
     * True when there is no daily level or it is already completed; updateToolbar then hides the
     * play button.
     */
    public boolean playGameLocked = false;
    public ViewGroup dateContainer;
    public ViewGroup creditsContainer;
    public TextView creditsTitle;
    public View creditsPlusIcon;
    public boolean isLandscape;

    public ViewGroup giftContainer;
    public View giftCancelFocus;
    public RewardItemViewHolder[] giftViews;
    public View[] giftInfoContainers;
    public TextView[] giftInfoTitles;
    public TextView[] giftInfoDescs;
    public PromoManager.Listener boosterObserver;
    public ViewGroup categoriesPagerContainer;
    public ImageView categoryLeftArrow;
    public TextView categoryTitle;
    public View buyPieceAction;
    public TextView buyPieceText;
    public RelativeLayout collapsingToolbarViews;
    public Toolbar toolbar;
    /**
     * Level last handed to showFragment; selectTab reopens it for tag "e1.t" when no fragment is
     * supplied.
     */
    public LevelData pendingLevel = null;

    /**
     * Durations of one hour or more format as HH:MM:SS, and shorter ones as MM:SS. For example,
     * 3,725,000 ms gives "01:02:05" and 125,000 ms gives "02:05". Callers only pass values they
     * have checked are at least 0.
     */
    public static String formatDuration(long milis) {
        if (milis >= 60 * 60 * 1000L) {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(milis),
                    TimeUnit.MILLISECONDS.toMinutes(milis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milis)),
                    TimeUnit.MILLISECONDS.toSeconds(milis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milis))
            );
        } else {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(milis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milis)),
                    TimeUnit.MILLISECONDS.toSeconds(milis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milis)));
        }
    }

    /**
     * With allowFragmentBack set, the target tag and the current tag are first dropped from the
     * stack so neither is stored twice. Then the current child, if the manager still finds it, is
     * pushed so popFragment can return to it. For example, showing "e1.t" while on "e1.r" pushes
     * "e1.r".
     */
    public final void showFragment(Fragment fragment, String tag, boolean allowFragmentBack, LevelData level) {
        boolean needCategoryUpdate;
        if (allowFragmentBack) {
            if (childFragments.containsKey(tag)) {
                fragmentStack.remove(tag);
                childFragments.remove(tag);
            }
            if (childFragments.containsKey(currentTag)) {
                fragmentStack.remove(currentTag);
                childFragments.remove(currentTag);
            }

            if (currentTag != null) {
                Fragment currentFragment = getChildFragmentManager().findFragmentByTag(currentTag);
                if (currentFragment != null) {
                    fragmentStack.add(currentTag);
                    childFragments.put(currentTag, currentFragment);
                }
            }
        }
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.imgs_container, fragment, tag);
        // Commits even after the state has been saved, accepting that the swap may be lost if the
        // state is restored.
        transaction.commitAllowingStateLoss();
        currentTag = tag;
        // Only "e1.q" and "e1.d" show the sorting tabs, which is applied below.
        needCategoryUpdate = tag.equals("e1.q") || tag.equals("e1.d");

        // The buy-piece action needs tag "e1.r" and at least one chapter-6 row with locked >= 1;
        // RevealRunnable is posted 300 ms later, otherwise the action is hidden at once.
        boolean showBuyPiece = tag.equals("e1.r") && hasUnlockedLevel();
        if (showBuyPiece) {
            new Handler().postDelayed(
                    new RevealRunnable(this),
                    300L
            );
        } else {
            buyPieceAction.setVisibility(View.GONE);
        }

        sortingTabs.setVisibility(needCategoryUpdate ? View.VISIBLE : View.GONE);

        pendingLevel = level;
        // The category pager shows only for "e1.t" and "e1.r"; pendingLevel is stored first so it
        // holds the level that was passed in.
        updateTitle(tag.equals("e1.t") || tag.equals("e1.r"), level, tag);
    }

    /**
     * Moves the highlight when the tab changes, then builds the tab's default child fragment when
     * none is passed in and shows it. popFragment passes a saved fragment; onCreateView passes
     * null.
     */
    public final void selectTab(Fragment childFragment, final String tag, final int tabIndex, boolean allowFragmentBack) {
        if (getSelectedTab() != tabIndex) {
            // deselect the currently selected
            BottomTab currentTab = bottomTabs[getSelectedTab()];
            currentTab.label.setSelected(false);
            currentTab.icon.setSelected(false);

            // change the selected tab & select it
            if (getActivity() != null) {
                ((MainActivity) getActivity()).selectedSetIndex = (tabIndex);
            }
            currentTab = bottomTabs[getSelectedTab()];
            currentTab.label.setSelected(true);
            currentTab.icon.setSelected(true);
        }

        switch (tabIndex) {
            case 0 -> {
                if (childFragment == null) {
                    childFragment = new CalendarFragment();
                    final Bundle args = new Bundle();
                    childFragment.setArguments(args);
                }
                showFragment(childFragment, "e1.d", allowFragmentBack, null);

                // check if the last time opened daily levels is older than the last unlocked daily level
                if (getAppState().dailyPrefs.getLong("last_viewed_daily_lvl", -1L) < lastDailyLevelTime) {
                    getAppState().dailyPrefs.edit().putLong("last_viewed_daily_lvl", lastDailyLevelTime).apply();
                    updateDailyBadge();
                }
            }
            case 1 -> {
                if (childFragment == null) {
                    childFragment = new ImageListFragment();
                    final Bundle args = new Bundle();
                    childFragment.setArguments(args);
                }
                showFragment(childFragment, "e1.q", allowFragmentBack, null);
            }
            case 2 -> {
                if (childFragment == null) {
                    // With a remembered level this hands over to openLevel and returns before any
                    // collection fragment is built; openLevel acts only when currentTag is "e1.r"
                    // or "e1.t".
                    if ("e1.t".equals(tag)) {
                        if (pendingLevel != null) {
                            openLevel(pendingLevel, false);
                            return;
                        }
                    }
                    childFragment = new ImageCollectionFragment();
                    final Bundle args = new Bundle();
                    childFragment.setArguments(args);

                    // The flag is written before the dialog is shown, so the popup appears once
                    // per stored preferences.
                    if (!getAppState().dailyPrefs.getBoolean("seen_journey_lvl_popup", false)) {
                        getAppState().dailyPrefs.edit().putBoolean("seen_journey_lvl_popup", true).apply();
                        new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                .setTitle(getResources().getString(R.string.journey_level_popup))
                                .setIcon(R.drawable.icon_difference_journey_true)
                                .setMessage(getResources().getString(R.string.journey_level_popup_1))
                                .setPositiveButton(getResources().getString(R.string.ok), new DismissClickListener()).create().show();
                    }

                    updateTitle(true, null, "e1.t");
                }

                // Any positive value means the journey alert is pending; visiting the tab resets
                // it to -1 and redraws the icon.
                if (getAppState().dailyPrefs.getLong("last_viewed_journey_lvl", -1L) > 0L) {
                    getAppState().dailyPrefs.edit().putLong("last_viewed_journey_lvl", -1L).apply();
                    updateJourneyBadge();
                }
                // A null tag falls back to "e1.r", and so does a new collection, whatever the tag.
                showFragment(childFragment, (tag == null || childFragment instanceof ImageCollectionFragment) ? "e1.r" : tag, allowFragmentBack, null);
            }
        }
    }

    /**
     * From the collection ("e1.r") this opens the level list for data.group and returns true,
     * storing data.listPosition under a per-chapter key; for chapter 6 the key is
     * "last_played_position_group6". From the list ("e1.t") it only refreshes and retitles it and
     * returns false. For any other tag it does nothing beyond the price refresh.
     */
    public final boolean openLevel(LevelData data, boolean allowFragmentBack) {
        updatePieceCost();

        if ("e1.r".equals(currentTag)) {
            int category = data.group;
            final JourneyLevelListFragment f = new JourneyLevelListFragment();
            final Bundle args = new Bundle();
            args.putInt("list_item", category);
            f.setArguments(args);
            showFragment(f, "e1.t", allowFragmentBack, data);
            getAppState().dailyPrefs.edit().putInt("last_played_position_group" + data.chapter, data.listPosition).apply();
            return true;
        } else if ("e1.t".equals(currentTag)) {
            JourneyLevelListFragment levelList = (JourneyLevelListFragment) getChildFragmentManager().findFragmentByTag("e1.t");
            if (levelList != null) {
                levelList.refresh();
                updateTitle(true, data, "e1.t");
            }
        }
        return false;
    }

    public final void updateJourneyBadge() {
        // Index length - 1 is the journey tab; a positive stored value selects the alert selector.
        bottomTabs[bottomTabs.length - 1].icon.setImageResource(getAppState().dailyPrefs.getLong("last_viewed_journey_lvl", -1L) > 0 ? R.drawable.selector_bottom_icon_journey_alert : R.drawable.selector_bottom_icon_journey);
    }

    public final void updateDailyBadge() {
        // The alert selector is used while the last viewed daily level is older than
        // lastDailyLevelTime; -1 means none has been viewed yet.
        bottomTabs[0].icon.setImageResource(getAppState().dailyPrefs.getLong("last_viewed_daily_lvl", -1L) < lastDailyLevelTime ? R.drawable.selector_bottom_icon_daily_levels_alert : R.drawable.selector_bottom_icon_daily_levels);
    }

    /**
     * Casts getActivity(), so callers use it only while attached to an activity that implements
     * HostActivityContract.
     */
    public final SettingsStore getAppState() {
        return ((HostActivityContract) getActivity()).getPrefs();
    }

    public final int getSelectedTab() {
        // When detached this falls back to 1, the main tab.
        return ((getActivity() != null) ? ((MainActivity) getActivity()).selectedSetIndex : 1);
    }

    public final int getLastSelectedTab() {
        return ((getActivity() != null) ? ((MainActivity) getActivity()).selectedTagIndex : 0);
    }

    /**
     * True when at least one chapter-6 row has locked >= 1. LIMIT 1 keeps the query to a single
     * row, the cursor is closed on both paths, and a null cursor gives false.
     */
    public final boolean hasUnlockedLevel() {
        final Cursor unlocked = getContext().getContentResolver().query(
                StagesContract.CONTENT_URI,
                new String[]{"_id"},
                "chapter_id =? AND locked >=?   ",
                new String[]{"6", "1"},
                "order_id ASC,image_nr ASC LIMIT 1");
        if (unlocked != null) {
            if (unlocked.moveToFirst()) {
                unlocked.close();
                return true;
            }
            unlocked.close();
        }
        return false;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement ImageSetsHost leaves host null, and the host callbacks
        // are then skipped.
        if (context instanceof ImageSetsHost) {
            host = (ImageSetsHost) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields such as currentTag, the fragment stack and pendingLevel survive configuration
        // changes, while onCreateView rebuilds every view reference.
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        final View view = inflater.inflate(R.layout.fragment_image_sets, container, false);
        sortingTabs = view.findViewById(R.id.sorting_tags_container);

        removeAdsButton = (ImageButton) view.findViewById(R.id.remove_ads);
        // Hidden when isNoAds(false) reports true; later promo events only change its icon.
        removeAdsButton.setVisibility((getActivity() != null && ((MainActivity) getActivity()).isNoAds(false)) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.settings_button).setOnClickListener(new FragmentActionListener(this, 0));
        removeAdsButton.setOnClickListener(new MenuActionListener(this, 0));
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        final View bottomNavigation = view.findViewById(R.id.bottom_navigation);

        giftContainer = (ViewGroup) view.findViewById(R.id.gift_contents_container);
        // Sized by the layout's child count; later code addresses indexes 0 to 2, so the container
        // needs at least three children.
        giftViews = new RewardItemViewHolder[giftContainer.getChildCount()];
        {
            // prepare the navigation from bottom
            bottomTabs[0] = new BottomTab((ViewGroup) bottomNavigation.findViewById(R.id.daily_levels), R.drawable.selector_bottom_icon_daily_levels, R.string.daily_title, R.color.bottom_text_daily_levels_selector);
            bottomTabs[1] = new BottomTab((ViewGroup) bottomNavigation.findViewById(R.id.main), R.drawable.selector_bottom_icon_main, R.string.main, R.color.bottom_text_main_selector);
            bottomTabs[2] = new BottomTab((ViewGroup) bottomNavigation.findViewById(R.id.journey), R.drawable.selector_bottom_icon_journey, R.string.journey, R.color.bottom_text_competitive_selector);
            for (int k = 0; k < bottomTabs.length; ++k) {
                // Each listener carries its tab index k, matching the bottomTabs numbering.
                bottomTabs[k].container.setOnClickListener(new LevelSelectListener(this, k));
            }
        }

        // toolbar views
        {
            appBar = view.findViewById(R.id.appbar);
            dateTitle = appBar.findViewById(R.id.toolbar_date_title);
            dateContainer = appBar.findViewById(R.id.toolbar_date_container);
            creditsContainer = appBar.findViewById(R.id.toolbar_credits_container);
            creditsPlusIcon = creditsContainer.findViewById(R.id.toolbar_credits_icon_plus);
            creditsTitle = appBar.findViewById(R.id.toolbar_credits_title);
            categoriesPagerContainer = view.findViewById(R.id.categories_pager_container);
            dateCheckmark = appBar.findViewById(R.id.toolbar_date_checkmark);
            toolbar = view.findViewById(R.id.toolbar);
            collapsingToolbarViews = appBar.findViewById(R.id.collapsing_toolbar_views);
            playGameContainer = appBar.findViewById(R.id.toolbar_play_game);
            playGameText = appBar.findViewById(R.id.play_game_text);
            categoryLeftArrow = view.findViewById(R.id.categ_left_arrow);
            categoryTitle = view.findViewById(R.id.categ_group_title);
            buyPieceAction = view.findViewById(R.id.buy_random_piece_action);
            buyPieceText = view.findViewById(R.id.buy_random_piece_text);
            updatePieceCost();

            final int pad3 = getResources().getDimensionPixelSize(R.dimen.images_toolbar_current_play_now_right_pad);
            final int pad4 = getResources().getDimensionPixelSize(R.dimen.images_toolbar_current_play_now_bottom_pad);
            getResources().getDimensionPixelSize(R.dimen.il_date_top_pad);

            if (!isLandscape) {
                // Tapping the toolbar is wired only in portrait.
                toolbar.setOnClickListener(new FragmentActionListener(this, 1));
            }
            dateContainer.setOnClickListener(new MenuActionListener(this, 1));
            dailyPreviewImage = view.findViewById(R.id.toobar_daily_preview_image);
            appBar.addOnOffsetChangedListener(new AppBarOffsetListener(this, pad3, pad4));
        }

        // prepare the default view.
        {
            // bottomTabs must already be filled. The stored tab is highlighted directly, and
            // selectTab then gets the same index, so it skips deselection and only shows the
            // child. A retained currentTag reuses its tag, while a null tag on tab 2 becomes
            // "e1.r".
            final BottomTab defaultTab = bottomTabs[getSelectedTab()];
            defaultTab.label.setSelected(true);
            defaultTab.icon.setSelected(true);
            updateToolbar(true);
            selectTab(null, currentTag, getSelectedTab(), false);
            updateDailyBadge();
            updateJourneyBadge();
        }


        giftCancelFocus = view.findViewById(R.id.gift_info_cancel_focus_container);

        // init hint views
        for (int i = 0; i < giftViews.length; i++) {
            // Each row is wrapped and hidden here; updateBoosters below decides which rows to
            // show, so it must run after this loop.
            final View rewardContainer = giftContainer.getChildAt(i);
            giftViews[i] = new RewardItemViewHolder(rewardContainer);
            rewardContainer.setVisibility(View.GONE);
        }

        giftInfoContainers = new View[]{giftViews[0].root.findViewById(R.id.gift_info_container), giftViews[1].root.findViewById(R.id.gift_info_container)};
        giftInfoTitles  = new TextView[]{giftViews[0].root.findViewById(R.id.gift_info_title), giftViews[1].root.findViewById(R.id.gift_info_title)};
        giftInfoDescs = new TextView[]{giftViews[0].root.findViewById(R.id.gift_info_desc), giftViews[1].root.findViewById(R.id.gift_info_desc)};

        giftCancelFocus.setOnClickListener(new FragmentActionListener(this, 2));
        updateBoosters();

        // Row 0 is the gift hints, row 1 the multiplier, and row 2 the no-ads or promo hints. Each
        // row's countdown is updated here on each event.
        boosterObserver = new PromoManager.Listener() {
            @Override
            public void onActiveChanged(boolean state) {
                if (isDetached() || getActivity() == null) {
                    return;
                }
                updateRemoveAds(state);
                updateBoosters();
            }

            @Override
            public void onStateChanged(boolean giftUpdated, boolean multiplierUpdated, boolean noAdsUpdated, boolean promoHintsUpdated, boolean giftHintsExpired, boolean multiplierExpired, boolean noAdsExpired, boolean promoExpired) {
                if (getActivity() == null) {
                    return;
                }

                PromoManager promoManager = ((MainActivity) getActivity()).giftManager;
                if (promoManager == null) {
                    return;
                }
                if (giftUpdated) {
                    // Remaining time is period minus progress, and a negative result means
                    // expired. A period of 600,000 and progress of 480,000 leave 120,000, shown as
                    // "02:00".
                    long timeLeft = promoManager.giftHintsPeriod - promoManager.giftHintsProgress;
                    if (timeLeft >= 0) {
                        String value = formatDuration(timeLeft);
                        giftViews[0].rewardTitle.setText(value);
                    } else {
                        giftViews[0].root.setVisibility(View.GONE);
                    }
                } else {
                    if (giftHintsExpired) {
                        giftViews[0].root.setVisibility(View.GONE);
                    }
                }
                if (multiplierUpdated) {
                    long timeLeft = promoManager.multiplierPeriod - promoManager.multiplierProgress;
                    if (timeLeft >= 0) {
                        String value = formatDuration(timeLeft);
                        giftViews[1].rewardTitle.setText(value);
                    } else {
                        giftViews[1].root.setVisibility(View.GONE);
                    }
                } else {
                    if (multiplierExpired) {
                        giftViews[1].root.setVisibility(View.GONE);
                    }
                }
                if (noAdsUpdated || promoHintsUpdated) {
                    // give priority to the promo hints, if both are active
                    long timeLeft = promoHintsUpdated ? (promoManager.hintsPromoPeriod - promoManager.hintsPromoProgress) : (promoManager.noAdsPeriod - promoManager.noAdsProgress);
                    if (timeLeft >= 0L) {
                        String value = formatDuration(timeLeft);
                        giftViews[2].rewardTitle.setText(value);
                    } else {
                        giftViews[2].root.setVisibility(View.GONE);
                        updateRemoveAds(false); // here it always needs to be marked as false, if it updated, but the promo is expired
                    }
                } else {
                    if (noAdsExpired || promoExpired) {
                        giftViews[2].root.setVisibility(View.GONE);
                        updateRemoveAds(false); // here it always needs to be marked as false, if it updated, but the promo is expired
                    }
                }
                // When none of the four timers changed in this event, the whole gift container is
                // hidden.
                if (!multiplierUpdated && !giftUpdated && !noAdsUpdated && !promoHintsUpdated) {
                    giftContainer.setVisibility(View.GONE);
                }
            }
        };

        categoryLeftArrow.setOnClickListener(new MenuActionListener(this, 2));

        ((MainActivity) getActivity()).giftManager.listeners.add(boosterObserver);

        // init the starting coins amount
        if (getAppState().activityPrefs.getBoolean("has_start_coins", false)) {
            updateCoins();
        }

        // The plus icon shows unless isNoAds(true) reports true.
        creditsPlusIcon.setVisibility((getActivity() != null && !((MainActivity) getActivity()).isNoAds(true)) ? View.VISIBLE : View.GONE);
        // The coins area opens the purchase flow (index 0) and the buy-piece action uses index 3;
        // both listeners receive this fragment.
        creditsContainer.setOnClickListener(new PurchaseClickListener(this, 0));
        buyPieceAction.setOnClickListener(new FragmentActionListener(this, 3));

        return view;
    }

    @Override
    public final void onDetach() {
        // The observer is removed while the activity is still reachable, before host is cleared.
        if (getActivity() != null && ((MainActivity) getActivity()).giftManager != null) {
            PromoManager promoManager = ((MainActivity) getActivity()).giftManager;
            if (boosterObserver != null) {
                promoManager.listeners.remove(boosterObserver);
            }
        }
        host = null;
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (host != null) {
            host.onScreenResumed("e1.n");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Dispatches on the chapter by current tag. 3 rebuilds the calendar, 1 or 2 reload the image
     * grid, and 6 refreshes "e1.t" or "e1.r". Chapter 3 also refreshes the toolbar and daily badge
     * whatever the tag.
     */
    public final void onProgressEvent(int chapter) {
        if (!isAdded() || isDetached()) {
            return;
        }

        if ("e1.d".equals(currentTag)) {
            if (chapter == 3) {
                final CalendarFragment currentFragment = (CalendarFragment) getChildFragmentManager().findFragmentByTag(currentTag);
                if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isDetached() && currentFragment.adapter != null) {
                    // buildMonths runs on the new cursor before swapCursor receives it together
                    // with the fragment's days and months.
                    final Cursor levels = currentFragment.queryChapter(currentFragment.chapterId);
                    currentFragment.buildMonths(levels);
                    currentFragment.adapter.swapCursor(levels, currentFragment.days, currentFragment.months);
                }
            }
        } else if ("e1.q".equals(currentTag)) {
            if (chapter == 1 || chapter == 2) {
                final ImageListFragment currentFragment = (ImageListFragment) getChildFragmentManager().findFragmentByTag(currentTag);
                if (currentFragment != null && currentFragment.isActive() && currentFragment.adapter != null) {
                    currentFragment.updateTabCounts();
                    final LevelGridAdapter adapter = currentFragment.adapter;
                    final Cursor levels = currentFragment.queryImages(currentFragment.defaultFilter);
                    // The old cursor is closed before it is replaced, so only the fresh query
                    // stays open.
                    if (adapter.cursor != null) {
                        adapter.cursor.close();
                    }
                    adapter.cursor = levels;
                    // The special count is reloaded from the new cursor before the grid redraws.
                    adapter.loadSpecialCount();
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("e1.t".equals(currentTag) || "e1.r".equals(currentTag)) {
            if (chapter == 6) {
                final Fragment fragment = getChildFragmentManager().findFragmentByTag(currentTag);
                if (fragment == null) {
                    return;
                }
                // Both the tag and the type are checked, because the cast depends on which
                // fragment currently sits under the tag.
                if (fragment instanceof JourneyLevelListFragment && "e1.t".equals(currentTag)) {
                    JourneyLevelListFragment level_list = (JourneyLevelListFragment) fragment;
                    level_list.refresh();
                } else if (fragment instanceof ImageCollectionFragment && "e1.r".equals(currentTag)) {
                    ImageCollectionFragment collectionFragment = (ImageCollectionFragment) fragment;
                    if (collectionFragment.isAdded() && !collectionFragment.isDetached() && collectionFragment.adapter != null) {
                        final Cursor levels2 = collectionFragment.queryLevelCount(collectionFragment.defaultFilter);
                        final ImageCollectionAdapter adapter = collectionFragment.adapter;
                        if (adapter.cursor != null) {
                            adapter.cursor.close();
                        }
                        adapter.cursor = levels2;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Runs whatever the current tag is, so the daily toolbar and badge follow chapter-3
        // progress even while another tab is shown.
        if (chapter == 3) {
            updateToolbar(false);
            updateDailyBadge();
        }
    }

    /**
     * Restores the last pushed child. It pops the tag, takes its saved fragment and maps the tag
     * to a tab: "e1.d" goes to 0, "e1.r" or "e1.t" to 2, and any other tag to 1. allowFragmentBack
     * is false so the restore is not pushed again. Returns false when nothing is saved or the
     * fragment is not attached.
     */
    public final boolean popFragment() {
        if (childFragments.size() > 0 && isAdded() && !isDetached()) {
            String oldTag = fragmentStack.remove(fragmentStack.size() - 1);
            Fragment oldFragment = childFragments.remove(oldTag);
            int tabIndex;
            if ("e1.d".equals(oldTag)) {
                tabIndex = 0;
            } else if ("e1.r".equals(oldTag)
                    || "e1.t".equals(oldTag)) {
                tabIndex = 2;
            } else {
                tabIndex = 1;
            }
            selectTab(oldFragment, oldTag, tabIndex, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards to onLevelsChanged only while a host is attached.
     */
    public final void notifyHost() {
        if (host != null) {
            host.onLevelsChanged();
        }
    }

    /**
     * Sets each booster row's icon and label, shows only the active rows, and starts their
     * countdowns. It reads the activity's giftManager and returns quietly when either the activity
     * or the manager is missing.
     */
    public final void updateBoosters() {
        if (getActivity() == null) {
            return;
        }
        PromoManager manager = ((MainActivity) getActivity()).giftManager;
        if (manager == null) {
            return;
        }

        int giftIconRes = R.drawable.icon_event_booster_3;
        int multiplierIconRes = R.drawable.icon_event_booster_x2;
        int noAdsIconRes = R.drawable.icon_event_promo;
        giftViews[0].icon.setImageResource(giftIconRes);
        giftViews[1].icon.setImageResource(multiplierIconRes);
        giftViews[2].icon.setImageResource(noAdsIconRes);

        giftViews[0].updateRewards(getResources().getColor(R.color.white), getResources().getString(R.string.reward_plus, 3), true);
        giftViews[1].updateRewards(getResources().getColor(R.color.reward_earn_color_3), getResources().getString(R.string.reward_x, 2), true);
        // The third row passes an empty label and false, so it shows no reward text.
        giftViews[2].updateRewards(getResources().getColor(R.color.reward_earn_color_3), "", false); // don't show the title for this one

        // A "Left" value of 0 or more counts as active, and a negative one as inactive.
        boolean hasGiftHints = manager.giftHintsLeft >= 0;
        boolean hasMultiplier = manager.multiplierLeft >= 0;
        boolean hasNoAds = manager.noAdsLeft >= 0;
        boolean hasPromoHints = manager.hintsPromoLeft >= 0;

        giftContainer.setVisibility((hasGiftHints || hasMultiplier || hasNoAds || hasPromoHints) ? View.VISIBLE : View.GONE);
        giftViews[0].root.setVisibility((hasGiftHints) ? View.VISIBLE : View.GONE);
        giftViews[1].root.setVisibility((hasMultiplier) ? View.VISIBLE : View.GONE);
        giftViews[2].root.setVisibility((hasNoAds || hasPromoHints) ? View.VISIBLE : View.GONE);

        // a reward shown below another one gets a top margin
        if (hasMultiplier && hasGiftHints) {
            final View secondReward = giftViews[1].root;
            int topPadding = getResources().getDimensionPixelSize((isLandscape) ? R.dimen.hint_gift_pad_landscape : R.dimen.hint_gift_pad_portrait);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secondReward.getLayoutParams();
            params.setMargins(/* left = */ params.leftMargin, topPadding, /* right = */ params.rightMargin, /* bottom = */ params.bottomMargin);
            secondReward.setLayoutParams(params);
        }
        if ((hasNoAds || hasPromoHints) && (hasMultiplier || hasGiftHints)) {
            final View thirdReward = giftViews[2].root;
            int topPadding = getResources().getDimensionPixelSize((isLandscape) ? R.dimen.hint_gift_pad_landscape : R.dimen.hint_gift_pad_portrait);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thirdReward.getLayoutParams();
            params.setMargins(/* left = */ params.leftMargin, topPadding, /* right = */ params.rightMargin, /* bottom = */ params.bottomMargin);
            thirdReward.setLayoutParams(params);
        }

        // The remove-ads icon follows the no-ads state only, even though row 2 also shows for
        // promo hints.
        updateRemoveAds(hasNoAds);

        if (hasGiftHints) {
            // A negative remaining time hides the row even though its "Left" value marked it
            // active.
            long timeLeft = manager.giftHintsPeriod - manager.giftHintsProgress;
            if (timeLeft >= 0) {
                String value = formatDuration(timeLeft);
                giftViews[0].rewardTitle.setText(value);
                giftViews[0].icon.setOnClickListener(new FragmentActionListener(this, 4));
            } else {
                giftViews[0].root.setVisibility(View.GONE);
            }
        }
        if (hasMultiplier) {
            long timeLeft = manager.multiplierPeriod - manager.multiplierProgress;
            if (timeLeft >= 0) {
                String value = formatDuration(timeLeft);
                giftViews[1].rewardTitle.setText(value);
                giftViews[1].icon.setOnClickListener(new MenuActionListener(this, 3));
            } else {
                giftViews[1].root.setVisibility(View.GONE);
            }
        }
        if (hasNoAds || hasPromoHints) {
            // the promo hints period takes priority over the no-ads period
            long timeLeft = hasPromoHints ? (manager.hintsPromoPeriod - manager.hintsPromoProgress) : (manager.noAdsPeriod - manager.noAdsProgress);
            if (timeLeft >= 0) {
                String value = formatDuration(timeLeft);
                giftViews[2].rewardTitle.setText(value);
                giftViews[2].icon.setOnClickListener(new PurchaseClickListener(this, 1));
            } else {
                giftViews[2].root.setVisibility(View.GONE);
                updateRemoveAds(false); // here it always needs to be marked as false, if it updated, but the promo is expired
            }
        }
    }

    /**
     * When visible and a level is given with "e1.t", the title is taken from categs_titles at
     * group - 1, clamped to the array. Group 0 gives index 0, and group 9 with five titles gives
     * index 4. With "e1.r" the arrow is hidden and the unlocked counter is shown; when not
     * visible, the title and arrow are left as they were.
     */
    public final void updateTitle(boolean visible, LevelData selectedLevel, String tag) {
        categoriesPagerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        String[] titles = getResources().getStringArray(R.array.categs_titles);

        if (visible) {
            // update the currently selected title
            if (selectedLevel != null && "e1.t".equals(tag)) {
                categoryLeftArrow.setVisibility(View.VISIBLE);
                categoryTitle.setText(titles[Math.max(0, Math.min(titles.length - 1, selectedLevel.group - 1))]);
            } else if ("e1.r".equals(tag)) {
                categoryLeftArrow.setVisibility(View.GONE);
                updateJourneyCounter();
            }
        }
    }

    public final void updateRemoveAds(boolean activeState) {
        if (removeAdsButton != null) {
            removeAdsButton.setImageResource(activeState ? R.drawable.button_remove_ads24 : R.drawable.button_remove_ads);
        }
    }

    public final void updateToolbar(boolean animate) {
        // Returns until onCreateView has bound these views, so early progress events do nothing.
        if (dateTitle == null || playGameText == null || dailyPreviewImage == null || appBar == null || playGameContainer == null) {
            return;
        }
        if (!isAdded() || isDetached()) {
            return;
        }

        final Calendar today = Calendar.getInstance();
        // The month name comes from the device locale, for example "March 5", and capitalize
        // adjusts its first letter.
        final SimpleDateFormat format = new SimpleDateFormat("MMMM d", getResources().getConfiguration().locale);
        final String date = format.format(today.getTime());
        dateTitle.setText(BitmapLoader.capitalize(date));
        final long daysSinceDayStart = getAppState().getDaysSinceDayStart();

        // Load today's level
        final Cursor unlocked = getActivity().getContentResolver().query(
                StagesContract.CONTENT_URI,
                LevelColumns.ALL,
                "order_id = ? AND chapter_id =? ",
                new String[]{String.valueOf(daysSinceDayStart), "3"},
                "order_id DESC LIMIT 1");
        LevelData level = null;
        if (unlocked != null) {
            if (unlocked.moveToFirst()) {
                // lastDailyLevelTime changes only when today's row exists; otherwise it keeps its
                // previous value.
                lastDailyLevelTime = daysSinceDayStart;
                level = new LevelData(unlocked);
            }
        }
        if (unlocked != null) {
            unlocked.close();
        }

        // load the preview if the level is available; without a preview file the level is not shown
        if (level != null) {
            // Without a cached preview file the level is treated as missing, so the preview, date
            // and play button all hide.
            LevelData previewLevel = null;
            final File image = BitmapLoader.getCacheFile(getActivity().getApplicationContext(), 3, level.group, level.imageNr, false);
            if (image.exists()) {
                Glide.with(this)
                        .load(Uri.parse("file://" + image.getAbsolutePath())).dontAnimate()
                        .into(dailyPreviewImage);
                previewLevel = level;
            }
            final LevelData dailyLevel = previewLevel;
            // The click first notifies the host that levels changed, then hands it the daily
            // level.
            playGameContainer.setOnClickListener(v -> { notifyHost(); if (host != null) host.onLevelSelected(dailyLevel); });
            level = previewLevel;
        }

        dailyPreviewImage.setVisibility(level != null ? View.VISIBLE : View.GONE);

        appBar.setActivated(level != null);
        if (isLandscape) {
            // In landscape the date also needs completed > 0. In both orientations it only shows
            // while the credits container is gone.
            dateContainer.setVisibility((level != null && level.completed > 0 && creditsContainer.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        } else {
            dateContainer.setVisibility((level != null && creditsContainer.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        }
        // Only completed == 1 shows the checkmark, and the padding below is chosen to match it.
        dateCheckmark.setVisibility((level != null && level.completed == 1) ? View.VISIBLE : View.GONE);

        // adjust the toolbar date padding, so we accommodate the checkmark
        try {
            int rightPadding = (level != null && level.completed == 1) ? getResources().getDimensionPixelSize(R.dimen.il_date_check_right_pad) : getResources().getDimensionPixelSize(R.dimen.il_date_check_hidden_right_pad);
            dateTitle.setPaddingRelative(dateTitle.getPaddingLeft(), dateTitle.getPaddingTop(), rightPadding, dateTitle.getPaddingTop());
        } catch (Throwable t) {
        }

        playGameLocked = (level == null) || (level.completed > 0);
        RemoteConfig remoteConfig = RemoteConfig.instance;
        boolean showDailyPlay = false;
        try {
            // If the remote lookup throws, the default false stays and only a rating can show the
            // play button.
            showDailyPlay = remoteConfig.config.getBoolean("show_daily_play_level");
        } catch (Throwable t) {
            // keep the default
        }
        // The button needs the remote flag or a rating, and a daily level that is not yet
        // completed.
        playGameContainer.setVisibility((showDailyPlay || getAppState().hasRated()) && !playGameLocked ? View.VISIBLE : View.GONE);

        // Landscape uses the collapsed text color once today's level is completed, and white
        // otherwise.
        playGameText.setTextColor((isLandscape && (level != null) && (level.completed > 0)) ? getResources().getColor(R.color.top_images_text_color_collapsed) : getResources().getColor(android.R.color.white));

        boolean activated = level != null;
        if (animate) {
            // Only the first call from onCreateView expands the app bar, without animation.
            appBar.setExpanded(true, false);
        }
        appBar.setActivated(activated);
        if (!isLandscape) {
            // update the toolbar inner container
            final ViewGroup.LayoutParams params = collapsingToolbarViews.getLayoutParams();
            // With a daily level the collapsing area takes the preview's maximum height; otherwise
            // it takes the toolbar's measured height, which is 0 before the first layout.
            params.height = (activated) ? getResources().getDimensionPixelSize(R.dimen.daily_preview_max_height) : toolbar.getMeasuredHeight();
            collapsingToolbarViews.setLayoutParams(params);
        }
    }

    public final void updateCoins() {
        // Shows the start-coins count through the std_list_nr format.
        creditsTitle.setText(getResources().getString(R.string.std_list_nr, getAppState().getStartCoins()));
    }

    /**
     * Counts the distinct group_id values among chapter-6 rows with locked <= 0, and shows 0 when
     * the cursor is null or empty.
     */
    public final void updateJourneyCounter() {
        int unlocked = 0;
        final Cursor unlockedCursor = getContext().getContentResolver().query(
                StagesContract.CONTENT_URI,
                new String[]{"COUNT (DISTINCT  group_id) as count"},
                "chapter_id =? AND locked <=? ",
                new String[]{"6", "0"},
                null);
        if (unlockedCursor != null) {
            if (unlockedCursor.moveToFirst()) {
                unlocked = unlockedCursor.getInt(0);
            }
            unlockedCursor.close();
        }
        categoryTitle.setText(getResources().getString(R.string.journey_counter_title, unlocked));
    }

    public final void updatePieceCost() {
        RemoteConfig remoteConfig = RemoteConfig.instance;
        long piecePrice = 20L;
        try {
            // If the remote lookup throws, the price stays at 20.
            piecePrice = remoteConfig.config.getLong("shop_coins_puzzle_piece_price");
        } catch (Throwable t) {
            // keep the default price
        }
        buyPieceText.setText(getResources().getString(R.string.std_list_nr, piecePrice));
    }

    /**
     * Wraps one bottom-tab container, looks up its icon and title children, and applies the icon,
     * text and color selectors; the selected state set by selectTab drives both selectors. As an
     * inner class it uses the fragment's resources, so it is built only while attached.
     */
    public final class BottomTab {

        public final ViewGroup container;
        public final ImageView icon;
        public final TextView label;

        public BottomTab(ViewGroup el, int iconResId, int textResId, int textColorResId) {
            container = el;
            icon = (ImageView) el.findViewById(R.id.icon);
            label = (TextView) el.findViewById(R.id.title);

            icon.setImageResource(iconResId);
            label.setText(textResId);
            label.setTextColor(getResources().getColorStateList(textColorResId));
        }
    }

    /**
     * The activity implements this to receive the screen's callbacks: onScreenResumed from
     * onResume, onLevelSelected from the daily play button, and onLevelsChanged through
     * notifyHost.
     */
    public interface ImageSetsHost extends ScreenListener {

        void onLevelSelected(LevelData data);

        boolean loadLevelPictures(AppCompatImageView imageView, ProgressBar progressView, int listPosition, boolean pendingLevel, int chapter, int group, int imageNr, boolean unused);

        boolean loadLevelPack(ListMaskImageView imageView, ProgressBar progressView, int listPosition, int chapter, int imageNr);
        void onLevelShown(int chapter, int imageNr);
        void openSettings();
        void onLevelsChanged();
    }
}
