/*
 * Tracks which runtime permissions are denied and shows a dialog that cannot be cancelled, with
 * four rows (camera, microphone, location, phone status), each styled as pending or granted. The
 * static checkPermission fills the shared permissionsList with denied permissions, and refresh
 * styles the rows from that list, so checkPermission must run before the dialog is first shown and
 * again before each later refresh. Tapping any row passes the denied list to the callback, which
 * makes the actual request; the dialog does not request permissions itself.
 */
package com.quametec.xinhuar.popup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PopupPermissionView extends DialogFragment {
	private PopupPermissionCallback mCallback;
	private View mView;
	private View mCameraLayout;
	private View mMicLayout;
	private View mLocationLayout;
	private View mPhoneStatusLayout;
	private TextView mCameraTitle;
	private TextView mMicTitle;
	private TextView mPhoneStatusTitle;
	private TextView mLocationTitle;
	private View mCameraDetail;
	private View mMicDetail;
	private View mPhoneStatusDetail;
	private View mLocationDetail;
	/**
	 * Static and shared by all instances; holds the permissions denied at the last checkPermission
	 * call. It stays null until checkPermission first runs, and refresh depends on it.
	 */
	static List<String> permissionsList;
	/**
	 * The fixed seven permissions to test, built by the first checkPermission call and not changed
	 * afterwards.
	 */
	static List<String> checkPermissionList;
	public void setCallback(PopupPermissionCallback callback) {
		this.mCallback = callback;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mView == null) {
			// Back presses and outside taps cannot close this dialog, so its owner has to dismiss
			// it.
			setCancelable(false);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mView = inflater.inflate(R.layout.popup_permission_view, container);
			init();
		}
		return mView;
	}

	private void init() {
		mCameraLayout = mView.findViewById(R.id.popup_permission_view_permission_camera_layout);
		mMicLayout = mView.findViewById(R.id.popup_permission_view_permission_mic_layout);
		mLocationLayout = mView.findViewById(R.id.popup_permission_view_permission_location_layout);
		mPhoneStatusLayout = mView.findViewById(R.id.popup_permission_view_permission_phone_status_layout);

		mCameraTitle = mView.findViewById(R.id.popup_permission_view_permission_camera_title);
		mMicTitle = mView.findViewById(R.id.popup_permission_view_permission_mic_title);
		mLocationTitle = mView.findViewById(R.id.popup_permission_view_permission_location_title);
		mPhoneStatusTitle = mView.findViewById(R.id.popup_permission_view_permission_phone_status_title);

		mCameraDetail = mView.findViewById(R.id.popup_permission_view_permission_camera_detail);
		mMicDetail = mView.findViewById(R.id.popup_permission_view_permission_mic_detail);
		mLocationDetail = mView.findViewById(R.id.popup_permission_view_permission_location_detail);
		mPhoneStatusDetail = mView.findViewById(R.id.popup_permission_view_permission_phone_status_detail);

		// All four rows share one action: a tap requests the whole denied list, not just that
		// row's permission.
		mCameraLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupPermissionView.this.requestPermission();
			}
		});
		
		mMicLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupPermissionView.this.requestPermission();
			}
		});
		
		mLocationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupPermissionView.this.requestPermission();
			}
		});
		
		mPhoneStatusLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupPermissionView.this.requestPermission();
			}
		});

		refresh();
	}

	/**
	 * Callable by the owner after permissions change, once checkPermission has updated the list. A
	 * row is pending (primary-colour title, detail shown, style 03 background) when any of its
	 * permissions is in the list, and granted (white title, detail hidden, style 02 background)
	 * otherwise. Requires init to have found the row views.
	 */
	public void refresh() {
		if(permissionsList.indexOf(Manifest.permission.CAMERA) != -1) {
			mCameraTitle.setText("启用视频通话权限");
			mCameraTitle.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
			mCameraDetail.setVisibility(View.VISIBLE);
			mCameraLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_03));

		} else {
			mCameraTitle.setText("视频通话权限已启用");
			// The cast requires the title's params to be RelativeLayout params; the centring rule
			// is added to them in place.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mCameraTitle.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mCameraTitle.setTextColor(getContext().getResources().getColor(R.color.white));
			mCameraDetail.setVisibility(View.GONE);
			mCameraLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_02));

		}

		if(permissionsList.indexOf(Manifest.permission.RECORD_AUDIO) != -1) {
			mMicTitle.setText("启用语音通话权限");
			mMicDetail.setVisibility(View.VISIBLE);
			mMicTitle.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
			mMicLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_03));
		} else {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mMicTitle.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mMicTitle.setText("语音通话权限已启用");
			mMicDetail.setVisibility(View.GONE);
			mMicTitle.setTextColor(getContext().getResources().getColor(R.color.white));
			mMicLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_02));
		}

		// Pending if either location permission is denied; both must be granted for the granted
		// style.
		if(permissionsList.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION) != -1 ||
				permissionsList.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)!=-1) {
			mLocationTitle.setText("启用位置服务");
			mLocationDetail.setVisibility(View.VISIBLE);
			mLocationTitle.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
			mLocationLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_03));
		} else {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mLocationTitle.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mLocationTitle.setText("位置服务已启用");
			mLocationDetail.setVisibility(View.GONE);
			mLocationTitle.setTextColor(getContext().getResources().getColor(R.color.white));
			mLocationLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_02));
		}

		// This row covers READ_EXTERNAL_STORAGE and READ_PHONE_STATE. WRITE_EXTERNAL_STORAGE has
		// no row of its own, but it still reaches the callback in the list.
		if(permissionsList.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE) != -1 ||
				permissionsList.indexOf(Manifest.permission.READ_PHONE_STATE)!=-1) {
			mPhoneStatusTitle.setText("启用加速");
			mPhoneStatusDetail.setVisibility(View.VISIBLE);
			mPhoneStatusTitle.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
			mPhoneStatusLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_03));			
		} else {
			mPhoneStatusTitle.setText("加速服务已启用");
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mPhoneStatusTitle.getLayoutParams();
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mPhoneStatusDetail.setVisibility(View.GONE);
			mPhoneStatusTitle.setTextColor(getContext().getResources().getColor(R.color.white));
			mPhoneStatusLayout.setBackground(getContext().getResources().getDrawable(R.drawable.comp_buttons_style_02));
		}
	}

	/**
	 * Passes the shared static list itself, so the callback holds the same object that the next
	 * checkPermission clears and refills.
	 */
	private void requestPermission() {
		if (mCallback != null) {
			mCallback.onRequestPermission(permissionsList);
		}
	}

	public static boolean checkPermission() {
		if(null == checkPermissionList) {
			checkPermissionList = new ArrayList<String>();

			checkPermissionList.add(Manifest.permission.RECORD_AUDIO);
			checkPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			checkPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			checkPermissionList.add(Manifest.permission.CAMERA);
			checkPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			checkPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			checkPermissionList.add(Manifest.permission.READ_PHONE_STATE);
		}

		// Clearing and reusing the existing list keeps references already handed out pointing at
		// the latest results.
		if(null == permissionsList) {
			permissionsList = new ArrayList<String>();
		} else {
			permissionsList.clear();
		}

		for (String permission : checkPermissionList) {
			if (ContextCompat.checkSelfPermission(Utils.getRootContext(), permission) == PackageManager.PERMISSION_DENIED) {
				permissionsList.add(permission);
			}
		}
		// Example: with only CAMERA denied, the list is [CAMERA] and the result is true; with
		// nothing denied it is false.
		return permissionsList.size() > 0;
	}

	public interface PopupPermissionCallback {
		void onPermissionSuccess();
		void onRequestPermission(List<String> permissionsList);
	}
}
