package androidx.webkit.internal;

import android.app.job.JobInfo;
import android.net.Uri;
import android.widget.Toolbar;

import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * One-line static wrappers around platform calls, so callers reach them through a single class.
 * Most set up a JobInfo.Builder to run when content URIs change, passing the trigger URI and its
 * delay settings straight through. The others zero a Toolbar's start title margin, build a
 * Spliterator over a collection with fixed characteristic flags, or do nothing.
 */
public abstract class JobHelper {
    public static void addTriggerContentUri(JobInfo.Builder builder, JobInfo.TriggerContentUri triggerContentUri) {
        builder.addTriggerContentUri(triggerContentUri);
    }

    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static void noOp() {
    }

    public static void resetTitleMargin(Toolbar toolbar) {
        toolbar.setTitleMarginStart(0);
    }

    public static void setTriggerContentMaxDelay(JobInfo.Builder builder, long j) {
        builder.setTriggerContentMaxDelay(j);
    }

    public static void setTriggerContentUpdateDelay(JobInfo.Builder builder, long j) {
        builder.setTriggerContentUpdateDelay(j);
    }

    public static Spliterator spliteratorOf(Collection collection) {
        return Spliterators.spliterator(collection, 1296);
    }
}
