/*
 * The main weather screen: it shows saved locations as pager pages and starts location and weather
 * fetches. onCreate applies the theme and background from settings and binds the views, then sets
 * up the toolbar and drawer, in that order. It then decides whether to fetch the device location,
 * run a startup or provider-change update, show hints, ask for notification permission and load
 * ads. Menu, swipe and drawer actions, permission results and activity results all end in
 * LocationFetchTask or WeatherFetchTask on ThreadPools.executor, or in activity starts posted
 * through uiHandler. These paths share currentLocation, pagerAdapter, viewPager and the two
 * progress indicators.
 */
package com.drabeto.weather.view;

import android.app.AlertDialog;
import com.drabeto.weather.controller.Typefaces;
import android.text.Html;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.WeatherWriter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabeto.weather.R;
import com.drabeto.weather.controller.AppRef;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import app.alerts.ActionClickListener;
import app.alerts.AdManager;
import app.alerts.AppSettings;
import app.alerts.AppUtils;
import app.alerts.BaseAdActivity;
import app.alerts.CityRepository;
import app.alerts.LocationFetcher;
import app.alerts.NotificationHelper;
import app.alerts.ThreadPools;
import app.alerts.WeatherUpdater;

import app.model.StringRecord;
import app.model.WeatherData;

import app.forecast.DialogCancelListener;
import app.forecast.DrawerToggleListener;
import app.forecast.InterstitialLoadCallback;
import app.forecast.LocationDialog;
import app.forecast.LocationFetchTask;
import app.forecast.MainActivityCancelListener;
import app.forecast.MainActivityStartTask;
import app.forecast.MainCancelListener;
import app.forecast.MainDialogClickListener;
import app.forecast.MainDismissListener;
import app.forecast.MainNavigationListener;
import app.forecast.MainStartActivityTask;
import app.forecast.MainTouchListener;
import app.forecast.RefreshMainTask;
import app.forecast.RefreshReceiver;
import app.forecast.ReceiverRegistrar;
import app.forecast.ScreenshotLocationTask;
import app.forecast.TimezoneDialog;
import app.forecast.WeatherFetchTask;

import java.io.File;

import text.TextFormatter;

/**
 * Every field is public, so any code holding this activity can read or replace them, including the
 * listener and task objects constructed with this as argument.
 */
public class MainActivity extends BaseAdActivity {

    /**
     * Used as the first pager page and as a plain zero elsewhere: the header view index, listener
     * mode arguments, and the length of the empty parameter arrays passed to the fetch and
     * screenshot tasks, so changing it changes all of these.
     */
    public static final int DEFAULT_PAGE = 0;
    /**
     * Filled from AppSettings.getInstance() in onCreate; the rest of this class calls AppSettings
     * through static methods instead.
     */
    public AppSettings prefs2;
    /**
     * Replaced by createPagerAdapter and nulled in onDestroy; getLocation(index) gives the
     * WeatherData shown on a pager page, and count is read in onActivityResult.
     */
    public CityRepository pagerAdapter;
    public HackyViewPager viewPager;
    public ImageView globeIcon;
    public TextView headerText;
    public DrawerLayout drawerLayout;

    public NavigationView navigationView;
    public DrawerToggleListener drawerListener;
    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefresh;
    public WeatherUpdater weatherUpdater;
    /**
     * The location the next fetch, delete or timezone action works on; it is reassigned from the
     * pager page before each such action rather than kept up to date.
     */
    public WeatherData currentLocation = null;
    /**
     * Set true in onPause and reset to false in onCreate and in every showProgress call.
     */
    public boolean pausedState = false;

    /**
     * Created in onCreate on the thread running it, so posted page refreshes and activity starts
     * run there after the current callback returns.
     */
    public Handler uiHandler = null;
    public SlidingTabLayout tabLayout;
    public int refreshCount = 0;
    public int pageCount = 0;
    public int selectedTab = 0;
    public boolean needsReload = false;
    /**
     * Captured only once, from the first menu inflated by onCreateOptionsMenu.
     */
    public MenuItem graphMenuItem;
    /**
     * Holds the last dialog built by showLocationPermissionDialog; onStop dismisses it if it is
     * showing.
     */
    public Dialog noticeDialog;
    public InterstitialAd interstitialAd;

