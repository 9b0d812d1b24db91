/*
 * Home screen that lets the user choose a photo from the gallery or take one with the camera, then
 * opens MainActivity with that image's URI as a string extra named "uri". Each button starts an
 * outside activity for a result, tagged with a request code, and onActivityResult branches on that
 * code to locate the image. An auto-scrolling pager at the top holds one recommendation page, and
 * its click callbacks come back to this activity to share the app or download another app.
 * Lifecycle methods stop and restart the pager's scrolling, and call recycle and resetImageView on
 * the page views.
 */
package com.miribex.xmirror.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miribex.xmirror.application.ConnectAppUtil;
import com.miribex.xmirror.application.XMirrorApplication;
import com.miribex.xmirror.view.home.AutoScrollViewPager;
import com.miribex.xmirror.view.home.HomeRecommendAppView;
import com.miribex.xmirror.view.home.HomeTopRootView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import m.n.qw.lxxfa5;

import org.aurona.lib.activity.FragmentActivityTemplate;
import org.aurona.lib.io.CameraTakenUri;
import org.aurona.lib.packages.AppPackages;
import org.aurona.lib.share.ShareOtherApp;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class HomeActivity extends FragmentActivityTemplate implements HomeTopRootView.OnRecommendRootViewClickListener {

    /**
     * onActivityResult tells the two flows apart only by these codes, so they must stay distinct.
     */
    private static final int SIZE_PICK_IMAGE = 1; // 标识 选图片库 requestCode

    private static final int CAMERA_WITH_DATA = 2; // 标识 摄像头 requestCode
    /**
     * 图片切换的时间
     */
    private final int PAGER_TIME = 4;

    /**
     * Assigned in initPagerView; onPause and onResume use it without a null check, so onCreate
     * must have run first.
     */
    AutoScrollViewPager view_pager;

    /**
     * 屏宽
     */
    private int screenWidth;
    /**
     * Page views in pager order; the adapter adds and removes views by index into this list, and
     * onStart and onStop walk it.
     */
    private List<HomeTopRootView> viewList;

    View btn_gallery;
    View btn_camera;
    View btn_collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lxxfa5.rdbl4(this);
        setContentView(R.layout.activity_home);
        // The AsyncTask class is loaded here so its static setup happens on this thread; any
        // failure is swallowed so startup still continues.
        try {
            // Load the AsyncTask class on the main thread
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        // initPagerView must run here because onStart, which comes next in the lifecycle, reads
        // viewList and would fail on a null list.
        initView();
        initPagerView();

    }

    public void initPagerView() {
        screenWidth = ScreenInfoUtil.screenWidth(this);

        view_pager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        RelativeLayout.LayoutParams lf = (RelativeLayout.LayoutParams) view_pager.getLayoutParams();
        lf.width = screenWidth;
        // Height is two thirds of the width, divided first: a 1080 px screen gives 1080 / 3 = 360,
        // times 2 = 720; a 1000 px screen gives 333 * 2 = 666 because the remainder is dropped.
        lf.height = screenWidth / 3 * 2;

        viewList = new ArrayList<HomeTopRootView>();
        HomeTopRootView view1 = new HomeTopRootView(HomeActivity.this,
                HomeTopRootView.HOMEPAGE_MODE_RECOMMEND_APP);
        view1.setOnRecommendRootViewClickListener(this);

        viewList.add(view1);

        // Adapter backed directly by viewList: each page object is the prebuilt view itself, so
        // isViewFromObject compares identity and instantiateItem returns the same view it added.
        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removal is by index, so it relies on the list still holding the same view at
                // that position.
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                // The default answer reports every page as unchanged, so a data-set change notice
                // does not rebuild existing pages.
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

        };

        view_pager.setAdapter(pagerAdapter);
        // PAGER_TIME is in seconds, so 4 becomes an interval of 4000 ms.
        view_pager.setInterval(PAGER_TIME * 1000);
        view_pager.startAutoScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Scrolling stops while the activity is not in front; onResume starts it again.
        view_pager.stopAutoScroll();
    }

    public void initView() {

        btn_gallery = this.findViewById(R.id.img_gallery);
        btn_gallery.setOnClickListener(new BtnGellaryOnClickListener());

        btn_camera = this.findViewById(R.id.img_camera);
        btn_camera.setOnClickListener(new BtnCameraOnClickListener());

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on the first start too; for pages recycled in onStop, resetImageView is called to
        // restore them, and null entries are skipped.
        for (int i = 0; i < viewList.size(); i++) {
            HomeTopRootView view = viewList.get(i);
            if (view != null) {
                view.resetImageView();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Calls recycle on each page once the screen is hidden; onStart calls resetImageView on
        // the same views.
        for (int i = 0; i < viewList.size(); i++) {
            HomeTopRootView view = viewList.get(i);
            if (view != null) {
                view.recycle();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        view_pager.startAutoScroll();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored entirely; both handled codes end by starting
        // MainActivity with the URI as a string.
        if (resultCode == RESULT_OK) {
            Intent intent_Main = null;

            switch (requestCode) {

                case SIZE_PICK_IMAGE:

                    // A gallery pick normally returns the image URI as the intent data; if it is
                    // absent and extras exist, CameraTakenUri derives one from them.
                    Uri uri_img = data.getData();

                    if (uri_img == null) {
                        if (null != data.getExtras()) // 若data中无数据，尝试取得extra数据
                            uri_img = CameraTakenUri.uriFromCamera(data);
                    }

                    // With no URI from either source, the user only sees the warning toast and
                    // stays on this screen.
                    if (uri_img == null) {
                        Toast.makeText(
                                this,
                                R.string.warning_no_sdmemory,
                                Toast.LENGTH_LONG
                        )
                                .show();
                        return;
                    }

                    intent_Main = new Intent(HomeActivity.this, MainActivity.class);
                    intent_Main.putExtra("uri", uri_img.toString());
                    startActivity(intent_Main);

                    break;
                case CAMERA_WITH_DATA:

                    // The camera was told to write to this exact path in BtnCameraOnClickListener,
                    // so the URI is rebuilt from the same path; the two paths must stay identical.
                    File out_file = new File(
                            Environment.getExternalStorageDirectory().getPath()
                                    + "/.tmpb/capture.jpg"
                    );
                    Uri uri_camera = Uri.fromFile(out_file);

                    if (uri_camera == null) {
                        if (null != data.getExtras()) // 若data中无数据，尝试取得extra数据
                            uri_camera = CameraTakenUri.uriFromCamera(data);
                    }

                    intent_Main = new Intent(HomeActivity.this, MainActivity.class);
                    intent_Main.putExtra("uri", uri_camera.toString());
                    startActivity(intent_Main);

                default:
                    break;
            }

        }
    }

    @Override
    public void likeHeartClick() {
        Resources r = getResources();
        // The app name and a message are passed on; the message is a colon, then the introduction
        // string, then the share URL string, joined with no spaces.
        ShareOtherApp.toOtherApp(
                this,
                null,
                r.getString(R.string.app_name),
                ":" + r.getString(R.string.home_share_introduce) + r
                        .getString(R.string.home_share_url)
        );
    }

    @Override
    public void likeAutherClick() {

    }

    @Override
    public void downLoadApp(final int rec_app) {

        // Maps the recommendation id to a package: the xmirror id uses
        // AppPackages.getXsplashPackage(), the other known id a fixed package name, and any other
        // value does nothing.
        if (rec_app == HomeRecommendAppView.REC_APP_XMIRROR) {
            ConnectAppUtil.downloadOtherApp(AppPackages.getXsplashPackage());
        } else if (rec_app == HomeRecommendAppView.REC_APP_MIRRORSQUARE) {
            ConnectAppUtil.downloadOtherApp("com.miribex.stylesquaremirror");
        }
    }

    private class BtnRateOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    private class BtnCameraOnClickListener implements View.OnClickListener {
        //	1,打开相机、向temp目录写入临时图片
        @Override
        public void onClick(View v) {
            // 调用系统相机
            String state = Environment.getExternalStorageState();

            // The camera opens only when external storage is mounted; otherwise the click does
            // nothing and shows no message.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File file = new File(
                        Environment.getExternalStorageDirectory().getPath() + "/.tmpb/"
                );
                // Makes sure the hidden .tmpb folder exists so the camera can write capture.jpg
                // there; each new capture reuses the same file name.
                file.mkdirs();

                File mCurrentPhotoFile = new File(file, "capture.jpg"); // 照相机的File对象
                // 这样就将文件的存储方式和uri指定到了Camera应用中
                Uri uri = Uri.fromFile(mCurrentPhotoFile);

                // If no app can handle the capture intent, starting it throws and the no-camera
                // toast is shown instead.
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, CAMERA_WITH_DATA);
                } catch (Exception e) {
                    Toast.makeText(
                            XMirrorApplication.getContext(),
                            R.string.warning_no_camera,
                            Toast.LENGTH_LONG
                    )
                            .show();
                }
            }
        }
    }

    private class BtnGellaryOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            try {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                );
                //封裝資料情形(跳出視窗透過媒體存取器擷取檔案，直接檢視該資料類型下的所有檔案(img,audio,video))
                intent.setType("image/*");
                // The result comes back in onActivityResult under SIZE_PICK_IMAGE; if no app can
                // handle the pick, the exception leads to the no-gallery toast.
                startActivityForResult(intent, SIZE_PICK_IMAGE);//用intent傳遞活動跳出
            } catch (Exception e) {
                Toast.makeText(HomeActivity.this, R.string.no_gallery, Toast.LENGTH_LONG).show();
            }
        }
    }

}
