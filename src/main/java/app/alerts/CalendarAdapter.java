/*
 * Fills list rows in one of two ways, chosen by the viewType given at construction. With view type
 * 0, each CacheRecord row shows its url, an etag caption, a calendar icon and a checkbox bound to
 * the record's stale flag through a CalendarCheckListener. Any other view type shows WeatherData
 * rows with name, address, a timezone label built from the stored offset fields and the current
 * time in that zone. Rows are inflated from layoutId only when no recycled view is offered. The
 * items list is shared with the listeners, which write into it.
 */
package app.alerts;

import android.app.Activity;
import com.drabeto.weather.controller.Typefaces;
import com.drabeto.weather.controller.TimezoneHelper;
import com.drabeto.weather.controller.DateServices;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;

import app.model.CacheRecord;
import app.model.WeatherData;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import dates.DateFormatter;

public final class CalendarAdapter extends ArrayAdapter {
    /**
     * 0 selects the CacheRecord row binding in getView; every other value selects the WeatherData
     * row binding.
     */
    public final int viewType;
    public final Activity activity;
    public final int layoutId;
    /**
     * Raw list shared with each CalendarCheckListener, which changes stale flags on its records;
     * getView casts entries to CacheRecord for view type 0 and to WeatherData otherwise, so the
     * list must match the view type.
     */
    public final List items;
    public AppSettings settings;

