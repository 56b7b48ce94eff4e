/*
 * Shows a dialog with a transparent background that switches between a chat and a video-call view
 * according to the guide type, and reports a button tap to a callback. The guide type may be set
 * before inflation, when onCreateView applies it, or afterwards, when setGuideType redraws at
 * once.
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

import com.quametec.xinhuar.R;

public class PopupNeedVipView extends DialogFragment {
	View mView;
	PopupNeedVipCallback mNeedVipCallback;
	PopupVipView.GuideType mGuideType;
	private PopupVipView.FromType fromType;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mView = inflater.inflate(R.layout.popup_need_vip_view, container);
			mView.findViewById(R.id.popup_need_vip_view_get_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no callback set, the tap does nothing.
					if (mNeedVipCallback != null) {
						mNeedVipCallback.onNeedVipClickHandler();
					}
				}
			});
			updateGuideType();
		}
		return mView;
	}

	public void setNeedVipCallback(PopupNeedVipCallback callback) {
		mNeedVipCallback = callback;
	}

	public void setGuideType(PopupVipView.GuideType type) {
		this.mGuideType = type;
		if (mView != null) {
			updateGuideType();
		}
	}

	public void setFromType(PopupVipView.FromType fromType) {
		this.fromType = fromType;
	}

	/**
	 * Requires mView. Only VIDEO_CALL and CHAT_NEED_VIP change visibility; any other type, null
	 * included, leaves both views as the layout sets them.
	 */
	private void updateGuideType () {
		if (mGuideType == PopupVipView.GuideType.VIDEO_CALL) {
			mView.findViewById(R.id.robot_need_vip_chat).setVisibility(View.GONE);
			mView.findViewById(R.id.robot_need_vip_video).setVisibility(View.VISIBLE);
		} else if (mGuideType == PopupVipView.GuideType.CHAT_NEED_VIP) {
			mView.findViewById(R.id.robot_need_vip_chat).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.robot_need_vip_video).setVisibility(View.GONE);
		}
	}

	public interface PopupNeedVipCallback {
		void onNeedVipClickHandler();
	}
}
