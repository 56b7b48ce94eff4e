/*
 * Offers an app update in a dialog that cannot be cancelled: it shows the version from
 * UpgradeManager, downloads the APK through the system DownloadManager when tapped, shows progress
 * on the button, then opens the installer. Progress is polled: a Timer fires each second on its
 * own thread and posts to TimerHandler, which runs onLoadProcess on the thread that created it,
 * the one handling the click. Completion arrives through DownloadReceiver. Both helpers hold the
 * dialog weakly, and stopDownload tears them down on failure and in onDestroy.
 */
package com.quametec.xinhuar.popup;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.UpgradeManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PopupUpgradeView extends DialogFragment {
	private final static String TAG = "PopupUpgradeView";
	private View mView;
	private View mUpgradeButton;
	private View.OnClickListener mOnClickListener;
	private View mProcessView;
	private TextView mVersionTxt;
	private TextView mUpgradeTxt;
	/**
	 * The id returned by enqueue; onLoadProcess and onLoadComplete use it to find this download.
	 */
	private long mDownloadID;
	private String downloadUpdateApkFilePath;
	private Timer checkLoadProcessTimer;
	private TimerHandler timerHandler;
	private DownloadReceiver downloadReceiver;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mView == null) {
			setCancelable(false);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mView = inflater.inflate(R.layout.popup_upgrade_view, container);
			init();
		}
		return mView;
	}

	private void init() {
		mUpgradeButton = mView.findViewById(R.id.popup_upgrade_view_upgrade_button);
		mProcessView = mUpgradeButton.findViewById(R.id.popup_upgrade_view_upgrade_process);
		mVersionTxt = mView.findViewById(R.id.popup_upgrade_view_upgrade_version);
		mUpgradeTxt = mView.findViewById(R.id.popup_upgrade_view_upgrade_txt);

		StringBuffer sb = new StringBuffer().append("V");

		// version is encoded as major * 1000000 + minor * 1000 + build
		int major = (int)Math.floor(UpgradeManager.getInstance().getVersion() / 1000000);
		// Example: 1002003 gives major 1, minor (1002003 - 1000000) / 1000 = 2 and build 3, shown
		// as "V1.2.3".
		int minor = (int)Math.floor((UpgradeManager.getInstance().getVersion() - major * 1000000) / 1000);
		int build = UpgradeManager.getInstance().getVersion() - major * 1000000 - minor * 1000;
		sb.append(major).append(".").append(minor).append(".").append(build);
		mVersionTxt.setText(sb.toString());

		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the listener stops further taps from enqueuing a second download;
				// onLoadFail restores it.
				mUpgradeButton.setOnClickListener(null);
				mUpgradeTxt.setTextColor(getContext().getResources().getColor(R.color.color_types_gray));
				mUpgradeTxt.setText("下载中(0%)");

				download();
			}
		};
		mUpgradeButton.setOnClickListener(mOnClickListener);
	}

	private void download() {
		try {
			Uri uri = Uri.parse(UpgradeManager.getInstance().getDownloadURL());
			DownloadManager downloadManager = (DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setVisibleInDownloadsUi(true);
			request.setTitle("应用更新");
			request.setDescription("更好的心花儿");//设置描述
			request.setMimeType("application/vnd.android.package-archive");

			// 设置通知栏是否可见
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}

			// 设置保存路径
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File downloadDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
				// getExternalFilesDir can return null, and the attempt then ends in the failure
				// state.
				if (downloadDir == null) {
					onLoadFail();
					return;
				}
				// The timestamp gives each attempt a distinct file name, so a retry does not reuse
				// an earlier path.
				downloadUpdateApkFilePath = downloadDir.getAbsolutePath() + File.separator + "_xinhua_upgrade_" + System.currentTimeMillis() + ".apk";

				//remove exists app
				try {
					getActivity().deleteFile(downloadUpdateApkFilePath);
				} catch (Exception e) {
				}

				request.setDestinationUri(Uri.fromFile(new File(downloadUpdateApkFilePath)));

			} else {
				onLoadFail();
				return;
			}
			// The receiver is registered before enqueue, so it is already listening when the
			// download starts.
			downloadReceiver = new DownloadReceiver(this);
			getContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

			// Created on the clicking thread, so the ticks it handles run there and may update
			// views.
			timerHandler = new TimerHandler(this);
			checkLoadProcessTimer = new Timer();

			mDownloadID = downloadManager.enqueue(request);
			Log.d(TAG, "download: mDownloadID:" + mDownloadID);

			// First poll after one second, then every second until the timer is cancelled.
			checkLoadProcessTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					timerHandler.sendEmptyMessage(0);
				}
			}, 1000, 1000);
		} catch (Exception e) {
			// Any exception during setup or enqueue ends in onLoadFail, which also undoes any
			// receiver or timer already created.
			e.printStackTrace();
			onLoadFail();
		}
	}

	/**
	 * Only a running download with a known total size updates the view. Example: 512 of 2048 bytes
	 * sets scaleX to 0.25, and the text shows 25.0 because Math.floor returns a double.
	 */
	public void onLoadProcess () {
		DownloadManager dm = (DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(mDownloadID);

		try (Cursor cursor = dm.query(query)) {
			// No matching row means DownloadManager does not know the id; this tick does nothing.
			if (!cursor.moveToFirst()) {
				return;
			}
			int downloadedBytes = cursor.getInt(cursor.getColumnIndexOrThrow
					(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(
					DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
				case DownloadManager.STATUS_RUNNING: {
					// The total is not positive until the size is known, and skipping that case
					// avoids dividing by zero.
					if (totalBytes > 0) {
						mProcessView.setScaleX((float)downloadedBytes / totalBytes);
						StringBuffer sb = new StringBuffer().append("下载中(").append(Math.floor((float)downloadedBytes / totalBytes * 100)).append("%)");
						mUpgradeTxt.setText(sb.toString());
						if (mProcessView.getVisibility() != View.VISIBLE) {
							mProcessView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		}catch (Exception e) {
			Log.e(TAG, "onLoadProcess: " );
		}
	}

	/**
	 * Runs on the completion broadcast. A null file Uri counts as failure; otherwise the installer
	 * is opened.
	 */
	public void onLoadComplete () {
		checkLoadProcessTimer.cancel();
		mProcessView.setScaleX(1.0f);
		mUpgradeTxt.setText("下载完成");
		DownloadManager dm = (DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//获取下载文件的Uri
		Uri downloadFileUri = dm.getUriForDownloadedFile(mDownloadID);
		// 设置intent的data和Type属性。
		intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
		if (downloadFileUri != null) {
			// grant permission to read the file
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// From Android N, the installer needs explicit read permission on the content Uri.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			getContext().startActivity(intent);
		} else {
			onLoadFail();
		}
	}

	// A download that failed or never started gives the button back, so the user can try again
	private void onLoadFail() {
		stopDownload();
		mProcessView.setVisibility(View.INVISIBLE);
		mUpgradeTxt.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
		mUpgradeTxt.setText("下载失败");
		mUpgradeButton.setOnClickListener(mOnClickListener);
	}

	private void stopDownload() {
		// The timer and handler are created together, so a non-null timer means the handler
		// exists; removing message 0 drops ticks already queued.
		if (checkLoadProcessTimer != null) {
			checkLoadProcessTimer.cancel();
			timerHandler.removeMessages(0);
		}
		if (downloadReceiver != null) {
			getContext().unregisterReceiver(downloadReceiver);
			// Nulling the field lets stopDownload run twice, on failure and again in onDestroy,
			// without unregistering the same receiver a second time.
			downloadReceiver = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopDownload();
	}

	/**
	 * Static, with a weak reference, so a registered receiver does not keep a destroyed dialog
	 * alive.
	 */
	public static class DownloadReceiver extends BroadcastReceiver {
		WeakReference<PopupUpgradeView> upgradeView;

		public DownloadReceiver (PopupUpgradeView view) {
			upgradeView = new WeakReference<>(view);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (upgradeView.get() != null) {
				upgradeView.get().onLoadComplete();
			}
		}
	}

	class TimerHandler extends Handler {
		WeakReference<PopupUpgradeView> mView;

		public TimerHandler (PopupUpgradeView upgradeView) {
			mView = new WeakReference<>(upgradeView);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mView.get() != null) {
				mView.get().onLoadProcess();
			}

		}
	}
}
