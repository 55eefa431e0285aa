/*
 * Connects the host ad framework to the OPPO native ad SDK for splash, interstitial and banner
 * ads, reporting each outcome through ADParam status calls and ADManager statistics. Splash is
 * handed to SplashActivity. Interstitials are loaded into NativeDialogView objects kept in a map
 * by ADParam id until they close. Banners are requested with NativeAd, and the first result is
 * drawn into a FrameLayout added to the activity in init. openBanner starts a refresh loop on
 * timerHandler: run() reloads the ad, redraws it a second later and queues the next run() 30
 * seconds on, until closeBanner clears the handler.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.OPPO.R;
import com.norneVio.OPPONativeAD.NativeDialogView;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.norneVio.OPPONativeAD.SplashActivity;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Runnable only so that timerHandler can post this agent itself as the banner refresh
 * task.
 */
public class OPPONativeAgent extends BaseADAgent implements Runnable {
	public static final String TAG                    = "OPPONativeAgent";
    public static final String AGENTNAME              = "OPPONative";
    private static final int REQUEST_PERMISSIONS_CODE = 100;
	
    private AQuery             mAQuery;
	/**
	 * Replaced by the app id in loadAdSource; loadIntersitial passes whatever value it holds at
	 * that moment to NativeDialogView.
	 */
	private String mAppid         					  = "finish";
	/**
	 * Inflated again on every banner show, from one of three layouts chosen by the container's
	 * aspect ratio, so listeners set on an earlier instance do not carry over.
	 */
	private RelativeLayout nativeAdContainer;
	/**
	 * Created by loadBanner and reloaded by run() with no null check, so loadBanner must be called
	 * before openBanner starts the refresh loop.
	 */
	private NativeAd mNativeAd;
	/**
	 * Added to the activity in init at full width and 54 dp high; setBannerLayoutParam rewrites
	 * its size, margins and gravity on every show.
	 */
	private FrameLayout nativeBannerContainer;

	
	/**
	 * Filled in onADLoaded and emptied in onADClosed, so openIntersitial and closeIntersitial only
	 * find dialogs that have loaded and not yet closed.
	 */
	private HashMap<Integer, NativeDialogView> mIntersitialAdMap = new HashMap<Integer, NativeDialogView>();
	// 收到 0x77 消息后，30 秒后执行一次 banner 刷新
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// run() sends 0x77 again, so each message yields one more run() and the loop keeps
			// going until the queue is cleared.
			if (msg.what == 0x77) {
				postDelayed(OPPONativeAgent.this, 30 * 1000);
			}
		}
	};
	private List<String> mNeedRequestPMSList = new ArrayList<>();

	@Override
	public boolean init(Activity ac) {
		super.init(ac);
		checkAndRequestPermissions();
		nativeBannerContainer = new FrameLayout(mActivity);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, OPPOAgent.dpToPx(54));
		mActivity.addContentView(nativeBannerContainer, lp);
		// Reported straight away; requestPermissions is asynchronous, so init does not wait for
		// the user's answer.
		onInitFinish();
		Log.i(TAG, "init finished");
		return true;
	}
	   
	@Override
	public void loadAdSource(ADSourceParam asp) {
		mAppid = asp.getAppId();
		OppoUtils.getInstance().init(mAppid, mActivity);
		// showBanner fills its views through mAQuery, so loadAdSource must run before a banner is
		// shown.
		mAQuery = new AQuery(mActivity);
	}

	private void checkAndRequestPermissions() {
		// 检查并申请权限，申请权限时用户会收到授权请求的弹窗
		if (Build.VERSION.SDK_INT >= 23) {
			int readPhoneStatePermission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
			// 如果缺少用户信息权限，将其添加到“待申请权限”列表中
			if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
				mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
			}

			int writeExternalStoragePermission =
					ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// 如果缺少存储卡读写权限，将其添加到“待申请权限”列表中
			if (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
				mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			int writeCalenderPermission =
					ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR);
			// 如果缺少写日历权限，将其添加到“待申请权限”列表中
			if (writeCalenderPermission != PackageManager.PERMISSION_GRANTED) {
				mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
			}

			int fineLocationPermission =
					ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
			// 如果缺少获取位置权限，将其添加到“待申请权限”列表中
			if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
				mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			int alertWindowPermission =
					ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.SYSTEM_ALERT_WINDOW);
			// 如果缺少弹窗权限，将其添加到“待申请权限”列表中
			if (alertWindowPermission != PackageManager.PERMISSION_GRANTED) {
				mNeedRequestPMSList.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
			}

			int getTasksPermission =
					ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.GET_TASKS);
			// 如果缺少获取任务列表权限，将其添加到“待申请权限”列表中
			if (getTasksPermission != PackageManager.PERMISSION_GRANTED) {
				mNeedRequestPMSList.add(Manifest.permission.GET_TASKS);
			}

			// Prompts only when at least one permission is missing; the answer goes to the
			// activity under REQUEST_PERMISSIONS_CODE.
			if (mNeedRequestPMSList.size() > 0) {
				String[] permissions = new String[mNeedRequestPMSList.size()];
				mNeedRequestPMSList.toArray(permissions);
				ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_PERMISSIONS_CODE);
			}
		}
	}

	@Override
	public void loadSplash(final ADParam adParam) {
		// Nothing is requested here; openSplash passes the code and the whole ADParam to
		// SplashActivity.
		adParam.setStatusLoadSuccess();
	}

	@Override
	public void openSplash(final ADParam adParam) {
		Intent intent = new Intent(mActivity, SplashActivity.class);
		intent.putExtra("code", adParam.getCode());
		intent.putExtra("adparam", adParam);
		mActivity.startActivity(intent);
	}
	
	@Override
	public void loadIntersitial(final ADParam adParam) {
		Log.i(TAG, "loadIntersitial adParam.getId:" + adParam.getId());
		final String code = adParam.getCode();
    // A new dialog is made on each load; it is stored only once onADLoaded fires.
    final NativeDialogView nativeDialog = new NativeDialogView(mActivity, mAppid, code);
		nativeDialog.loadInProcess(new NativeDialogView.DialogADListener() {
			@Override
      // 广告加载成功后回调此接口
			public void onADLoaded(NativeDialogView view) {
				Log.i(TAG, "NativeIntersitial:onADLoaded");
				// The onADTJ calls in this agent pass 0 with load results, 1 with a show and 2
				// with a click, and end with 1 on success or 0 on failure.
				ADManager.getInstance().onADTJ(adParam, 0, 1);
				adParam.setStatusLoadSuccess();
        // 广告加载成功后，将广告对象保存至 map 中，以便显示广告时使用
        mIntersitialAdMap.put(adParam.getId(),nativeDialog);
			}
			
			@Override
      // 广告加载失败后回调此接口
			public void onADError(NativeDialogView view, int errorCode, String errorMessage) {
				Log.i(TAG, String.format("NativeIntersitial onADError, error code: %d, error msg: %s", errorCode, errorMessage));
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
			}
			
			@Override
        // 显示广告时回调此接口
			public void onADPresent(NativeDialogView view) {
				Log.i(TAG, "NativeIntersitial:onADPresent");
				ADManager.getInstance().onADTJ(adParam, 1, 1);
				adParam.setStatusOpened();
				adParam.openSuccess();
			}
			
			@Override
			    // 广告消失时调用此回调
			public void onADClosed(NativeDialogView view) {
				Log.i(TAG, "NativeIntersitial:onADClosed");
				adParam.setStatusClosed();
        // 广告关闭时，清除 map 中相应广告对象的保存内容
        mIntersitialAdMap.remove(adParam.getId());
			}
			
			@Override
        // 广告被点击时调用此回调
        public void onADClicked(NativeDialogView view) {
				Log.i(TAG, "NativeIntersitial:onADClicked");
				ADManager.getInstance().onADTJ(adParam, 2, 1);
				adParam.onClicked();
			}
		});
	}
	
	@Override
	public void openIntersitial(ADParam adParam) {
		Log.i(TAG, "openIntersitial adParam.getId:" + adParam.getId());
		NativeDialogView nativeDialog = mIntersitialAdMap.get(adParam.getId());
		// Null means the ad never loaded or has already closed, and the host gets openFail.
		if (nativeDialog != null) {
			nativeDialog.showAD();
			adParam.setStatusOpened();
			adParam.openSuccess();
		} else {
			adParam.openFail();
		}
	}

  @Override
  // 关闭插屏广告
  public void closeIntersitial(ADParam adParam) {
    // The map entry is not removed here; onADClosed does that once the dialog reports it has
    // closed.
    NativeDialogView nativeDialog = mIntersitialAdMap.get(adParam.getId());
    if (nativeDialog != null) {
      nativeDialog.cancleAD();
    }
  }

	@Override
	public void loadBanner(final ADParam adParam) {
		// Kept so that the refresh in run() can call showBanner with the same placement values.
		bannerADParam = adParam;
		Log.i(TAG, "OPPONativeAgent-loadBanner---adParam" + adParam.toString());
		Log.i("banner_code", "adParam.getCode()==" + adParam.getCode());
		// Each call replaces the previous NativeAd; its listener overwrites mINativeAdData, which
		// showBanner reads later.
		mNativeAd = new NativeAd(mActivity, adParam.getCode(), new INativeAdListener() {
			@Override
			public void onAdSuccess(List list) {
				Log.i("INativeAdListener", "OPPONativeAgent-loadBanner-onAdSuccess" );
				// An empty or null list changes no status and records no statistics, so the host
				// is never told the load ended.
				if (list != null && list.size() > 0) {//判空
					ADManager.getInstance().onADTJ(adParam, 0, 1);
					// The show statistic is recorded here at load time, not when the banner is
					// drawn.
					ADManager.getInstance().onADTJ(adParam, 1, 1);
          // 广告资源请求成功，取出第一条原生广告数据
					mINativeAdData = (INativeAdData) list.get(0);
					adParam.setStatusLoadSuccess();
					Log.i("INativeAdListener", "OPPONativeAgent-loadBanner-onAdSuccess---iNativeAdDataList.size() > 0" );
				}
			}

			@Override
			public void onAdFailed(NativeAdError nativeAdError) {
        // 广告请求失败
				Log.i("INativeAdListener", "OPPONativeAgent-loadBanner-onAdFailed"+nativeAdError.toString());
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
				// A failed load also counts as a failed open.
				adParam.openFail();
			}

			@Override
			public void onAdError(NativeAdError adError, INativeAdData iNativeAdData) {
        // 原生广告请求出错
				Log.i("INativeAdListener", "OPPONativeAgent-loadBanner-onAdError"+adError.toString()+"---"+iNativeAdData.toString());
				ADManager.getInstance().onADTJ(adParam, 0, 0);
				adParam.setStatusLoadFail();
				adParam.openFail();
			}
		});
    // 发送广告资源请求
		mNativeAd.loadAd();// 加载信息流广告

	}

	@Override
	public void openBanner(ADParam adParam) {
		Log.i(TAG, "openBanner");
    // 广告数据有效前提下，通过 onAdShow() 方法将广告 view 传给 SDK 完成上报，即可上报曝光数据
		showBanner(adParam);
		adParam.openSuccess();
		// Starts the 30 s refresh cycle, dropping the one an earlier open started.
		timerHandler.removeCallbacksAndMessages(null);
		timerHandler.sendEmptyMessage(0x77);
	}

    @Override
    // 关闭 Banner
    public void closeBanner(final ADParam adParam) {
        // Clearing views alone would not stop the loop; run() would draw the banner again on its
        // next pass.
        nativeBannerContainer.removeAllViews();
        // Removes a pending run() and a refresh's pending show; the banner view is cleared just above.
        timerHandler.removeCallbacksAndMessages(null);
        adParam.setStatusClosed();
        if (null != mNativeAd) {
            // 释放原生广告 资源
            mNativeAd.destroyAd();
        }
    }

	/**
	 * setBannerLayoutParam runs first so that a fresh layout is already in the activity's views
	 * before the mAQuery id lookups below.
	 */
	private void showBanner(ADParam adParam) {
		setBannerLayoutParam(adParam);
		if (mINativeAdData != null && mINativeAdData.isAdValid()) {
			nativeAdContainer.setVisibility(View.VISIBLE);
			if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
				INativeAdFile iNativeAdFile = mINativeAdData.getIconFiles().get(0);
				// With AQuery's image(url, memCache, fileCache), the icon is cached on disk but
				// not in memory.
				mAQuery.id(R.id.icon_iv).image(iNativeAdFile.getUrl(), false, true);
				Log.i(TAG, "icon_iv_url:" + iNativeAdFile.getUrl());
			}
			mAQuery.id(R.id.close).image(R.drawable.close_banner_vigame).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing hides the banner only until the next refresh; timerHandler is not
					// touched, so run() will show it again.
					nativeBannerContainer.removeAllViews();
					nativeAdContainer.setVisibility(View.INVISIBLE);
				}
			});

			// A null title or description is shown as empty text.
			mAQuery.id(R.id.title_tv).text(mINativeAdData.getTitle()!=null?mINativeAdData.getTitle():"");
			Log.i(TAG, "banner_tittle_url:" + mINativeAdData.getTitle());

			mAQuery.id(R.id.desc_tv).text(mINativeAdData.getDesc()!=null?mINativeAdData.getDesc():"");
			Log.i(TAG, "banner_desc:" + mINativeAdData.getDesc());

			nativeAdContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i(TAG, "Banner-onClick");
          // 如果发生点击，请调用此方法去触发事件，SDK 会完成点击上报
					mINativeAdData.onAdClick(v);

				}
			});
      // 如果展示，请调用此方法去触发事件，SDK 会完成曝光上报
			mINativeAdData.onAdShow(nativeAdContainer);
		}
	}

	private void setBannerLayoutParam(ADParam adParam) {
		if (nativeBannerContainer != null) {
			nativeBannerContainer.removeAllViews();
			// Visibility changes only when an icon list exists; otherwise the container keeps its
			// last visibility.
			if(mINativeAdData != null && mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size()>0) {
				if (mINativeAdData.getIconFiles().get(0) != null && mINativeAdData.getTitle() != null
						&& mINativeAdData.getDesc() != null) {
					nativeBannerContainer.setVisibility(View.VISIBLE);
				} else {
					nativeBannerContainer.setVisibility(View.INVISIBLE);
				}
			}
			ViewGroup.LayoutParams lp = nativeBannerContainer.getLayoutParams();
			// Width, height, x and y are read from the ADParam as pixel values.
			String width = adParam.getValue("width");
			// Values must be plain integer pixels or empty; anything else makes Integer.parseInt
			// throw NumberFormatException. Empty means MATCH_PARENT.
			if (width.length() > 0) {
				lp.width = Integer.parseInt(width);
			} else {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			String height = adParam.getValue("height");
			if (height.length() > 0) {
				lp.height = Integer.parseInt(height);
			} else {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			Log.d("banner_show", "x=" + (-1) + "  y=" + (-1) + " with=" + (lp.width) + " height=" + (lp.height));
			// MATCH_PARENT is replaced by concrete pixels below, so the aspect ratio can be computed.
			nativeBannerContainer.setLayoutParams(lp);
			WindowManager wm = mActivity.getWindowManager();
			// Example: width empty on a 1080-pixel display in portrait at density 3 gives 1080 ×
			// dip2px(50) = 1080 × 150, a ratio of 7.2.
			if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				lp.width = wm.getDefaultDisplay().getWidth();
			}
			if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				// If orientation is neither landscape nor portrait, height stays MATCH_PARENT (-1)
				// and the negative ratio picks the vertical layout.
				if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					lp.height = dip2px(45);
				} else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					lp.height = dip2px(50);
				}

			}
			// Ratio ≥ 1.3 picks the traditional layout, 0.67–1.3 the square one, below 0.67 the
			// vertical one; e.g. 300×300 is 1.0, square, and 200×400 is 0.5, vertical.
			if ((float) lp.width / (float) lp.height >= 1.3f) {
				nativeAdContainer = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_banner_tradition, null, false);
			}
			else if ((float) lp.width / (float) lp.height < 1.3f && (float) lp.width / (float) lp.height >= 0.67f) {
				nativeAdContainer = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_banner_square, null, false);
			} else {
				nativeAdContainer = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_banner_vertical, null, false);
			}
			FrameLayout.LayoutParams lpframe = (FrameLayout.LayoutParams) (nativeBannerContainer.getLayoutParams());
			// -1 marks a coordinate not given; it is then also used as the margin.
			int x = -1;
			String xStr = adParam.getValue("x");
			if (xStr.length() > 0) {
				x = Integer.parseInt(xStr);
			}
			int y = -1;
			String yStr = adParam.getValue("y");
			if (yStr.length() > 0) {
				y = Integer.parseInt(yStr);
			}

			lpframe.setMargins(x, y, -1, -1);
			// x alone missing centres the banner horizontally at the top; y alone missing docks it
			// to the bottom; both missing puts it bottom-centre; when both are given the params
			// keep whatever gravity they already had.
			if (x == -1){
			    lpframe.gravity = Gravity.CENTER_HORIZONTAL;
            }
            if (y == -1){
                lpframe.gravity = x == -1 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM;
            }
			nativeBannerContainer.setLayoutParams(lpframe);
			// Added after sizing so the inflated layout fills the resized container.
			nativeBannerContainer.addView(nativeAdContainer);

		} else {
			Log.d("banner_container", "Container==null");
		}

	}

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    @Override   
	public void run() {

		// Starts a new request; the listener replaces mINativeAdData only if the load succeeds.
		mNativeAd.loadAd();
		// After one second the banner is redrawn with whatever data is held then, the old ad if
		// the new load has not finished.
		timerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showBanner(bannerADParam);
			}
		}, 1000);
		// Queues the next pass; the handler posts run() 30 seconds later, so runs are about 30
		// seconds apart.
		timerHandler.sendEmptyMessage(0x77);
	}

	private ADParam bannerADParam;
	private INativeAdData mINativeAdData;
	private int dip2px(float dpValue) {
		final float scale = mActivity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 50 dp at density 2.75 is 137.5, which
		// becomes 138.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public void loadVideo(ADParam adParam) {}

	@Override
	public void openVideo(ADParam adParam) {}
	
	@Override
	public void closeVideo(ADParam adParam) {}
	
	@Override
	public void loadOfferWall(ADParam adParam) {}
	
	@Override
	public void openOfferWall(ADParam adParam) {}
}
