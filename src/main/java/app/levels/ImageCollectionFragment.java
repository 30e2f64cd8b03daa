/*
 * Shows a grid of level categories for one chapter, sized to the screen width, and takes over the
 * parent fragment's sorting tabs. onCreateView measures the display to pick a column count and
 * spacing, queries the content provider for category rows plus an aggregate level count, and hands
 * that cursor to an ImageCollectionAdapter. It then restores a scroll position saved in daily
 * preferences. While the view exists the adapter holds the cursor and decoded bitmaps;
 * onDestroyView closes the cursor, recycles the bitmaps and removes the tab listener, and onResume
 * rebinds rows when network availability has flipped.
 */
package app.levels;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.gamma.find.diff.R;
import com.google.android.material.tabs.TabLayout;

import app.diff.util.HostActivityContract;

public class ImageCollectionFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    /**
     * Host callback, set in onAttach only when the context implements ImageSetsHost and cleared in
     * onDetach, so it can be null and every use checks it.
     */
    public ImageSetsFragment.ImageSetsHost listener;
    public TabLayout tabLayout;
    public ImageCollectionAdapter adapter;
    public RecyclerView recyclerView;
    public static final int FIRST_GROUP = 0;
    /**
     * Computed in onCreateView and passed to the adapter; never below 2.
     */
    public int columnCount;
    public final int defaultFilter = 1;

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * The projection is the first 16 level columns plus an aggregate count, so
     * LevelColumns.ALL must hold at least 16 entries or arraycopy throws. Only chapter 6 rows
     * with locked at 0 or more and below price are counted.
     */
    public final Cursor queryLevelCount(int tabGroup) {

        String[] columns = LevelColumns.ALL;

        String[] levelsCount = {"COUNT (_id) as lvls_count"};

        String[] allColumns  = new String[17];
        System.arraycopy(columns, 0, allColumns, 0, 16);
        System.arraycopy(levelsCount, 0, allColumns, 16, 1);

        String[] selectionArgs = {"6", "0"};
        // The second comparison is between two columns of the same row, so only the chapter and
        // the lower bound come from selectionArgs, in that order.
        String selection = "chapter_id =? AND locked >=? AND locked < price";

        Cursor cursor = getActivity().getContentResolver().query(StagesContract.CATEGORIES_URI, allColumns,
                selection,
                selectionArgs, null);

        return cursor;
    }

    public final ImageSetsFragment getFilterHost() {
        // The cast throws ClassCastException if the parent is some other fragment type; with no
        // parent it returns null, which callers test for.
        return ((ImageSetsFragment) getParentFragment());
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageSetsFragment.ImageSetsHost) {
            this.listener = (ImageSetsFragment.ImageSetsHost) context;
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
        // getRealMetrics includes system bar areas, so width is the full physical display width in
        // pixels.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        float horizontalSpacing = 0;
        int width = metrics.widthPixels;
        int elementWidth = (int) getContext().getResources().getDimension(R.dimen.image_collection_list_entry_width);
        // Example: width 1080 with an entry width of 300 gives 3.6, truncated to 3 columns; a
        // screen narrower than two entries still gets 2.
        columnCount = Math.max(2,(int) (width / ((float) elementWidth)));

        if (columnCount * elementWidth < width) {
            // Leftover space is split into columnCount + 2 gaps: with 3 columns of 300 on 1080,
            // (1080 - 900) / 5 = 36 px per gap, and half a gap becomes each side padding.
            horizontalSpacing = (width - columnCount * elementWidth) / (float) (columnCount + 2);
        }

        recyclerView.setPadding((int) (0.5f * horizontalSpacing), recyclerView.getPaddingTop(), (int) (0.5f * horizontalSpacing)
                , recyclerView.getPaddingBottom());

        Context context = rootView.getContext();
        final GridLayoutManager manager = new GridLayoutManager(context, columnCount);
        // The decoration receives the full gap, truncated to whole pixels.
        recyclerView.addItemDecoration(new SpacingDecoration((int) horizontalSpacing));
        recyclerView.setLayoutManager(manager);

        Cursor cursor = queryLevelCount(defaultFilter);

        // An empty result resets the host activity's selected tag index to 0 before querying
        // again; a null cursor skips this and reaches the adapter as null.
        if (cursor != null && cursor.getCount() == 0) {
            if (getFilterHost() != null && getFilterHost().getActivity() != null) {
                ((MainActivity) getFilterHost().getActivity()).selectedTagIndex = 0;
            }
            cursor.close();
            cursor = queryLevelCount(defaultFilter);
        }

        if (getFilterHost() != null) {
            tabLayout = ((ImageSetsFragment) getParentFragment()).sortingTabs;

            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.filter_tab_text_main_selector));

            tabLayout.setSelectedTabIndicator(R.drawable.sh_filter_tab_indicator_main_bg);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.filter_tab_main_indicator));

            // The TabLayout is owned by the parent fragment, so its existing tabs are removed
            // before exactly three are added; the index passed to getTabAt must be 0 to 2, or it
            // returns null and select() throws.
            tabLayout.removeAllTabs();

            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());

            TabLayout.Tab tab = tabLayout.getTabAt(getFilterHost() != null ?
                    getFilterHost().getLastSelectedTab() : FIRST_GROUP);
            tab.select();
            // Registered after select(), so the initial selection is not delivered to
            // onTabSelected; onDestroyView removes it again.
            tabLayout.addOnTabSelectedListener(this);
        }

        boolean showStars = (((HostActivityContract) getActivity()).getPrefs().hasScore())&& LevelColumns.starsEnabled;

        adapter = new ImageCollectionAdapter(this, getActivity().getApplicationContext(), cursor, columnCount, NetworkUtils.isNetworkAvailable(
                getContext()), listener);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext()
                , R.anim.layout_animation_fall_down));

        // Falls back to position 0 when the key has never been stored.
        recyclerView.scrollToPosition(((HostActivityContract) getActivity()).getPrefs().dailyPrefs.getInt("last_played_position_group6", 0));

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Relies on onCreateView having built the adapter; from then on the adapter holds the
        // cursor, and it is closed here.
        if (adapter.cursor != null) {
            adapter.cursor.close();
        }

        if (adapter.bitmaps != null) {
            for (String key : adapter.bitmaps.keySet()) {
                Bitmap bitmap = adapter.bitmaps.get(key);
                // Null entries and bitmaps already recycled are skipped.
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
        }

        tabLayout.removeOnTabSelectedListener(this);
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared after super.onDetach so later callbacks see null and skip the host.
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adapter != null) {
            // Network availability is stored in adapter.networkAvailable. Rows are rebound only when it has
            // changed.
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
            if (networkAvailable != adapter.networkAvailable) {
                adapter.networkAvailable = networkAvailable;
                adapter.notifyDataSetChanged();
            }
        }

        if (listener != null) listener.onScreenResumed("e1.r");

    }

}
