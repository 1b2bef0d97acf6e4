/*
 * Receives red packet (hongbao) and tip events, logs each one, and forwards it unchanged to
 * whichever callback has been registered. Events that arrive before a callback is set, or after it
 * is set to null, are only logged. reward starts a payment: it refuses locally when the login
 * entity reports no Alipay support, otherwise it hands the request to RewardAction. Both the
 * parsed reply and a connection error are reported through onGotoPay of the tip callback.
 */
package com.gensee.hongbao;

import com.gensee.callback.IHongbaoCallBack;
import com.gensee.callback.ITipInfoCallBack;
import com.gensee.common.GenseeConfig;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.net.RewardAction;
import com.gensee.net.StringRes;
import com.gensee.routine.IRTEvent;
import com.gensee.utils.GenseeLog;

import java.util.Arrays;

public class HongbaoEventImpl implements IRTEvent.IHongbaoEvent, IRTEvent.ITipInfoEvent {
    private static final String TAG = "HongbaoEventImpl";
	/**
	 * Receiver for hongbao events; while null, events are only logged.
	 */
	private IHongbaoCallBack mHongbaoCallBack;

	/**
	 * Replaces any earlier callback; passing null stops forwarding.
	 */
	public void setHongbaoCallBack(IHongbaoCallBack hongbao) {
		mHongbaoCallBack = hongbao;
	}

	@Override
	public void onHongbaoCreate(int result, String bhId) {
		GenseeLog.d("onHongbaoCreate result = " + result + " id = " + bhId);

		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoCreate(result, bhId);
		}
	}

	@Override
	public void onHongbaoGrabHongbao(int result, String bhId, int money) {
		GenseeLog.d("onHongbaoGrabHongbao result = " + result + " id = " + bhId
				+ " money = " + money);
		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoGrabHongbao(result, bhId, money);
		}
	}

	@Override
	public void onHongbaoQueryHongbaoList(HongbaoInfo[] bhList) {
		GenseeLog.d("onHongbaoQueryHongbaoList infos = "
				+ String.valueOf(Arrays.asList(bhList)));

		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoQueryHongbaoList(bhList);
		}
	}

	@Override
	public void onHongbaoQueryHongbaoGrabList(String hongbaoId, GrabInfo[] infos) {
		GenseeLog.d("onHongbaoQueryHongbaoGrabList id = " + hongbaoId
				+ " infos = " + String.valueOf(Arrays.asList(infos)));

		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoQueryHongbaoGrabList(hongbaoId, infos);
		}
	}

	@Override
	public void onHongbaoQuerySelfGrabList(UserGrabInfo[] grabs) {
		GenseeLog.d("onHongbaoQuerySelfGrabList grabs = "
				+ String.valueOf(Arrays.asList(grabs)));

		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoQuerySelfGrabList(grabs);
		}
	}

	@Override
	public void onHongbaoQueryBalance(boolean result, int money) {
		GenseeLog.d("onHongbaoQueryBalance ok = " + result + " balance = "
				+ money);

		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoQueryBalance(result, money);
		}
	}

	@Override
	public void onHongbaoComingNotify(HongbaoInfo bhInfo) {
		// bhInfo must be non-null, because toString is called on it while logging.
		GenseeLog.d("onHongbaoComingNotify bhInfo = " + bhInfo.toString());

		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoComingNotify(bhInfo);
		}
	}

	@Override
	public void onHongbaoGrabbedNotify(String id, GrabInfo grabInfo,
			int hongbaoType) {
		// grabInfo must be non-null here too, because it is also logged through toString.
		GenseeLog.d("onHongbaoGrabbedNotify id = " + id + " grabInfo = "
				+ grabInfo.toString() + " hongbaoType = " + hongbaoType);

		if (mHongbaoCallBack != null) {
			mHongbaoCallBack.onHongbaoGrabbedNotify(id, grabInfo, hongbaoType);
		}
	}

	// tip

	private ITipInfoCallBack mTipInfoCallBack;

	public void setOnTipInfoCallBack(ITipInfoCallBack tipInfo) {
		mTipInfoCallBack = tipInfo;
	}

	@Override
	public void onTipQueryTotalAmount(int result, int totalAmount) {
		GenseeLog.d(TAG, "onTipQueryTotalAmount");
		if (mTipInfoCallBack != null) {
			mTipInfoCallBack.onTipQueryTotalAmount(result, totalAmount);
		}
	}

	@Override
	public void onTipQueryTopList(int result, TipInfo[] tips) {
		// Only the array length is logged, and a null array is logged as 0, so tips may be null
		// here.
		GenseeLog.d(TAG, "onTipQueryTopList result = " + result + " tips = "
				+ (tips == null ? 0 : tips.length));
		if (mTipInfoCallBack != null) {
			mTipInfoCallBack.onTipQueryTopList(result, tips);
		}
	}

	/**
	 * Not forwarded: tip arrivals reach the callback only through onTipNotify.
	 */
	public void onTipComingNotify(TipInfo tip, int totalAmount) {
	}

	@Override
	public void onTipNotify(RewardResult result, int totalAmount) {
		GenseeLog.d(TAG, "onTipResult tip = " + result + " totalAmount = "
				+ totalAmount);
		if (mTipInfoCallBack != null) {
			mTipInfoCallBack.onTipNotify(result, totalAmount);
		}
	}

	/**
	 * Returns false at once without any request when Alipay is unsupported; otherwise returns what
	 * RewardAction.reward returns, and the payment info arrives later through the StringRes below.
	 */
	public boolean reward(Reward reward) {
		LoginResEntity loginRes = GenseeConfig.getIns().getLoginResEntity();

		// Example: a null login entity gives bOver false, so the reward proceeds with a null
		// loginRes; only a present entity with isAliPaySupport false blocks it.
		boolean bOver = loginRes != null && !loginRes.isAliPaySupport();
		if ((bOver)) {
			GenseeLog
					.w(TAG, "reward alipay is not support,Asking for help from sales!");
			return false;
		}

		return new RewardAction().reward(reward, loginRes, new StringRes() {
			@Override
			public void onRes(String result) {
				// The raw response string is turned into a PayInfo by PayInfo.build before it
				// reaches the callback.
				pay(PayInfo.build(result));
			}

			@Override
			public void onConnectError(int errCode, String erroMsg) {
				// On a connection error onGotoPay receives null, so the callback must handle a
				// null PayInfo.
				pay(null);
			}

			// Shared by both outcomes; with no tip callback registered, the result is dropped.
			private void pay(PayInfo info) {
				if (null != mTipInfoCallBack) {
					mTipInfoCallBack.onGotoPay(info);
				}
			}
		});
	}
}
