/*
 * Lets the user pick an ARGB colour with four seek bars, each paired with a number field, plus
 * five preset swatches and a live preview. The constructor takes the starting colour as a
 * comma-separated string that onCreate parses, and OK passes the bars' four values to the
 * listener. Bars and fields stay in step both ways: a user drag rewrites its field, and any text
 * edit re-syncs all four bars. The preview is repainted from the bars on every progress change.
 */
package com.drabeto.weather.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppSharedPreferences;
import com.drabeto.weather.controller.AppUtil;
import com.drabeto.weather.controller.BitmapHandler;

public class ColorPickerDialogWithAlpha extends Dialog implements TextWatcher,
	View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    AppSharedPreferences pref=null;
    private OnColorChangedListener mListener;

    /**
     * Holds four comma-separated integers in alpha, red, green, blue order and is read only once,
     * in onCreate; for example, "255,0,0,255" is opaque blue.
     */
    String color;

    SeekBar alphaBar;
    SeekBar redBar;
    SeekBar greenBar;
    SeekBar blueBar;

    EditText alphaText;
    EditText redText;
    EditText greenText;
    EditText blueText;

    Button ok;
    Button cancel;

    ImageView colorPreview;
    
    ImageView colorBG1,colorBG2,colorBG3,colorBG4,colorBG5;
    
    public ColorPickerDialogWithAlpha(Context context,
	    OnColorChangedListener listener,  String color) {
	super(context);
	mListener = listener;
	this.color = color;
    }

    @Override
    public void afterTextChanged(Editable s) {

	// Any of the four fields fires this, and all four bars are re-read each time. Empty text maps
	// to 0, and values over 255 are rewritten as "255", which re-enters this method before the bar
	// is set; for example, typing 300 in red leaves the red text at 255 and the red bar at 255.
	// These setProgress calls report fromUser as false, so the fields are not rewritten back.
	if (!alphaText.getText().toString().equals("")) {

	    if (Integer.parseInt(alphaText.getText().toString()) > 255)
		alphaText.setText("255");

	    alphaBar.setProgress(Integer.parseInt(alphaText.getText().toString()));
	} else {
	    alphaBar.setProgress(0);
	}

	if (!redText.getText().toString().equals("")) {

	    if (Integer.parseInt(redText.getText().toString()) > 255)
		redText.setText("255");

	    redBar.setProgress(Integer.parseInt(redText.getText().toString()));
	} else {
	    redBar.setProgress(0);
	}

	if (!greenText.getText().toString().equals("")) {

	    if (Integer.parseInt(greenText.getText().toString()) > 255)
		greenText.setText("255");

	    greenBar.setProgress(Integer.parseInt(greenText.getText().toString()));
	} else {
	    greenBar.setProgress(0);
	}

	if (!blueText.getText().toString().equals("")) {

	    if (Integer.parseInt(blueText.getText().toString()) > 255)
		blueText.setText("255");

	    blueBar.setProgress(Integer.parseInt(blueText.getText().toString()));
	} else {
	    blueBar.setProgress(0);
	}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
	
	
    }

    @Override
    public void onClick(View v) {

	switch (v.getId()) {

	case R.id.dlg_btnOK:
	    // The values come from the bars, not the text fields, in the alpha, red, green, blue order
	    // the listener declares.
	    mListener.colorChanged(alphaBar.getProgress(), redBar.getProgress(),
		    greenBar.getProgress(), blueBar.getProgress());
	    
	    BitmapHandler.deleteCache();
	    
	    dismiss();
	    break;

	// Closes without calling the listener.
	case R.id.dlg_btnCancel:
	    dismiss();
	    break;
	// Each swatch loads a packed colour from resources and goes through setColor(int), which
	// splits it into channels.
	case R.id.dlg_colorButton1:
	    setColor(getContext().getResources().getColor(R.color.bg_darkred));
	    break;
	case R.id.dlg_colorButton2:
	    setColor(getContext().getResources().getColor(R.color.bg_black));
	    break;
	case R.id.dlg_colorButton3:
	    setColor(getContext().getResources().getColor(R.color.bg_blue));
	    break;
	    
	case R.id.dlg_colorButton4:
	    setColor(getContext().getResources().getColor(R.color.bg_green));
	    break;
	case R.id.dlg_colorButton5:
	    setColor(getContext().getResources().getColor(R.color.bg_grey));
	    break;
	}
	
	
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	// The preferences singleton is fetched once, and its language is applied before the layout is
	// inflated and the title set.
	if(pref==null) pref=AppSharedPreferences.getInstance();
	AppUtil.setLang(pref.getAppLang());

	setContentView(R.layout.dlg_colorpicker);
	this.setTitle(R.string.dlg_title_colorpicker);

	if (alphaBar == null)
	    alphaBar = (SeekBar) findViewById(R.id.dlg_alphaBar);
	if (alphaText == null)
	    alphaText = (EditText) findViewById(R.id.dlg_eTxtAlpha);

	if (redBar == null)
	    redBar = (SeekBar) findViewById(R.id.dlg_redBar);
	if (redText == null)
	    redText = (EditText) findViewById(R.id.dlg_eTxtRed);

	if (greenBar == null)
	    greenBar = (SeekBar) findViewById(R.id.dlg_greenBar);
	if (greenText == null)
	    greenText = (EditText) findViewById(R.id.dlg_eTxtGreen);

	if (blueBar == null)
	    blueBar = (SeekBar) findViewById(R.id.dlg_blueBar);
	if (blueText == null)
	    blueText = (EditText) findViewById(R.id.dlg_eTxtBlue);

	if (ok == null)
	    ok = (Button) findViewById(R.id.dlg_btnOK);
	if (cancel == null)
	    cancel = (Button) findViewById(R.id.dlg_btnCancel);

	if (colorPreview == null)
	    colorPreview = (ImageView) findViewById(R.id.dlg_preview);

	if (colorBG1 == null)
	    colorBG1 = (ImageView) findViewById(R.id.dlg_colorButton1);
	
	if (colorBG2 == null)
	    colorBG2 = (ImageView) findViewById(R.id.dlg_colorButton2);
	
	if (colorBG3 == null)
	    colorBG3 = (ImageView) findViewById(R.id.dlg_colorButton3);
	
	if (colorBG4 == null)
	    colorBG4 = (ImageView) findViewById(R.id.dlg_colorButton4);
	
	if (colorBG5 == null)
	    colorBG5 = (ImageView) findViewById(R.id.dlg_colorButton5);
	
	
	
	
	// Needs at least four comma-separated integers: fewer parts throw
	// ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException, so onCreate
	// fails. This runs before the listeners below are attached, so filling the widgets here fires
	// no callback into this class.
	String[] c = color.split(",");
	setColor(Integer.parseInt(c[0]), Integer.parseInt(c[1]),
		Integer.parseInt(c[2]), Integer.parseInt(c[3]));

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

	ok.setOnClickListener(this);
	cancel.setOnClickListener(this);

	// Touching outside does not close the dialog, so OK and Cancel are the ways to leave it.
	this.setCanceledOnTouchOutside(false);
	
	colorBG1.setOnClickListener(this);
	colorBG2.setOnClickListener(this);
	colorBG3.setOnClickListener(this);
	colorBG4.setOnClickListener(this);
	colorBG5.setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
	    boolean fromUser) {

	// Only user drags write the matching field. The programmatic setProgress calls in setColor and
	// afterTextChanged skip this branch, which stops bar and field from updating each other in a
	// loop.
	if (fromUser) {
	    switch (seekBar.getId()) {

	    case R.id.dlg_redBar:
		redText.setText(Integer.toString(progress));
		break;
	    case R.id.dlg_greenBar:
		greenText.setText(Integer.toString(progress));
		break;
	    case R.id.dlg_blueBar:
		blueText.setText(Integer.toString(progress));
		break;
	    case R.id.dlg_alphaBar:
		alphaText.setText(Integer.toString(progress));
		break;
	    }
	}
	colorPreview.setBackgroundColor(Color.argb(alphaBar.getProgress(),
		redBar.getProgress(), greenBar.getProgress(),
		blueBar.getProgress()));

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

    public void setColor(int color) {

	// Unpacks a packed ARGB int; for example, 0x80FF0000 gives alpha 128, red 255, green 0 and
	// blue 0.
	int alpha = Color.alpha(color);
	int r = Color.red(color);
	int g = Color.green(color);
	int b = Color.blue(color);

	colorPreview.setBackgroundColor(Color.argb(alpha, r, g, b));

	alphaBar.setProgress(alpha);
	redBar.setProgress(r);
	greenBar.setProgress(g);
	blueBar.setProgress(b);

	// Once the watchers are attached, each setText fires afterTextChanged, which re-reads all four
	// fields. Fields not yet rewritten briefly push their old values back onto their bars, but the
	// final setText on blue leaves every bar matching the new colour, so keep these four updates
	// last and in one block.
	alphaText.setText(String.valueOf(alpha));
	redText.setText(String.valueOf(r));
	greenText.setText(String.valueOf(g));
	blueText.setText(String.valueOf(b));

    }

    /**
     * Works like setColor(int) with the channels already split; there is no range check, and the
     * values go straight to Color.argb and the bars.
     */
    public void setColor(int alpha, int r, int g, int b) {

	colorPreview.setBackgroundColor(Color.argb(alpha, r, g, b));

	alphaBar.setProgress(alpha);
	redBar.setProgress(r);
	greenBar.setProgress(g);
	blueBar.setProgress(b);

	alphaText.setText(String.valueOf(alpha));
	redText.setText(String.valueOf(r));
	greenText.setText(String.valueOf(g));
	blueText.setText(String.valueOf(b));

    }

    /**
     * Callback that receives the confirmed channels, each read from its seek bar.
     */
    public interface OnColorChangedListener {
	void colorChanged(int alpha, int red, int green, int blue);
    }

}
