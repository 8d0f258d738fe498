/*
 * Stores a checkbox toggle into the adapter's CacheRecord at the captured position, then refreshes
 * the list. It saves the lastUpdated value of every stale record, each followed by a comma, under
 * "calendar_list", and requests widget update 2.
 */
package app.alerts;

import android.widget.CompoundButton;

import app.model.CacheRecord;

import java.util.List;

public final class CalendarCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CalendarAdapter adapter;
    public final int position;

    public CalendarCheckListener(CalendarAdapter calendaradapter, int pos) {
        adapter = calendaradapter;
        position = pos;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CalendarAdapter calendaradapter = adapter;
        List<CacheRecord> items = calendaradapter.items;
        items.get(position).stale = isChecked;
        calendaradapter.notifyDataSetChanged();
        StringBuilder strBAll = new StringBuilder();
        // The whole list is scanned, not just the toggled row, so the saved string always reflects
        // the full current selection: stale records with lastUpdated "a" and "c" give "a,c,", and
        // none give "".
        for (CacheRecord rec: items) {
            if (rec.stale) {
                strBAll.append(rec.lastUpdated).append(",");
            }
        }
        AppSettings.getInstance().putWeatherString("calendar_list", strBAll.toString());
        AppUtils.sendWidgetUpdate(2);
    }
}
