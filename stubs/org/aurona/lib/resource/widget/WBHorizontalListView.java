/*
 * Working replacement for the outside org.aurona.lib resource widgets: a horizontally scrolling
 * strip of items. A Gallery lays its items in a row, scrolls them and reports item clicks to its
 * OnItemClickListener.
 */
package org.aurona.lib.resource.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class WBHorizontalListView extends Gallery {

    public WBHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The theme's gallery style overlaps items and dims the unselected ones; the strip shows
        // every item side by side at full strength, the adapter marks the selected one.
        setSpacing(0);
        setUnselectedAlpha(1f);
    }
}
