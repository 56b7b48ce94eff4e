/*
 * Runs the video-call screen: it reads the peer's id, nickname and media URLs from the launching
 * Intent or from saved state, and while calling shows a preview (looping video, else cover image,
 * else avatar). It then switches to the connected layout with camera and hang-up controls.
 * Subclasses supply the calling-screen views through the abstract getters and must call init, or
 * resumeData and resumeConnectedView, after their layout is set, since these use findViewById.
 * Hanging up runs through a one-second Timer whose task posts a message to TimerHandler, which
 * calls back into handleMessage and then userHandUp. queryUserData refreshes URLs, price and
 * wechat from the server, then redraws the preview through onQueryComplete.
 */
package com.quametec.xinhuar.activity.videocall;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONGetUserCallPhoneDataResonse;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The four player listener interfaces are registered on the preview view in initVideoView.
 */
public abstract class VideoCallingBaseActivity extends AppBaseCompatActivity implements PLOnPreparedListener, PLOnInfoListener, PLOnVideoSizeChangedListener, PLOnErrorListener {
    /**
     * The message id that handUp's timer task sends and that handleMessage checks for.
     */
    protected static final int TIMER_MSG_ID_HAND_UP_DELAY_EFFECT = 1;
    /**
     * These keys name both the Intent extras written by buildIntent and the entries in
     * onSaveInstanceState, so init and resumeUserData read the same names.
     */
    protected static final String KEY_PEER_ID = "peerId";
    protected static final String KEY_NICK_NAME = "nickName";
    protected static final String KEY_AVATAR = "avatar";
    protected static final String KEY_COVER_URL = "coverURL";
    protected static final String KEY_VIDEO_URL = "videoURL";
    protected static final String KEY_CONNECTED_TYPE = "connectedType";

    private static final String TAG = "VideoCallingBaseActivit";

    /**
     * -1 when neither the Intent nor the saved state carries a peer id.
     */
    protected int mPeerId;
    protected String mNickName;
    protected PLVideoView mVideoView;
    protected View mAvatarImageLayout;
    protected ImageView mAvatarImageView;
    protected View mCoverImageLayout;
    protected ImageView mCoverImageView;
    protected TextView mNicknameTxt;
    protected TextView mStatusTxt;
    protected TextView mHintTxt;
    protected View mConnectedView;
    protected TextView mConnectedHintTxt;
    protected FrameLayout mVideoRemoteView;
    protected FrameLayout mVideoLocalView;
    protected View mCameraEnableIcon;
    protected View mCameraDisableIcon;
    /**
     * True means the local camera is on; init and resumeUserData reset it to true, and the camera
     * button flips it.
     */
    protected boolean mCameraIsOpening;
    /**
     * Holds at most one pending delayed task, because every delayTaskStart cancels the previous
     * timer first.
     */
    protected Timer mDelayTimer;
    /**
     * Set by the first handUp so later calls do not schedule a second hang-up; nothing shown here
     * resets it.
     */
    protected boolean mIsClosing;
    protected View mAnchorLayout;
    protected TextView mAnchorUserMoneyTxt;
    protected TextView mAnchorTimeTxt;
    protected String mAvatarURL;
    protected String mCoverURL;
    protected String mVideoURL;
    protected FrameLayout mCallView;
    /**
     * Filled only by a successful queryUserData.
     */
    protected int mPrice;
    protected String mWechat;

    /**
     * Created in init or resumeUserData; timer tasks post through it so their work runs on the
     * handler's thread rather than the Timer thread.
     */
    protected TimerHandler mTimerHandler;

    /**
     * Static with a weak reference so queued messages do not keep a finished activity reachable;
     * as a plain Handler it binds to the Looper of the thread that builds it.
     */
    static class TimerHandler extends Handler {
        WeakReference<VideoCallingBaseActivity> referenceActivity;

        public TimerHandler(VideoCallingBaseActivity activity) {
            referenceActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that arrives after the activity has been collected is dropped.
            if (referenceActivity.get() != null) {
                referenceActivity.get().handleMessage(msg);
            }
        }
    }

    /**
     * Leaves cover and video URLs null, so refreshVideoCovers falls back to the avatar.
     */
    protected static Intent buildIntent(int peerId, String nickName, String avatar) {
        return buildIntent(peerId, nickName, avatar, null, null);
    }

    protected static Intent buildIntent(int peerId, String nickName, String avatar, String coverURL,
                                        String videoURL) {
        // No target component is set here; the caller picks the activity class.
        Intent intent = new Intent();
        intent.putExtra(KEY_PEER_ID, peerId);
        intent.putExtra(KEY_NICK_NAME, nickName);
        intent.putExtra(KEY_AVATAR, avatar);
        intent.putExtra(KEY_COVER_URL, coverURL);
        intent.putExtra(KEY_VIDEO_URL, videoURL);
        return intent;
    }

