package com.miribex.xmirror.manager.res;

import android.content.Context;

import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.manager.WBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The gradient overlays of the gradient bar. Each has its image in assets/gradient and its icon
 * in assets/gradient/icon.
 */
public class GradientResManager implements WBManager {

    private Context mContext;
    private List<WBImageRes> resList = new ArrayList<WBImageRes>();

    public GradientResManager(Context context) {
        mContext = context;
    }

    /**
     * Fills the list with the five overlays g1 to g5.
     */
    public void initResource() {
        for (int i = 1; i <= 5; i++) {
            WBImageRes res = new WBImageRes();
            res.setContext(mContext);
            res.setName("g" + i);
            res.setIconFileName("gradient/icon/g" + i + ".png");
            res.setImageFileName("gradient/g" + i + ".png");
            resList.add(res);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }
}
