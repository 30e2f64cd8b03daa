/*
 * Shows one trophy cell per month in a RecyclerView, starting at startCalendar's month and moving
 * one month forward per position. Each bind pairs the MonthInfo at that position with the month
 * computed from a clone of startCalendar. A month is complete when its completed-day count equals
 * the number of days in that month. Complete months get a trophy icon and the complete date color;
 * the others get the unavailable trophy and a completed-of-total count.
 */
package app.levels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gamma.find.diff.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class MonthTrophyAdapter
        extends RecyclerView.Adapter {

    public final Context context;
    public final ImageSetsFragment.ImageSetsHost listener;
    /**
     * addAll copies the caller's elements in when the adapter is built, so later changes to the
     * caller's list do not change this one.
     */
    public final ArrayList<CalendarFragment.MonthInfo> months = new ArrayList<>();
    /**
     * Chosen by list position modulo twelve, not by calendar month: position 13 uses index 1,
     * trophy_month_2.
     */
    public final int[] trophyIcons = new int[]{R.drawable.trophy_month_1, R.drawable.trophy_month_2, R.drawable.trophy_month_3, R.drawable.trophy_month_4, R.drawable.trophy_month_5, R.drawable.trophy_month_6, R.drawable.trophy_month_7, R.drawable.trophy_month_8, R.drawable.trophy_month_9, R.drawable.trophy_month_10, R.drawable.trophy_month_11, R.drawable.trophy_month_12};
    public final Calendar startCalendar;

    public MonthTrophyAdapter(Calendar startCalendar, Context context, ArrayList list, ImageSetsFragment.ImageSetsHost listener) {
        this.context = context;
        this.listener = listener;
        this.startCalendar = startCalendar;
        months.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MonthViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_calendar_month_trophy, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderObj, final int i) {
        CalendarFragment.MonthInfo monthInfo = months.get(i);
        // The clone keeps startCalendar unchanged across binds; add rolls the year over, so a
        // November start at position 2 gives January of the next year.
        Calendar clone = (Calendar) startCalendar.clone();
        clone.add(Calendar.MONTH, i);
        MonthViewHolder monthViewHolder = (MonthViewHolder) holderObj;
        int actualMaximum = clone.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Completion needs every day of that month: a 30-day month needs completedDays 30, and
        // February's length comes from the calendar for that year.
        boolean isComplete = monthInfo.completedDays == actualMaximum;
        monthViewHolder.trophyImage.setImageResource(isComplete ? trophyIcons[i % trophyIcons.length] : R.drawable.trophy_unavailable);
        String formattedCompletion = context.getResources().getString(R.string.month_completion, monthInfo.completedDays, actualMaximum);
        monthViewHolder.numberText.setText(formattedCompletion);
        monthViewHolder.numberText.setVisibility(isComplete ? View.GONE : View.VISIBLE);
        // Formats the full month name and year in the device's default locale.
        String monthYear = new SimpleDateFormat("MMMM yyyy").format(clone.getTime());
        monthViewHolder.dateText.setText(monthYear);
        monthViewHolder.dateText.setTextColor(context.getResources().getColor(isComplete ? R.color.trophyComplete : R.color.trophyUncomplete));
    }

    @Override
    public int getItemCount() {
        return months == null ? 0 : months.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public final View root;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
        }
    }

    public static final class MonthViewHolder
            extends BaseViewHolder {
        public final TextView numberText;
        public final TextView dateText;
        public final ImageView trophyImage;

        public MonthViewHolder(View view) {
            super(view);
            numberText = (TextView) view.findViewById(R.id.item_number);
            dateText = (TextView) view.findViewById(R.id.date_text);
            trophyImage = (ImageView) view.findViewById(R.id.trophy_image);
        }
    }
}
