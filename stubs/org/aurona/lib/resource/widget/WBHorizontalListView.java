/*
 * Working replacement for the outside org.aurona.lib resource widgets: a horizontally scrolling
 * strip of items. Every item of the adapter is a child, laid left to right and vertically
 * centred; a horizontal drag scrolls the strip, a tap on an item reports it to the
 * OnItemClickListener. The strips hold a handful of items, so nothing is recycled.
 */
package org.aurona.lib.resource.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class WBHorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final int touchSlop;
    private float lastX;
    private boolean dragging;

    /** Rebuilds the items when the adapter's data change. */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public WBHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /** Shows the items of adapter from the start of the strip; null empties the strip. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollTo(0, 0);
        populate();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The strip keeps no selection of its own; the adapter marks the chosen item. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the item at position into view at the left edge, as far as the strip allows. */
    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            scrollTo(clampScroll(child.getLeft() - getPaddingLeft()), 0);
        }
    }

    /** Makes one child per item, handing each old child back to the adapter for reuse. */
    private void populate() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(childSpec(lp.width), childSpec(lp.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** A fixed size stays as it is; any other is measured unbounded. */
    private static int childSpec(int size) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int y = getPaddingTop() + (innerHeight - h) / 2;
            child.layout(x, y, x + w, y + h);
            x += w;
        }
        scrollTo(clampScroll(getScrollX()), 0);
    }

    /** Keeps the scroll between the first item at the left and the last item at the right edge. */
    private int clampScroll(int scrollX) {
        int contentRight = getPaddingRight();
        if (getChildCount() > 0) {
            contentRight += getChildAt(getChildCount() - 1).getRight();
        }
        int max = Math.max(0, contentRight - getWidth());
        return Math.max(0, Math.min(scrollX, max));
    }

    /** Takes the events from the item under the finger once it moves sideways past the slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop) {
            lastX = ev.getX();
            dragging = true;
        }
        return dragging;
    }

    /** A horizontal drag scrolls the strip. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!dragging && Math.abs(ev.getX() - lastX) > touchSlop) {
                lastX = ev.getX();
                dragging = true;
            }
            if (dragging) {
                scrollTo(clampScroll(getScrollX() + (int) (lastX - ev.getX())), 0);
                lastX = ev.getX();
            }
        }
        return true;
    }
}
