/*
 * swapCursor turns the level cursor into a lookup by day number plus a flat items list of title
 * rows and day rows, and the view type, count and binding all read these. swapCursor uses up and
 * closes the cursor, so each call needs a fresh one. Binding a day picks where its picture comes
 * from: a bundled asset, a cached file, or a download started through the host listener.
 */
package app.levels;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnero.diff.MainActivity;
import com.gamma.find.diff.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.diff.util.SettingsClickListener;
import app.ui.widget.BitmapLoader;
import image.fetch.ImageLoader;
import model.LevelData;

/**
 * The daily calendar: per month a title row with its completed days, then one cell per day up to
 * today with the day's picture, its date and a trophy once completed. Tapping a day opens its
 * level through callback.onDaySelected.
 */
public final class CalendarAdapter extends RecyclerView.Adapter {

    /**
     * MONTH is also the value the fragment's span lookup checks to give a title row all 7 columns.
     */
    public static final int DAY = 0, MONTH = 1;

    public final CalendarFragment callback;
    /**
     * Keyed by LevelData.number, the day count from the start date, so a day with no row gives
     * null and is bound as locked.
     */
    public final SparseArray<LevelData> dayLevels = new SparseArray<>();
    /** Per position: {month index, day number}, the day being -1 on a month's title row. */
    public final ArrayList<int[]> items = new ArrayList<>();
    public ArrayList<CalendarFragment.MonthInfo> months;

    public CalendarAdapter(CalendarFragment callback, Cursor cursor, int days, ArrayList<CalendarFragment.MonthInfo> months) {
        this.callback = callback;
        swapCursor(cursor, days, months);
    }

    /**
     * Reads the day levels from cursor (and closes it) and lays out the months from buildMonths.
     */
    public void swapCursor(Cursor cursor, int days, ArrayList<CalendarFragment.MonthInfo> months) {
        this.months = months;
        dayLevels.clear();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    LevelData level = new LevelData(cursor);
                    // A later row with the same number replaces the earlier one.
                    dayLevels.put(level.number, level);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        items.clear();
        for (int m = 0; m < months.size(); m++) {
            items.add(new int[]{m, -1});
            // Days stop at the month's end or at days, whichever comes first. For example,
            // firstDay 28, dayCount 3 and days 30 give rows for days 28 and 29 only.
            for (int day = months.get(m).firstDay; day < months.get(m).firstDay + months.get(m).dayCount && day < days; day++) {
                items.add(new int[]{m, day});
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position)[1] < 0 ? MONTH : DAY;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == MONTH) {
            return new MonthHolder(inflater.inflate(R.layout.fragment_calendar_month, parent, false));
        }
        return new DayHolder(inflater.inflate(R.layout.fragment_calendar_day, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context context = viewHolder.itemView.getContext();
        // Both kinds of row carry their month index, so the month is looked up before the type
        // check.
        CalendarFragment.MonthInfo month = months.get(items.get(position)[0]);
        if (viewHolder instanceof MonthHolder) {
            MonthHolder holder = (MonthHolder) viewHolder;
            holder.title.setText(BitmapLoader.capitalize(new SimpleDateFormat("MMMM yyyy").format(month.date.getTime())));
            // The total is the month's full length from getActualMaximum, not the number of listed
            // days, so a partial first month is still measured against, for example, 31.
            holder.count.setText(context.getResources().getString(R.string.month_completion, month.completedDays, month.date.getActualMaximum(Calendar.DAY_OF_MONTH)));
            return;
        }
        DayHolder holder = (DayHolder) viewHolder;
        int day = items.get(position)[1];
        LevelData level = dayLevels.get(day);
        holder.dayData = level;
        // The shown date is the month's first listed calendar day plus the offset. For example, if
        // the start falls on the 15th, firstDay is 0 and day 4 shows 19. In the next month
        // firstDay is the number of its 1st, so it shows 1, 2 and so on.
        holder.number.setText(String.valueOf(month.date.get(Calendar.DAY_OF_MONTH) + day - month.firstDay));
        // Holders are recycled, so the spinner and picture are reset first. Otherwise a locked day
        // could show an earlier day's image.
        holder.loader.setVisibility(View.GONE);
        holder.image.setImageDrawable(null);
        holder.image.setTag(level != null ? level.imageNr : -1);
        holder.completedFlag.setVisibility(level != null && level.completed == 1 ? View.VISIBLE : View.GONE);
        holder.lockContainer.setVisibility(level == null ? View.VISIBLE : View.GONE);
        // Locked days get no click listener, and passing null clears one left from an earlier
        // bind.
        holder.itemView.setOnClickListener(level != null ? new SettingsClickListener(1, this, holder) : null);
        if (level == null) {
            return;
        }
        level.listPosition = position;
        File file = BitmapLoader.getCacheFile(context.getApplicationContext(), level.chapter, level.group, level.imageNr, false);
        // Images up to the chapter's last bundled number load from assets. Later ones load from
        // the cache file if it exists, and otherwise a download is requested, which needs the host
        // listener and an attached activity.
        if (level.imageNr <= ImageLoader.lastBundledImage(level.chapter)) {
            Glide.with(callback).load(Uri.parse("file:///android_asset/" + BitmapLoader.buildFilePath(level.chapter, level.group, level.imageNr, false))).override(160, 160).dontAnimate().into(holder.image);
        } else if (file.exists()) {
            Glide.with(callback).load(Uri.parse("file://" + file.getAbsolutePath())).override(160, 160).dontAnimate().into(holder.image);
        } else if (callback.listener != null && callback.getActivity() != null) {
            callback.listener.loadLevelPictures(holder.image, holder.loader, position, level.completed == -2, level.chapter, level.group, level.imageNr, true);
            // A chapter whose flag in loadingStates is set gets the error picture instead of the
            // spinner.
            if (!((MainActivity) callback.getActivity()).loadingStates.get(level.chapter, false)) {
                holder.loader.setVisibility(View.VISIBLE);
            } else {
                holder.image.setImageResource(R.drawable.download_error);
            }
        }
    }

    public static final class MonthHolder extends RecyclerView.ViewHolder {
        public final TextView title, count;

        public MonthHolder(View view) {
            super(view);
            title = view.findViewById(R.id.date_text);
            count = view.findViewById(R.id.item_number);
        }
    }

    public static final class DayHolder extends RecyclerView.ViewHolder {
        public LevelData dayData;
        public final AppCompatImageView image;
        public final TextView number;
        public final ImageView completedFlag;
        public final View lockContainer;
        public final ProgressBar loader;

        public DayHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            number = view.findViewById(R.id.item_number);
            completedFlag = view.findViewById(R.id.item_completed_flag);
            lockContainer = view.findViewById(R.id.lock_container);
            loader = view.findViewById(R.id.progress_loader);
        }
    }
}
