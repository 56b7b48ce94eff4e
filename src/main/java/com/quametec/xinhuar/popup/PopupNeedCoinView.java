/*
 * Shows a dialog with a transparent background that displays a required coin count and an action
 * text chosen by guide type, and passes the stored money source to a callback when its button is
 * tapped. Setters may run before or after inflation: values sit in fields until updateGuideType
 * draws them, which onCreateView does once and setGuideType repeats when the view already exists.
 */
package com.quametec.xinhuar.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quametec.xinhuar.R;

public class PopupNeedCoinView extends DialogFragment {
	View mView;
	PopupNeedCoinCallback mNeedCoinCallback;
	PopupVipView.GuideType mGuideType;
	/**
	 * Only stored here; the number appears the next time updateGuideType runs, not when
	 * setNeedCoinCount is called.
	 */
	private int needCoinCount;

	public void setMoneyFromType(PopupMoneyView.MoneyFromType moneyFromType) {
		this.moneyFromType = moneyFromType;
	}

	/**
	 * Defaults to NONE, so a tap before setMoneyFromType reports NONE.
	 */
	PopupMoneyView.MoneyFromType moneyFromType = PopupMoneyView.MoneyFromType.NONE;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and cached, so later calls return the same view with its listener and
		// text.
		if (mView == null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mView = inflater.inflate(R.layout.popup_need_coin_view, container);
			mView.findViewById(R.id.popup_need_coin_view_get_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mNeedCoinCallback != null) {
						mNeedCoinCallback.onNeedCoinClickHandler(moneyFromType);
					}
				}
			});
			updateGuideType();
		}
		return mView;
	}

	public void setNeedCoinCallback(PopupNeedCoinCallback callback) {
		mNeedCoinCallback = callback;
	}

	public void setNeedCoinCount(int count) {
		needCoinCount = count;
	}

	public void setGuideType(PopupVipView.GuideType type) {
		this.mGuideType = type;
		if (mView != null) {
			updateGuideType();
		}
	}

	/**
	 * Requires mView. Types other than VIDEO_CALL and CHAT, null included, keep the layout's
	 * action text, but the coin count is written in every case.
	 */
	private void updateGuideType () {
		if (mGuideType == PopupVipView.GuideType.VIDEO_CALL) {
			TextView actionTxt = mView.findViewById(R.id.popup_need_coin_view_action_txt);
			actionTxt.setText("接听视频通话");
		} else if (mGuideType == PopupVipView.GuideType.CHAT) {
			TextView actionTxt = (TextView)mView.findViewById(R.id.popup_need_coin_view_action_txt);
			actionTxt.setText("发送信息需要");
		}

		TextView coin = mView.findViewById(R.id.popup_need_coin_view_coin_need_value_txt);
		coin.setText(String.valueOf(needCoinCount));
	}

	public interface PopupNeedCoinCallback {
		void onNeedCoinClickHandler(PopupMoneyView.MoneyFromType moneyFromType);
	}
}
