/*
 * Runs the home screen: it applies the theme, window background and font chosen in AppPreferences,
 * binds six tiles to click listeners that each receive this activity, and shows a notice dialog
 * when the launching intent carries a "body" extra. Navigation to the map or my-location screens
 * goes from showMapConfirmDialog to openWeatherMap or openMyLocation. Each of those shows the
 * shared progressDialog, posts startActivity through handler, and then dismisses the dialog.
 * onActivityResult clears change flags after screens started with request codes 22 and 89 return.
 * onStop and onDestroy also dismiss progressDialog so it does not outlive the window.
 */
package com.drabeto.weather.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import core.weather.app.common.FontUtils;
import core.weather.app.common.BaseActivity;
import core.weather.app.common.NoticeLinkClickListener;
import core.weather.app.common.NoticeDismissClickListener;
import core.weather.app.common.LocationRefresher;
import core.weather.app.common.AppPreferences;
import core.weather.app.common.ResourceUtils;
import core.weather.app.listeners.HomeMyLocationClickListener;
import core.weather.app.listeners.HomeCitiesClickListener;
import core.weather.app.listeners.HomeMapClickListener;
import core.weather.app.listeners.HomeAboutClickListener;
import core.weather.app.listeners.HomeSettingsClickListener;
import core.weather.app.listeners.HomeProgressCancelListener;
import core.weather.app.listeners.HomeWeatherClickListener;

import com.drabeto.weather.R;

public class HomeActivity extends BaseActivity {

    /**
     * Compared against the stored location count in onCreate and against String.compareTo results
     * in the key handlers, where 0 means the strings are equal.
     */
    public static final int ZERO = 0;
    /**
     * Texts for these labels are set in onCreate from ResourceUtils, which overrides whatever the
     * layout holds.
     */
    public TextView weatherLabel;
    public TextView mapLabel;
    public TextView aboutLabel;
    public TextView citiesLabel;
    public TextView myLocationLabel;
    public TextView settingsLabel;

    /**
     * Tappable tile containers; onCreate gives each one a matching Home*ClickListener built with
     * this activity.
     */
    public LinearLayout weatherFrame;
    public LinearLayout mapFrame;
    public LinearLayout aboutFrame;
    public LinearLayout citiesFrame;
    public LinearLayout myLocationFrame;
    public LinearLayout settingsFrame;

    /**
     * Created in onCreate with the no-argument constructor, so it posts to the thread that ran
     * onCreate; openWeatherMap and openMyLocation use it to run startActivity after the current
     * message.
     */
    public Handler handler;

    /**
     * Cached window root, so FontUtils.applyFont can reach every view inflated by setContentView.
     */
    public View decorView = null;
    /**
     * A single dialog is reused by showProgress, dismissProgress, onStop and onDestroy; onCreate
     * routes its cancel event to HomeProgressCancelListener.
     */
    public ProgressDialog progressDialog;

    public AppPreferences preferences;

    public Toolbar toolbar;

