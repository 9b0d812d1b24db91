package com.miribex.xmirror.manager.res;

import android.content.Context;

import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.manager.WBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The deformation effects of the deformation bar. Item i is effect i of
 * DeformationView.resetMatrix; each shows an icon from assets/deformation/icon.
 */
public class DeformationResManager implements WBManager {

    private Context mContext;
    private List<WBImageRes> resList = new ArrayList<WBImageRes>();

    public DeformationResManager(Context context) {
        mContext = context;
    }

    /**
     * Fills the list with the three effects d0, d1 and d2.
     */
    public void initResource() {
        for (int i = 0; i < 3; i++) {
            WBImageRes res = new WBImageRes();
            res.setContext(mContext);
            res.setName("d" + i);
            res.setIconFileName("deformation/icon/d" + i + ".png");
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
