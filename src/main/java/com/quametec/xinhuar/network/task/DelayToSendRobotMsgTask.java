/*
 * Sends one robot-message request for a peer three seconds after this object is built. A Timer
 * thread posts an empty Message to a Handler, and handleMessage calls Api.requestRobotSendMessage
 * with the current token. The no-argument Handler binds to the building thread's Looper, so
 * construction needs a thread that has one.
 */
package com.quametec.xinhuar.network.task;

import android.os.Handler;
import android.os.Message;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class DelayToSendRobotMsgTask {

	private Timer mTimer;
	private TimerHandler handler;

	public static class TimerHandler extends Handler{
		private int mPeerId;
		public TimerHandler(int peerId){
			mPeerId = peerId;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Api.requestRobotSendMessage(AccountManager.getInstance().getToken(), mPeerId, new StringCallback() {
				@Override
				public void onSuccess(String s, Call call, Response response) {
				}
			});
		}
	}

	public DelayToSendRobotMsgTask(int peerId) {
		handler = new TimerHandler(peerId);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The hand-off moves the request from the Timer's background thread onto that
				// Looper thread.
				handler.sendMessage(new Message());
				// The Timer runs this task once, so cancelling here ends its thread.
				mTimer.cancel();
			}
		}, 3000);
	}
}