    @Override
    public void onPause() {
        // Any exception, including one from super.onPause, is swallowed; if super throws,
        // isInForeground keeps its old value.
        try {
            super.onPause();
            isInForeground = false;
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            isInForeground = true;
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only codes 22 and 89 are handled; any other request code just passes through to super.
        switch (requestCode) {
            case 22:
                // A refresh is started only when preferences report one is required; the language
                // and theme flags are then reset so the next return does not see them again.
                if (preferences.isRefreshRequired()) {
                    LocationRefresher locationRefresher = new LocationRefresher();
                    locationRefresher.refresh();
                }

                if (preferences.isLanguageChanged()) {
                    preferences.setBoolean("lang_changed", false);
                }

                if (preferences.isThemeChanged())
                    preferences.setBoolean("theme_changed", false);

                break;

            // Code 89 resets only the theme flag and starts no refresh.
            case 89:
                if (preferences.isThemeChanged())
                    preferences.setBoolean("theme_changed", false);

                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The singleton is fetched once; the null check keeps an existing reference.
        if (preferences == null) preferences = AppPreferences.getInstance();

        // On the first launch this flag reads true and is cleared; later launches skip it.
        if (preferences.getBoolean("first_run_v6000", true)) {
            preferences.setBoolean("first_run_v6000", false);
        }

        // Migrates a stored provider of "MyWeather2.com" to "WorldWeatherOnline.com" and marks the
        // provider as changed; a refresh starts only when at least one location is stored (count >
        // 0).
        if (preferences.getWeatherProvider().equals("MyWeather2.com")) {
            preferences.setString("weather_provider", "WorldWeatherOnline.com");
            preferences.setBoolean("provider_changed", true);
            if (preferences.getLocationCount() > ZERO)
                new LocationRefresher().refresh();
        }

        // The theme must be set before setContentView so the inflated layout uses its attributes;
        // "light" picks activity_home and Archivo-Bold, and any other value picks the dark layout
        // and Roboto-Light.
        if (preferences.getAppTheme().equals("light")) {
            setTheme(R.style.AppTheme);
            getWindow().setBackgroundDrawableResource(R.drawable.light_background);
            // Window.setStatusBarColor exists only from API 21, so older devices keep their
            // default status bar.
            if (android.os.Build.VERSION.SDK_INT >= 21)
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_status_bar));
            setContentView(R.layout.activity_home);
            if (decorView == null) decorView = getWindow().getDecorView();
            FontUtils.applyFont(this, decorView, "Archivo-Bold.ttf");
        } else {
            setTheme(R.style.AppDarkTheme);

            // Options 0–4 map to built-in drawables and 5 loads a user file; any other value
            // leaves the theme's window background unchanged.
            switch (preferences.getBackgroundOption()) {
                case 0:
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
                    break;

                case 1:
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s);
                    break;

                case 2:
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s1);
                    break;

                case 3:
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s2);
                    break;

