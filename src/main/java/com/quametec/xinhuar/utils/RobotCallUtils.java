/*
 * Schedules delayed robot video calls that open VideoCallInRobotActivity. Timer tasks post message
 * codes to one Handler, so the checks and the Activity start run on that Handler's Looper thread.
 * visitAnchorPage stores the viewed anchor's profile in static fields, arms a one-shot call timer
 * and cancels any pending random call. startRobotVideoSayHi arms the random-call timer with a
 * randomized delay, at most ten times in total. When a message arrives, DelayCallTimerHandler
 * checks call status, pay status, VIP state and coin balance first; because all state is static,
 * the latest visitAnchorPage call decides which profile later messages show.
 */
package com.quametec.xinhuar.utils;

import android.os.Handler;
import android.os.Message;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.activity.videocall.VideoCallInRobotActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ChatRobotManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.manager.ConfigVideoPriceManager;
import com.quametec.xinhuar.manager.LocationManager;
import com.quametec.xinhuar.manager.StatusManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.network.json.JSONGetUserCallPhoneDataResonse;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class RobotCallUtils {

    /**
     * One-shot timer for the delayed call from the last visited anchor. The handler sets it to
     * null when its message arrives.
     */
    private static Timer callTimer;
    /**
     * Delay in milliseconds, because it goes straight to Timer.schedule. It is read from
     * ConfigManager while it is still zero and then reused for every later visit.
     */
    private static int robotCallDelay;
    private static Handler timerHandler;

    /**
     * Message codes that tell the handler which timer fired.
     */
    private static int ROBOT_CALL = 1;
    private static int ROBOT_SAY_HI = 2;
    private static int ROBOT_RANDOM_CALL = 3;

    private static Timer sayHiTimer;
    private static int robotSayHiDelay;
    private static Timer randomCallTimer;
    /**
     * Counts calls to startRobotVideoSayHi and is never reset here. Once it passes ten, scheduling
     * stops for the life of the process.
     */
    private static int robotSayHiCount;

    /**
     * Profile of the most recently visited anchor, read later by the handler. staticUserId == 0
     * means no profile is stored, and both anchor-call paths then skip.
     */
    private static String staticNickName;
    private static String staticSlogan;
    private static String staticCover;
    private static String staticVideoPath;
    private static int staticUserId;
    private static String staticAvatar;
    private static int staticPrice;

    static {
        // A no-argument Handler binds to the Looper of the thread that first initializes this
        // class, so that thread must have a Looper.
        timerHandler = new DelayCallTimerHandler();
    }

    public static void visitAnchorPage(final int userId, final int price, final String nickName, final String avatar, final String cover, final String slogan, final String videoPath) {
        RobotCallUtils.staticUserId = userId;
        RobotCallUtils.staticAvatar = avatar;
        RobotCallUtils.staticPrice = price;
        staticNickName = nickName;
        staticCover = cover;
        staticVideoPath = videoPath;
        staticSlogan = slogan;
        // Cancels the previous timer before arming a new one, so only the latest anchor visit can
        // produce a call. Timer.cancel also drops its scheduled task.
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        callTimer = new Timer();
        if (robotCallDelay == 0) {
            robotCallDelay = ConfigManager.getInstance().getFirstSayHiTime();
        }
        callTimer.schedule(createDelayCallTimerTask(), robotCallDelay);
        // Also drops any pending random call, so the random path and the anchor path do not both
        // fire after a visit.
        if (randomCallTimer != null) {
            randomCallTimer.cancel();
            randomCallTimer = null;
        }
    }

    /**
     * 自动匹配视频对话
     *
     * @param baseSecond      基础延迟秒数
     * @param addRandomSecond 额外随机延迟秒数的上限（不含）
     */
    public static void startRobotVideoSayHi(int baseSecond, int addRandomSecond) {
        // Post-increment compares the old value, so counts 0 through 9 schedule a call. The
        // eleventh and later calls do nothing, while the counter keeps rising.
        if (robotSayHiCount++ < 10) { //最多触发10次
            if (randomCallTimer != null) {
                randomCallTimer.cancel();
                randomCallTimer = null;
            }
            randomCallTimer = new Timer();
            // Example: with (20, 10), Utils.random(10) gives 0..9, so the delay is 20000..29000
            // ms. addRandomSecond must be positive, or nextInt throws.
            robotSayHiDelay = (baseSecond + Utils.random(addRandomSecond)) * 1000;
            randomCallTimer.schedule(createDelayRandomCallTimerTask(), robotSayHiDelay);
        }
    }

    /**
     * Cancels only the pending random call and leaves robotSayHiCount untouched, so a later
     * startRobotVideoSayHi can arm it again.
     */
    public static void stopRandomCall(){
        if (randomCallTimer != null) {
            randomCallTimer.cancel();
            randomCallTimer = null;
        }
    }

    /**
     * Same effect as stopRandomCall.
     */
    public static void stopRobotVideoSayHi() {
        if (randomCallTimer != null) {
            randomCallTimer.cancel();
            randomCallTimer = null;
        }
    }

    /**
     * TimerTask.run executes on the Timer's own background thread. Posting a Message moves the
     * real work onto the handler's Looper thread.
     */
    private static TimerTask createDelayCallTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = ROBOT_CALL;
                timerHandler.sendMessage(message);
            }
        };
    }

    private static TimerTask createDelayRandomCallTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = ROBOT_RANDOM_CALL;
                timerHandler.sendMessage(message);
            }
        };
    }

    private static TimerTask createDelayMessageTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = ROBOT_SAY_HI;
                timerHandler.sendMessage(message);
            }
        };
    }

    /**
     * Handles all three message codes. Each branch first clears the field of the timer that fired,
     * so the fields reflect only pending work.
     */
    static class DelayCallTimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ROBOT_CALL) {
                callTimer = null;
                // Calls only while no video call is ringing, outgoing or robot-driven, the charge
                // and chat-to-user pages are not showing, no payment is in progress and an anchor
                // profile is stored.
                if (ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_RECEIVE
                        && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_SEND && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_ROBOT
                        && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.CHARGE && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.CHAT_TO_USER_PAGE
                        && StatusManager.getInstance().getPayStatus() == StatusManager.PayStatus.NONE && staticUserId != 0) {
                    // Shows the call only when the coin balance is below the first entry of
                    // ConfigVideoPriceManager's price list.
                    if (AccountManager.getInstance().getCoin() < ConfigVideoPriceManager.getInstance().getPriceList().get(0))
                        VideoCallInRobotActivity.startActivity(Utils.getRootContext(), staticUserId, staticNickName, staticAvatar, staticCover, staticPrice, staticSlogan, staticVideoPath);
                }
            } else if (msg.what == ROBOT_SAY_HI) {
                sayHiTimer = null;
                Api.requestRobotRoundSayHi(AccountManager.getInstance().getToken(), new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONBaseResponse.parseJSON(s).getCode();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
            } else if (msg.what == ROBOT_RANDOM_CALL) {
                // Random-call branch. VIP accounts return early and are not rescheduled.
                randomCallTimer = null;
                if (AccountManager.getInstance().isNormalVIP() || AccountManager.getInstance().isSuperVIP())
                    return; //VIP不显示随机匹配
                if (ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_RECEIVE
                        && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_SEND
                        && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_ROBOT
                        && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.CHARGE
                        && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.CHAT_TO_USER_PAGE
                        && StatusManager.getInstance().getPayStatus() == StatusManager.PayStatus.NONE) {
                    // Coin flip: 0 picks a local random robot, 1 asks the server for a profile.
                    if (Utils.random(2) < 1) {
                        ChatRobotManager.Robot robot = ChatRobotManager.getInstance().randomRobot(true);
                        robot.toLocation();
                        robot.toVideoCall();
                    } else {
                        Api.getUserCallPhoneStatus(AccountManager.getInstance().getToken(), -1, new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                JSONGetUserCallPhoneDataResonse resonse = JSONGetUserCallPhoneDataResonse.parseJSON(s);
                                if (resonse.getCode() == 0) {
                                    String videoPath = resonse.getData().getVideoStruct() != null ? resonse.getData().getVideoStruct().getUrl() : null;
                                    String cover = resonse.getData().getCover();
                                    String headImage = resonse.getData().getAvatar();
                                    int price = resonse.getData().getPrice();
                                    resonse.getData().getWechat();
                                    String nickName = resonse.getData().getNickName();
                                    // Opens the call with user id 0 and an empty slogan, using
                                    // only the server data. It runs only when the response code is
                                    // 0.
                                    VideoCallInRobotActivity.startActivity(Utils.getRootContext(), 0, nickName, headImage, cover, price, "", videoPath);
                                }
                            }
                        });
                        // Cancels the pending anchor call so it does not fire on top of this one.
                        // callTimer is left non-null.
                        if (callTimer != null) callTimer.cancel();
                        // Runs right after the server request, without waiting for its reply. When
                        // an anchor profile is stored and coins are low, it also shows that
                        // anchor's call.
                        if (ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_RECEIVE
                                && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_SEND
                                && ClientStatusUtils.getClientStatus() != ClientStatusUtils.ClientStatus.VIDEO_CALL_ROBOT
                                && staticUserId != 0) {
                            if (AccountManager.getInstance().getCoin() < ConfigVideoPriceManager.getInstance().getPriceList().get(0)) {
                                // The listener removes itself on its first result, so it fires
                                // once. The coin check is repeated because the balance can change
                                // while the lookup runs.
                                LocationManager.getInstance().setOnLocationListener(new LocationManager.OnLocationListener() {
                                    @Override
                                    public void onRegeocodeSearched(RegeocodeAddress address) {
                                        LocationManager.getInstance().setOnLocationListener(null);
                                        if (AccountManager.getInstance().getCoin() < ConfigVideoPriceManager.getInstance().getPriceList().get(0))
                                            VideoCallInRobotActivity.startActivity(Utils.getRootContext(), staticUserId, staticNickName, staticAvatar, staticCover, staticPrice, address.getFormatAddress(), staticVideoPath);
                                    }
                                });
                                // A false result means no lookup was started. The listener is
                                // removed and the call opens right away with the stored slogan.
                                boolean result = LocationManager.getInstance().requestRandomPosition();
                                if (result == false) {
                                    LocationManager.getInstance().setOnLocationListener(null);
                                    if (AccountManager.getInstance().getCoin() < ConfigVideoPriceManager.getInstance().getPriceList().get(0))
                                        VideoCallInRobotActivity.startActivity(Utils.getRootContext(), staticUserId, staticNickName, staticAvatar, staticCover, staticPrice, staticSlogan, staticVideoPath);
                                }
                            }
                        }
                    }
                } else {
                    // When the client is busy or paying, it retries 20..29 s later. Each retry
                    // counts toward the ten-call limit.
                    startRobotVideoSayHi(20, 10);
                }
            }
        }
    }
}
