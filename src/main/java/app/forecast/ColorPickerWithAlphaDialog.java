/*
 * Lets the user edit the widget background as alpha, red, green and blue channels from 0 to 255,
 * each shown as both a seek bar and a text field, with a live preview and five preset swatches.
 * onCreate parses the starting "a,r,g,b" string and registers the dialog as listener on every
 * control. Text edits push values into the bars, user drags push values into the texts, and every
 * bar change repaints the preview. OK saves the packed color and the string back to the
 * AppWidgetPreferences screen and asks the widgets to update.
 */
package app.forecast;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;
import com.drabeto.weather.view.AppWidgetPreferences;

import app.alerts.AppUtils;
import app.alerts.AppSettings;
import text.TextFormatter;

public final class ColorPickerWithAlphaDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, TextWatcher,
        View.OnClickListener {
    /**
     * Holds the activity passed in, and onClick casts it back to AppWidgetPreferences, so it must
     * be one.
     */
    public final Marker preferences;
    /**
     * The starting color as four comma-separated decimal channels, in the order alpha, red, green,
     * blue.
     */
    public final String colorValue;
    /**
     * Filled in onCreate from AppSettings.getInstance() when not already set.
     */
    public AppSettings prefs = null;

    public ImageView colorPreview, colorBg1, colorBg2, colorBg3, colorBg4, colorBg5;
    public SeekBar redBar, greenBar, blueBar, alphaBar;
    public EditText redText, greenText, blueText, alphaText;
    public Button cancelButton, okButton;

    public ColorPickerWithAlphaDialog(AppWidgetPreferences awp, AppWidgetPreferences activity, String colorValue) {
        super(awp);
        this.preferences = activity;
        this.colorValue = colorValue;
    }

    /**
     * Sets every control from a packed ARGB int. These setProgress calls are not from the user, so
     * onProgressChanged only repaints the preview, and each setText then fires afterTextChanged,
     * which sets the bars to the same values again.
     */
    public void applyColor(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        colorPreview.setBackgroundColor(Color.argb(a, r, g, b));
        alphaBar.setProgress(a);
        redBar.setProgress(r);
        greenBar.setProgress(g);
        blueBar.setProgress(b);
        alphaText.setText(String.valueOf(a));
        redText.setText(String.valueOf(r));
        greenText.setText(String.valueOf(g));
        blueText.setText(String.valueOf(b));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This one watcher serves all four fields and does not know which one changed, so it
        // resyncs every bar from every field. A value above 255 is rewritten to "255", which fires
        // this method again. An empty field puts its bar at 0 while the text stays empty.
        if (!alphaText.getText().toString().equals("") ) {
            if (Integer.parseInt(alphaText.getText().toString()) > 255) alphaText.setText("255");
            alphaBar.setProgress(Integer.parseInt(alphaText.getText().toString()));
        } else {
            alphaBar.setProgress(0);
        }

        if (!redText.getText().toString().equals("") ) {
            if (Integer.parseInt(redText.getText().toString()) > 255) redText.setText("255");
            redBar.setProgress(Integer.parseInt(redText.getText().toString()));
        } else {
            redBar.setProgress(0);
        }

        if (!greenText.getText().toString().equals("") ) {
            if (Integer.parseInt(greenText.getText().toString()) > 255) greenText.setText("255");
            greenBar.setProgress(Integer.parseInt(greenText.getText().toString()));
        } else {
            greenBar.setProgress(0);
        }

        if (!blueText.getText().toString().equals("") ) {
            if (Integer.parseInt(blueText.getText().toString()) > 255) blueText.setText("255");
            blueBar.setProgress(Integer.parseInt(blueText.getText().toString()));
        } else {
            blueBar.setProgress(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // The saved channels come from the bars, not the text fields, and an empty field has
            // already set its bar to 0.
            int alpha = alphaBar.getProgress();
            int red = redBar.getProgress();
            int green = greenBar.getProgress();
            int blue = blueBar.getProgress();
            AppWidgetPreferences p = (AppWidgetPreferences) preferences;
            AppSettings.putInt(Color.argb(alpha, red, green, blue),
                    "widget_bg_color");
            // Written in the same "a,r,g,b" form that onCreate parses, so alpha 200, red 10, green
            // 20, blue 30 becomes "200,10,20,30".
            p.widgetBgColor = alpha + "," + red + "," + green + "," + blue;
            AppUtils.sendWidgetUpdate(2);
            // re-add the preference so it shows the new color
            if (p.mainScreen.findPreference(p.widgetBgColorPref.getKey()) != null) p.mainScreen.removePreference(p.widgetBgColorPref);
            // This check runs after the removal above, so the preference ends up added once
            // whether or not it was present before.
            if (p.mainScreen.findPreference(p.widgetBgColorPref.getKey()) == null) p.mainScreen.addPreference(p.widgetBgColorPref);
            dismiss();
        } else if (id == R.id.cancel) {
            dismiss();
        } else if (id == R.id.color_bg1) {
            // Preset swatches only change the controls, and nothing is saved until OK.
            applyColor(ContextCompat.getColor(getContext(), R.color.color_wg_bg_blue));
        } else if (id == R.id.color_bg2) {
            applyColor(ContextCompat.getColor(getContext(), R.color.color_wg_bg_green));
        } else if (id == R.id.color_bg3) {
            applyColor(ContextCompat.getColor(getContext(), R.color.color_wg_bg_red));
        } else if (id == R.id.color_bg4) {
            applyColor(ContextCompat.getColor(getContext(), R.color.color_wg_bg_magenta));
        } else if (id == R.id.color_bg5) {
            applyColor(ContextCompat.getColor(getContext(), R.color.color_wg_bg_yello));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (prefs == null) prefs = AppSettings.getInstance();
        AppUtils.applyLocale(prefs.getAppLang());
        setContentView(R.layout.color_picker_with_alpha);
        setTitle(TextFormatter.getString(R.string.background));
        // Views are looked up only while the public field is still null, so any value assigned
        // before onCreate is kept.
        if (alphaBar == null) alphaBar = findViewById(R.id.alpha_bar);
        if (alphaText == null) alphaText = findViewById(R.id.alpha_text);
        if (redBar == null) redBar = findViewById(R.id.red_bar);
        if (redText == null) redText = findViewById(R.id.red_text);
        if (greenBar == null) greenBar = findViewById(R.id.green_bar);
        if (greenText == null) greenText = findViewById(R.id.green_text);
        if (blueBar == null) blueBar = findViewById(R.id.blue_bar);
        if (blueText == null) blueText = findViewById(R.id.blue_text);
        if (okButton == null) okButton = findViewById(R.id.ok);
        okButton.setText(TextFormatter.getString(R.string.ok));
        if (cancelButton == null) cancelButton = findViewById(R.id.cancel);
        cancelButton.setText(TextFormatter.getString(R.string.strBtnCancel));
        if (colorPreview == null) colorPreview = findViewById(R.id.color_preview);
        if (colorBg1 == null) colorBg1 = findViewById(R.id.color_bg1);
        if (colorBg2 == null) colorBg2 = findViewById(R.id.color_bg2);
        if (colorBg3 == null) colorBg3 = findViewById(R.id.color_bg3);
        if (colorBg4 == null) colorBg4 = findViewById(R.id.color_bg4);
        if (colorBg5 == null) colorBg5 = findViewById(R.id.color_bg5);

        // Example: "128,255,0,0" gives alpha 128, red 255, green 0, blue 0. Fewer than four parts,
        // or a part that is not an integer, makes onCreate throw.
        String strRGB[] = colorValue.split(",");
        int a = Integer.parseInt(strRGB[0]);
        int r = Integer.parseInt(strRGB[1]);
        int g = Integer.parseInt(strRGB[2]);
        int b = Integer.parseInt(strRGB[3]);

        // The controls are filled before the listeners are attached below, so this setup fires no
        // callbacks and the preview has to be painted directly here.
        colorPreview.setBackgroundColor(Color.argb(a, r, g, b));
        alphaBar.setProgress(a);
        redBar.setProgress(r);
        greenBar.setProgress(g);
        blueBar.setProgress(b);
        alphaText.setText(String.valueOf(a));
        redText.setText(String.valueOf(r));
        greenText.setText(String.valueOf(g));
        blueText.setText(String.valueOf(b));
        alphaText.setSelectAllOnFocus(true);
        redText.setSelectAllOnFocus(true);
        greenText.setSelectAllOnFocus(true);
        blueText.setSelectAllOnFocus(true);
        alphaBar.setOnSeekBarChangeListener(this);
        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);
        alphaText.addTextChangedListener(this);
        redText.addTextChangedListener(this);
        greenText.addTextChangedListener(this);
        blueText.addTextChangedListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        colorBg1.setOnClickListener(this);
        colorBg2.setOnClickListener(this);
        colorBg3.setOnClickListener(this);
        colorBg4.setOnClickListener(this);
        colorBg5.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags copy the value into the text field. That setText fires afterTextChanged,
        // whose setProgress arrives back here with fromUser false, so the exchange stops after one
        // round.
        if (fromUser) {
            if (seekBar.getId() == R.id.alpha_bar) alphaText.setText(Integer.toString(progress));
            else if (seekBar.getId() == R.id.red_bar) redText.setText(Integer.toString(progress));
            else if (seekBar.getId() == R.id.green_bar) greenText.setText(Integer.toString(progress));
            else if (seekBar.getId() == R.id.blue_bar) blueText.setText(Integer.toString(progress));
        }
        // Repaints from the four bars on every change, whether it comes from a drag, a text edit
        // or applyColor.
        colorPreview.setBackgroundColor(Color.argb(alphaBar.getProgress(), redBar.getProgress(),
                greenBar.getProgress(), blueBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
