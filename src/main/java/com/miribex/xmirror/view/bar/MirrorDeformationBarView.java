/*
 * Shows deformation resources from DeformationResManager in a horizontal scrolling list. A tap
 * marks the item selected, records its position and reports the position to the listener. dispose
 * detaches and frees the adapter.
 */
package com.miribex.xmirror.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miribex.xmirror.manager.res.DeformationResManager;
import com.miribex.xmirror.activity.R;

import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.manager.WBManager;
import org.aurona.lib.resource.widget.WBHorizontalListView;
import org.aurona.lib.resource.widget.WBScrollBarArrayAdapter;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class MirrorDeformationBarView extends RelativeLayout implements AdapterView.OnItemClickListener {

    protected WBHorizontalListView hrzListView;
    boolean isFirstClickTop = true;
    WBScrollBarArrayAdapter scrollBarAdapter;
    /**
     * Last tapped position, starting at the preselected first item.
     */
    int selectPos = 0;
    private Context mContext;
    /**
     * Optional; taps are still highlighted when it is null.
     */
    OnDeformationChangeListener mListener;
    public void setOnDeformationChangeListener(OnDeformationChangeListener listener){
        mListener = listener;
    }
    public MirrorDeformationBarView(Context context) {
        super(context);
        init(context);

    }
    public MirrorDeformationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_toolbar_deformation, this, true);
        hrzListView = (WBHorizontalListView) findViewById(R.id.horizontalListView2);
        setLeakAdapter();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        // The highlight is updated before the listener runs, so the listener sees the new
        // selection.
        scrollBarAdapter.setSelectPosition(pos);
        selectPos = pos;
        if(mListener!=null){
            mListener.deformationClicked(pos);
        }
    }

    public interface OnDeformationChangeListener{
        void deformationClicked(int pos);
    }
    /**
     * initResource must run before setAdapter, because setAdapter reads the count and each
     * resource from the manager.
     */
    public void setLeakAdapter() {
        DeformationResManager manager = new DeformationResManager(mContext);
        manager.initResource();
        setAdapter(manager);
    }

    /**
     * Copies the manager's resources into an array in index order and builds a fresh adapter from
     * it, replacing any earlier one. A count of zero gives an empty list.
     */
    public void setAdapter(WBManager manager) {

        int size = manager.getCount();

        WBRes[] DatasArray = new WBRes[size];

        for (int i = 0; i < size; i++) {
            DatasArray[i] = manager.getRes(i);
        }
        scrollBarAdapter = new WBScrollBarArrayAdapter(mContext, DatasArray);
        scrollBarAdapter.setImageBorderViewScaleType(ImageView.ScaleType.CENTER_CROP);
        // The screen width is converted to dp, and each item is a third of it; for example, 360 dp
        // gives 120 dp.
        int screenWidth = ScreenInfoUtil.px2dip(mContext, ScreenInfoUtil.screenWidth(mContext));
        scrollBarAdapter.setViewWidthDp(screenWidth / 3);
        scrollBarAdapter.setImageBorderViewLayout(60, 45, 45);
        scrollBarAdapter.setBottomSelState(true);
        // The first item starts selected.
        scrollBarAdapter.setSelectPosition(0);
        hrzListView.setAdapter(scrollBarAdapter);
        hrzListView.setOnItemClickListener(this);
    }

    /**
     * Clears both fields. After this, setAdapter and onItemClick need the list and adapter set up
     * again before use.
     */
    public void dispose() {
        if (hrzListView != null) {
            hrzListView.setAdapter(null);
            hrzListView = null;
        }
        if (scrollBarAdapter != null) {
            scrollBarAdapter.dispose();
            scrollBarAdapter = null;
        }
    }


}
