/*
 * One AsyncTask type runs two unrelated jobs, chosen by mode. In mode 0, built from MainActivity,
 * the constructor grabs the decor view's drawing cache as a bitmap. The background step writes it
 * as a JPEG to app-private storage and calls shareImage, and the post step disables the cache and
 * hides progress. In mode 1, built from a LocationDialog, the background step searches locations
 * for the first string argument. The post step then starts a LocationSearchTask for a single
 * match, offers a chooser for several, or shows a failure toast. The activityRef and result fields
 * change type with the mode, so every cast depends on it.
 */
package app.forecast;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import app.alerts.DialogClickListener;
import app.alerts.ThreadPools;
import app.alerts.AppSettings;
import app.model.StringRecord;

import com.drabeto.weather.R;
import com.drabeto.weather.view.MainActivity;

import java.io.FileOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import text.TextFormatter;

public final class ScreenshotLocationTask extends AsyncTask {
    // 0: saves a screenshot of MainActivity, 1: searches locations for a LocationDialog
    public int mode;
    /**
     * Holds a WeakReference to MainActivity in mode 0 and the LocationDialog itself in mode 1.
     */
    public final Object activityRef;
    /**
     * Holds the captured Bitmap in mode 0 and the search result List of StringRecord in mode 1.
     */
    public Object result;

    public ScreenshotLocationTask(MainActivity activity) {
        super();
        this.mode = 0;
        // A weak reference keeps the task from holding a finished activity alive. Each use
        // re-reads it and checks for null.
        this.activityRef = new WeakReference(activity);
        MainActivity activity2 = (MainActivity) ((Reference) this.activityRef).get();
        if (activity2 != null) {
            if (!activity2.isFinishing()) {
                activity2.getWindow().getDecorView().setDrawingCacheEnabled(true);
                // The screen is captured at construction, before execute(), so the image shows the
                // screen at that moment.
                this.result = activity2.getWindow().getDecorView().getDrawingCache();
                activity2.showProgress(3);
            }
        }
    }

    public ScreenshotLocationTask(LocationDialog dialog) {
        super();
        this.mode = 1;
        this.activityRef = dialog;
    }

    public final void handleResult(Boolean success) {
        int i = this.mode;
        Object ref = this.activityRef;
        switch (i) {
            case 0: {
                // In mode 0 the success flag is ignored, and cleanup runs only while the activity
                // still exists and is not finishing.
                MainActivity activity = (MainActivity) ((WeakReference) ref).get();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        activity.getWindow().getDecorView().setDrawingCacheEnabled(false);
                        activity.hideProgress();
                    }
                    return;
                }
                return;
            }
            default:
                if (success) {
                    List records = (List) this.result;
                    if (records != null) {
                        // A single match skips the chooser and goes straight to
                        // LocationSearchTask, and this path returns before dismissProgress.
                        if (records.size() == 1) {
                            new LocationSearchTask((LocationDialog) ref).executeOnExecutor(ThreadPools.executor, new StringRecord[]{(StringRecord) ((List) this.result).get(0)});
                            return;
                        }
                        LocationDialog dialog = (LocationDialog) ref;
                        List items = (List) this.result;
                        int state = LocationDialog.IDLE_STATE;
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle(TextFormatter.getString(R.string.str_select_loc_title));
                        ArrayAdapter adapter = new ArrayAdapter(dialog.getContext(), android.R.layout.simple_selectable_list_item);
                        for (int i3 = 0; i3 < items.size(); i3++) {
                            // The fourth field of each record supplies its row label in the
                            // chooser.
                            adapter.add(((StringRecord) items.get(i3)).fourth);
                        }
                        builder.setNegativeButton(TextFormatter.getString(R.string.strBtnCancel), new DialogButtonListener(dialog, 0));
                        // An empty result list still shows a dialog: it holds one failure row
                        // whose click goes to DialogButtonListener with code 1.
                        if (adapter.getCount() > 0) {
                            builder.setAdapter(adapter, new DialogClickListener(2, dialog, items));
                        } else {
                            adapter.add(TextFormatter.getString(R.string.strLocationFailed));
                            builder.setAdapter(adapter, new DialogButtonListener(dialog, 1));
                        }
                        builder.show();
                        return;
                    }
                    // A null list means the search returned nothing usable, so a failure toast is
                    // shown and progress is then dismissed.
                    LocationDialog dialog2 = (LocationDialog) ref;
                    String localeString = TextFormatter.getString(R.string.strLocationFailed);
                    int state2 = LocationDialog.IDLE_STATE;
                    dialog2.showToast(localeString);
                } else {
                    LocationDialog dialog3 = (LocationDialog) ref;
                    // On failure, query holds the error text copied from searchService in
                    // doInBackground. It is shown unless the dialog is busy, and the generic
                    // failure text is used when it is null.
                    String str = dialog3.query;
                    if (str != null) {
                        if (!dialog3.busy) {
                            dialog3.showToast(str);
                        }
                    } else if (!dialog3.busy) {
                        dialog3.showToast(TextFormatter.getString(R.string.strLocationFailed));
                    }
                }
                ((LocationDialog) ref).dismissProgress();
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        Object ref = this.activityRef;
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity) ((WeakReference) ref).get();
                if (activity == null || activity.isFinishing()) {
                    return Boolean.FALSE;
                }
                // The name comes from the current time in milliseconds, so captures taken in
                // different milliseconds get different files.
                String fileName = System.currentTimeMillis() + ".jpeg";
                Boolean saved;
                try {
                    // Mode 0 is Context.MODE_PRIVATE, so the file lives in the app's own files
                    // directory.
                    FileOutputStream stream = activity.openFileOutput(fileName, 0);
                    ((Bitmap) this.result).compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.flush();
                    stream.close();
                    // shareImage is called here on the background thread, right after the file is
                    // closed.
                    activity.shareImage(fileName);
                    saved = Boolean.TRUE;
                } catch (Exception e) {
                    saved = Boolean.FALSE;
                } finally {
                    // The finally block recycles the bitmap whether the save succeeded or failed,
                    // and it clears result so the bitmap is not reused.
                    Bitmap bitmap = (Bitmap) this.result;
                    if (bitmap != null) {
                        bitmap.recycle();
                        this.result = null;
                    }
                }
                return saved;
            }
            default: {
                String[] queries = (String[]) params;
                LocationDialog dialog = (LocationDialog) ref;
                try {
                    // A non-null error message from the search service stops the search, and
                    // handleResult shows that message.
                    dialog.query = dialog.searchService.getErrorMessage();
                    if (dialog.query != null) {
                        return Boolean.FALSE;
                    }
                    // Only the first query string is used.
                    String text = queries[0];
                    this.result = AppSettings.searchLocations(text);
                    return Boolean.TRUE;
                } catch (Exception e) {
                    return Boolean.FALSE;
                }
            }
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        handleResult((Boolean) obj);
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        switch (this.mode) {
            case 1:
                // In mode 1 the dialog's progress is shown with state 1, and AsyncTask's own
                // onPreExecute is not called.
                LocationDialog.showProgressForState((LocationDialog) this.activityRef, 1);
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    /**
     * The int argument is ignored, and this constructor behaves the same as the one-argument form.
     */
    public ScreenshotLocationTask(MainActivity activity, int i) {
        this(activity);
    }

    public ScreenshotLocationTask(LocationDialog dialog, int i) {
        this(dialog);
    }
}
