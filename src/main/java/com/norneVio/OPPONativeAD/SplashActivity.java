/*
 * Shows a native splash ad before handing off to the main activity. `onCreate` reads the slot
 * code, ad parameters and app id from the intent, fills a header with the app's label, version and
 * icon, then starts the ad load and a five-second countdown. `AdListener` fills the container from
 * the first returned ad and sets `adShown`. `closeAD` ends everything and reports a failure only
 * when no ad was shown. Clicking the ad or the countdown ending sets `jumpActivity`, so a later
 * `onResume` also closes.
 */
package com.norneVio.OPPONativeAD;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.OPPO.R;
import com.norneVio.SplashManager;
import com.oppo.mobad.api.ad.NativeAd;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.List;

public class SplashActivity extends Activity {

	private TextView skipView;
	private ViewGroup splash_container;

	private String splashId = "";
	private NativeAd mNativeAd;
	private AdListener mAdListener;

	private TextView app_title;
	private TextView app_desc;
	private ImageView app_icon;

	private String APP_TITLE = "";
	private String APP_DESC = "";
	/**
	 * Set by a click or by the countdown ending; once true, `onResume` closes the splash.
	 */
	private boolean jumpActivity = false;
	// Set once an ad is on screen, so leaving afterwards is no failure.
	private boolean adShown = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate-------------");
		setContentView(R.layout.activity_splash);
		splash_container = findViewById(R.id.splash_container);

		app_title = findViewById(R.id.app_title);
		app_desc = findViewById(R.id.app_desc);
		app_icon = findViewById(R.id.app_icon);
		skipView = findViewById(R.id.skip_view);
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeAD();
			}
		});
		splashId = getIntent().getStringExtra("code");
		mADParam = (ADParam) getIntent().getSerializableExtra("adparam");
		String appId = getIntent().getStringExtra("appid");
		if(appId != null && appId.length() >0) {
			// The helper is initialised only for a non-empty app id; otherwise the load goes ahead
			// without it.
			OppoUtils.getInstance().init(appId, this);
		}
		initAppInfo();
		//step 1:showAd
		showAd(this);
		//step 2:countdown
		createTimer(5000);
		// Started after `loadAd`, so the five seconds include ad loading time.
		countDownTimer.start();
	}

	private CountDownTimer countDownTimer;

	private void createTimer(long millisInFuture) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Ticks every 100 ms.
		countDownTimer = new CountDownTimer(millisInFuture, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up to whole seconds: 4300 ms left shows "跳过5s", and 900 ms shows "跳过1s".
				skipView.setText("跳过" + (millisUntilFinished / 1000 + 1 + "s"));
			}

			@Override
			public void onFinish() {
				// If a click already set the flag, closing waits for `onResume`.
				if (!jumpActivity) {
					closeAD();
				}
				jumpActivity = true;
			}
		};
	}


	/**
	 * Can run from the skip button, the timer, `onResume` or a load error.
	 */
	private void closeAD() {
		// Nulling after destroy keeps a repeat call from destroying the ad twice.
		if(mNativeAd != null){
			mNativeAd.destroyAd();
			mNativeAd = null;
		}
		// Cancelling keeps the timer from calling back into this method.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// A load that failed or returned nothing valid is reported as an open failure.
		if(mADParam!= null && !adShown){
			mADParam.openFail();
		}
		SplashManager.getInstance().onEnterMainActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (jumpActivity) {
			closeAD();
		}
	}

	private void initAppInfo() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			// Both fields start empty, so the title comes from the app label resource and the
			// description from the version name.
			if (TextUtils.isEmpty(APP_TITLE)) {
				APP_TITLE = getResources().getString(labelRes);
			}
			if (TextUtils.isEmpty(APP_DESC)) {
				APP_DESC = packageInfo.versionName;
			}
			app_title.setText(APP_TITLE);
			app_desc.setText(APP_DESC);
			Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
			app_icon.setImageDrawable(drawable);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static final String TAG = "OppoNativeSplash";
	/**
	 * 禁止点击back、Home键
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class AdListener implements INativeAdListener {

		@Override
		public void onAdSuccess(List list) {
			Log.i("INativeAdListener", "OPPONativeAgent-loadSplash-onAdSuccess");
			// Only the first ad is used. An empty list or invalid ad leaves `adShown` false, and
			// the timer later closes and reports the failure.
			if (list != null && list.size() > 0) {
				final INativeAdData mINativeAdData = (INativeAdData) list.get(0);
				final ImageView picView = splash_container.findViewById(R.id.img_pic);
				TextView descView = splash_container.findViewById(R.id.tv_desc);
				TextView titleView = splash_container.findViewById(R.id.tv_title);
				if (mINativeAdData != null && mINativeAdData.isAdValid()) {
					if (mINativeAdData.getIconFiles() != null && mINativeAdData.getIconFiles().size() > 0) {
						Log.d("INativeAdListener", "mINativeAdData.getIconFiles().get(0).size() > 0");
						INativeAdFile nativeAdFile = mINativeAdData.getIconFiles().get(0);
						// The image loads asynchronously into the picture view from the ad's first
						// icon file.
						new NormalLoadPictrue().getPicture(nativeAdFile.getUrl(), new NormalLoadPictrue.PicLoadListener() {

							@Override
							public void onLoaded(Bitmap bitmap) {
								picView.setImageBitmap(bitmap);
							}
						});
					} else {
						Log.d("INativeAdListener", "mINativeAdData.getIconFiles().get(0).size() == 0");
					}

					String desc = mINativeAdData.getDesc() == null ? "" : mINativeAdData.getDesc();
					descView.setText(desc);
					String title = mINativeAdData.getTitle() == null ? "" : mINativeAdData.getTitle();
					titleView.setText(title);
					// A click passes the view to the ad, then sets `jumpActivity` so returning to
					// this activity closes it.
					splash_container.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mINativeAdData.onAdClick(v);
							jumpActivity = true;
							if(mADParam != null) {
								mADParam.onClicked();
							}
						}
					});
					// Reports the impression on the container before the success callback below.
					mINativeAdData.onAdShow(splash_container);
					adShown = true;
				}
			}
			if(mADParam != null && adShown) {
				mADParam.openSuccess();
			}
		}

		@Override
		public void onAdFailed(NativeAdError error) {
			Log.i("INativeAdListener", "OPPONativeAgent-loadSplash-onAdFailed" + error.toString());
			// No ad was shown yet, so `closeAD` reports `openFail`.
			closeAD();
		}

		@Override
		public void onAdError(NativeAdError error, INativeAdData data) {
			Log.i("INativeAdListener", "OPPONativeAgent-loadSplash-onAdError" + error.toString() + "---" + data.toString());
			closeAD();
		}

	}

	private ADParam mADParam = null;

	public void showAd(Activity splash) {
		// The listener is kept in a field; the ad uses the slot code taken from the intent.
		mAdListener = new AdListener();
		//初始化开屏广告第一步
		mNativeAd = new NativeAd(splash, splashId, mAdListener);
		//调用开屏广告第二步
		mNativeAd.loadAd();
		Log.d(TAG, "SplashActivity showAd");
	}
}