    /**
     * Empty on purpose so Back does nothing; the screen closes through the hang-up paths.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
    }

    /**
     * Intent extras are read before any view work because refreshVideoCovers at the end uses
     * mVideoURL, mCoverURL and mAvatarURL.
     */
    protected void init() {
        Intent intent = getIntent();
        mPeerId = intent.getIntExtra(KEY_PEER_ID, -1);
        mNickName = intent.getStringExtra(KEY_NICK_NAME);
        mAvatarURL = intent.getStringExtra(KEY_AVATAR);
        mCoverURL = intent.getStringExtra(KEY_COVER_URL);
        mVideoURL = intent.getStringExtra(KEY_VIDEO_URL);

        mTimerHandler = new TimerHandler(this);

        mAvatarImageLayout = getAvatarImageLayout();
        mCoverImageLayout = getCoverImageLayout();
        mConnectedView = findViewById(R.id.video_call_connected_layout);
        mCallView = (FrameLayout)findViewById(R.id.video_call_calling_layout);

        mCameraIsOpening = true;

        initVideoView();
        initAvatarImageView();
        initCoverImageView();
        initNicknameTextView();
        initStatusTextView();
        initHintTextView();

        // Must stay last: it uses the video view, both layouts, both image views and the nickname
        // text set just above.
        refreshVideoCovers();
    }

    /**
     * Unlike init, this restores from the bundle, fetches the video view without registering
     * listeners, leaves image and text views unset and does not call refreshVideoCovers.
     */
    protected void resumeUserData(Bundle savedInstanceState) {
        mPeerId = savedInstanceState.getInt(KEY_PEER_ID, -1);
        mNickName = savedInstanceState.getString(KEY_NICK_NAME);
        mAvatarURL = savedInstanceState.getString(KEY_AVATAR);
        mCoverURL = savedInstanceState.getString(KEY_COVER_URL);
        mVideoURL = savedInstanceState.getString(KEY_VIDEO_URL);

        mTimerHandler = new TimerHandler(this);

        mAvatarImageLayout = getAvatarImageLayout();
        mCoverImageLayout = getCoverImageLayout();
        mConnectedView = findViewById(R.id.video_call_connected_layout);
        mCallView = (FrameLayout)findViewById(R.id.video_call_calling_layout);

        mCameraIsOpening = true;

        mVideoView = getVideoView();
    }

    /**
     * Needs mVideoView, mCallView and mConnectedView, which resumeUserData sets first.
     */
    protected void resumeConnectedView() {
        initConnectedView();
    }

    protected void resumeData(Bundle savedInstanceState) {
        resumeUserData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same five values that resumeUserData reads back, under the shared keys.
        outState.putInt(KEY_PEER_ID, mPeerId);
        outState.putString(KEY_NICK_NAME, mNickName);
        outState.putString(KEY_AVATAR, mAvatarURL);
        outState.putString(KEY_COVER_URL, mCoverURL);
        outState.putString(KEY_VIDEO_URL, mVideoURL);

        super.onSaveInstanceState(outState);
    }

    /**
     * Stops the preview, detaches its view from the calling layout, and paints its surface
     * transparent so a last preview frame is not left drawn. It then wires the connected layout.
     */
    protected void initConnectedView() {
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.GONE);
        mCallView.removeView(mVideoView);
        Canvas canvas = null;
        try {
            // lockCanvas can return null, so drawColor would throw; the catch below absorbs that
            // and the layout setup continues.
            canvas = mVideoView.getSurfaceView().getHolder().lockCanvas();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {
            // clearing the surface is best effort
        } finally {
            // Posts only when a canvas was actually locked, as unlockCanvasAndPost requires.
            if (canvas != null) {
                mVideoView.getSurfaceView().getHolder().unlockCanvasAndPost(canvas);
            }
        }
        mVideoRemoteView = (FrameLayout)mConnectedView.findViewById(R.id.video_call_remote_view_container);
        mVideoLocalView = (FrameLayout)mConnectedView.findViewById(R.id.video_call_local_view_container);
        mConnectedHintTxt = (TextView)mConnectedView.findViewById(R.id.video_call_connected_hint_txt);
        mConnectedHintTxt.setVisibility(View.INVISIBLE);

        mAnchorLayout = findViewById(R.id.video_call_connected_anchor_layout);
        // Only anchor accounts see this block; for other accounts mAnchorUserMoneyTxt and
        // mAnchorTimeTxt stay null.
        if (AccountManager.AccountType.ANCHOR.equal(AccountManager.getInstance().getAccountType())) {
            mAnchorLayout.setVisibility(View.VISIBLE);
            mAnchorUserMoneyTxt = (TextView) findViewById(R.id.video_call_connected_anchor_user_money_txt);
            mAnchorTimeTxt = (TextView) findViewById(R.id.video_call_connected_anchor_time_duration_txt);
        }

        ((TextView)findViewById(R.id.video_call_connected_nickname_txt)).setText(mNickName);
        ((TextView)findViewById(R.id.video_call_connected_id_txt)).setText(String.valueOf(mPeerId));
        Glide.with(this).load(mAvatarURL).into((ImageView)findViewById(R.id.video_call_connected_avatar_view));

        initCameraEnableButton();
        initCameraSwitchButton();
        initConnectedCloseButton();
    }

