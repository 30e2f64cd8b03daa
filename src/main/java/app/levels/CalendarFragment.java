package app.levels;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnero.diff.MainActivity;
import com.gamma.find.diff.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;

import app.diff.util.HostActivityContract;
import app.diff.util.SettingsStore;
import data.StagesContract;
import data.LevelColumns;
import model.LevelData;

/**
 * The Daily tab (tag "e1.d"). The parent's sorting tabs switch between the calendar of daily
 * levels (chapter 3; the level of day N after the start date has order_id N), shown month by month
 * from the start up to today, and the month trophies. The chosen tab is kept in
 * MainActivity.selectedDailyIndex and the calendar's scroll position in scrollDailyOffset.
 */
public class CalendarFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    public static final int DEFAULT_TAB = 0;

    public ImageSetsFragment.ImageSetsHost listener;
    public CalendarAdapter adapter;
    public RecyclerView recyclerView;
    public TabLayout tabLayout;
    public final int chapterId = 3;
    /** The days from the start date up to today, today included. */
    public int days;
    public ArrayList<MonthInfo> months = new ArrayList<>();

    public final SettingsStore getPreferences() {
        return ((HostActivityContract) getActivity()).getPrefs();
    }

    public final boolean isActive() {
        return getActivity() != null && isAdded() && !isDetached();
    }

    public final Cursor queryChapter(int chapterId) {
        return getActivity().getContentResolver().query(StagesContract.CONTENT_URI, LevelColumns.ALL,
                "chapter_id =? AND order_id <=? ", new String[]{"" + chapterId, "" + getPreferences().getDaysSinceDayStart()},
                "order_id ASC,image_nr ASC");
    }

    /**
     * One MonthInfo per month from the start date up to today, with the completed levels of its
     * days counted from levels.
     */
    public final void buildMonths(Cursor levels) {
        days = (int) getPreferences().getDaysSinceDayStart() + 1;
        months = new ArrayList<>();
        Calendar date = getPreferences().getDayStartCalendar();
        for (int day = 0; day < days; day++) {
            if (day == 0 || date.get(Calendar.DAY_OF_MONTH) == 1) {
                MonthInfo month = new MonthInfo();
                month.firstDay = day;
                month.date = (Calendar) date.clone();
                months.add(month);
            }
            months.get(months.size() - 1).dayCount++;
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (levels != null && levels.moveToFirst()) {
            do {
                LevelData level = new LevelData(levels);
                for (MonthInfo month : months) {
                    if (level.completed == 1 && level.number >= month.firstDay && level.number < month.firstDay + month.dayCount) {
                        month.completedDays++;
                    }
                }
            } while (levels.moveToNext());
        }
    }

    public final void onDaySelected(LevelData level) {
        if (listener != null) {
            listener.onLevelSelected(level);
        }
    }

    public final int getSelectedIndex() {
        int index = ((MainActivity) getActivity()).selectedDailyIndex;
        return index == 1 ? 1 : DEFAULT_TAB;
    }

    /**
     * Index 1 shows the month trophies, any other the calendar at its kept position (today when
     * none is kept).
     */
    public final void showList(int index) {
        if (index == 1) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            recyclerView.setAdapter(new MonthTrophyAdapter(getPreferences().getDayStartCalendar(), getContext(), months, listener));
        } else {
            GridLayoutManager manager = new GridLayoutManager(getContext(), 7);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == CalendarAdapter.MONTH ? 7 : 1;
                }
            });
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
            int offset = ((MainActivity) getActivity()).scrollDailyOffset;
            recyclerView.scrollToPosition(offset > -1 ? offset : adapter.getItemCount() - 1);
        }
    }

    public final void saveScrollPosition() {
        if (getActivity() != null && recyclerView != null && recyclerView.getAdapter() == adapter && adapter != null) {
            ((MainActivity) getActivity()).scrollDailyOffset = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageSetsFragment.ImageSetsHost) {
            listener = (ImageSetsFragment.ImageSetsHost) context;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_list, container, false);
        recyclerView = rootView.findViewById(R.id.list);

        Cursor cursor = queryChapter(chapterId);
        buildMonths(cursor);
        adapter = new CalendarAdapter(this, cursor, days, months);

        if (getParentFragment() != null) {
            tabLayout = ((ImageSetsFragment) getParentFragment()).sortingTabs;
            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab().setText(R.string.daily_calendar_tag));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.daily_trophies_tag));
            tabLayout.getTabAt(getSelectedIndex()).select();
            tabLayout.addOnTabSelectedListener(this);
        }
        showList(getSelectedIndex());
        return rootView;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if (!isActive() || tab.getPosition() == getSelectedIndex()) {
            return;
        }
        saveScrollPosition();
        ((MainActivity) getActivity()).selectedDailyIndex = tab.getPosition();
        showList(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onScreenResumed("e1.d");
        }
    }

    @Override
    public final void onDestroyView() {
        saveScrollPosition();
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * A month of the calendar: the date and number (counted from the start date) of its first
     * listed day, how many of its days are listed, and how many of their levels are completed.
     */
    public static final class MonthInfo {
        public Calendar date;
        public int firstDay;
        public int dayCount;
        public int completedDays;
    }
}
