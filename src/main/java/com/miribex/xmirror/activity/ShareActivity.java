/*
 * Lets the user save and share the finished image held in SwapBitmap.swapOut, and shows one native
 * ad. onCreate wires the home, back and save buttons, builds either the Chinese or the foreign
 * share row from the device language, and starts the ad load. A save tap goes through clickSave
 * and then saveToSD. As progress arrives, its listener widens progressImage. When the save is
 * done, it stores the file Uri in shareUri and runs updateThread on the UI thread to show the path
 * and ask the media scanner to index the file. Share buttons read the same static bitmap on each
 * tap, and a loaded ad is placed in nativeView by addNativeAd.
 */
package com.miribex.xmirror.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.xmirror.application.XMirrorApplication;
import com.miribex.xmirror.savekit.ProgressSaveDoneListener;
import com.miribex.xmirror.savekit.ProgressSaveToSD;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.Locale;

import org.aurona.lib.activity.FragmentActivityTemplate;
import org.aurona.lib.bitmap.output.save.SaveDIR;
import org.aurona.lib.bitmap.output.share.ShareToFacebook;
import org.aurona.lib.bitmap.output.share.ShareToInstagram;
import org.aurona.lib.bitmap.output.share.ShareToNoTagApp;
import org.aurona.lib.bitmap.output.share.ShareToWeibo;
import org.aurona.lib.packages.OtherAppPackages;
import org.aurona.lib.swap.SwapBitmap;
import org.aurona.lib.sysutillib.ScreenInfoUtil;

/**
 * @Title ShareActivity.java
 * @Description 保存生成图片、分享界面
 */
public class ShareActivity extends FragmentActivityTemplate {