                case 4:
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s3);
                    break;

                case 5: // custom picture
                    // An empty path, or a file that Drawable.createFromPath cannot decode (it
                    // returns null), falls back to bg_s_def.
                    if (!preferences.getCustomBackgroundPath().equals("")) {
                        Drawable d = Drawable.createFromPath(preferences.getCustomBackgroundPath());
                        if (d != null) getWindow().setBackgroundDrawable(d);
                        else
                            getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
                    } else getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
                    break;
            }

            setContentView(R.layout.activity_home_dark);
            if (decorView == null) decorView = getWindow().getDecorView();
            FontUtils.applyFont(this, decorView, "Roboto-Light.ttf");
        }

        setTitle(ResourceUtils.getString(R.string.app_name));

        if (handler == null) handler = new Handler();

        // Each lookup is guarded so that a field already bound is reused; the text is then set
        // every time.
        if (weatherLabel == null)
            weatherLabel = (TextView) findViewById(R.id.text_weather_home);
        weatherLabel.setText(ResourceUtils.getString(R.string.weather));

        if (myLocationLabel == null)
            myLocationLabel = (TextView) findViewById(R.id.text_mylocation_home);
        myLocationLabel.setText(ResourceUtils.getString(R.string.title_my_location_cat));

        if (citiesLabel == null)
            citiesLabel = (TextView) findViewById(R.id.text_cities_home);
        citiesLabel.setText(ResourceUtils.getString(R.string.title_cities));

        if (mapLabel == null)
            mapLabel = (TextView) findViewById(R.id.text_map_home);
        mapLabel.setText(ResourceUtils.getString(R.string.map));

        if (aboutLabel == null)
            aboutLabel = (TextView) findViewById(R.id.text_about_home);
        aboutLabel.setText(ResourceUtils.getString(R.string.title_about_cat));

        if (settingsLabel == null)
            settingsLabel = (TextView) findViewById(R.id.text_settings_home);
        settingsLabel.setText(ResourceUtils.getString(R.string.option_menu_setting));

        // A touch outside does not close the dialog, but a back-key cancel still reaches
        // HomeProgressCancelListener.
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new HomeProgressCancelListener(this));

        if (weatherFrame == null)
            weatherFrame = (LinearLayout) findViewById(R.id.frm_weather);
        weatherFrame.setOnClickListener(new HomeWeatherClickListener(this));

        if (myLocationFrame == null)
            myLocationFrame = (LinearLayout) findViewById(R.id.frm_mylocation);
        myLocationFrame.setOnClickListener(new HomeMyLocationClickListener(this));

        if (citiesFrame == null)
            citiesFrame = (LinearLayout) findViewById(R.id.frm_cities);
        citiesFrame.setOnClickListener(new HomeCitiesClickListener(this));

        if (mapFrame == null)
            mapFrame = (LinearLayout) findViewById(R.id.frm_map);
        mapFrame.setOnClickListener(new HomeMapClickListener(this));

        if (aboutFrame == null)
            aboutFrame = (LinearLayout) findViewById(R.id.frm_about);
        aboutFrame.setOnClickListener(new HomeAboutClickListener(this));

        if (settingsFrame == null)
            settingsFrame = (LinearLayout) findViewById(R.id.frm_settings);
        settingsFrame.setOnClickListener(new HomeSettingsClickListener(this));

        // The toolbar is installed as the support action bar before its title is set through
        // getSupportActionBar.
        if (toolbar == null) toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(ResourceUtils.getString(R.string.app_name));

        // BaseActivity setup runs only after all views and listeners are bound; onDestroy undoes
        // it with releaseBase.
        initBase();

        // A notice dialog is built only when the intent has a "body" extra; title, image and link
        // are optional. A missing image or link stays "", which hides the image or skips its click
        // handler.
        if (getIntent().hasExtra("body")) { //show dialog notice
            String msgTitle = getIntent().getStringExtra("title");
            String msgContent = getIntent().getStringExtra("body");
            String imgAddress = "";
            String imgLink = "";
            if (getIntent().hasExtra("image"))
                imgAddress = getIntent().getStringExtra("image");

            if (getIntent().hasExtra("link"))
                imgLink = getIntent().getStringExtra("link");

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.notice_dialog);
            dialog.setCanceledOnTouchOutside(false);

            TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
            TextView body = (TextView) dialog.findViewById(R.id.body);
            Button btnAction1 = (Button) dialog.findViewById(R.id.btn_action1);
            Button btnAction2 = (Button) dialog.findViewById(R.id.btn_action2);

            ImageView imgView = (ImageView) dialog.findViewById(R.id.image_view);
            dialogTitle.setText(msgTitle);
            body.setText(msgContent);
            btnAction1.setText(ResourceUtils.getString(R.string.ok));
            btnAction2.setVisibility(View.GONE);

            // The null check also covers an "image" extra that is present but not a String, for
            // which getStringExtra returns null; the image is loaded asynchronously by
            // ImageLoadTask.
            if (imgAddress != null && !imgAddress.isEmpty()) {
                imgView.setVisibility(View.VISIBLE);
                new ImageLoadTask(imgView).execute(imgAddress);
            } else {
                imgView.setVisibility(View.GONE);
            }

            // The link is attached only to clicks on the image, not to the body text.
            if (imgLink != null && !imgLink.isEmpty()) {
                final String finalImgLink = imgLink;
                imgView.setOnClickListener(new NoticeLinkClickListener(HomeActivity.this, finalImgLink));
            }

            // Makes web addresses, email addresses, phone numbers and map addresses in the body
            // clickable.
            Linkify.addLinks(body, Linkify.ALL);

            // The second button is hidden, so the single OK button dismisses the dialog through
            // NoticeDismissClickListener.
            btnAction1.setOnClickListener(new NoticeDismissClickListener(HomeActivity.this, dialog));

            // The dialog is not shown while the activity is finishing, so no window gets attached
            // to an activity that is being torn down.
            if (!isFinishing()) dialog.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK 16 or lower with manufacturer exactly "LGE", the menu-key press is consumed here
        // and onKeyUp opens the options menu itself; on every other device both events go to
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (android.os.Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == ZERO)
                    return true;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (android.os.Build.VERSION.SDK_INT <= 16 && (Build.MANUFACTURER.compareTo("LGE") == ZERO)) {
                    openOptionsMenu();
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // Titles come from ResourceUtils; refresh, share, delete, add and widget settings are then
        // hidden on this screen, while timezone gets a title and stays visible.
        menu.findItem(R.id.menu_refresh).setTitle(ResourceUtils.getString(R.string.option_menu_update));
        menu.findItem(R.id.menu_share).setTitle(ResourceUtils.getString(R.string.share));
        menu.findItem(R.id.menu_delete).setTitle(ResourceUtils.getString(R.string.option_menu_delete));
        menu.findItem(R.id.menu_widgetSettings).setTitle(ResourceUtils.getString(R.string.title_widget_settings_cat));
        menu.findItem(R.id.menu_add).setTitle(ResourceUtils.getString(R.string.option_menu_add));
        menu.findItem(R.id.menu_timezone).setTitle(ResourceUtils.getString(R.string.timezone_offset));

        menu.findItem(R.id.menu_refresh).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_add).setVisible(false);
        menu.findItem(R.id.menu_widgetSettings).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home/up item is consumed and does nothing here.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Status 3 shows the fetching-data message. REORDER_TO_FRONT brings an existing
     * WeatherMapActivity forward instead of stacking a new one. Posting the start lets the
     * progress dialog appear first, and the runnable dismisses it right after startActivity.
     */
    public final void openWeatherMap() {
        showProgress(3);
        final Intent intent = new Intent(this, WeatherMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("fromHome", true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                dismissProgress(HomeActivity.this);
            }
        });
    }

    /**
     * Same sequence as openWeatherMap, but the target is MyLocationActivity; it also carries the
     * "fromHome" extra.
     */
    public final void openMyLocation() {
        showProgress(3);
        final Intent intent = new Intent(this, MyLocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("fromHome", true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                dismissProgress(HomeActivity.this);
            }
        });
    }

    /**
     * Status 1 shows "searching", 2 "updating" and 3 "fetching data"; any other value keeps the
     * previous message. The dialog is shown only if it is hidden and the activity is not
     * finishing, and exceptions are swallowed.
     */
    public final void showProgress(int status) {
        try {
            if (status == 1)
                progressDialog.setMessage(ResourceUtils.getString(R.string.strOnSearching));
            else if (status == 2)
                progressDialog.setMessage(ResourceUtils.getString(R.string.strOnUpdating));
            else if (status == 3)
                progressDialog.setMessage(ResourceUtils.getString(R.string.strFetchingData));

            if (!progressDialog.isShowing()) {
                if (!isFinishing()) progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static and takes the activity explicitly, so posted runnables can call it; a null or hidden
     * dialog is a no-op.
     */
    public static void dismissProgress(HomeActivity homeActivity) {
        try {
            if (homeActivity.progressDialog != null && homeActivity.progressDialog.isShowing()) {
                homeActivity.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The dialog is dismissed before super.onStop, so a dialog left showing from openWeatherMap or
     * openMyLocation does not stay attached while the activity is stopped.
     */
    @Override
    public void onStop() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.onStop();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Requests a collection before teardown; releaseBase runs after super.onDestroy, and
            // any exception in this sequence is swallowed.
            System.gc();
            super.onDestroy();
            releaseBase();
        } catch (Exception e) {
        }
    }

    /**
     * When openMap is true, a positive answer opens the map; when false, it opens my location.
     * Either way the answer first stores the skip checkbox: checked stores confirmOpenMap false,
     * unchecked stores true.
     */
    @SuppressLint("InflateParams")
    public final void showMapConfirmDialog(final boolean openMap) {
        // Our AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Here is the custom layout we made
        LayoutInflater inflater = LayoutInflater.from(this);
        // The checkbox layout is inflated with no parent because the builder owns the view.
        View layout = inflater.inflate(R.layout.alert_dialog_checkbox, null);
        final CheckBox skipCheck = (CheckBox) layout.findViewById(R.id.skip);

        builder.setView(layout); // Here is where we tell the builder to use our custom Layout.
        // The message string resource is parsed as HTML, so markup in it is rendered.
        builder.setMessage(Html.fromHtml(ResourceUtils.getString(R.string.confirmOpenMap)));

        // Add the buttons
        builder.setPositiveButton(ResourceUtils.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (skipCheck.isChecked())
                    preferences.setConfirmOpenMap(false);
                else
                    preferences.setConfirmOpenMap(true);

                if (openMap)
                    openWeatherMap();
                else
                    openMyLocation();

            }
        });
        // A negative answer opens nothing; it stores false only when the box is checked and leaves
        // the preference unchanged otherwise.
        builder.setNegativeButton(ResourceUtils.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (skipCheck.isChecked()) {
                    if (skipCheck.isChecked())
                        preferences.setConfirmOpenMap(false);
                    else
                        preferences.setConfirmOpenMap(true);
                }
            }
        });

        // Create and Show the Dialog
        if (!isFinishing()) builder.show();
    }

}
