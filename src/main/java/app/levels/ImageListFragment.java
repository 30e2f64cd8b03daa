/*
 * Shows the main level grid under the parent fragment's three sorting tabs and keeps a scroll
 * position per tab in the host activity. queryImages builds a content-provider selection from the
 * selected tab and a repeat-levels flag taken from remote config or daily preferences, and
 * onCreateView gives that cursor to a LevelGridAdapter sized to the screen. Switching tabs saves
 * the current scroll position, swaps the adapter's cursor and restores that tab's saved offset,
 * falling back to the last played position. updateTabCounts runs two count queries to label the
 * tabs and hide empty ones, and the lifecycle methods close the cursor, save scroll state and
 * rebind rows when connectivity changes.
 */
package app.levels;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.StagesContract;
import data.LevelColumns;
import app.ui.widget.NetworkUtils;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.gamma.find.diff.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.diff.util.HostActivityContract;
import app.diff.util.SettingsStore;

public class ImageListFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    public ImageSetsFragment.ImageSetsHost listener;
    public LevelGridAdapter adapter;
    public RecyclerView recyclerView;
    public TabLayout tabLayout;
    /**
     * Tab index 0; while it is selected the adapter's hasMore flag is true.
     */
    public static final int NO_GROUP = 0;
    public final int defaultFilter = 1;

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Events arriving once the fragment has lost its activity are dropped, since every step
        // below casts or queries through it.
        if (!isActive()) return;

        if (listener != null) {
            listener.onLevelsChanged();
        }

        int tabGroup = tab.getPosition();

        // Selecting the group the parent already reports returns here, after the listener has
        // still been told that levels changed.
        if (tabGroup == getSelectedGroup()) {
            return;
        }

        // The position is stored under whatever group getSelectedGroup reports now, before the
        // activity's selected tag index is changed below.
        saveScrollPosition();

        if (getFilterHost() != null && getFilterHost().getActivity() != null) {
            ((MainActivity) getFilterHost().getActivity()).selectedTagIndex = tabGroup;
        }

        adapter.hasMore = getSelectedGroup() == NO_GROUP;

        Cursor cursor = queryImages(defaultFilter);
        // The new cursor is queried before the old one is closed and replaced, and
        // loadSpecialCount then runs against the new cursor.
        Cursor oldCursor = adapter.cursor;
        if (oldCursor != null) {
            oldCursor.close();
        }
        adapter.cursor = cursor;
        adapter.loadSpecialCount();
        adapter.notifyDataSetChanged();

        if (getActivity() != null) {
            ((MainActivity) getActivity()).scrollDailyOffset = 0;
        }

        if (recyclerView.getLayoutManager() != null && getActivity() != null) {
            // Clamps the group into the array bounds: with four slots, a group of -1 maps to 0 and
            // 7 maps to 3.
            int group = Math.min(Math.max(0, getSelectedGroup()), ((MainActivity) getActivity()).scrollMainOffset.length - 1);
            // Negative stored offsets mean no saved position for this group, so the last played
            // position from settings is used instead.
            if (((MainActivity) getActivity()).scrollMainOffset[group]> -1) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).
                        scrollToPositionWithOffset(((MainActivity) getActivity()).scrollMainOffset[group], 0);
            } else {
                recyclerView.scrollToPosition(getPreferences().getLastPlayedPosition(getSelectedGroup(), ""));
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    public final Cursor queryImages(int defaultFilter) {

        int selectedGroup = getSelectedGroup();

        RemoteConfig remoteConfig = RemoteConfig.instance;
        boolean repeatLevels = false;
        try {
            // Any Throwable, including a null instance or config, leaves repeatLevels false.
            repeatLevels = remoteConfig.config.getBoolean("repeat_levels");
        } catch (Throwable e) {
            // an unreadable flag counts as off
        }
        boolean repeatActive = repeatLevels || getPreferences().dailyPrefs.getBoolean("HAS_PLAYED_REPEAT", false);

        // For groups 0 to 2 exactly one of these flags is true; any other group leaves all three
        // false.
        boolean playFilter = selectedGroup == 0;
        boolean lockFilter = selectedGroup == 1;
        boolean completedFilter = selectedGroup == 2;

        // With repeat on this reads (chapter_id =? OR chapter_id =? ) AND locked =?, three
        // placeholders matching the three-element array; without it there are two.
        String selection = "(chapter_id =? " + (repeatActive ? " OR chapter_id =? ) " : " ) ") + " AND locked =? ";
        String[] newRepeatSelectionArgs = {"1", "4", "0"};
        String[] newNoRepeatSelectionArgs = {"1", "0"};
        String[] selectionArgs = repeatActive ? newRepeatSelectionArgs : newNoRepeatSelectionArgs;

        Cursor newLevelsCount = getActivity().getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"order_id"}, selection, selectionArgs, "order_id DESC,image_nr DESC");

        int newLevelsCountValue = 0;
        if (newLevelsCount != null) {
            if (newLevelsCount.moveToFirst()) {
                // Rows are ordered by order_id descending, so the first row holds the highest
                // order_id and adding 1 turns it into the bound, e.g. 41 becomes 42; with no rows
                // the bound stays 0.
                newLevelsCountValue = newLevelsCount.getInt(0) + 1;
            }
            newLevelsCount.close();
        }

        // One or two chapters are taken in full and one or two more only up to the order bound;
        // there are three placeholders without repeat and five with it, matching the argument
        // arrays in order.
        String mainSelection = " ( chapter_id =? " + (repeatActive ? " OR chapter_id =? " : " ") +
                " OR ((chapter_id =? " + (repeatActive ? "OR chapter_id =? " : "") + " )  AND order_id <= ? )) ";
        String mainSelectionArgNoRepeat[] = {"1", "2", newLevelsCountValue + ""};

        String mainSelectionArgRepeat[] = {"1", "4", "5", "2", newLevelsCountValue + ""};
        String[] mainSelectionArgs = repeatActive ? mainSelectionArgRepeat : mainSelectionArgNoRepeat;
        String[] levelColumns = LevelColumns.ALL;

        // Group 0, or any group outside 0 to 2, returns the main selection without an extra
        // filter.
        if ((completedFilter && lockFilter && playFilter) || (!completedFilter && !playFilter && !lockFilter) || playFilter) {
            return getActivity().getContentResolver().query(StagesContract.CONTENT_URI, levelColumns, mainSelection, mainSelectionArgs, null);
        }

        List<String> finalSelectionArgs = new ArrayList<>();
        String extraSelection = "";
        // Group 1 keeps rows with locked 0 and completed 0; group 2 reaches the completed = 1
        // branch.
        if (lockFilter) {
            extraSelection = "locked = ? AND completed = ?";
            finalSelectionArgs.add("0");
            finalSelectionArgs.add("0");
        } else if (completedFilter && playFilter) {
            extraSelection = " ( score = ? OR completed = ? )";
            finalSelectionArgs.add("0");
            finalSelectionArgs.add("1");
        } else if (!completedFilter && playFilter) {
            extraSelection = "score = ? ";
            finalSelectionArgs.add("0");
        } else if (completedFilter && !playFilter) {
            extraSelection = "completed = ? ";
            finalSelectionArgs.add("1");
        }

        // The extra clause comes first, so its arguments go into the list before the main ones to
        // keep placeholder order; group 2 without repeat yields 1, 1, 2, bound.
        mainSelection = extraSelection + " AND " + mainSelection;
        finalSelectionArgs.addAll(Arrays.asList(mainSelectionArgs));

        return getActivity().getContentResolver().query(StagesContract.CONTENT_URI, levelColumns, mainSelection, finalSelectionArgs.toArray(new String[finalSelectionArgs.size()]), null);
    }

    public final ImageSetsFragment getFilterHost() {
        return ((ImageSetsFragment) getParentFragment());
    }

    public final SettingsStore getPreferences() {
        return ((HostActivityContract) getActivity()).getPrefs();
    }

    public final boolean isActive() {
        // Checked before methods that cast getActivity() to the host activity.
        return getActivity() != null && isAdded() && !isDetached();
    }

    public final int getSelectedGroup() {
        // Falls back to group 0 when there is no parent fragment.
        return getFilterHost() != null ? getFilterHost().getLastSelectedTab() : 0;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements ImageSetsHost; otherwise it stays
        // null, which is why callers check it.
        if (context instanceof ImageSetsFragment.ImageSetsHost) {
            listener = (ImageSetsFragment.ImageSetsHost) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float horizontalSpacing = 0;
        int width = metrics.widthPixels;
        int elementWidth = (int) getContext().getResources().getDimension(R.dimen.image_list_entry_width);
        // At least three columns: width 720 with an entry width of 300 gives 2.4, raised to 3, and
        // since 900 is not below 720 no spacing is added.
        int columnCount = Math.max(3,(int) (width / ((float) elementWidth)));

        if (columnCount * elementWidth < width) {
            horizontalSpacing = (width - columnCount * elementWidth) / (float) (columnCount + 2);
        }

        recyclerView.setPadding((int) (0.5f * horizontalSpacing), recyclerView.getPaddingTop(), (int) (0.5f * horizontalSpacing)
                , recyclerView.getPaddingBottom());

        Context context = rootView.getContext();
        final GridLayoutManager manager = new GridLayoutManager(context, columnCount);
        recyclerView.addItemDecoration(new SpacingDecoration((int) horizontalSpacing));
        recyclerView.setLayoutManager(manager);

        Cursor cursor = queryImages(defaultFilter);

        if (cursor != null && cursor.getCount() == 0) {
            if (getFilterHost() != null && getFilterHost().getActivity() != null) {
                ((MainActivity) getFilterHost().getActivity()).selectedTagIndex = 0;
            }
            cursor.close();
            cursor = queryImages(defaultFilter);
        }

        if (getFilterHost() != null) {
            tabLayout = ((ImageSetsFragment) getParentFragment()).sortingTabs;
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.filter_tab_text_main_selector));
            tabLayout.setSelectedTabIndicator(R.drawable.sh_filter_tab_indicator_main_bg);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.filter_tab_main_indicator));

            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());

            // The parent's last selected tab must be 0 to 2, or getTabAt returns null and select()
            // throws.
            TabLayout.Tab tab = tabLayout.getTabAt(getSelectedGroup());
            tab.select();
            tabLayout.addOnTabSelectedListener(this);
        }

        boolean showStars = getPreferences().hasScore() && LevelColumns.starsEnabled;
        adapter = new LevelGridAdapter(this, getActivity().getApplicationContext(), cursor, showStars, columnCount, NetworkUtils.isNetworkAvailable(getContext()), listener);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext()
                , R.anim.layout_animation_fall_down));

        // Clamped the same way as in onTabSelected, so an out-of-range group cannot index past
        // scrollMainOffset.
        int selectedGroup = Math.min(Math.max(0, getSelectedGroup()), ((MainActivity) getActivity()).scrollMainOffset.length - 1);
        if (isActive()) {
            if(((MainActivity) getActivity()).scrollMainOffset[selectedGroup]> -1) {
                ((GridLayoutManager) recyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(((MainActivity) getActivity()).scrollMainOffset[selectedGroup], 0);
            } else {
                recyclerView.scrollToPosition(getPreferences().getLastPlayedPosition(getSelectedGroup(), ""));
            }
        }

        // Must follow the adapter and tabLayout assignments above, because updateTabCounts writes
        // into both.
        updateTabCounts();

        return rootView;
    }

    public final void updateTabCounts() {

        RemoteConfig remoteConfig = RemoteConfig.instance;
        boolean repeatLevels = false;
        try {
            repeatLevels = remoteConfig.config.getBoolean("repeat_levels");
        } catch (Throwable e) {
            // an unreadable flag counts as off
        }
        final boolean repeatActive = repeatLevels
                || getPreferences().dailyPrefs.getBoolean("HAS_PLAYED_REPEAT", false);

        // Counts rows with completed 0 and locked 0 outside chapter 3; without repeat, chapters 5
        // and 4 are excluded too, and the argument array grows from three to five to match.
        Cursor newLevels = getActivity().getContentResolver().query(StagesContract.CONTENT_URI,
                new String[]{"_count"},
                "completed = ? AND locked = ? " + " AND chapter_id != ? " + (repeatActive ? "": "  AND chapter_id != ? AND chapter_id != ? "),
                repeatActive ? new String[]{"0", "0", "3"} : new String[]{"0", "0", "3", "5", "4"}, null);

        // Counts completed rows under the same chapter exclusions.
        Cursor playedLevels = getActivity().getContentResolver().query(StagesContract.CONTENT_URI,
                new String[]{"_count"},
                "completed = ? " + " AND chapter_id != ? " + (repeatActive ? "" : "  AND chapter_id != ? AND chapter_id != ? "),
                repeatActive ? new String[]{"1", "3"} : new String[]{"1", "3", "5", "4"}, null);

        // A null or empty cursor counts as 0.
        int newLevelsCount = newLevels != null && newLevels.moveToFirst() ? newLevels.getInt(0) : 0;
        int playedLevelsCount = playedLevels != null && playedLevels.moveToFirst() ? playedLevels.getInt(0) : 0;

        if (playedLevels != null) {
            playedLevels.close();
        }

        if (newLevels != null) {
            newLevels.close();
        }

        adapter.baseCount = playedLevelsCount;
        adapter.extraCount = newLevelsCount;
        adapter.hasMore = getSelectedGroup() == NO_GROUP;

        // Tab 0 gets a plain label; tabs 1 and 2 format their counts into the label strings.
        tabLayout.getTabAt(NO_GROUP).setText(getResources().getString(R.string.new_tag));
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.play_tag, newLevelsCount));
        tabLayout.getTabAt(2).setText(getResources().getString(R.string.completed_tag, playedLevelsCount));

        // When the completed tab is selected but empty, the host's selected tag index falls back
        // to 0; the tab itself is hidden below.
        if (playedLevelsCount == 0 && getSelectedGroup() == 2) {
            if (getFilterHost() != null && getFilterHost().getActivity() != null) {
                ((MainActivity) getFilterHost().getActivity()).selectedTagIndex = 0;
            }
        }

        // Hidden tabs keep their positions, so indexes 1 and 2 still match the groups that
        // queryImages filters on.
        tabLayout.getTabAt(1).view.setVisibility(newLevelsCount > 0 ? View.VISIBLE : View.GONE);
        tabLayout.getTabAt(2).view.setVisibility(playedLevelsCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onDestroyView() {
        if (adapter.cursor != null) {
            adapter.cursor.close();
        }
        tabLayout.removeOnTabSelectedListener(this);
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // Saved before super.onDetach, while getActivity() still returns the host that holds the
        // offsets.
        saveScrollPosition();
        super.onDetach();
        listener = null;
    }

    public final void saveScrollPosition() {
        if (getActivity() != null && recyclerView != null
                && recyclerView.getLayoutManager() != null){
            // findFirstVisibleItemPosition returns -1 when nothing is shown, which onTabSelected
            // and onCreateView then treat as no saved offset.
            int group = Math.min(Math.max(0, getSelectedGroup()), ((MainActivity) getActivity()).scrollMainOffset.length - 1);
            ((MainActivity) getActivity()).scrollMainOffset[group] = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (adapter != null) {
            // Rows are rebound only when network availability has changed since the last resume.
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
            if (networkAvailable != adapter.networkAvailable) {
                adapter.networkAvailable = networkAvailable;
                adapter.notifyDataSetChanged();
            }
        }

        // Reports this screen's tag to the host on each resume.
        if (listener != null) listener.onScreenResumed("e1.q");

    }
}
