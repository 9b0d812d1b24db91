/*
 * Working replacement for the outside org.aurona.lib resource widgets: the adapter of a
 * WBHorizontalListView, one cell per resource with its icon and name, the selected cell marked.
 */
package org.aurona.lib.resource.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.aurona.lib.resource.WBRes;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class WBScrollBarArrayAdapter extends ArrayAdapter<WBRes> {
    /** The colour that marks the selected cell. */
    private static final int SELECTED_COLOR = Color.rgb(232, 49, 95);

    private final Bitmap[] icons;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private int viewWidthDp = 60;
    private int viewHeightDp = 60;
    private int imageWidthDp = 45;
    private int imageHeightDp = 45;
    private boolean bottomSelState = false;
    private int selectPosition = -1;

    private static class Holder {
        ImageView image;
        TextView name;
        View bar;
    }

    public WBScrollBarArrayAdapter(Context context, WBRes[] resources) {
        super(context, 0, resources);
        icons = new Bitmap[resources.length];
    }

    public void setImageBorderViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        notifyDataSetChanged();
    }

    /** The width of each cell, in dp. */
    public void setViewWidthDp(int widthDp) {
        viewWidthDp = widthDp;
        notifyDataSetChanged();
    }

    /**
     * The cell height, then the icon's width and height, all in dp. The callers pass (60, 45, 45):
     * a 60 dp high cell holding a 45 dp square icon above its name. Its width comes from
     * setViewWidthDp: 60 in the gradient bar, a third of the screen width in dp in the deformation bar.
     */
    public void setImageBorderViewLayout(int viewHeightDp, int imageWidthDp, int imageHeightDp) {
        this.viewHeightDp = viewHeightDp;
        this.imageWidthDp = imageWidthDp;
        this.imageHeightDp = imageHeightDp;
        notifyDataSetChanged();
    }

    /** true: the selected cell gets a coloured bar along its bottom; false: a coloured background. */
    public void setBottomSelState(boolean bottomSelState) {
        this.bottomSelState = bottomSelState;
        notifyDataSetChanged();
    }

    /** Marks the cell at position as selected; -1 marks none. */
    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createCell();
        }
        Holder holder = (Holder) convertView.getTag();
        convertView.setLayoutParams(new ViewGroup.LayoutParams(dp(viewWidthDp), dp(viewHeightDp)));
        holder.image.setLayoutParams(new LinearLayout.LayoutParams(dp(imageWidthDp), dp(imageHeightDp)));
        holder.image.setScaleType(scaleType);

        WBRes res = getItem(position);
        if (icons[position] == null) {
            icons[position] = res.getIconBitmap();
        }
        holder.image.setImageBitmap(icons[position]);
        holder.name.setText(res.getName());

        boolean selected = position == selectPosition;
        holder.bar.setBackgroundColor(selected && bottomSelState ? SELECTED_COLOR : Color.TRANSPARENT);
        convertView.setBackgroundColor(selected && !bottomSelState ? SELECTED_COLOR : Color.TRANSPARENT);
        return convertView;
    }

    /** A cell: the icon above the name, centred, and the selection bar along the bottom. */
    private View createCell() {
        Context context = getContext();
        Holder holder = new Holder();
        holder.image = new ImageView(context);
        holder.name = new TextView(context);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        holder.name.setTextColor(Color.DKGRAY);
        holder.name.setSingleLine(true);
        holder.name.setEllipsize(TextUtils.TruncateAt.END);
        holder.name.setGravity(Gravity.CENTER);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(holder.image);
        column.addView(holder.name, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        holder.bar = new View(context);
        FrameLayout cell = new FrameLayout(context);
        cell.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        cell.addView(holder.bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                dp(3), Gravity.BOTTOM));
        cell.setTag(holder);
        return cell;
    }

    private int dp(int value) {
        return ScreenInfoUtil.dip2px(getContext(), value);
    }

    /** Recycles the icon bitmaps this adapter decoded. */
    public void dispose() {
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null && !icons[i].isRecycled()) {
                icons[i].recycle();
            }
            icons[i] = null;
        }
    }
}
