/*
 * Connects the shared pay-agent framework to a game-center SDK. `init` reads an app secret from
 * the fee config, starts the SDK and registers two hooks on `PayManager`: an exit-confirm hook and
 * a second-pay hook that re-enters `pay`. `pay` maps the requested id and price to a fee item,
 * builds the SDK's `PayInfo` and reports every outcome through `onPayFinish` with a numeric
 * result. `pay` only proceeds after `init` has reached `onInitFinish`.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.google.extra.platform.Utils;
import com.lanreLio.BasePayAgent;
import com.lanreLio.FeeInfo;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoAgent extends BasePayAgent {
	public static final String PAYFILE = "feedata_oppo.xml"; // 支付配置参数
	private static final String TAG = "OppoAgent";
	public static final int PAYTYPE = 104;// 支付类型
	public static final int PAYATTR = 3; // 支付属性

	@Override
	public boolean init(Activity activity) {
		if (!initFeeInfo(activity)) { // 初始化失败
			return false;
		}

		// 初始化SDK数据
		String appSecret = mFeeInfo.getValue("AppSecret");
		// A missing or empty secret returns before the SDK is touched, so `onInitFinish` is never
		// called.
		if (appSecret == null || appSecret.length() <= 0) {
			return false;
		}

		GameCenterSDK.init(appSecret, activity);
		PayManager.getInstance().setOpenExitGameCallback(new Runnable() {
			@Override
			public void run() {
				// The SDK shows its own exit flow; only when the player confirms does control
				// return to `PayManager`, which picks one of two exit paths.
				GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
					@Override
					public void exitGame() {
						if(PayManager.getInstance().isOpenCMExitGameCallback()){
							PayManager.getInstance().openCmExitGame();
						}else{
							PayManager.getInstance().onConfirmExitGame();
						}
					}
				});
			}
		});
		PayManager.getInstance().setSecondPay(2);
		// The second pay copies context, id, price and description into fresh params marked as the
		// second attempt, then runs the normal `pay` with the activity captured during `init`.
		PayManager.getInstance().setPaySecondCallback(new PayManager.PaySecondCallback() {
			@Override
			public void onPay(PayParams params) {
				PayParams payParams = new PayParams();
				payParams.setContext(params.getContext());
				payParams.setPayId(params.getPayId());
				payParams.setPayPrice(params.getPayPrice());
				payParams.setPayDesc(params.getPayDesc());
				payParams.setPayTimes(2);
				payParams.setPayAgent(OppoAgent.this);
				pay(activity, payParams);
			}
		});
		onInitFinish(); // 完成初始化
		return true;
	}

	@Override
	public void pay(Activity activity, PayParams payParams) {
		// Result -2 means the agent was not initialised.
		if (!isInited()) {
			// 还未初始化
			payParams.setPayResult(-2);
			onPayFinish(payParams);
			return;
		}

		// 获取计费点信息
		FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice());
		// Result -3 covers both an unknown id/price pair and a fee item without a description.
		if (feeItem == null) {
			payParams.setPayResult(-3);
			onPayFinish(payParams);
			return;
		}

		final String payCode = feeItem.getCode();
		String payDesc = feeItem.getDesc();
		// Code and description are stored before the null check, so even the failure callback
		// carries them.
		payParams.setPayCode(payCode);
		payParams.setPayDesc(payDesc);
		if (payDesc == null) {
			payParams.setPayResult(-3);
			onPayFinish(payParams);
			return;
		}

		// 随机产生交易流水号
		final String tradeCode = "" + (System.currentTimeMillis() + (new Random()).nextInt(1000));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("prjid", Utils.get_prjid() );
			jsonObject.put("imsi", Utils.get_imsi() );
			jsonObject.put("userdata", payParams.getUserdata() == null ? "" : payParams.getUserdata() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData = jsonObject.toString();
		PayInfo info = new PayInfo(tradeCode, jsonData, payParams.getPayPrice());
		info.setProductDesc(payDesc);
		info.setProductName(payDesc);
		info.setShowCpSmsChannel(false);
		info.setCallbackUrl("http://callback.example:6998/checkPay");
		payParams.setTradeId(tradeCode);
		// The callbacks arrive later and all write into the same `payParams`: 0 for success, 1 for
		// failure with the SDK message as reason code.
		GameCenterSDK.getInstance().doSinglePay(activity, info,
				new SinglePayCallback() {

					@Override
					public void onSuccess(String result) {
						payParams.setReason("支付成功");
						payParams.setReasonCode("");
						payParams.setPayResult(0);
						onPayFinish(payParams);
					}

					@Override
					public void onFailure(String message, int code) {
						payParams.setReason("支付失败：code：" + code + "， des：" + message);
						payParams.setReasonCode(message);
						payParams.setPayResult(1);
						onPayFinish(payParams);
					}

					@Override
					public void onCallCarrierPay(PayInfo payInfo, boolean flag) {
						payParams.setReason("OPPO支付失败，尚未开通该地区支付");
						payParams.setPayResult(-4);
						onPayFinish(payParams);
					}
				});
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public String getFeeInfoFileName() {
		return PAYFILE;
	}

	@Override
	public int getPayType() {
		return PAYTYPE;
	}

	@Override
	public int getPayAttribute() {
		return PAYATTR;
	}
}
