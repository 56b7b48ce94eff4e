/*
 * Lets an anchor manage a short voice greeting: it shows the saved greeting from AnchorEditManager
 * (playback, length, review status), and lets the user record, replay and upload a replacement
 * clip. AudioRecoderUtils reports recording progress to onRecordUpdate and the finished file to
 * onRecordStop. Those callbacks set mRecordStatus, which gates the replay and upload buttons. Both
 * clips play through the shared MediaUtil singleton, and mMediaPlayType records which one is
 * playing so that onMediaPlayerStop restores the right controls. Uploading sends the file through
 * FileAPI, then registers the returned URL and duration through Api, and on success marks the
 * greeting as verifying and redraws it.
 */
package com.quametec.xinhuar.activity.anchor;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.FileAPI;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.types.AnchorVerifyStatus;
import com.quametec.xinhuar.utils.AudioRecoderUtils;
import com.quametec.xinhuar.utils.MediaUtil;
import com.quametec.xinhuar.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the recorder's listener only while a recording runs, and as the MediaUtil listener from
 * onCreate until onDestroy.
 */
public class AnchorMinePageEditVoiceSayHiActivity
        extends AppBaseCompatActivity
        implements AudioRecoderUtils.OnAudioStatusUpdateListener,
        MediaUtil.MediaListener
{
    
    /**
     * Avatar that spins while the saved greeting plays and is set back to zero rotation when
     * playback stops.
     */
    private CircleImageView mIconImageView;
    
    /**
     * Saved-greeting section; mUnrecordTxt takes the place of the duration when no greeting URL
     * exists, and also shows the verifying state in that case.
     */
    private TextView mUnrecordTxt;
    private View mRecordPlayIcon;
    private View mRecordStopIcon;
    private TextView mRecordTimeTxt;
    private TextView mRecordStatusTxt;
    private TextView mDeleteButtonTxt;
    
    /**
     * Replay controls for the newly recorded clip, hidden until a recording of at least 3000 ms
     * has finished.
     */
    private View mRecordNewPlayLayout;
    private View mRecordNewPlayButton;
    private View mRecordNewStopButton;
    
    /**
     * Upload control, shown and hidden together with the replay layout.
     */
    private View mRecordNewUploadLayout;
    
    /**
     * Start, in-progress and stop buttons take turns: start before recording, in-progress for the
     * first 3000 ms, stop after that, and start again once the recorder reports the end.
     */
    private View mRecordNewRecordStartButton;
    private View mRecordNewRecordStartingButton;
    private View mRecordNewRecordStopButton;
    
    private TextView mRecordNewStatusTxt;
    private TextView mRecordNewTimeTxt;
    
    /**
     * Created on the first play of the saved greeting and dropped in onVoiceStop; null means the
     * avatar is not spinning.
     */
    private ValueAnimator mImageAnimation;
    
    /**
     * Which clip MediaUtil is playing, so a stop event resets the matching controls.
     */
    private enum MediaPlayType
    {
        NONE,
        RECORD,
        RECORD_NEW
    }
    
    MediaPlayType mMediaPlayType = MediaPlayType.NONE;
    
    private AudioRecoderUtils mRecordUtils;
    /**
     * Set only when a recording lasts at least 3000 ms; null otherwise, which blocks replay and
     * upload.
     */
    private String mRecordNewFilePath;
    
    
    private enum RecordStatus
    {
        NONE,
        RECORDING,
        RECORD_STOP
    }
    
    /**
     * Starts as null rather than NONE; the checks compare against RECORDING and RECORD_STOP only,
     * so null behaves like NONE.
     */
    RecordStatus mRecordStatus;
    
    @Override
    protected void onCreate(
            Bundle savedInstanceState
    )
    {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setContentView(R.layout.activity_anchor_mine_page_edit_voice_say_hi);
        mIconImageView = (CircleImageView) findViewById(R.id.anchor_mine_page_edit_voiceSayHi_user_icon);
        
        mUnrecordTxt = (TextView) findViewById(R.id.anchor_mine_page_edit_voiceSayHi_unrecord);
        mRecordPlayIcon = findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_play);
        mRecordStopIcon = findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_stop);
        mRecordTimeTxt = (TextView) findViewById(R.id.anchor_mine_page_edit_voiceSayHi_time);
        mRecordStatusTxt = (TextView) findViewById(R.id.anchor_mine_page_edit_voiceSayHi_status);
        mDeleteButtonTxt = (TextView) findViewById(R.id.anchor_mine_page_edit_voiceSayHi_delete);
        
        mRecordNewPlayLayout = findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_play_layout);
        mRecordNewPlayButton =
                mRecordNewPlayLayout.findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_play_button);
        mRecordNewStopButton =
                mRecordNewPlayLayout.findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_stop_button);
        
        mRecordNewUploadLayout = findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_upload);
        
        mRecordNewRecordStartButton = findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_record);
        mRecordNewRecordStartingButton =
                findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_record_begin);
        mRecordNewRecordStopButton = findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_record_stop);
        mRecordNewStatusTxt =
                (TextView) findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_status_txt);
        mRecordNewTimeTxt =
                (TextView) findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_time_txt);
        
        // The new-recording controls stay hidden until a recording exists, leaving only the start
        // button visible.
        mRecordNewPlayLayout.setVisibility(View.INVISIBLE);
        mRecordNewUploadLayout.setVisibility(View.INVISIBLE);
        mRecordNewRecordStartingButton.setVisibility(View.INVISIBLE);
        mRecordNewRecordStopButton.setVisibility(View.INVISIBLE);
        
        
        // The avatar loads only when the edit manager holds an avatar with a non-empty URL;
        // otherwise the layout's default image remains.
        if (AnchorEditManager.getInstance().getAvatar() != null)
        {
            if (        AnchorEditManager.getInstance().getAvatar().getUrl() != null
                        && !AnchorEditManager.getInstance().getAvatar().getUrl().equals("")
                    )
            {
                Glide
                        .with(this)
                        .load(AnchorEditManager.getInstance().getAvatar().getUrl())
                        .into(mIconImageView);
            }
        }
        
        
        // toolbar 顶部留出状态栏高度
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)
                        findViewById(R.id.anchor_mine_page_edit_voiceSayHi_toolbar_inner_layout)
                                .getLayoutParams()
                ;
        // The status bar is translucent, so the toolbar is pushed down by its height to avoid
        // drawing under it.
        layoutParams.topMargin = getStatusBarHeight();
        initRecordButton();
        initRecordNewButton();
        initBackButton();
        
        // Run after all views are looked up, because it sets their visibility and text.
        refreshVoice();
        
        
        initUploadButton();
        
        initPlayButton();
        // Registered for playback-end events so both play and stop icon pairs reset; removed in
        // onDestroy.
        MediaUtil.getInstance().addEventListener(this);
    }
    
    private void initBackButton()
    {
        findViewById(R.id.anchor_mine_page_oiceSayHi_back)
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                finish();
                            }
                        }
                );
    }
    
    @Override
    protected void onDestroy()
    {
        // A recording still running is cancelled, and its listener is cleared first so no progress
        // or stop callback reaches views that are being destroyed.
        if (mRecordUtils != null)
        {
            mRecordUtils.setOnAudioStatusUpdateListener(null);
            mRecordUtils.cancelRecord();
            mRecordUtils = null;
        }
        // 语音有声音，一定要停止播放
        MediaUtil.getInstance().stop();
        MediaUtil.getInstance().removeEventListener(this);
        // The animator is ended and released only while it is running.
        if (mImageAnimation != null)
        {
            if (mImageAnimation.isRunning())
            {
                mImageAnimation.end();
                mImageAnimation = null;
            }
        }
        super.onDestroy();
    }
    
    /**
     * Chooses between two layouts based on whether the saved greeting has a URL. Example: after a
     * first upload, the greeting object has no URL but status VERIFYING, so the else branch shows
     * the verifying label in mUnrecordTxt. With no object at all it shows the not-recorded label
     * in white.
     */
    private void refreshVoice()
    {
        AnchorEditManager.VoiceSayHi voiceSayHi = AnchorEditManager.getInstance()
                .getVoiceSayHi();
        if (        voiceSayHi != null
                    && voiceSayHi.getUrl() != null
                    && !voiceSayHi.getUrl().equals("")
                )
        {
            mUnrecordTxt.setVisibility(View.INVISIBLE);
            // Duration comes from the saved greeting and is shown in whole units followed by the
            // seconds suffix.
            mRecordTimeTxt.setText(
                    voiceSayHi.getTime() + "秒"
            );
            mDeleteButtonTxt.setVisibility(View.VISIBLE);
            mRecordPlayIcon.setVisibility(View.VISIBLE);
            mRecordStopIcon.setVisibility(View.INVISIBLE);
            // 显示审核信息
            AnchorMinePageEditActivity.setVerifyStatus(
                    voiceSayHi.getStatus()
                    , mRecordStatusTxt
            );
            mRecordStatusTxt.setVisibility(View.VISIBLE);
            mDeleteButtonTxt.setVisibility(View.VISIBLE);
        }
        else
        {
            mDeleteButtonTxt.setVisibility(View.INVISIBLE);
            mRecordTimeTxt.setVisibility(View.INVISIBLE);
            // The VERIFYING case covers a greeting that was uploaded but whose URL the manager
            // does not yet hold.
            if (        voiceSayHi != null
                        && AnchorVerifyStatus.VERIFYING.equals(voiceSayHi.getStatus())
                    )
            {
                AnchorMinePageEditActivity.setVerifyStatus(AnchorVerifyStatus.VERIFYING.getValue()
                        , mUnrecordTxt);
            }
            else
            {
                AnchorMinePageEditActivity.setVerifyStatus(AnchorVerifyStatus.NONE.getValue()
                        , mUnrecordTxt
                        , "尚未录制"
                        , Utils
                                .getRootContext()
                                .getResources()
                                .getColor(R.color.white));
            }
            
            // With no playable URL, both play and stop icons are hidden, so the play handler
            // cannot run without a saved greeting.
            mRecordPlayIcon.setVisibility(View.INVISIBLE);
            mRecordStopIcon.setVisibility(View.INVISIBLE);
            mUnrecordTxt.setVisibility(View.VISIBLE);
            mDeleteButtonTxt.setVisibility(View.INVISIBLE);
            mRecordStatusTxt.setVisibility(View.INVISIBLE);
        }
    }
    
    private void initPlayButton()
    {
        mRecordPlayIcon
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                // Plays the saved greeting's URL; reachable only while
                                // refreshVoice has made the play icon visible, which requires a
                                // greeting with a URL.
                                MediaUtil.getInstance().play(AnchorEditManager.getInstance().getVoiceSayHi().getUrl());
                                mRecordPlayIcon.setVisibility(View.INVISIBLE);
                                mRecordStopIcon.setVisibility(View.VISIBLE);
                                // Tells onMediaPlayerStop to reset these icons and the avatar
                                // rotation when playback ends.
                                mMediaPlayType = MediaPlayType.RECORD;
                                // 图片旋转
                                if (mImageAnimation == null)
                                {
                                    // Animates 0 to 360 over 3000 ms and repeats forever, so the
                                    // avatar makes one turn every three seconds. It is built only
                                    // when none exists, so repeated taps do not stack animators.
                                    mImageAnimation = ValueAnimator.ofInt(0, 360);
                                    mImageAnimation.setDuration(3000);
                                    mImageAnimation.setRepeatCount(ValueAnimator.INFINITE);
                                    mImageAnimation.setRepeatMode(ValueAnimator.RESTART);
                                    mImageAnimation
                                            .addUpdateListener(
                                                    new ValueAnimator.AnimatorUpdateListener()
                                                    {
                                                        @Override
                                                        public void onAnimationUpdate(
                                                                ValueAnimator animation
                                                        )
                                                        {
                                                            // The animated value is an Integer because the
                                                            // animator was made with ofInt.
                                                            mIconImageView.setRotation(
                                                                    (Integer) animation.getAnimatedValue()
                                                            );
                                                        }
                                                    }
                                            );
                                    mImageAnimation.start();
                                }
                            }
                        }
                );
        
        mRecordStopIcon
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                // Stops playback and resets the controls directly, without waiting
                                // for a stop event from MediaUtil.
                                MediaUtil.getInstance().stop();
                                onVoiceStop();
                            }
                        }
                );
    }
    
    private void initRecordButton()
    {
        mRecordNewRecordStartButton
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                // Requires both no recording in progress and no recorder instance,
                                // so a double tap cannot start a second recorder. onRecordStop
                                // clears mRecordUtils to allow the next recording.
                                if (        mRecordStatus != RecordStatus.RECORDING
                                            && mRecordUtils == null
                                        )
                                {
                                    mRecordNewPlayLayout.setVisibility(View.INVISIBLE);
                                    mRecordNewUploadLayout.setVisibility(View.INVISIBLE);
                                    mRecordNewRecordStartButton.setVisibility(View.INVISIBLE);
                                    mRecordNewRecordStartingButton.setVisibility(View.VISIBLE);
                                    mRecordStatus = RecordStatus.RECORDING;
                                    // The prompt asks for at least three seconds, matching the
                                    // 3000 ms threshold in onRecordUpdate and onRecordStop.
                                    mRecordNewStatusTxt.setText("录制3秒以上");
                                    mRecordUtils = new AudioRecoderUtils();
                                    mRecordUtils.setOnAudioStatusUpdateListener(AnchorMinePageEditVoiceSayHiActivity.this);
                                    // 开始录音
                                    mRecordUtils.startRecord();
                                    // 关闭其他音频
                                    MediaUtil.getInstance().stop();
                                    // Called directly to reset whichever play controls were
                                    // active, since playback was just stopped here.
                                    onMediaPlayerStop();
                                }
                            }
                        }
                );
        
        mRecordNewRecordStopButton
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                // Only asks the recorder to stop; the file and duration arrive
                                // later through onRecordStop.
                                if (        mRecordUtils != null
                                            && mRecordStatus == RecordStatus.RECORDING
                                        )
                                {
                                    mRecordUtils.stopRecord();
                                }
                            }
                        }
                );
    }
    
    private void initUploadButton()
    {
        mRecordNewUploadLayout
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                // Upload needs a finished recording that was kept, which
                                // onRecordStop allows only for clips of at least 3000 ms.
                                if (        mRecordStatus == RecordStatus.RECORD_STOP
                                            && mRecordNewFilePath != null
                                            && !mRecordNewFilePath.equals("")
                                        )
                                {
                                    loadingDialogShow("");
                                    // Two-step upload: the file goes first and its progress fills
                                    // the loading dialog, then the returned URL and duration are
                                    // registered with the account token.
                                    FileAPI.uploadVoice(
                                            new File(mRecordNewFilePath)
                                            , new FileAPI.OnUploadVoiceCallback()
                                            {
                                                @Override
                                                public void onLoadProgress(Double percent)
                                                {
                                                    loadingDialogPercent(percent);
                                                }
                                                
                                                @Override
                                                public void onLoadComplete(
                                                        String url
                                                        , float duration
                                                )
                                                {
                                                    Api.anchorEditVoiceSayHi(
                                                            AccountManager.getInstance().getToken()
                                                            , url
                                                            , duration
                                                            , new StringCallback()
                                                            {
                                                                @Override
                                                                public void onSuccess(
                                                                        String s
                                                                        , Call call
                                                                        , Response response
                                                                )
                                                                {
                                                                    JSONBaseResponse jsonResponse = JSONBaseResponse.parseJSON(
                                                                            s
                                                                    );
                                                                    loadingDialogHide();
                                                                    // A code of 0 means the server accepted the
                                                                    // greeting; any other code shows the server's
                                                                    // message and leaves the local state unchanged.
                                                                    if (jsonResponse.getCode() == 0)
                                                                    {
                                                                        AnchorEditManager.VoiceSayHi voiceSayHi = AnchorEditManager.getInstance()
                                                                                .getVoiceSayHi();
                                                                        // A missing greeting is created so the verifying
                                                                        // status has somewhere to live. Only the status is
                                                                        // stored, not the URL, so refreshVoice shows the
                                                                        // verifying label unless an older URL is already
                                                                        // held.
                                                                        if (voiceSayHi == null)
                                                                        {
                                                                            voiceSayHi = new AnchorEditManager.VoiceSayHi();
                                                                            AnchorEditManager
                                                                                    .getInstance()
                                                                                    .setVoiceSayHi(voiceSayHi);
                                                                        }
                                                                        voiceSayHi.setStatus(AnchorVerifyStatus.VERIFYING.getValue());
                                                                        showToast("上传成功，审核后可见");
                                                                        refreshVoice();
                                                                    }
                                                                    else
                                                                    {
                                                                        showToast(
                                                                                jsonResponse.getMsg()
                                                                        );
                                                                    }
                                                                }
                                
                                                                @Override
                                                                public void onError(
                                                                        Call call
                                                                        , Response response
                                                                        , Exception e
                                                                )
                                                                {
                                                                    super.onError(call, response, e);
                                                                    // The loading dialog is hidden on every outcome,
                                                                    // including both error callbacks.
                                                                    loadingDialogHide();
                                                                    showToast(
                                                                            e.toString()
                                                                    );
                                                                }
                                                            }
                                                    );
                                                }
                                            
                                                @Override
                                                public void onLoadError(String message)
                                                {
                                                    loadingDialogHide();
                                                    showToast(message);
                                                }
                                            }
                                    );
                                    
                                }
                            }
                        }
                );
    }
    
    private void initRecordNewButton()
    {
        mRecordNewPlayButton
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                // Replays the local file only after a kept recording; while
                                // recording, or after a too-short one, the tap does nothing.
                                if (        mRecordStatus == RecordStatus.RECORD_STOP
                                            && mRecordNewFilePath != null
                                        )
                                {
                                    MediaUtil.getInstance().play(
                                            new File(mRecordNewFilePath)
                                    );
                                    mRecordNewPlayButton.setVisibility(View.INVISIBLE);
                                    mRecordNewStopButton.setVisibility(View.VISIBLE);
                                    // Lets onMediaPlayerStop restore the new-clip play button when
                                    // the file finishes.
                                    mMediaPlayType = MediaPlayType.RECORD_NEW;
                                }
                            }
                        }
                );
        
        mRecordNewStopButton
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                MediaUtil.getInstance().stop();
                                // Resets the new-clip controls directly after stopping, as the
                                // saved-greeting stop handler does.
                                onRecordNewVoiceStop();
                            }
                        }
                );
    }
    
    private void onVoiceStop()
    {
        mRecordPlayIcon.setVisibility(View.VISIBLE);
        mRecordStopIcon.setVisibility(View.INVISIBLE);
        
        // The rotation is reset to zero so the avatar is left upright rather than at whatever
        // angle the animation reached.
        if (mImageAnimation != null)
        {
            mImageAnimation.end();
            mImageAnimation = null;
            mIconImageView.setRotation(0);
        }
        mMediaPlayType = MediaPlayType.NONE;
    }
    
    private void onRecordNewVoiceStop()
    {
        mRecordNewPlayButton.setVisibility(View.VISIBLE);
        mRecordNewStopButton.setVisibility(View.INVISIBLE);
        mMediaPlayType = MediaPlayType.NONE;
    }
    
    @Override
    public void onRecordUpdate(
            double decibel
            , long mSecond
    )
    {
        // mSecond is in milliseconds: integer division by 10 gives hundredths, and dividing by
        // 100d gives seconds with two decimals, e.g. 3456 ms becomes 345 and then 3.45.
        mRecordNewTimeTxt.setText(
                Math.floor(mSecond / 10) / 100d + "秒"
        );
        // The stop button appears only from 3000 ms on, so a clip cannot be stopped before it is
        // long enough to keep.
        if (mSecond >= 3000)
        {
            mRecordNewRecordStartingButton.setVisibility(View.INVISIBLE);
            mRecordNewRecordStopButton.setVisibility(View.VISIBLE);
            mRecordNewStatusTxt.setText("停止录制");
            // Past 10000 ms the recorder is stopped automatically, which caps the clip near ten
            // seconds.
            if (mSecond > 10000)
            {
                // 超过10秒停止录音
                mRecordUtils.stopRecord();
            }
        }
    }
    
    @Override
    public void onRecordStop(
            String filePath
            , long mSecond
    )
    {
        mRecordNewStatusTxt.setText("重新录制");
        // The recorder is detached and released here, which lets the start button's guard accept a
        // new recording.
        mRecordUtils.setOnAudioStatusUpdateListener(null);
        mRecordUtils = null;
        mRecordNewTimeTxt.setText(
                Math.floor(mSecond / 10) / 100d + "秒"
        );
        mRecordNewRecordStartingButton.setVisibility(View.INVISIBLE);
        mRecordNewRecordStopButton.setVisibility(View.INVISIBLE);
        mRecordNewRecordStartButton.setVisibility(View.VISIBLE);
        // Clips under 3000 ms are dropped: e.g. 2500 ms clears the path, sets status NONE and
        // hides replay and upload, while 4200 ms keeps the file and shows both.
        if (mSecond >= 3000)
        {
            mRecordNewFilePath = filePath;
            mRecordNewPlayLayout.setVisibility(View.VISIBLE);
            mRecordNewUploadLayout.setVisibility(View.VISIBLE);
            mRecordNewPlayButton.setVisibility(View.VISIBLE);
            mRecordNewStopButton.setVisibility(View.INVISIBLE);
            mRecordStatus = RecordStatus.RECORD_STOP;
        }
        else
        {
            mRecordNewFilePath = null;
            mRecordStatus = RecordStatus.NONE;
            mRecordNewPlayLayout.setVisibility(View.INVISIBLE);
            mRecordNewUploadLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    
    @Override
    public void onMediaPlayerStop()
    {
        // Called by MediaUtil when playback ends, and directly when recording starts; it resets
        // the controls of whichever clip was playing.
        if (mMediaPlayType == MediaPlayType.RECORD)
        {
            onVoiceStop();
        }
        else if (mMediaPlayType == MediaPlayType.RECORD_NEW)
        {
            onRecordNewVoiceStop();
        }
        mMediaPlayType = MediaPlayType.NONE;
    }
}