    View bt_back;
    /**
     * Save button. Its selected state records that the saved result is already shown, and
     * onSaveDone checks it before posting updateThread.
     */
    View bt_save;
    TextView txtSaveSuccess;
    TextView tx_save_photo;
    /**
     * Uri of the saved file, set by onSaveDone. It stays null until a save finishes, and
     * TxtSaveOnClickListener does nothing while it is null.
     */
    Uri shareUri = null;
    int intImageQuality = 960;
    /**
     * Underlined HTML path text that updateThread builds from shareUri. Null means the save result
     * has no path to show.
     */
    String msgs = null;
    boolean blnShareClicked = false;
    /**
     * Blocks a second save while one is pending or done. It is set by clickSave and cleared only
     * by saveFailed.
     */
    private boolean clickSave = false;
    AdChoicesView adChoicesView;
    /**
     * Share icons. Only those found in the row that SetShareLayout builds are assigned, and the
     * rest stay null.
     */
    ImageView img_qq, img_qzone, img_wechat, img_weibo, img_whatsapp, img_facebook, img_instagram, img_twitter, img_more, img_tumblr, img_line, img_weChatFriend;
    private ViewGroup facebookNativeView;
    /**
     * Current native ad. onDestroy sets it to null, and after that addNativeAd ignores any ad that
     * loads later.
     */
    private NativeAd nativeAdFacebook;
    private RelativeLayout nativeView;
    /**
     * Bar whose width tracks save progress, from zero up to the save button's width less 60dp.
     */
    ImageView progressImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        /**首页*/
        View bt_home = findViewById(R.id.btHome);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity in the task to the front and
        // finishes the activities above it.
        bt_home.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), HomeActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        });
        /**返回*/
        bt_back = findViewById(R.id.vBack);
        bt_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Hands the starting intent back as an OK result, the same result onKeyDown gives
                // for the hardware back key.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        /**保存*/
        bt_save = findViewById(R.id.btn_save_layout);
        bt_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSave();
            }
        });

        progressImage = (ImageView) findViewById(R.id.img_save_progress);
        txtSaveSuccess = (TextView) findViewById(R.id.txtSaveSuccess);
        txtSaveSuccess.setOnClickListener(new TxtSaveOnClickListener());
        tx_save_photo = (TextView) findViewById(R.id.img_save_text);
        // Must run after setContentView, because it looks up and hides one of the two share
        // containers in this layout.
        SetShareLayout();
        // nativeView has to be found before loadNativeChart, since addNativeAd adds the ad view to
        // it.
        nativeView = (RelativeLayout) findViewById(R.id.nativeView);
        loadNativeChart();
    }

    public void onDestroy() {
        // The native ad is released with the screen, so neither it nor its listener keeps it.
        if (nativeAdFacebook != null) {
            nativeAdFacebook.destroy();
            nativeAdFacebook = null;
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key always ends the screen with an OK result carrying the starting intent,
            // and false is returned for every key, back included.
            setResult(RESULT_OK, getIntent());
            finish();
        }
        return false;
    }

    /**
     * 保存结果图片
     */
    private void clickSave() {
        // Only the first tap in this activity starts a save. The flag is set even when saveToSD
        // finds no bitmap; a save that fails clears it again, so the user can retry.
        if (!clickSave) {
            clickSave = true;
            saveToSD();
        }
    }

    /**
     * Tells the user that the save failed and lets the save button start another one. Callable
     * from any thread.
     */
    private void saveFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clickSave = false;
                Toast.makeText(getActivity(), R.string.data_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 将操作好的图片保存到SD卡上
     */
    private void saveToSD() {
        try {
            Bitmap bitmap = SwapBitmap.swapOut;
            if (bitmap != null && !bitmap.isRecycled()) {
                ProgressSaveToSD.saveImage(getActivity(), bitmap, SaveDIR.PICTURESAPPDIR, CompressFormat.JPEG, new ProgressSaveDoneListener() {

                    @Override
                    public void onSavingException(Exception e) {
                        e.printStackTrace();
                        saveFailed();
                    }

                    @Override
                    public void onSaveDone(String _path, Uri _uri) {
                        shareUri = _uri;
                        // Checking isSelected keeps updateThread to a single run, because
                        // updateThread selects bt_save itself.
                        if (bt_save != null && !bt_save.isSelected()) {
                            getActivity().runOnUiThread(updateThread);
                        }
                    }

                    @Override
                    public void onProgressUpdate(final Integer... values) {
                        // Each update posts to a handler on the main looper, so the layout change
                        // runs on the UI thread whichever thread reports progress.
                        Handler handlermain = new Handler(getActivity().getMainLooper());
                        Runnable runnablemain = new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressImage.getLayoutParams();
                                    View rootView = findViewById(R.id.btn_save_layout);
                                    if (rootView != null) {
                                        int widthpadding = ScreenInfoUtil.dip2px(getActivity(), 60);
                                        int menu_width = rootView.getWidth() - widthpadding;
                                        // Width grows linearly with the percentage. With a 1000 px
                                        // save button and 60dp as 120 px, menu_width is 880, and
                                        // 45% gives 880 * 45 / 100 = 396 px. Multiplying before
                                        // dividing keeps the integer result from collapsing to 0.
                                        layoutParams.width = menu_width * values[0].intValue() / 100;
                                        progressImage.setLayoutParams(layoutParams);
                                        progressImage.invalidate();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handlermain.post(runnablemain);
                    }
                });
            } else {
                // A recycled bitmap is dropped from the static slot, so later taps see null as
                // well.
                SwapBitmap.swapOut = null;
            }
        } catch (Exception e) {
            // Any exception while starting the save reports failure and frees the save button for
            // another try.
            saveFailed();
        }
    }

    /**根据系统的语言选择设置*/
    private void SetShareLayout() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        // Only the language code is compared, so every Chinese locale, whatever its region, gets
        // the Chinese share row.
        if (language.compareTo("zh") == 0) {
            iniChinaShareBtn();
        } else {
            iniForeignShareBtn();
        }
    }

    /**中文分享*/
    private void iniChinaShareBtn() {
        // Hiding the other container leaves only one share row on screen.
        findViewById(R.id.ly_foreign).setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vShareView = inflater.inflate(R.layout.view_share_china, null, false);
        FrameLayout layout = (FrameLayout) findViewById(R.id.ly_china);
        layout.addView(vShareView);

        img_qq = (ImageView) vShareView.findViewById(R.id.img_qq);
        img_qq.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each share button reads SwapBitmap.swapOut at tap time instead of keeping a
                // copy. A missing or recycled bitmap clears the static slot, and the tap does
                // nothing else.
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToNoTagApp.shareImage(getActivity(), OtherAppPackages.qqPackage, bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
        img_qzone = (ImageView) vShareView.findViewById(R.id.img_qqzone);
        img_qzone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToNoTagApp.shareImage(getActivity(), OtherAppPackages.qzonePackage, bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
        img_wechat = (ImageView) vShareView.findViewById(R.id.img_wechat);
        img_wechat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToNoTagApp.shareImage(getActivity(), OtherAppPackages.weChat, bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
        img_weibo = (ImageView) vShareView.findViewById(R.id.img_weibo);
        img_weibo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToWeibo.shareImage(getActivity(), bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
        img_more = (ImageView) vShareView.findViewById(R.id.img_more);
        img_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToNoTagApp.shareImage(getActivity(), bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
    }

    /**国外分享*/
    private void iniForeignShareBtn() {
        findViewById(R.id.ly_china).setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vShareView = inflater.inflate(R.layout.view_share_foreign, null, false);
        FrameLayout layout = (FrameLayout) findViewById(R.id.ly_foreign);
        layout.addView(vShareView);

        img_facebook = (ImageView) vShareView.findViewById(R.id.img_facebook);
        img_facebook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same per-tap check as in the Chinese row: a recycled bitmap is cleared instead
                // of shared.
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToFacebook.shareImage(getActivity(), bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
        img_instagram = (ImageView) vShareView.findViewById(R.id.img_instagram);
        img_instagram.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToInstagram.shareImage(getActivity(), bitmap, true);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
        img_whatsapp = (ImageView) vShareView.findViewById(R.id.img_whatsapp);
        img_whatsapp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToNoTagApp.shareImage(getActivity(), OtherAppPackages.whatsappPackage, bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
        img_twitter = (ImageView) vShareView.findViewById(R.id.img_twitter);
        img_twitter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToNoTagApp.shareImage(getActivity(), OtherAppPackages.twitterPackage, bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });

        img_more = (ImageView) vShareView.findViewById(R.id.img_more);
        img_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = SwapBitmap.swapOut;
                if (bitmap != null && !bitmap.isRecycled()) {
                    ShareToNoTagApp.shareImage(getActivity(), bitmap);
                } else {
                    SwapBitmap.swapOut = null;
                }
            }
        });
    }

    /**保存完成后更新界面并通知媒体库扫描*/
    Runnable updateThread = new Runnable() {
        public void run() {
            if (progressImage != null) {
                progressImage.setVisibility(View.INVISIBLE);
            }

            if (shareUri != null) {
                // The <u> tags make Html.fromHtml show the path underlined, and
                // TxtSaveOnClickListener opens the image when it is tapped.
                msgs = "<u>" + shareUri.getPath() + "</u>";
            }
            if (bt_save != null) {
                // Selecting the save button stops onSaveDone from posting this runnable again.
                bt_save.setSelected(true);
            }
            // Without msgs, the error text is shown in place of the path.
            if (msgs != null && txtSaveSuccess != null && tx_save_photo != null) {
                txtSaveSuccess.setText(Html.fromHtml(msgs));
                txtSaveSuccess.setBackgroundResource(R.drawable.img_share_text_bg);
                tx_save_photo.setTextColor(Color.rgb(232, 49, 95));
                tx_save_photo.setText(R.string.save_to);
            } else {
                if (txtSaveSuccess != null) {
                    txtSaveSuccess.setText(getResources().getString(R.string.data_error));
                }
            }
            findViewById(R.id.img_save_ic).setVisibility(View.GONE);
            try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // If shareUri is null, getPath throws here and the catch skips the scan broadcast.
                File dest = new File(shareUri.getPath());
                Uri uri = Uri.fromFile(dest);
                mediaScanIntent.setData(uri);
                // The scan broadcast asks the media store to index the new file so it shows up in
                // gallery apps.
                XMirrorApplication.getContext().sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**点击文件名称进入图片查看*/
    protected class TxtSaveOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (shareUri != null) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setDataAndType(shareUri, "image/*");
                startActivity(mIntent);
            }
        }
    }

    public void inflateAd(NativeAd nativeAd, ViewGroup adView) {
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        ImageView nativeAdImage = (ImageView) adView.findViewById(R.id.nativeAdImage);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.nativeAdSocialContext);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        RatingBar nativeAdStarRating = (RatingBar) adView.findViewById(R.id.nativeAdStarRating);
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int bW = adCoverImage.getWidth();
        int bH = adCoverImage.getHeight();
        int containerWidth = ScreenInfoUtil.screenWidth(this) - ScreenInfoUtil.dip2px(this, 50);
        // The cover is scaled to the container width with its aspect ratio kept. On a 1080 px
        // screen with 50dp as 150 px, containerWidth is 930, so a 1200x628 cover gets height 930 /
        // 1200 * 628 = 486.7, cut to 486.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(containerWidth, (int) (((double) containerWidth / bW) * bH));
        nativeAdImage.setLayoutParams(layoutParams);
        NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdImage);
        NativeAd.Rating rating = nativeAd.getAdStarRating();
        // The star bar shows only when the ad carries a rating, with the rating scale as the star
        // count.
        if (rating != null) {
            nativeAdStarRating.setVisibility(View.VISIBLE);
            nativeAdStarRating.setNumStars((int) rating.getScale());
            nativeAdStarRating.setRating((float) rating.getValue());
        } else {
            nativeAdStarRating.setVisibility(View.GONE);
        }
        // Registering the whole ad view lets the ad SDK handle taps on it.
        nativeAd.registerViewForInteraction(adView);
    }

    private void loadNativeChart() {
        nativeAdFacebook = new NativeAd(this, SysConfig.facebook_nativead_chart_id);
        // Only a successful load has an effect, handing the ad to addNativeAd. Clicks and errors
        // are ignored, and an exception from loadAd is swallowed so the screen still opens.
        nativeAdFacebook.setAdListener(new AdListener() {

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                addNativeAd((NativeAd) ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }
        });
        try {
            nativeAdFacebook.loadAd();
        } catch (Exception e) {

        }
    }

    public synchronized void addNativeAd(NativeAd ad) {
        // A null field means onDestroy has already run, so a late load is dropped instead of being
        // added to a finished screen.
        if (nativeAdFacebook == null) {
            return;
        }
        if (nativeAdFacebook != null) {
            // The previous ad's views are unregistered before the field takes the newly loaded ad.
            nativeAdFacebook.unregisterView();
            nativeAdFacebook = null;
        }
        nativeAdFacebook = ad;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        facebookNativeView = (ViewGroup) inflater.inflate(R.layout.ad_unit_share, null);
        inflateAd(ad, facebookNativeView);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Clearing the container first keeps at most one ad view in it.
        nativeView.removeAllViews();
        // The AdChoices badge is created once per activity, so only the first ad view built here
        // gets it.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, ad, true);
            facebookNativeView.addView(adChoicesView);
        }
        nativeView.addView(facebookNativeView, lParams);
    }

    /**
     * Lets the anonymous listeners reach this activity, where this alone would mean the listener.
     */
    private Activity getActivity() {
        return this;
    }
}
