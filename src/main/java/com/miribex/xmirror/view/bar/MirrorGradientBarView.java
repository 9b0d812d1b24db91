/*
 * Shows gradient images from GradientResManager in a horizontal list and passes the tapped
 * WBImageRes to the listener. A clear button and a rate button also report to the listener. The
 * rate button is visible only on the construction where a stored counter reaches 3, and that
 * counter advances each time a bar is built.
 */
package com.miribex.xmirror.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miribex.xmirror.application.XMirrorApplication;
import com.miribex.xmirror.manager.res.GradientResManager;
import com.miribex.xmirror.activity.R;

import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.manager.WBManager;
import org.aurona.lib.resource.widget.WBHorizontalListView;
import org.aurona.lib.resource.widget.WBScrollBarArrayAdapter;
import org.aurona.lib.sysutillib.PreferencesUtil;

public class MirrorGradientBarView extends RelativeLayout implements AdapterView.OnItemClickListener {
    OnGradientChangeListener mListener;

    protected WBHorizontalListView hrzListView;
    private View lyBtn;
    private View lyRate;

    WBScrollBarArrayAdapter scrollBarAdapter;
    int selectPos = 0;
    private Context mContext;

    public void setOnGradientChangeListener(OnGradientChangeListener listener){
        mListener = listener;
    }
    public MirrorGradientBarView(Context context) {
        super(context);
        init(context);

    }
    public MirrorGradientBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_toolbar_gradient, this, true);
        hrzListView = (WBHorizontalListView) findViewById(R.id.horizontalListView2);
        setLeakAdapter();
        lyBtn = findViewById(R.id.ly_btn);
        lyBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mListener!=null)
                    mListener.clearGradient();
            }
        });
        lyRate = findViewById(R.id.ly_rate);
        // getClickGradientTimes advances the stored counter on every construction, so the rate
        // button shows once, on the fourth bar built, and stays hidden after that.
        if(getClickGradientTimes()!=3){
            lyRate.setVisibility(GONE);
        }
        lyRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null)
                    mListener.clickRate();
            }
        });

    }

    /**
     * Reads the counter from preferences and returns it. An unset value stores "0" and returns 0.
     * "0" to "2" are increased by one, saved and returned, so "2" returns 3. Any value of "3" or
     * more returns 4 without saving. A non-numeric value is left unchanged and returns 0, so the
     * counter stops advancing.
     */
    public int getClickGradientTimes(){
        String appLifeCancelTimes = PreferencesUtil.get(XMirrorApplication.getContext(), ".temp", "click_gradient_times");
        int num = 0;
        if (appLifeCancelTimes != null) {
            try {
                num = Integer.parseInt(appLifeCancelTimes);
                if (num < 3) {
                    num++;
                    PreferencesUtil.save(XMirrorApplication.getContext(), ".temp", "click_gradient_times", num + "");
                } else
                    num = 4;
            } catch (NumberFormatException e) {
            }
        } else {
            PreferencesUtil.save(XMirrorApplication.getContext(), ".temp", "click_gradient_times", num + "");
        }
        return num;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        // The tapped item is highlighted before the listener gets it.
        scrollBarAdapter.setSelectPosition(pos);
        // The cast requires every resource from the manager to be a WBImageRes; any other type
        // would throw ClassCastException here.
        WBImageRes item = (WBImageRes) scrollBarAdapter.getItem(pos);
        selectPos = pos;
        if(mListener!=null){
            mListener.gradientClicked(item);
        }
    }

    public interface OnGradientChangeListener{
        void gradientClicked(WBImageRes res);
        void clearGradient();
        void clickRate();
    }
    /**
     * initResource must complete before setAdapter reads the count and resources.
     */
    public void setLeakAdapter() {
        GradientResManager manager = new GradientResManager(mContext);
        manager.initResource();
        setAdapter(manager);
    }

    /**
     * Builds an adapter from the manager's resources in index order. Items have a fixed 60 dp
     * width, and unlike the deformation bar no item is preselected.
     */
    public void setAdapter(WBManager manager) {

        int size = manager.getCount();
        WBRes[] DatasArray = new WBRes[size];
        for (int i = 0; i < size; i++) {
            DatasArray[i] = manager.getRes(i);
        }
        scrollBarAdapter = new WBScrollBarArrayAdapter(mContext, DatasArray);

        scrollBarAdapter.setImageBorderViewScaleType(ImageView.ScaleType.CENTER_CROP);
        scrollBarAdapter.setViewWidthDp(60);
        scrollBarAdapter.setImageBorderViewLayout(60, 45, 45);
        scrollBarAdapter.setBottomSelState(true);
        hrzListView.setAdapter(scrollBarAdapter);
        hrzListView.setOnItemClickListener(this);
    }

    /**
     * After this, the list and adapter must be set up again before onItemClick or setAdapter run.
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