    /**
     * Both branches set the same three fields and take settings from AppSettings.getInstance();
     * settings is still null at this point, so the null check in the view type 1 branch always
     * passes.
     */
    public CalendarAdapter(Activity activity, int layoutId, List items, int viewType) {
        super(activity, layoutId, items);
        this.viewType = viewType;

        if (viewType != 1) {
            this.activity = activity;
            this.layoutId = layoutId;
            this.items = items;
            this.settings = AppSettings.getInstance();
        } else {
            if (this.settings == null) {
                this.settings = AppSettings.getInstance();
            }

            this.activity = activity;
            this.layoutId = layoutId;
            this.items = items;
        }

    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        int viewType = this.viewType;
        int layoutId;
        android.app.Activity activity;
        List items;
        switch (viewType) {
            case 0:
                layoutId = this.layoutId;
                // A recycled row keeps the text, visibility and checkbox state of the item it
                // showed before, so everything below is set again on both paths.
                if (view == null) {
                    activity = this.activity;
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // With a null root the attach flag has no effect, and the layout's root gets
                    // no LayoutParams from a parent; the default branch instead passes parent with
                    // false.
                    view = inflater.inflate(layoutId, (ViewGroup) null, true);
                }

                TextView txtName = null;
                TextView txtAct = null;
                ImageView imgIcon = null;
                CompoundButton stale = null;

                items = this.items;
                // Any exception while binding, such as a missing view id, a non-CacheRecord item
                // or a null etag, is swallowed, and the row is returned only partly filled.
                try {
                    txtName = (TextView) view.findViewById(R.id.txt_name);
                    txtAct = (TextView) view.findViewById(R.id.txt_act);
                    imgIcon = (ImageView) view.findViewById(R.id.img_app_icon);
                    stale = (CheckBox) view.findViewById(R.id.chk_selected);
                    String url = ((CacheRecord) items.get(position)).url;
                    // A url of "a" shows as " - a".
                    String nameText = " - " + url;
                    txtName.setText(nameText);
                    String etag = ((CacheRecord) items.get(position)).etag;
                    txtAct.setText(etag);
                    // The etag caption appears only on the first row of a run with the same etag,
                    // ignoring case: etags "Work", "work", "Home" show, hide, show. Row 0 has no
                    // row before it, so its caption is always shown.
                    if (position > 0) {
                        if (((CacheRecord) items.get(position - 1)).etag.equalsIgnoreCase(((CacheRecord) items.get(position)).etag)) {
                            txtAct.setVisibility(View.GONE);
                        } else {
                            txtAct.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txtAct.setVisibility(View.VISIBLE);
                    }

                    try {
                        // If the icon cannot be loaded, the failure is ignored and the row keeps
                        // whatever drawable it already had.
                        Drawable resource = ContextCompat.getDrawable(this.activity, android.R.drawable.ic_menu_my_calendar);
                        imgIcon.setImageDrawable(resource);
                    } catch (Exception e) {
                    }

                    // The listener captures this position, so a reused checkbox writes to the
                    // record the row shows now, not the one it showed before.
                    stale.setOnCheckedChangeListener(new CalendarCheckListener(this, position));
                    boolean stale1 = ((CacheRecord) items.get(position)).stale;
                    stale.setChecked(stale1);
                } catch (Exception e) {
                }
                break;
            default:
                layoutId = this.layoutId;
                if (view == null) {
                    activity = this.activity;
                    LayoutInflater inflater = activity.getLayoutInflater();
                    // Passing parent with attachToRoot false lets the row take its layout
                    // parameters from the list without adding it to the list directly.
                    view = inflater.inflate(layoutId, parent, false);
                }

                items = this.items;
                // With an empty list nothing is bound, and the inflated but unfilled view is
                // returned.
                if (this.items.size() > 0) {
                    TextView city_label = null;
                    TextView city_offset = null;
                    TextView city_address = null;
                    TextView localTime = null;
                    ImageView myLocImg = null;
                    LinearLayout topView = null;

                        topView = (LinearLayout) view.findViewById(R.id.TopView);
                        city_label = (TextView) view.findViewById(R.id.city_label);
                        city_offset = (TextView) view.findViewById(R.id.city_offset);
                        localTime = (TextView) view.findViewById(R.id.localTime);
                        city_address = (TextView) view.findViewById(R.id.city_address);
                        myLocImg = (ImageView) view.findViewById(R.id.my_loc_img);

                        String timeOffset = "";
                        // Only NumberFormatException is caught here. Any other failure, such as a
                        // null session or details, leaves this method.
                        try {
                            String currHour;
                            String weatherCurrentTime = ((WeatherData) items.get(position)).session.details.dstOffset;
                            boolean isDst = false;
                            // dstOffset holds a flag and an offset split by "|"; a leading "Y" (any
                            // case) means daylight saving applies.
                            if (weatherCurrentTime.contains("|")) {
                                isDst =  weatherCurrentTime.split("\\|")[0].equalsIgnoreCase("Y");
                            }
                            String weatherTimeZone = ((WeatherData) items.get(position)).session.details.timeZoneOffset;

                            if (isDst) {
                                // Daylight saving time applies: add its offset to the base offset.
                                currHour = String.valueOf(DateFormatter.parseOffset(weatherTimeZone) + DateFormatter.parseOffset(weatherCurrentTime));
                            } else {
                                currHour = weatherTimeZone;
                            }

                            // If parsing fails, timeOffset stays "" and the offset label is
                            // cleared.
                            timeOffset = TimezoneHelper.GetTimezoneIDFromSavedTZ(currHour);

                        } catch (NumberFormatException e) {

                        }

                        city_label.setText(((WeatherData) items.get(position)).name);
                        city_address.setText(((WeatherData) items.get(position)).address);
                        city_offset.setText(timeOffset);
                        // The my-location marker shows only on row 0, and only while device
                        // location is enabled. That row gets a transparent background, and all
                        // other rows get the grab-lines drawable.
                        if (!AppSettings.isGetMyLocation() || position != 0) {
                            myLocImg.setVisibility(View.INVISIBLE);
                            // Only a theme value of exactly "light" picks the light drawable; any
                            // other value, including unknown ones, gets the dark one.
                            if (AppSettings.getTheme().equals("light")) {
                                topView.setBackgroundResource(R.drawable.grablines);
                            } else {
                                topView.setBackgroundResource(R.drawable.grablines_dark);
                            }
                        } else {
                            myLocImg.setVisibility(View.VISIBLE);
                            topView.setBackgroundColor(Color.TRANSPARENT);
                        }

                        String fontDigiName = "Digital_Font.ttf";
                        localTime.setTypeface(Typefaces.get(fontDigiName));
                        // RTL languages format the clock through DateFormatter with the default
                        // locale; other languages use DateServices.GetDefaultTime. Both honour the
                        // hour-zero setting.
                        if (AppUtils.isRtlLanguage()) {
                            WeatherData weatherRecord = (WeatherData) items.get(position);
                            if (localTime != null && weatherRecord != null) {
                                fontDigiName = "Digital_Font.ttf";
                                localTime.setTypeface(Typefaces.get(fontDigiName));
                                TimeZone tz = TimeZone.getDefault();
                                // Row 0 shows the device's default timezone. Later rows rebuild a
                                // timezone from their saved offset and DST strings.
                                if (position > 0) {
                                    tz = TimezoneHelper.GetTimezoneFromSavedTZ(weatherRecord.session.details.timeZoneOffset, weatherRecord.session.details.dstOffset);
                                }
                                String weatherCurrentTime = DateFormatter.formatLocalizedTime(Locale.getDefault(), AppSettings.isRemoveHourZero(), tz);

                                localTime.setText(weatherCurrentTime);
                            }
                        } else {
                            WeatherData weatherRecord = (WeatherData) items.get(position);
                            if (localTime != null && weatherRecord != null) {
                                fontDigiName = "Digital_Font.ttf";
                                localTime.setTypeface(Typefaces.get(fontDigiName));
                                TimeZone tz = TimeZone.getDefault();
                                if (position > 0) {
                                    tz = TimezoneHelper.GetTimezoneFromSavedTZ(weatherRecord.session.details.timeZoneOffset, weatherRecord.session.details.dstOffset);
                                }

                                String weatherCurrentTime = DateServices.GetDefaultTime(AppSettings.isRemoveHourZero(), tz);
                                localTime.setText(weatherCurrentTime);
                            }
                        }

                        // The light theme uses Archivo-Medium for the three text labels, and every
                        // other theme uses Roboto-Light; the clock always keeps the digital font.
                        String FontName = "Roboto-Light.ttf";
                        if (!AppSettings.getTheme().equals("light")) {
                            FontName = "Roboto-Light.ttf";
                        } else {
                            FontName = "Archivo-Medium.ttf";
                        }

                        city_label.setTypeface(Typefaces.get(FontName));
                        city_offset.setTypeface(Typefaces.get(FontName));
                        city_address.setTypeface(Typefaces.get(FontName));
                        localTime.setTypeface(Typefaces.get("Digital_Font.ttf"));
                    }
        }

        return view;
    }
}
