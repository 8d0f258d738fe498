package com.drabeto.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place. A touch that starts on the grab area at the
 * start of a row lifts it; the row follows the finger, and lifting the finger reports the move to
 * the drop listener. Positions count the adapter's items only, not the header views.
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private Bitmap dragBitmap;
    private int dragFrom;
    private int dragOffset;
    private int dragY;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    private int lastItem() {
        // Index of the last adapter item, or -1 when there is none; then no drag can start.
        return getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no drop listener, rows cannot be dragged.
        if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            int item = position - getHeaderViewsCount();
            // Children hold only the visible rows, so the child index is offset by the first
            // visible position.
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // The grab area is a square as wide as the row is high, at the row's start.
            if (row != null && item >= 0 && item <= lastItem() && x < row.getHeight()) {
                // A snapshot of the row is what follows the finger; the row itself stays in place.
                dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
                row.draw(new Canvas(dragBitmap));
                dragFrom = item;
                // Keeps the finger at the same spot within the row while dragging.
                dragOffset = y - row.getTop();
                dragY = y;
                // Returning true takes over the gesture, so the rest arrives in onTouchEvent.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        dragY = (int) ev.getY();
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            // Near the top or bottom edge the list scrolls under the dragged row.
            if (dragY < getHeight() / 8) {
                smoothScrollBy(-16, 0);
            } else if (dragY > getHeight() * 7 / 8) {
                smoothScrollBy(16, 0);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cancel also ends the drag but reports no move.
            dragBitmap = null;
            // The drop goes to the last row whose top is above the finger, kept within the items.
            int to = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                if (dragY >= getChildAt(i).getTop()) {
                    to = getFirstVisiblePosition() + i;
                }
            }
            to = Math.min(Math.max(to - getHeaderViewsCount(), 0), lastItem());
            // A drop on the starting row reports nothing.
            if (action == MotionEvent.ACTION_UP && to != dragFrom) {
                dropListener.drop(dragFrom, to);
            }
        }
        // Redraws so the snapshot follows the finger or disappears.
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the rows, so it stays on top of them.
            canvas.drawBitmap(dragBitmap, 0, dragY - dragOffset, null);
        }
    }
}