    protected void initConnectedCloseButton() {
        mConnectedView.findViewById(R.id.video_call_connected_hand_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConnectedHandupButtonClick();
            }
        });
    }

    /**
     * Empty hook; subclasses decide what the connected hang-up button does.
     */
    protected void onConnectedHandupButtonClick() {
    }

    protected void initVideoView() {
        mVideoView = getVideoView();
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnVideoSizeChangedListener(this);
        mVideoView.setOnErrorListener(this);
        // The preview loops until initConnectedView stops it.
        mVideoView.setLooping(true);
        mVideoView.setDisplayAspectRatio(1);
    }

    protected void initAvatarImageView() {
        mAvatarImageView = getAvatarImageView();
    }

    protected void initCoverImageView() {
        mCoverImageView = getCoverImageView();
    }

    protected abstract View getCoverImageLayout();

    protected abstract View getAvatarImageLayout();

    protected abstract PLVideoView getVideoView();

    protected abstract ImageView getAvatarImageView();

    protected abstract ImageView getCoverImageView();

    protected abstract TextView getNicknameTextView();

    protected abstract TextView getStatusTextView();

    protected abstract TextView getHintTextView();

    protected void initNicknameTextView() {
        mNicknameTxt = getNicknameTextView();
    }

    protected void initStatusTextView() {
        mStatusTxt = getStatusTextView();
    }

    protected void initHintTextView() {
        mHintTxt = getHintTextView();
        // Starts hidden; showHint reveals it only for non-empty text.
        mHintTxt.setVisibility(View.INVISIBLE);
    }

    protected void initCameraSwitchButton() {
        mConnectedView.findViewById(R.id.video_call_connected_camera_switch_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRoomManager.getInstance().switchCamera();
            }
        });
    }

    protected void initCameraEnableButton() {
        mCameraEnableIcon = mConnectedView.findViewById(R.id.video_call_connected_camera_open_icon);
        mCameraDisableIcon = mConnectedView.findViewById(R.id.video_call_connected_camera_close_icon);

        mConnectedView.findViewById(R.id.video_call_connected_camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips state first, then shows exactly one of the two icons to match it before
                // telling the room manager.
                mCameraIsOpening = !mCameraIsOpening;
                if (mCameraIsOpening) {
                    mCameraEnableIcon.setVisibility(View.VISIBLE);
                    mCameraDisableIcon.setVisibility(View.INVISIBLE);
                } else {
                    mCameraEnableIcon.setVisibility(View.INVISIBLE);
                    mCameraDisableIcon.setVisibility(View.VISIBLE);
                }
                VideoRoomManager.getInstance().cameraOpen(mCameraIsOpening);
            }
        });
    }

    /**
     * Null or empty hides the hint and keeps its old text; for example showHint("") hides it,
     * while showHint("Calling") sets it and shows it.
     */
    protected void showHint(String hint) {
        if (hint != null && hint.length() != 0) {
            mHintTxt.setText(hint);
            mHintTxt.setVisibility(View.VISIBLE);
        } else {
            mHintTxt.setVisibility(View.INVISIBLE);
        }
    }

    protected void showConnectedHint(String hint) {
        if (hint != null && hint.length() != 0) {
            mConnectedHintTxt.setText(hint);
            mConnectedHintTxt.setVisibility(View.VISIBLE);
        } else {
            mConnectedHintTxt.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true when it consumed the message, false for any other id so subclasses can handle
     * their own ids after calling this.
     */
    protected boolean handleMessage(Message msg) {
        if (msg.what == TIMER_MSG_ID_HAND_UP_DELAY_EFFECT) {
            // The timer has already fired; cancelling it before userHandUp() ends its thread.
            delayTaskStop();
            userHandUp();
            return true;
        }
        return false;
    }

    protected void userHandUp() {
        finish();
    }

    /**
     * On the first call it sets mIsClosing and schedules a message 1000 ms later. The Timer thread
     * posts to mTimerHandler, handleMessage stops the timer and userHandUp finishes the activity.
     */
    protected void handUp() {
        if (!mIsClosing) {
            mIsClosing = true;
            delayTaskStart(new TimerTask() {
                @Override
                public void run() {
                    // Built on the Timer thread and only sent from here; the handler delivers it
                    // on its own thread.
                    Message msg = new Message();
                    msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
                    mTimerHandler.sendMessage(msg);
                }
            }, 1000);
        }
    }

    /**
     * 查询用户数据成功
     */
    protected void onQueryComplete() {
        // Subclasses can extend this; the base just redraws the preview with the newly fetched
        // URLs.
        refreshVideoCovers();
    }

    /**
     * 查询用户数据
     */
    protected void queryUserData() {
        // A non-zero response code only shows the server message and leaves the fields as they
        // were; a network error shows the exception message.
        Api.getUserCallPhoneStatus(AccountManager.getInstance().getToken(), mPeerId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // isDestroyed exists only from API 17, so on older devices the callback goes on
                // even if the activity is gone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }

                JSONGetUserCallPhoneDataResonse resonse = JSONGetUserCallPhoneDataResonse.parseJSON(s);
                if (resonse.getCode() != 0) {
                    showToast(resonse.getMsg());
                } else {
                    // A missing video struct clears mVideoURL so the preview falls back to cover
                    // or avatar.
                    if (resonse.getData().getVideoStruct() != null) {
                        mVideoURL = resonse.getData().getVideoStruct().getUrl();
                    } else {
                        mVideoURL = null;
                    }
                    mCoverURL = resonse.getData().getCover();
                    mAvatarURL = resonse.getData().getAvatar();
                    mPrice = resonse.getData().getPrice();
                    mWechat = resonse.getData().getWechat();
                    onQueryComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Hides everything, then picks one source by priority. For example, with video "" and a cover
     * URL set, the cover is shown. A set video URL only starts loading, and the view stays
     * invisible until onPrepared. If all three are null or empty, nothing but the nickname is
     * shown.
     */
    protected void refreshVideoCovers() {
        if (mNickName != null) {
            mNicknameTxt.setText(mNickName);
        }

        mVideoView.setVisibility(View.INVISIBLE);

        mAvatarImageLayout.setVisibility(View.INVISIBLE);
        mCoverImageLayout.setVisibility(View.INVISIBLE);

        if (mVideoURL != null && !mVideoURL.equals("")) {
            mVideoView.setVolume(0.5f, 0.5f);
            mVideoView.setVideoPath(mVideoURL);
        } else if (mCoverURL != null && !mCoverURL.equals("")) {
            Glide.with(this).load(mCoverURL).into(mCoverImageView);
            mCoverImageLayout.setVisibility(View.VISIBLE);
        } else if (mAvatarURL != null && !mAvatarURL.equals("")) {
            Glide.with(this).load(mAvatarURL).into(mAvatarImageView);
            mAvatarImageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always cancels any pending timer; a null task leaves none scheduled. Each call makes a new
     * Timer thread, which delayTaskStop ends.
     */
    protected void delayTaskStart(TimerTask task, long delayMillis) {
        delayTaskStop();
        if (task != null) {
            mDelayTimer = new Timer();
            mDelayTimer.schedule(task, delayMillis);
        }
    }

    /**
     * Same replacement rule, but it sends the given message through mTimerHandler, so
     * handleMessage receives it on the handler's thread.
     */
    protected void delayTaskStart(final Message msg, long delayMillis) {
        delayTaskStop();
        mDelayTimer = new Timer();
        mDelayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerHandler.sendMessage(msg);
            }
        }, delayMillis);
    }

    /**
     * Safe to call repeatedly; clearing the field lets delayTaskStart tell that nothing is
     * pending.
     */
    protected void delayTaskStop() {
        if (mDelayTimer != null) {
            mDelayTimer.cancel();
            mDelayTimer = null;
        }
    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onPrepared(int preparedTime) {
        // Shown and started only once prepared, replacing any cover or avatar image.
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.start();

        mAvatarImageLayout.setVisibility(View.INVISIBLE);
        mCoverImageLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onError(int errorCode) {
        // Errors are not handled in the base; subclasses can override.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending hang-up timer so its task does not post after destruction, then stops
        // the preview.
        delayTaskStop();
        mVideoView.stopPlayback();
    }
}
