/*
 * Shows one group's journey levels in a grid sized to the screen width, fed by a LevelAdapter over
 * a content-provider cursor. The fragment owns that cursor: refresh closes the old one before
 * installing a new one, and onDestroyView closes the last one. onCreateView restores the last
 * played position from daily prefs. onResume re-binds only when connectivity has changed, then
 * reports the screen if a listener is attached.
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

import com.gamma.find.diff.R;

import data.StagesContract;
import data.LevelColumns;
import app.diff.util.HostActivityContract;
import app.diff.util.SettingsStore;
import app.ui.widget.NetworkUtils;

/**
 * The levels of one journey group (chapter 6), shown under tag "e1.t" when a collection is
 * opened.
 */
public class JourneyLevelListFragment extends Fragment {

    /**
     * Set in onAttach, cleared in onDetach, and passed to the adapter when the view is created.
     */
    public ImageSetsFragment.ImageSetsHost listener;
    public LevelAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Group id read from the "list_item" argument; defaults to 0 and keys both the query and the
     * saved scroll position.
     */
    public int listIndex = 0;

    public static final int DEFAULT_POSITION = 0;

    public JourneyLevelListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener stays null when the host does not implement ImageSetsHost. onResume checks for
        // that.
        if (context instanceof ImageSetsFragment.ImageSetsHost) {
            listener = (ImageSetsFragment.ImageSetsHost) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listIndex = getArguments().getInt("list_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        recyclerView = view.findViewById((R.id.list));


        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int widthPixels = dm.widthPixels;

        int dimen = (int) getContext().getResources().getDimension(R.dimen.image_list_entry_width);

        // Whole entries per screen width, at least 3; e.g. 1080 px / 300 px gives 3.
        int spanCount = Math.max(3, (int) ((float) widthPixels / (float) dimen));

        // Spare width is split over spanCount + 2 gaps: (1080 - 900) / 5 = 36, giving 18 px side
        // padding and 36 px item spacing.
        float distance = 0;
        int computedWidth = dimen * spanCount;
        if (computedWidth < widthPixels) {
            distance = (float) (widthPixels - computedWidth) / (float) (spanCount + 2);
        }
        recyclerView.setPadding((int) (distance * 0.5f), recyclerView.getPaddingTop(), (int) (distance * 0.5f), recyclerView.getPaddingBottom());

        Context context = view.getContext();
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, spanCount);

        recyclerView.addItemDecoration(new SpacingDecoration((int) distance));

        recyclerView.setLayoutManager(layoutManager);

        Cursor cursor = queryLevels(listIndex);
        // Stars are enabled only when prefs have a score and LevelColumns.starsEnabled is set.
        adapter = new LevelAdapter(this, getActivity().getApplicationContext(), cursor,
                ((HostActivityContract) getActivity()).getPrefs().hasScore()
                        && LevelColumns.starsEnabled, spanCount,
                NetworkUtils.isNetworkAvailable(getContext()), listener);

        recyclerView.setAdapter(adapter);


        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_fall_down));

        SettingsStore prefs = ((HostActivityContract) getActivity()).getPrefs();
        // Restores this group's last played position, or the top when none is saved.
        recyclerView.scrollToPosition(prefs.dailyPrefs.getInt("last_played_position_group6_" + listIndex, 0));

        return view;
    }

    @Override
    public void onDestroyView() {
        // adapter is created in onCreateView, so it exists whenever a view was built.
        Cursor cursor = adapter.cursor;
        if (cursor != null) {
            cursor.close();
        }

        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(getContext());
            // Re-binding only on change avoids redrawing every tile on each resume.
            if (networkAvailable != adapter.networkAvailable) {
                adapter.networkAvailable = networkAvailable;
                adapter.notifyDataSetChanged();
            }
        }
        if (listener != null) {
            listener.onScreenResumed("e1.t");
        }
    }

    public void refresh() {
        // The guards skip the refresh when the fragment is not attached or has no adapter yet.
        if (isAdded() && !isDetached() && adapter != null) {
            Cursor cursor = queryLevels(listIndex);
            Cursor oldCursor = adapter.cursor;
            // The old cursor is closed before the swap, and notifyDataSetChanged then re-binds
            // from the new cursor.
            if (oldCursor != null) {
                oldCursor.close();
            }
            adapter.cursor = cursor;
            adapter.notifyDataSetChanged();
        }

    }

    public Cursor queryLevels(int i) {
        // The cast requires the parent fragment to be an ImageSetsFragment.
        ImageSetsFragment parent = (ImageSetsFragment) getParentFragment();
        if (parent != null) {
            parent.getLastSelectedTab();
        }

        // Rows of chapter 6 in group i with locked >= 0.
        Cursor cursor = getActivity().getContentResolver().query(StagesContract.CONTENT_URI, LevelColumns.ALL,
                "chapter_id =? AND group_id =? AND locked >=? ",
                new String[]{"6", "" + i, "0"}, null
        );
        return cursor;
    }

}
