/*
 * Horizontal layout that paints a colored bar under the selected child and a full-width strip
 * along its bottom edge. The owner sets position and positionOffset, the fraction of the way
 * toward the next child. onDraw interpolates the bar's color and edges between the selected child
 * and the next one. Colors come from palette when it is set, otherwise from a one-color default.
 */
package app.forecast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.drabeto.weather.R;

import android.support.v4.media.session.FixedColorPalette;

public final class PageIndicatorView extends LinearLayout {
    public final Paint stripPaint;
    public final Paint indicatorPaint;
    public final int indicatorHeight;
    public final int stripHeight;
    public final FixedColorPalette defaultPalette;
    public ColorPalette palette;
    public float positionOffset;
    public int position;

    public PageIndicatorView(Context context) {
        super(context, null);
        // ViewGroups skip onDraw by default, and clearing this flag lets the bar and strip be
        // painted.
        this.setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        TypedValue colorTypedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, colorTypedValue, true);
        int themeForegroundColor = colorTypedValue.data;
        // The strip color is the theme foreground's RGB at alpha 38 out of 255.
        int baseBackgroundColor = Color.argb(38, Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor));
        this.defaultPalette = new FixedColorPalette(0);
        this.defaultPalette.colors = new int[]{-13388315};
        // 0.0f times density is always 0, so the strip rectangle drawn in onDraw has zero height.
        this.stripHeight = (int)(0.0f * density);
        // 2 dp converted to pixels, for example 6 px at density 3.0.
        this.indicatorHeight = (int)(2.0f * density);
        this.indicatorPaint = new Paint();
        this.stripPaint = new Paint();
        this.stripPaint.setColor(baseBackgroundColor);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Here width holds getHeight(), the y of the bottom edge, and height holds the child
        // count.
        int width = this.getHeight();
        int height = this.getChildCount();
        ColorPalette palette2 = this.palette;
        if (palette2 == null) {
            palette2 = defaultPalette;
        }

        if (height > 0) {
            View selectedTitle = this.getChildAt(this.position);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int position = this.position;
            // The palette is cast to FixedColorPalette, so it must be one. The position wraps
            // modulo the color count, so with one color every position gets that color.
            int[] colors = (int[]) ((FixedColorPalette)palette2).colors;
            int color = colors[position % colors.length];
            if (this.positionOffset > 0.0F && position < this.getChildCount() - 1) {
                int position2 = this.position + 1;
                colors = (int[]) ((FixedColorPalette)palette2).colors;
                int nextColor = colors[position2 % colors.length];
                if (color != nextColor) {
                    float color2 = this.positionOffset;
                    // Blends each channel linearly by positionOffset, so an offset of 0.25 gives
                    // 75% of the current color and 25% of the next. Color.rgb makes the result
                    // fully opaque.
                    color = Color.rgb((int)((float)Color.red(nextColor) * color2 + (float)Color.red(color) * (1.0F - color2)), (int)((float)Color.green(nextColor) * color2 + (float)Color.green(color) * (1.0F - color2)), (int)((float)Color.blue(nextColor) * color2 + (float)Color.blue(color) * (1.0F - color2)));
                }

                View nextTitle = this.getChildAt(this.position + 1);
                // The edges slide the same way: a left of 0 and a next left of 100 at offset 0.5
                // give 50.
                left = (int)(this.positionOffset * (float)nextTitle.getLeft() + (1.0F - this.positionOffset) * (float)left);
                right = (int)(this.positionOffset * (float)nextTitle.getRight() + (1.0F - this.positionOffset) * (float)right);
            }

            this.indicatorPaint.setColor(color);
            canvas.drawRect((float)left, (float)(width - this.indicatorHeight), (float)right, (float)width, this.indicatorPaint);
        }

        canvas.drawRect(0.0F, (float)(width - this.stripHeight), (float)this.getWidth(), (float)width, this.stripPaint);
    }
}
