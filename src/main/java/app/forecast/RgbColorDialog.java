/*
 * Lets the user edit a widget's text color, or its shadow color when shadow is true, as red, green
 * and blue channels from 0 to 255, each shown as a seek bar and a text field with a live preview.
 * onCreate parses the starting "r,g,b" string and registers the dialog as listener on every
 * control. Text edits move the bars, user drags rewrite the texts, and every bar change repaints
 * the preview. OK saves the color, asks the widgets to update and deletes cached ".awc" files.
 */
package app.forecast;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;
import com.drabeto.weather.view.AppWidgetPreferences;

import app.alerts.AppUtils;
import app.alerts.AppSettings;
import text.TextFormatter;

import java.io.File;
import java.util.Objects;

public final class RgbColorDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, TextWatcher,
        View.OnClickListener {
    /**
     * Holds the activity, and onClick casts it back to AppWidgetPreferences.
     */
    public final Marker preferences;
    public final String colorValue;
    /**
     * Selects the title, the settings key and the AppWidgetPreferences field that the OK button
     * writes.
     */
    public final boolean shadow;
    public AppSettings prefs = null;

    public ImageView colorPreview;
    public SeekBar redBar, greenBar, blueBar;
    public EditText redText, greenText, blueText;
    public Button cancelButton, okButton;

    public RgbColorDialog(AppWidgetPreferences awp, AppWidgetPreferences activity, String colorValue, boolean shadow) {
        super(awp);
        this.preferences = activity;
        this.colorValue = colorValue;
        this.shadow = shadow;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rebuilds all three bars from all three fields on any edit. A value above 255 is
        // rewritten to "255", which fires this method again, and an empty field sets its bar to 0.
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
        if (v.getId() == R.id.ok) {
            int red = redBar.getProgress();
            int green = greenBar.getProgress();
            int blue = blueBar.getProgress();
            AppWidgetPreferences p = (AppWidgetPreferences) preferences;
            // Both branches save the packed RGB int and the "r,g,b" string that onCreate parses,
            // so 255, 128, 0 becomes "255,128,0".
            if (!shadow) {
                AppSettings.putInt(Color.rgb(red, green, blue), "text_color");
                p.textColor = red + "," + green + "," + blue;
            } else {
                AppSettings.putInt(Color.rgb(red, green, blue),
                        "text_shadow_color");
                p.textShadowColor = red + "," + green + "," + blue;
            }

            AppUtils.sendWidgetUpdate(2);
            try {
                // Above API 29 the app's files directory is cleared with no permission needed. At
                // 29 or below the shared cache directory is cleared only if external write
                // permission is granted, and otherwise this step is skipped.
                if (android.os.Build.VERSION.SDK_INT > 29 || ContextCompat.checkSelfPermission(AppRef.appContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    File cdir;
                    if (android.os.Build.VERSION.SDK_INT <= 29) {
                        cdir = new File(AppUtils.CACHE_DIR);
                    } else {
                        cdir = AppRef.appContext.getFilesDir();
                    }

                    // drop cached widget bitmaps so they are redrawn with the new color
                    if (cdir.exists() && cdir.isDirectory()) {
                        String[] f = cdir.list();
                        // list() returns null when the directory can't be read. requireNonNull
                        // then throws, and the catch below logs it.
                        for (int i = 0; i < Objects.requireNonNull(f).length; i++) {
                            // Matches ".awc" anywhere in the file name, not only at the end.
                            if (f[i].contains(".awc"))
                                new File(cdir, f[i]).delete();
                        }
                    }
                    System.gc();
                }
            } catch (Exception e) {
                // A failure while clearing files is only logged. The color is already saved and
                // the dialog still closes.
                Log.e("devex_bitmap", "", e);
            }

            dismiss();
        } else if (v.getId() == R.id.cancel) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (prefs == null) prefs = AppSettings.getInstance();
        AppUtils.applyLocale(prefs.getAppLang());
        setContentView(R.layout.color_picker);
        setTitle(TextFormatter.getString(shadow ? R.string.text_shadow_color : R.string.text_color));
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

        // Example: "255,128,0" gives red 255, green 128, blue 0. The text fields get the raw parts
        // rather than re-formatted numbers.
        String strRGB[] = colorValue.split(",");
        int r = Integer.parseInt(strRGB[0]);
        int g = Integer.parseInt(strRGB[1]);
        int b = Integer.parseInt(strRGB[2]);
        // Every control is set before the listeners are attached, so no callbacks run during
        // setup.
        colorPreview.setBackgroundColor(Color.rgb(r, g, b));
        redBar.setProgress(r);
        greenBar.setProgress(g);
        blueBar.setProgress(b);
        redText.setSelectAllOnFocus(true);
        greenText.setSelectAllOnFocus(true);
        blueText.setSelectAllOnFocus(true);
        redText.setText(strRGB[0]);
        greenText.setText(strRGB[1]);
        blueText.setText(strRGB[2]);
        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);
        redText.addTextChangedListener(this);
        greenText.addTextChangedListener(this);
        blueText.addTextChangedListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags write into the text field. Its afterTextChanged calls setProgress with
        // fromUser false, which ends the round trip here.
        if (fromUser) {
            if (seekBar.getId() == R.id.red_bar) redText.setText(Integer.toString(progress));
            else if (seekBar.getId() == R.id.green_bar) greenText.setText(Integer.toString(progress));
            else if (seekBar.getId() == R.id.blue_bar) blueText.setText(Integer.toString(progress));
        }
        // The preview is always opaque because Color.rgb sets full alpha.
        colorPreview.setBackgroundColor(Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress()));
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