    /**
     * Loaded in setupToolbar; it is indexed by the current spin index and by 0 to 3 in
     * setupNavigation, so it needs at least four entries.
     */
    public String[] weatherTypes;
    /**
     * Created by whichever of startUpdate (mode 1) or startFullUpdate (mode 0) runs first and then
     * reused, so later calls keep that first mode; onDestroy unregisters it.
     */
    public RefreshReceiver weatherUpdateReceiver;
    public ProgressDialog progressDialog;
    public WeatherWriter mediaHelper;
    public NotificationHelper notificationHelper;
    public AlertDialog alertDialog;
    public View decorView = null;
    public LocationDialog addLocationDialog;
    public TimezoneDialog timezoneDialog;
    /**
     * Created lazily by loadInterstitialAd and replaced there when ads are set to mode 2.
     */
    public AdRequest.Builder adRequestBuilder;
    public AdManager adManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Any exception thrown during setup is caught and ignored, so the activity stays open with
        // whatever was built before the failure.
        try {
            super.onCreate(savedInstanceState);
            // prefs2 and uiHandler are only created when null, so existing instances survive a
            // repeated onCreate on the same object.
            if (this.prefs2 == null) {
                this.prefs2 = AppSettings.getInstance();
            }
            if (this.uiHandler == null) {
                this.uiHandler = new Handler();
            }
            this.pausedState = false;
            this.currentLocation = null;
            String str = "dark_background";
            String str2 = "Archivo-Regular.ttf";
            // The value "light" selects the light theme and the Archivo font. Any other value
            // selects the dark theme and Roboto Light, with a background chosen by
            // dark_background: 0 is the default, 1 to 4 are fixed drawables and 5 is a user image
            // file. Values outside 0 to 5 keep the theme's own background.
            if (AppSettings.getTheme().equals("light")) {
                setTheme(R.style.AppTheme);
                getWindow().setBackgroundDrawableResource(R.drawable.light_background);
                // The status bar is made transparent only in the light theme.
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_transparent));
                setContentView(R.layout.activity_main);
                // The decor view is taken after setContentView, so the font override walks the
                // freshly inflated layout.
                if (this.decorView == null) {
                    this.decorView = getWindow().getDecorView();
                }
                Typefaces.overrideFonts(this.decorView.getContext(), this.decorView, str2);
            } else {
                setTheme(R.style.AppDarkTheme);
                int darkBackground = AppSettings.getWeatherInt(str);
                // Example: a stored value of 3 selects bg_s2; a stored value of 5 with an empty
                // path, or a file that cannot be decoded, falls back to bg_s_def.
                if (darkBackground == 0) {
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
                } else if (darkBackground == 1) {
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s);
                } else if (darkBackground == 2) {
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s1);
                } else if (darkBackground == 3) {
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s2);
                } else if (darkBackground == 4) {
                    getWindow().setBackgroundDrawableResource(R.drawable.bg_s3);
                } else if (darkBackground == 5) {
                    if (!AppSettings.getCustomBackground().isEmpty()) {
                        // Drawable.createFromPath returns null when the file cannot be read or
                        // decoded, which is why the null check follows.
                        Drawable createFromPath = Drawable.createFromPath(AppSettings.getCustomBackground());
                        if (createFromPath != null) {
                            getWindow().setBackgroundDrawable(createFromPath);
                        } else {
                            getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
                        }
                    } else {
                        getWindow().setBackgroundDrawableResource(R.drawable.bg_s_def);
                    }
                }
                setContentView(R.layout.activity_main_dark);
                if (this.decorView == null) {
                    this.decorView = getWindow().getDecorView();
                }
                Typefaces.overrideFonts(this.decorView.getContext(), this.decorView, "Roboto-Light.ttf");
            }
            setTitle(TextFormatter.getString(R.string.weather));
            // The order matters: initViews binds pagerAdapter, viewPager, navigationView and
            // swipeRefresh, and setupToolbar loads weatherTypes, which setupNavigation then
            // indexes.
            initViews();
            setupToolbar();
            setupNavigation();
            // The page is rebuilt through a posted task, so its content is built after onCreate
            // returns.
            setCurrentPage(AppSettings.getCurrentSpinIndex());
            // A caller can open a specific saved location through the locationIndex extra; -1
            // leaves the stored page untouched.
            if (getIntent().hasExtra("locationIndex")) {
                int intExtra = getIntent().getIntExtra("locationIndex", DEFAULT_PAGE);
                if (intExtra != -1) {
                    this.currentLocation = this.pagerAdapter.getLocation(intExtra);
                    AppSettings.setCurrentPageIndex(intExtra);
                }
            }
            WeatherUpdater wu = this.weatherUpdater;
            CityRepository adapter = this.pagerAdapter;
            // An automatic location fetch is wanted when auto_loc_request is "true" or the first
            // page's data is stale according to WeatherUpdater.isStale. The fetch only happens
            // with my-location enabled, and the flag is reset to "false" only on the paths that
            // skip the fetch.
            if (AppSettings.getWeatherString("auto_loc_request", "false").equals("true") || wu.isStale(adapter.getLocation(DEFAULT_PAGE))) {
                if (AppSettings.isGetMyLocation()) {
                    this.viewPager.setCurrentItem(DEFAULT_PAGE);
                    AppSettings.setCurrentPageIndex(DEFAULT_PAGE);
                    // A checkSelfPermission result of 0 is PERMISSION_GRANTED; without it the
                    // explanation dialog is shown instead of a fetch.
                    if (ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        // The parameter array is empty because DEFAULT_PAGE is 0, unlike the paths
                        // that pass a single true when no locations are saved.
                        new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[DEFAULT_PAGE]);
                    } else {
                        showLocationPermissionDialog();
                    }
                } else {
                    AppSettings.putWeatherString("auto_loc_request", "false");
                }
            } else {
                AppSettings.putWeatherString("auto_loc_request", "false");
            }
            // updateOnStartup is read from the default SharedPreferences, not through AppSettings.
            if (PreferenceManager.getDefaultSharedPreferences(AppRef.appContext).getBoolean("updateOnStartup", false)) {
                startFullUpdate();
            }
            // When provider_changed is set, startUpdate(true) runs if no locations are saved,
            // otherwise startUpdate(false); onStop clears the flag.
            if (AppSettings.getWeatherBoolean("provider_changed", false)) {
                startUpdate(AppSettings.getLocationCount() == 0);
            }
            // Mode 0 skips the interstitial entirely; mode 2 is turned into a non-personalized
            // request inside loadInterstitialAd.
            if (AppSettings.getPersonalizedAds() != 0) {
                loadInterstitialAd();
            }
            // A failure in ad setup is ignored here so that the hints, the permission request and
            // initAds below still run.
            try {
                this.adManager.initialize(this);
            } catch (Exception e) {
            }
            try {
                // Hints appear only once at least one location is saved and while show_perm_hint
                // is true. Below API 26, only devices whose manufacturer string matches get the
                // permission hint. From API 26 every device gets the optimization hint, and
                // matching devices get the permission hint appended after a blank line.
                if (AppSettings.getLocationCount() > 0) {
                    if (Build.VERSION.SDK_INT < 26) {
                        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi") && AppSettings.getWeatherBoolean("show_perm_hint", true)) {
                            showNotice(TextFormatter.getString(R.string.app_name), TextFormatter.getString(R.string.popup_permission_hint));
                        }
                    } else if (AppSettings.getWeatherBoolean("show_perm_hint", true)) {
                        String str3 = "\n\n";
                        String defStr = TextFormatter.getString(R.string.optimization_hint);
                        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(defStr);
                            sb.append(str3);
                            sb.append(TextFormatter.getString(R.string.popup_permission_hint));
                            defStr = sb.toString();
                        }
                        showNotice(TextFormatter.getString(R.string.app_name), defStr);
                    }
                }
                // POST_NOTIFICATIONS is a runtime permission only from API 33.
                // ask_post_notification is set only after a grant, so a denial means the request
                // is repeated on the next onCreate; request code 18 is handled in
                // onRequestPermissionsResult.
                if (!AppSettings.getWeatherBoolean("ask_post_notification", false) && Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.POST_NOTIFICATIONS") != 0) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 18);
                }
            } catch (Exception e2) {
            }
            initAds();
        } catch (Exception unused) {
        }
    }

    /**
     * Views and helpers are bound only while their fields are null, so a repeated call reuses
     * them; the pager adapter, however, is recreated on every call.
     */
    public final void initViews() {
        if (this.weatherUpdater == null) {
            this.weatherUpdater = new WeatherUpdater();
        }
        createPagerAdapter(false);
        if (this.viewPager == null) {
            this.viewPager = findViewById(R.id.pager);
        }
        this.viewPager.setOffscreenPageLimit(3);
        if (this.drawerLayout == null) {
            this.drawerLayout = findViewById(R.id.drawer_layout);
        }
        if (this.navigationView == null) {
            this.navigationView = findViewById(R.id.nav_view);
        }
        if (this.headerText == null) {
            // The header text lives inside the first header view of the navigation drawer, not in
            // the activity layout.
            this.headerText = navigationView.getHeaderView(DEFAULT_PAGE).findViewById(R.id.header_text);
        }
        if (this.tabLayout == null) {
            this.tabLayout = findViewById(R.id.tabs);
        }
        if (this.globeIcon == null) {
            this.globeIcon = findViewById(R.id.globe_icon);
        }
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        if (this.mediaHelper == null) {
            this.mediaHelper = new WeatherWriter(1);
        }
        if (this.notificationHelper == null) {
            this.notificationHelper = new NotificationHelper();
        }
        if (this.adManager == null) {
            this.adManager = new AdManager(0);
        }
        if (this.swipeRefresh == null) {
            this.swipeRefresh = findViewById(R.id.swipeContainer);
        }
        // The refresh listener and the touch listener are attached again on every call, replacing
        // any earlier ones.
        this.swipeRefresh.setOnRefreshListener(new MainNavigationListener(this));
        this.swipeRefresh.setColorSchemeResources(R.color.color_wg_bg_blue, R.color.color_wg_bg_green, R.color.color_wg_bg_yello, R.color.color_wg_bg_red);
        this.viewPager.setOnTouchListener(new MainTouchListener(this));
    }

    /**
     * Builds a fresh adapter over the support fragment manager with the given flag, then asks the
     * VM for a collection so the replaced adapter can be reclaimed; System.gc is only a request.
     */
    public final void createPagerAdapter(boolean z) {
        this.pagerAdapter = new CityRepository(getSupportFragmentManager(), z);
        System.gc();
    }

    /**
     * The action bar title shows the weather type for the current spin index only when that index
     * is inside weatherTypes; otherwise the title set in onCreate stays. The home button becomes
     * the drawer opener, which onOptionsItemSelected handles as android.R.id.home.
     */
    public final void setupToolbar() {
        if (this.toolbar == null) {
            this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        }
        setSupportActionBar(this.toolbar);
        this.weatherTypes = TextFormatter.getStringArray(R.array.weatherTypes);
        if (getSupportActionBar() != null) {
            if (AppSettings.getCurrentSpinIndex() < this.weatherTypes.length) {
                getSupportActionBar().setTitle(this.weatherTypes[AppSettings.getCurrentSpinIndex()]);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
        }
    }

    /**
     * Titles are set in code from TextFormatter strings rather than from the menu resource; the
     * first four drawer items take weatherTypes entries 0 to 3.
     */
    public final void setupNavigation() {
        this.headerText.setText(TextFormatter.getString(R.string.weather));
        this.navigationView.getMenu().findItem(R.id.menu_5day).setTitle(this.weatherTypes[DEFAULT_PAGE]);
        this.navigationView.getMenu().findItem(R.id.menu_daily).setTitle(this.weatherTypes[1]);
        this.navigationView.getMenu().findItem(R.id.menu_hourly).setTitle(this.weatherTypes[2]);
        this.navigationView.getMenu().findItem(R.id.menu_moon).setTitle(this.weatherTypes[3]);
        this.navigationView.getMenu().findItem(R.id.menu_cities).setTitle(TextFormatter.getString(R.string.title_cities));
        this.navigationView.getMenu().findItem(R.id.menu_settings).setTitle(TextFormatter.getString(R.string.option_menu_setting));
        this.navigationView.getMenu().findItem(R.id.menu_about).setTitle(TextFormatter.getString(R.string.title_about_cat));
        this.navigationView.setNavigationItemSelectedListener(new MainNavigationListener(this));
        // The drawer listener is created once and re-attached on every call.
        if (this.drawerListener == null) {
            this.drawerListener = new DrawerToggleListener(this);
        }
        this.drawerLayout.setDrawerListener(this.drawerListener);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (this.viewPager != null) {
                menu.findItem(R.id.menu_timezone).setVisible(this.viewPager.getCurrentItem() != 0);
            }
        } catch (Exception unused) {
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onPause() {
        // The paused flag is set before super.onPause, so it holds even if the rest of the method
        // throws.
        this.pausedState = true;
        try {
            super.onPause();
            BaseAdView adView = this.adView;
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onStop() {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (this.addLocationDialog != null && this.addLocationDialog.isShowing()) {
                this.addLocationDialog.dismiss();
            }
            if (this.swipeRefresh != null && this.swipeRefresh.isRefreshing()) {
                this.swipeRefresh.setRefreshing(false);
            }
            if (this.timezoneDialog != null && this.timezoneDialog.isShowing()) {
                this.timezoneDialog.dismiss();
            }
            if (this.noticeDialog != null && this.noticeDialog.isShowing()) {
                this.noticeDialog.dismiss();
            }
            AppSettings.putWeatherBoolean("provider_changed", false);
            super.onStop();
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            destroyAds();
            try {
                if (this.weatherUpdateReceiver != null) {
                    unregisterReceiver(this.weatherUpdateReceiver);
                }
            } catch (Exception unused) {
            }
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (this.addLocationDialog != null && this.addLocationDialog.isShowing()) {
                this.addLocationDialog.dismiss();
            }
            if (this.swipeRefresh != null && this.swipeRefresh.isRefreshing()) {
                this.swipeRefresh.setRefreshing(false);
            }
            if (this.timezoneDialog != null && this.timezoneDialog.isShowing()) {
                this.timezoneDialog.dismiss();
            }
            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            // Dropping the bitmap and the pager references lets their memory be reclaimed once the
            // activity is gone.
            this.globeIcon.setImageBitmap(null);
            this.pagerAdapter = null;
            this.viewPager.removeAllViews();
            this.viewPager = null;
        } catch (Exception unused2) {
        } catch (Throwable th) {
            System.gc();
            throw th;
        }
        System.gc();
    }

    @Override
    public final void onBackPressed() {
        try {
            if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        menu.findItem(R.id.menu_refresh).setTitle(TextFormatter.getString(R.string.option_menu_update));
        if (this.graphMenuItem == null) {
            this.graphMenuItem = menu.findItem(R.id.menu_graph);
        }
        menu.findItem(R.id.menu_share).setTitle(TextFormatter.getString(R.string.share));
        menu.findItem(R.id.menu_delete).setTitle(TextFormatter.getString(R.string.option_menu_delete));
        menu.findItem(R.id.menu_widgetSettings).setTitle(TextFormatter.getString(R.string.title_widget_settings_cat));
        menu.findItem(R.id.menu_add).setTitle(TextFormatter.getString(R.string.option_menu_add));
        menu.findItem(R.id.menu_timezone).setTitle(TextFormatter.getString(R.string.timezone_offset));
        if (AppSettings.getCurrentSpinIndex() != 1) {
            if (AppSettings.getCurrentSpinIndex() != 2) {
                menu.findItem(R.id.menu_graph).setVisible(false);
                return true;
            }
        }
        menu.findItem(R.id.menu_graph).setVisible(true);
        if (AppSettings.getForecastListMode().equalsIgnoreCase("list")) {
            menu.findItem(R.id.menu_graph).setTitle(TextFormatter.getString(R.string.option_menu_graph));
            menu.findItem(R.id.menu_graph).setIcon(R.drawable.graph_icon);
        } else {
            menu.findItem(R.id.menu_graph).setTitle(TextFormatter.getString(R.string.option_menu_list));
            menu.findItem(R.id.menu_graph).setIcon(R.drawable.list_icon);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        String str2 = "graph";
        if (itemId == R.id.menu_add) {
            // At most 10 locations can be saved; at 10 or more a toast is shown instead of the add
            // dialog.
            if (AppSettings.getLocationCount() >= 10) {
                Toast.makeText(this, TextFormatter.getString(R.string.maximumLocationMsg), Toast.LENGTH_LONG).show();
            } else {
                if (this.addLocationDialog == null) {
                    this.addLocationDialog = new LocationDialog(this, false);
                }
                // Listeners are set on every open because the dialog instance is reused across
                // openings.
                this.addLocationDialog.setOnCancelListener(new MainActivityCancelListener(this));
                this.addLocationDialog.setOnDismissListener(new MainDismissListener(this, DEFAULT_PAGE));
                if (!isFinishing()) {
                    this.addLocationDialog.show();
                }
            }
            return true;
        } else if (itemId == R.id.menu_cities) {
            openCities();
            return true;
        } else if (itemId == R.id.menu_graph) {
            // The fetching dialog is shown before the mode flips. Any stored mode other than
            // "list" switches to "list", and the page is rebuilt through setCurrentPage with the
            // new mode.
            showFetchingDialog();
            String str3 = "list";
            if (AppSettings.getForecastListMode().equals(str3)) {
                AppSettings.setForecastListMode(str2);
                setCurrentPage(AppSettings.getCurrentSpinIndex());
                menuItem.setTitle(TextFormatter.getString(R.string.option_menu_list));
                menuItem.setIcon(R.drawable.list_icon);
            } else {
                AppSettings.setForecastListMode(str3);
                setCurrentPage(AppSettings.getCurrentSpinIndex());
                menuItem.setTitle(TextFormatter.getString(R.string.option_menu_graph));
                menuItem.setIcon(R.drawable.graph_icon);
            }
            return true;
        } else if (itemId == R.id.menu_refresh) {
            refresh();
            return true;
        } else if (itemId != R.id.menu_share) {
            if (itemId == R.id.menu_delete) {
                // The first page cannot be deleted; other pages get a non-cancelable yes/no
                // confirmation whose yes handler is MainDialogClickListener in mode 2.
                if (this.viewPager.getCurrentItem() == 0) {
                    Toast.makeText(this, TextFormatter.getString(R.string.defaultLocationDelete), Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(TextFormatter.getString(R.string.confirmDelete) + "\n").setCancelable(false).setPositiveButton(TextFormatter.getString(R.string.yes), new MainDialogClickListener(this, 2));
                    builder.setNegativeButton(TextFormatter.getString(R.string.no), new DialogCancelListener(2));
                    Dialog create = builder.create();
                    if (!isFinishing()) {
                        create.show();
                    }
                }
                return true;
            } else if (itemId == R.id.menu_timezone) {
                // If the current page has no location, nothing opens, but the item is still
                // reported as handled.
                this.currentLocation = this.pagerAdapter.getLocation(this.viewPager.getCurrentItem());
                if (this.currentLocation != null) {
                    this.timezoneDialog = new TimezoneDialog(this, this.currentLocation);
                    this.timezoneDialog.setOnCancelListener(new MainCancelListener(this, DEFAULT_PAGE));
                    this.timezoneDialog.setOnDismissListener(new MainDismissListener(this, 1));
                    if (!isFinishing()) {
                        this.timezoneDialog.show();
                    }
                }
                return true;
            } else if (itemId == R.id.menu_widgetSettings) {
                // The widget settings screen is started through the handler after the progress
                // indicator appears, with request code 22, which onActivityResult handles.
                Intent intent = new Intent(this, AppWidgetPreferences.class);
                showProgress(3);
                this.uiHandler.post(new MainStartActivityTask(this, intent, 22, DEFAULT_PAGE));
                return true;
            } else if (itemId == android.R.id.home) {
                this.drawerLayout.openDrawer(GravityCompat.START);
                return true;
            } else {
                return super.onOptionsItemSelected(menuItem);
            }
        } else {
            // Above API 29 the screenshot task runs without storage permission. Otherwise
            // WRITE_EXTERNAL_STORAGE is requested with code 15, and the task starts from
            // onRequestPermissionsResult once it is granted.
            if (Build.VERSION.SDK_INT > 29 || ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                new ScreenshotLocationTask(this, 0).executeOnExecutor(ThreadPools.executor, new Integer[DEFAULT_PAGE]);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 15);
            }
            return true;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        int i2 = i;
        if (i2 == 13) {
            String str = "android.permission.ACCESS_BACKGROUND_LOCATION";
            if (iArr.length <= 0 || iArr[DEFAULT_PAGE] != 0) {
                Toast.makeText(this, TextFormatter.getString(R.string.fine_location_permission_body), Toast.LENGTH_SHORT).show();
            } else {
                LocationFetchTask locationFetchTask = new LocationFetchTask(this);
                Boolean[] boolArr = new Boolean[1];
                // When nothing is saved yet the fetch gets true; otherwise it gets false.
                boolArr[DEFAULT_PAGE] = Boolean.valueOf(AppSettings.getLocationCount() <= 0);
                locationFetchTask.executeOnExecutor(ThreadPools.executor, boolArr);
                // From API 30 background location is requested separately with the same code 13.
                // When that result arrives, a grant runs the fetch again and skips this request,
                // since the permission is now held; a denial shows the toast.
                if (ContextCompat.checkSelfPermission(AppRef.appContext, str) != 0 && Build.VERSION.SDK_INT >= 30) {
                    ActivityCompat.requestPermissions(this, new String[]{str}, 13);
                }
            }
            return;
        } else if (i2 == 15) {
            if (iArr.length <= 0 || iArr[DEFAULT_PAGE] != 0) {
                Toast.makeText(this, TextFormatter.getString(R.string.write_external_storage_permission_body), Toast.LENGTH_SHORT).show();
            } else {
                ScreenshotLocationTask screenshotLocationTask = new ScreenshotLocationTask(this, 0);
                Integer[] numArr = new Integer[DEFAULT_PAGE];
                screenshotLocationTask.executeOnExecutor(ThreadPools.executor, numArr);
            }
        } else if (i2 != 18) {
            super.onRequestPermissionsResult(i, strArr, iArr);
            return;
        } else if (iArr.length <= 0 || iArr[DEFAULT_PAGE] != 0) {
            Toast.makeText(this, TextFormatter.getString(R.string.notifications_permission_confirm), Toast.LENGTH_SHORT).show();
        } else {
            // After a grant the status notification is refreshed, and the flag stops onCreate from
            // asking again.
            this.notificationHelper.refreshStatusNotification();
            AppSettings.putWeatherBoolean("ask_post_notification", true);
        }
        super.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            BaseAdView adView = this.adView;
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i != 5) {
            if (i != 22 && i != 23) {
                return;
            }
        } else if (this.pagerAdapter.count > 0) {
            this.currentLocation = this.pagerAdapter.getLocation(DEFAULT_PAGE);
            this.viewPager.setCurrentItem(DEFAULT_PAGE);
            AppSettings.setCurrentPageIndex(DEFAULT_PAGE);
            StringRecord locationData = AppUtils.toLocationData(this.currentLocation);
            if (ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                // A LocationFetcher is built for the first page's record only to read
                // statusMessage. A non-empty message leads to a location fetch, with true when
                // nothing is saved; an empty one leads to a weather fetch for that record when
                // locations exist.
                if (!new LocationFetcher(this, locationData).statusMessage.equals("")) {
                    if (AppSettings.getLocationCount() == 0) {
                        new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[]{Boolean.valueOf(true)});
                    } else {
                        new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[DEFAULT_PAGE]);
                    }
                } else if (AppSettings.getLocationCount() > 0) {
                    new WeatherFetchTask(this).executeOnExecutor(ThreadPools.executor, new StringRecord[]{locationData});
                }
            } else {
                showLocationPermissionDialog();
            }
        } else {
            new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[DEFAULT_PAGE]);
        }
        if (i == 22 || i == 23) {
            WeatherData locationData2;
            // When preferences changed, the adapter and page are rebuilt and the flag is cleared
            // so this happens once per change.
            if (AppSettings.getWeatherString("preferences_Changes", "false").equals("true")) {
                createPagerAdapter(false);
                setCurrentPage(AppSettings.getCurrentSpinIndex());
                AppSettings.putWeatherString("preferences_Changes", "false");
            }
            // Same automatic location logic as onCreate, but without the staleness check on the
            // first page.
            if (AppSettings.getWeatherString("auto_loc_request", "false").equals("true")) {
                if (AppSettings.isGetMyLocation()) {
                    this.viewPager.setCurrentItem(DEFAULT_PAGE);
                    AppSettings.setCurrentPageIndex(DEFAULT_PAGE);
                    locationData2 = this.pagerAdapter.getLocation(DEFAULT_PAGE);
                    this.currentLocation = locationData2;
                    if (ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                        if (AppSettings.getLocationCount() == 0) {
                            new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[]{Boolean.valueOf(true)});
                        } else {
                            new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[DEFAULT_PAGE]);
                        }
                    } else {
                        showLocationPermissionDialog();
                    }
                } else {
                    AppSettings.putWeatherString("auto_loc_request", "false");
                }
            } else {
                AppSettings.putWeatherString("auto_loc_request", "false");
            }
            if (AppSettings.getWeatherBoolean("provider_changed", false)) {
                startUpdate(AppSettings.getLocationCount() == 0);
            }
            // lang_changed and theme_changed are only cleared here; nothing else is done on them.
            if (AppSettings.getWeatherBoolean("lang_changed", false)) {
                AppSettings.putWeatherBoolean("lang_changed", false);
            }
            if (AppSettings.getWeatherBoolean("theme_changed", false)) {
                AppSettings.putWeatherBoolean("theme_changed", false);
            }
        }
    }

    /**
     * Nothing happens while a refresh is already running. With saved locations, only
     * currentLocation is set here. With none, the device location is fetched or permission is
     * asked when my-location is on; otherwise preferences open with code 22.
     */
    public final void onSwipeRefresh() {
        if (!this.swipeRefresh.isRefreshing()) {
            if (AppSettings.getLocationCount() != 0) {
                this.currentLocation = this.pagerAdapter.getLocation(this.viewPager.getCurrentItem());
            } else if (AppSettings.isGetMyLocation()) {
                if (ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[]{Boolean.valueOf(true)});
                } else {
                    showLocationPermissionDialog();
                }
            } else {
                openPreferences(22);
            }
        }
    }

    /**
     * Page 0 with my-location enabled gets a fresh device location; any other case with saved
     * locations fetches weather for the current page's record. With nothing saved and not on a
     * my-location page 0, nothing is started. Exceptions are ignored.
     */
    public final void refresh() {
        try {
            this.currentLocation = this.pagerAdapter.getLocation(this.viewPager.getCurrentItem());
            if (AppSettings.isGetMyLocation() && this.viewPager.getCurrentItem() == 0) {
                if (ContextCompat.checkSelfPermission(AppRef.appContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    new LocationFetchTask(this).executeOnExecutor(ThreadPools.executor, new Boolean[DEFAULT_PAGE]);
                } else {
                    showLocationPermissionDialog();
                }
            } else if (AppSettings.getLocationCount() > 0) {
                new WeatherFetchTask(this).executeOnExecutor(ThreadPools.executor, new StringRecord[]{AppUtils.toLocationData(this.currentLocation)});
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Builds a notice dialog with a title, an HTML body and a single OK button, hiding the second
     * button and the image. If building throws, noticeDialog becomes null and nothing is shown;
     * otherwise it replaces the previous reference and is shown with a dismiss listener in mode 2.
     */
    public final void showLocationPermissionDialog() {
        String defStr = TextFormatter.getString(R.string.fine_location_permission_body);
        String defStr2 = TextFormatter.getString(R.string.fine_location_permission_title);
        Dialog dialog;
        try {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.notice_dialog);
            dialog.setCanceledOnTouchOutside(false);
            TextView textView = dialog.findViewById(R.id.title);
            TextView textView2 = dialog.findViewById(R.id.body);
            Button button = dialog.findViewById(R.id.btn_action1);
            Button button2 = dialog.findViewById(R.id.btn_action2);
            ImageView imageView = dialog.findViewById(R.id.image_view);
            textView.setText(defStr2);
            textView2.setText(Html.fromHtml(defStr));
            button.setText(TextFormatter.getString(R.string.ok));
            button2.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            button.setOnClickListener(new ActionClickListener(dialog, DEFAULT_PAGE));
        } catch (Exception unused) {
            dialog = null;
        }
        this.noticeDialog = dialog;
        if (this.noticeDialog != null) {
            this.noticeDialog.setOnDismissListener(new MainDismissListener(this, 2));
            if (!this.noticeDialog.isShowing()) {
                this.noticeDialog.show();
            }
        }
    }

    /**
     * The progress indicator is shown first, and the cities screen is started through the handler
     * so the indicator can appear before the switch.
     */
    public final void openCities() {
        showProgress(3);
        Intent intent = new Intent(this, CityListActivity.class);
        // An existing cities screen is brought to the front instead of starting a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("fromHome", true);
        this.uiHandler.post(new MainActivityStartTask(this, intent, 0));
    }

    /**
     * Static, taking the activity as argument. The dialog is kept in alertDialog so onDestroy can
     * dismiss it, and its yes handler is MainDialogClickListener in mode 3.
     */
    public static void showChangeProviderDialog(MainActivity mainActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(TextFormatter.getString(R.string.change_provider) + "\n").setCancelable(false).setPositiveButton(TextFormatter.getString(R.string.yes), new MainDialogClickListener(mainActivity, 3));
        builder.setNegativeButton(TextFormatter.getString(R.string.no), new DialogCancelListener(3));
        mainActivity.alertDialog = builder.create();
        if (!mainActivity.isFinishing()) {
            mainActivity.alertDialog.show();
        }
    }

    /**
     * Clears both indicators, whichever one showProgress used.
     */
    public final void hideProgress() {
        this.swipeRefresh.setRefreshing(false);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * With no saved locations the modal progress dialog is used, with a message chosen by i: 1
     * searching, 2 updating, 3 fetching; other values keep the previous message. With saved
     * locations the swipe spinner is used and i is ignored. Example: openCities with two saved
     * locations only starts the spinner.
     */
    public final void showProgress(int i) {
        try {
            this.pausedState = false;
            if (AppSettings.getLocationCount() == 0) {
                if (!this.progressDialog.isShowing()) {
                    if (i == 1) {
                        this.progressDialog.setMessage(TextFormatter.getString(R.string.strOnSearching));
                    } else if (i == 2) {
                        this.progressDialog.setMessage(TextFormatter.getString(R.string.strOnUpdating));
                    } else if (i == 3) {
                        this.progressDialog.setMessage(TextFormatter.getString(R.string.strFetchingData));
                    }
                    this.progressDialog.show();
                }
            } else if (!this.swipeRefresh.isRefreshing()) {
                this.swipeRefresh.setRefreshing(true);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Unlike showProgress, this always uses the modal dialog, whatever the location count.
     */
    public final void showFetchingDialog() {
        try {
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.setMessage(TextFormatter.getString(R.string.strFetchingData));
                this.progressDialog.show();
            }
        } catch (Exception unused) {
        }
    }

    /**
     * The page build is posted rather than run inline, so it happens after the current callback
     * finishes.
     */
    public final void setCurrentPage(int i) {
        this.uiHandler.post(new RefreshMainTask(i, this));
    }

    /**
     * i becomes the request code for the result; 22 is handled in onActivityResult.
     */
    public final void openPreferences(int i) {
        Intent intent = new Intent(this, AppPreferences.class);
        showProgress(3);
        this.uiHandler.post(new MainStartActivityTask(this, intent, i, 1));
    }

    /**
     * The file is looked up by name in the app's private files directory and exposed through a
     * FileProvider content URI. The authority is the package name plus ".provider", which must
     * match the provider declared for the app. It is shared as JPEG through a chooser.
     */
    public final void shareImage(String str) {
        File fileStreamPath = getFileStreamPath(str);
        if (fileStreamPath != null) {
            Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", fileStreamPath);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/jpeg");
            intent.putExtra("android.intent.extra.TITLE", TextFormatter.getString(R.string.weather));
            intent.putExtra("android.intent.extra.SUBJECT", TextFormatter.getString(R.string.weather));
            intent.putExtra("android.intent.extra.STREAM", uriForFile);
            startActivity(Intent.createChooser(intent, TextFormatter.getString(R.string.share)));
        }
    }

    /**
     * Returns early while the swipe spinner runs, so a second update is not started over a running
     * one. With no saved locations showProgress uses the dialog instead, so this guard never
     * trips. z true calls refreshWeather(true, true); false updates every saved location.
     */
    public final void startUpdate(boolean z) {
        try {
            if (this.swipeRefresh.isRefreshing()) {
                return;
            }
            showProgress(2);
            if (this.weatherUpdateReceiver == null) {
                this.weatherUpdateReceiver = new RefreshReceiver(this, 1);
            }
            // From API 34 the platform requires an export flag for such runtime registrations, so
            // that case is routed through ReceiverRegistrar instead of the plain call.
            if (Build.VERSION.SDK_INT >= 34) {
                ReceiverRegistrar.registerMainReceiver(this, this.weatherUpdateReceiver, new IntentFilter(AppUtils.ACTION_APPUPDATE_FINISHED));
            } else {
                registerReceiver(this.weatherUpdateReceiver, new IntentFilter(AppUtils.ACTION_APPUPDATE_FINISHED));
            }
            if (z) {
                this.weatherUpdater.refreshWeather(true, z);
            } else {
                this.weatherUpdater.updateAllLocations();
            }
        } catch (Exception unused) {
            // On failure the spinner is stopped so the screen does not stay in a refreshing state.
            try {
                if (this.swipeRefresh.isRefreshing()) {
                    this.swipeRefresh.setRefreshing(false);
                }
            } catch (Exception unused2) {
            }
        }
    }

    /**
     * Same guard, progress and receiver setup as startUpdate, but the receiver is created in mode
     * 0 and the work is WeatherUpdater.updateLocations.
     */
    public final void startFullUpdate() {
        try {
            if (this.swipeRefresh.isRefreshing()) {
                return;
            }
            showProgress(2);
            if (this.weatherUpdateReceiver == null) {
                this.weatherUpdateReceiver = new RefreshReceiver(this, DEFAULT_PAGE);
            }
            if (Build.VERSION.SDK_INT >= 34) {
                ReceiverRegistrar.registerMainReceiver(this, this.weatherUpdateReceiver, new IntentFilter(AppUtils.ACTION_APPUPDATE_FINISHED));
            } else {
                registerReceiver(this.weatherUpdateReceiver, new IntentFilter(AppUtils.ACTION_APPUPDATE_FINISHED));
            }
            this.weatherUpdater.updateLocations();
        } catch (Exception unused) {
            try {
                if (this.swipeRefresh.isRefreshing()) {
                    this.swipeRefresh.setRefreshing(false);
                }
            } catch (Exception unused2) {
            }
        }
    }

    public final void loadInterstitialAd() {
        if (this.adRequestBuilder == null) {
            this.adRequestBuilder = new AdRequest.Builder();
        }
        // Mode 2 replaces the builder rather than extending it, so the non-personalized extras
        // travel on a fresh request.
        if (AppSettings.getPersonalizedAds() == 2) {
            // ads mode 2 requests non-personalized ads
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            this.adRequestBuilder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        // Loading is asynchronous; the outcome is delivered to InterstitialLoadCallback, which
        // receives this activity.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this.adRequestBuilder.build(), new InterstitialLoadCallback(this));
    }
}
