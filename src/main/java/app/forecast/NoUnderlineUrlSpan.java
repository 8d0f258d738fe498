/*
 * URL span drawn with the standard link styling, then with the underline switched back off.
 */
package app.forecast;

import android.text.TextPaint;
import android.text.style.URLSpan;

public final class NoUnderlineUrlSpan extends URLSpan {
    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public NoUnderlineUrlSpan(String url) {
        super(url);
    }
}
