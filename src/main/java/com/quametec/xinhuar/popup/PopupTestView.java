/*
 * Shows a dialog that cannot be cancelled, with a transparent background and one button that sets
 * the account's leida count through AccountManager and then closes the dialog.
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
import com.quametec.xinhuar.manager.AccountManager;

public class PopupTestView extends DialogFragment {
	private View mView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mView = inflater.inflate(R.layout.popup_test_view, container);
			initButton();
			// Since cancelling is off, the button is the only way this code closes the dialog.
			setCancelable(false);
		}
		return mView;
	}

	private void initButton() {
		mView.findViewById(R.id.popup_leida_view_get_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the count to a fixed 10 rather than adding to the existing count.
				AccountManager.getInstance().setLeidaCount(10);
				dismiss();
			}
		});
	}
}
