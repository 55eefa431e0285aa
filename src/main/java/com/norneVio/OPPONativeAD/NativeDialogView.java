/*
 * Shows one native ad from the OPPO ad SDK inside a Dialog that must be built on an Activity. The
 * caller first calls loadInProcess, which starts the SDK load; AdListener keeps the first returned
 * ad in mINativeAdData and reports onADLoaded. The caller then calls showAD, which shows the
 * dialog so onCreate sizes it from the screen. Next showAD builds a large-image column if the ad
 * has image files, or otherwise a smaller icon card. Pictures arrive later through
 * NormalLoadPictrue callbacks. Clicks are passed to both the listener and the SDK, and dismissing
 * the dialog reports onADClosed and destroys the ad.
 */
package com.norneVio.OPPONativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneVio.OPPO.R;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NativeDialogView extends Dialog {

    /**
     * Becomes true only in AdListener.onAdSuccess when the returned list is non-empty, and is
     * never reset.
     */
    private boolean mIsReady = false;
    private Context mContext;
    private DialogADListener mListener = null;
    private LinearLayout rootContainer;
    private ImageView mCloseImgView;
    private ImageView mWebImgView;
    private Activity mActivity;
    private NativeAd mNativeAd;
    private String mCode;
    private INativeAdData mINativeAdData;
    /**
     * Dialog content width in pixels, set in onCreate. It stays 0 until the dialog has been shown
     * once.
     */
    private int width = 0;
    /**
     * Scale factor applied to the close-button bitmap, derived in onCreate from the shorter screen
     * side; scaleY always mirrors it.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    private AutoAdjustSizeTextView description;
    private FrameLayout frame;
    private ViewGroup rootLayout;


    /**
     * The context is cast to Activity because NativeAd is constructed with mActivity in
     * loadInProcess.
     */
    public NativeDialogView(Context context, String position, String code) {
        super(context);
        mContext = context;
        mActivity = (Activity) context;
        mCode = code;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The close notification and destroyAd both run only when a listener was set, that
                // is, after loadInProcess has been called.
                if (mListener != null) {
                    mListener.onADClosed(NativeDialogView.this);

                    if (mNativeAd != null) {
                        mNativeAd.destroyAd();
                    }
                }
            }
        });
    }


    /**
     * Builds the icon-card layout into a new frame but does not attach it; showAD adds frame to
     * the window afterwards.
     */
    private void addIconCardView() {
        Log.d("OPPONativeAgent", "NativeDialogView addView");

        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.resource_common_dialog, null);
        // The whole inflated card is the click target: the listener is told first, then the SDK
        // records the click on the tapped view.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onADClicked(NativeDialogView.this);
                }
                mINativeAdData.onAdClick(v);
            }
        });
        ImageView picView = dialogLayout.findViewById(R.id.img_pic);
        TextView descView = dialogLayout.findViewById(R.id.tv_desc);
        TextView titleView = dialogLayout.findViewById(R.id.tv_title);


        Log.d("OPPONativeAgent", "NativeDialogView addView 2");

        // The icon is square at 30% of the content width, for example 972 px gives 291 px per
        // side.
        ViewGroup.LayoutParams lp = picView.getLayoutParams();
        lp.width = (int) (width * 0.3);
        lp.height = (int) (width * 0.3);
        picView.setLayoutParams(lp);

        // Title, description and the impression report are only set for a valid ad; otherwise the
        // card stays empty but is still shown.
        if (mINativeAdData != null && mINativeAdData.isAdValid()) {
            if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
                Log.d("OPPONativeAgent", "mINativeAdData.getIconFiles().get(0).size() > 0");

                INativeAdFile iNativeAdFile = mINativeAdData.getIconFiles().get(0);

                NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                // The bitmap arrives later, on the thread that created the loader, so the icon
                // appears after the dialog is already visible.
                normalLoadPictrue.getPicture(iNativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        picView.setImageBitmap(bitmap);
                    }
                });
            } else {
                Log.d("OPPONativeAgent", "mINativeAdData.getIconFiles().get(0).size() == 0");
            }
            descView.setText(mINativeAdData.getDesc() != null ? mINativeAdData.getDesc() : "");
            titleView.setText(mINativeAdData.getTitle() != null ? mINativeAdData.getTitle() : "");
            // Reports the impression to the SDK with the card as the shown view.
            mINativeAdData.onAdShow(dialogLayout);
        }

        Log.d("OPPONativeAgent", "NativeDialogView addView 3");

        mCloseImgView = new ImageView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The close icon comes from the app asset bnclose.png. If it cannot be opened the button
        // stays without an image.
        Bitmap originalBitmap = null;
        AssetManager am = getContext().getResources().getAssets();
        try {
            InputStream is = am.open("bnclose.png");
            originalBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (originalBitmap != null) {
            Matrix matrix = new Matrix();
            // The close icon is drawn at 90% of the screen-based scale, for example scaleX 3 gives
            // 2.7 on each axis.
            matrix.postScale((float) (scaleX * 0.9), (float) (scaleY * 0.9)); //长和宽放大缩小的比例
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            mCloseImgView.setImageBitmap(originalBitmap);
        }
        dialogLayout.addView(mCloseImgView, params);


        Log.d("OPPONativeAgent", "NativeDialogView addView 4");

        // White wrapping frame that showAD adds to the dialog at 80% of width on both sides.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        frame = new FrameLayout(getContext());
        frame.setLayoutParams(frameLayoutParams);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(dialogLayout);
    }


    /**
     * Requires frame to exist already, because showAD creates and attaches it just before calling
     * this. The result is a vertical column of a one-line description above the ad image, plus a
     * close button overlaid at the frame's top-right corner.
     */
    private void addImageColumnView() {
        rootContainer = new LinearLayout(getContext());
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        rootContainer.setGravity(Gravity.CENTER);
        frame.addView(rootContainer);

        description = new AutoAdjustSizeTextView(getContext());
        // The description band is the full content width and a ninth of it tall, for example 972
        // by 108 px, with 8 dp below it.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width, width / 9);
        lp2.gravity = Gravity.CENTER;
        lp2.setMargins(0, 0, 0, dpToPx(8));

        description.setLayoutParams(lp2);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        rootContainer.addView(description);

        // rootLayout is created here so that mWebImgView exists before the image callback below
        // can resize it.
        createRootLayout();
        rootContainer.addView(rootLayout);


        if (mINativeAdData != null && mINativeAdData.isAdValid()) {
            if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
                Log.d("OPPONativeAgent", "mINativeAdData.getIconFiles().get(0).size() > 0");
            } else {
                Log.d("OPPONativeAgent", "mINativeAdData.getIconFiles().get(0).size() == 0");
            }


            description.setText(mINativeAdData.getDesc() != null ? mINativeAdData.getDesc() : "");

            if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
                Log.d("OPPONativeAgent", "mINativeAdData.getImgFiles().get(0).size() > 0");
                INativeAdFile iNativeAdFile = mINativeAdData.getImgFiles().get(0);

                NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
                // The image is stretched to the content width, and its height follows the bitmap's
                // aspect ratio.
                normalLoadPictrue.getPicture(iNativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // Aspect ratio as height over width. For example, a 1280x720 bitmap gives
                        // 0.5625, so a 972 px width yields a 546 px tall image.
                        float w = (float) bitmap.getHeight() / bitmap.getWidth();
                        Log.d("OPPONativeAgent", "float w =" + w);
                        Log.d("OPPONativeAgent", "bitmap.getHeight =" + bitmap.getHeight());
                        Log.d("OPPONativeAgent", "bitmap.getWidth =" + bitmap.getWidth());

                        mWebImgView.setImageBitmap(bitmap);
                        Log.d("OPPONativeAgent", "mWebImgView.getLayoutParams().width" + mWebImgView.getLayoutParams().width);
                        Log.d("OPPONativeAgent", "mWebImgView.getLayoutParams().height" + mWebImgView.getLayoutParams().height);

                        ViewGroup.LayoutParams lp = mWebImgView.getLayoutParams();
                        lp.width = width;
                        lp.height = (int) (width * w);
                        mWebImgView.setLayoutParams(lp);

                        Log.d("OPPONativeAgent", "mWebImgView.getLayoutParams().width" + mWebImgView.getLayoutParams().width);
                        Log.d("OPPONativeAgent", "mWebImgView.getLayoutParams().height" + mWebImgView.getLayoutParams().height);

                    }
                });
            } else {
                Log.d("OPPONativeAgent", "mINativeAdData.getImgFiles().get(0).size() == 0");
            }

            // Unlike the icon card, impression and click handling here use the column container,
            // so the close button sitting beside it in frame is outside the click area.
            mINativeAdData.onAdShow(rootContainer);

            rootContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onADClicked(NativeDialogView.this);
                    }
                    mINativeAdData.onAdClick(v);
                }
            });
        }

        mCloseImgView = new ImageView(mContext);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        mCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Bitmap originalBitmap = null;
        AssetManager am = getContext().getResources().getAssets();
        try {
            InputStream is = am.open("bnclose.png");
            originalBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (originalBitmap != null) {
            Matrix matrix = new Matrix();
            // Here the close icon uses the full scale factor rather than the 90% used on the icon
            // card.
            matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            mCloseImgView.setImageBitmap(originalBitmap);
        }
        frame.addView(mCloseImgView, lp);
    }


    /**
     * Holds the ad image at full width with a small badge pinned to its bottom-left corner. The
     * badge is a 25x13 dp drawable looked up by name at runtime from the app's own package.
     */
    private void createRootLayout() {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(lp);

        mWebImgView = new ImageView(mContext);
        // The image starts at wrap-content height and gets an explicit pixel size once its bitmap
        // loads.
        mWebImgView.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(mWebImgView);


        ImageView imageView = new ImageView(mContext);
        int badgeResId = mContext.getResources().getIdentifier("bg_guang_gao_vigame", "drawable", mContext.getPackageName());
        imageView.setImageResource(badgeResId);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(dpToPx(25), dpToPx(13), Gravity.BOTTOM | Gravity.LEFT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(lp2);
        rootLayout.addView(imageView);
    }


    /**
     * 加载广告
     */
    public void loadInProcess(DialogADListener listener) {
        mListener = listener;
        mNativeAd = new NativeAd(mActivity, mCode, new AdListener());
        mNativeAd.loadAd();

        Log.d("OPPONativeAgent", "NativeDialogView loadInProcess");
    }

    /**
     * 展示广告
     */
    public void showAD() {
        // show() must come first: the first show runs onCreate, which computes width and scaleX,
        // and every layout size below depends on them. The code also expects mINativeAdData to be
        // set already, so it should only be called after onADLoaded or when isReady is true.
        show();

        // Image ads take priority over icon ads. If the ad has neither kind of file, nothing is
        // added and onADPresent is not sent, but the dialog is still shown.
        if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            frame = new FrameLayout(getContext());
            frame.setLayoutParams(flp);
            frame.setBackgroundColor(Color.WHITE);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Attaches frame at content width with wrap-content height, so its height comes from
            // the description plus the loaded image.
            this.addContentView(frame, lp);
            addImageColumnView();


            if (mListener != null) {
                mListener.onADPresent(this);
            }

            Log.d("OPPONativeAgent", "NativeDialogView showAD");
        } else if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {

            addIconCardView();


            // The icon card is a square at 80% of the content width.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * 0.8), (int) (width * 0.8));
            addContentView(frame, lp);

            if (mListener != null) {
                mListener.onADPresent(this);
            }

            Log.d("OPPONativeAgent", "NativeDialogView showAD");
        }


    }


    public void cancleAD() {
        dismiss();
    }

    /**
     * 广告是否加载成功，是否可以展示
     */
    public boolean isReady() {
        return mIsReady;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before the dialog's content is set up,
        // so it comes before super.onCreate.
        requestFeature();
        super.onCreate(savedInstanceState);


        int screenWidth = getScreenWidth(getContext());

        int screenHeight = getScreenHeight(getContext());
        // The shorter screen side drives sizing, and scaleX uses integer division. Portrait
        // 1080x2340 gives width 1080/10*9 = 972 and scaleX 3. Landscape 2340x1080 gives width
        // 1080/10*8 = 864 and the same scaleX of 3.
        if (screenWidth < screenHeight) {
            width = screenWidth / 10 * 9;
            scaleX = screenWidth / 350;
        } else {
            width = screenHeight / 10 * 8;
            scaleX = screenHeight / 350;
        }
        scaleY = scaleX;


        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Receives the SDK load result. Only the first ad in the list is used, and both failure
     * callbacks report error code 0 along with the SDK error text.
     */
    class AdListener implements INativeAdListener {
        @Override
        public void onAdSuccess(List list) {
            Log.i("OPPONativeAgent", "OPPONativeAgent-loadPlaque-onAdSuccess");
            if (list != null && list.size() > 0) {
                mINativeAdData = (INativeAdData) list.get(0);
                mIsReady = true;
                if (mListener != null) {
                    mListener.onADLoaded(NativeDialogView.this);
                }
            }
        }

        @Override
        public void onAdFailed(NativeAdError nativeAdError) {
            Log.i("OPPONativeAgent", "OPPONativeAgent-loadPlaque-onAdFailed" + nativeAdError.toString());
            if (mListener != null) {
                mListener.onADError(NativeDialogView.this, 0, nativeAdError.toString());
            }
        }

        @Override
        public void onAdError(NativeAdError nativeAdError, INativeAdData iNativeAdData) {
            Log.i("OPPONativeAgent", "OPPONativeAgent-loadPlaque-onAdError" + nativeAdError.toString() + "---" + iNativeAdData.toString());
            if (mListener != null) {
                mListener.onADError(NativeDialogView.this, 0, nativeAdError.toString());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void requestFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses the system display density, so 8 dp at density 3.0 becomes 24 px, rounded to the
     * nearest pixel.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    // 获取屏幕宽度
    public static int getScreenWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 广告回调
     */
    public interface DialogADListener {

        /**
         * 广告加载成功回调
         */
        void onADLoaded(NativeDialogView dialog);

        /**
         * 广告展示回调
         */
        void onADPresent(NativeDialogView dialog);

        /**
         * 广告点击回调
         */
        void onADClicked(NativeDialogView dialog);

        /**
         * 广告关闭回调
         */
        void onADClosed(NativeDialogView dialog);

        /**
         * 广告展示错误回调
         */
        void onADError(NativeDialogView dialog, int errorCode, String errorMessage);
    }


}
