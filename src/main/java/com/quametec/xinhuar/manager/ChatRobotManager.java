/*
 * Hands out robot chat partners from a list of robot ids and runs their scripted messages. The id
 * list arrives through the "data" setter. randomRobot and getRobot move an id from that list into
 * mRobotTable as a Robot, so later lookups find it in the table. A Robot's startMessage starts a
 * one-second Timer, and each tick goes through RobotMsgTimerHandler to sendMessage. sendMessage
 * shows and clears a typing text on its listener and sends one line of a random script every six
 * ticks. toLocation places a robot at a random point near the user and fills in its city and
 * district from a reverse geocode.
 */
package com.quametec.xinhuar.manager;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.annotation.JSONField;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.activity.videocall.VideoCallInRobotActivity;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONGetUserCallPhoneDataResonse;
import com.quametec.xinhuar.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 管理机器人ID列表和已经分配出去的机器人
 * */
public class ChatRobotManager {
    /**
     * Set by the constructor, so getInstance returns null until a ChatRobotManager is built, and
     * the latest one after that.
     */
    private static ChatRobotManager instance;
    public static ChatRobotManager getInstance () {
        return instance;
    }
    // 全局机器人列表
    private List<Integer> robotList;
    /**
     * Robots already handed out, keyed by id; randomRobot and getRobot remove an id from robotList
     * when they add it here.
     */
    private Map<Integer, Robot> mRobotTable;

    public ChatRobotManager () {
        instance = this;
        mRobotTable = new HashMap<>();
    }

    public List<Integer> getRobotList() {
        return robotList;
    }

    /**
     * Named "data" so fastjson fills the id list from that JSON field; isRobot, randomRobot and
     * getRobot need it set before they run.
     */
    @JSONField(name = "data")
    public void setRobotList(List<Integer> robotList) {
        this.robotList = robotList;
    }

    /**
     * 判断该机器人有没有走过流程
     * <p>
     *     有可能这个列表里没有,但是曾经走过流程(被分配但是没有进行会话),内存表中仍有存贮
     * </p>
     * */
    public boolean isRobot(int robotID) {
        Integer key = new Integer(robotID);
        // An id counts as a robot while it is still unassigned in robotList, and also after it has
        // moved into mRobotTable, even if no chat with it ever began.
        return robotList.indexOf(key) >= 0 || mRobotTable.containsKey(key);
    }

    /**
     * 随机生成一个客服机器人
     * <ul>
     *     <li>随机选出来的,取出来之后就不会在机器人列表中了</li>
     *     <li>生成之后要把表格存起来</li>
     * </ul>
     * */
    public Robot randomRobot (boolean isSameCity) {
        if (robotList.size() == 0) {
            return null;
        }
        // The value from Utils.random is used directly as a list position, so it has to fall
        // between 0 and size-1.
        int index = Utils.random(robotList.size());
        int robotID = robotList.get(index);
        // Removes by position; passing robotID, an int, would also take this overload and treat
        // the id as a position.
        robotList.remove(index);
        // Unlike getRobot, this does not resolve a location; toLocation has to be called
        // separately.
        Robot robot = new Robot(robotID, isSameCity);
        mRobotTable.put(new Integer(robotID), robot);
        return robot;
    }

    /**
     * 根据robotID拿取,表中没有时从列表中取出并新建机器人
     * */
    public Robot getRobot (int id) {
        Integer key = new Integer(id);
        // A robot that was already handed out is returned as it is, keeping its script progress
        // and location.
        if (mRobotTable.containsKey(key)) {
            return mRobotTable.get(key);
        }
        int index = robotList.indexOf(new Integer(id));
        if (index >= 0) {
            robotList.remove(index);
            // Robots made here are always same-city and start resolving their location at once.
            Robot robot = new Robot(id, true);
            mRobotTable.put(new Integer(id), robot);
            robot.toLocation();
            return robot;
        }
        // Null when the id is neither in the table nor in the list, for example an ordinary user's
        // id.
        return null;
    }

    /**
     * 机器人类
     * */
    public class Robot {
        private int id;
        /**
         * Position of the next script line to send; reaching the script's size stops the timer.
         */
        private int msgIndex;
        /**
         * Non-null only while a script is running; sendMessage cancels and clears it when the
         * script ends or no script is available.
         */
        private Timer msgTimer;
        /**
         * Chosen on the first tick. Once it is set, startMessage will not start again, so a robot
         * plays at most one script.
         */
        private RobotMessageManager.MsgData msgData;
        private boolean isSameCity;
        private boolean locationed;
        private RobotMsgTimerHandler timerHandler;
        /**
         * Ticks since the last sent line; it counts 1 to 6 and resets to 0 on each send.
         */
        private int msgDelayCount;
        private String city;
        private String district;
        private String building;
        private String road;
        /**
         * Longitude, as setX notes; y holds latitude.
         */
        private double x;

        private double y;
        private String addr;
        /**
         * Weak references, so a robot does not keep its listeners from being collected; once a
         * reference is cleared, notifications simply stop.
         */
        private WeakReference<OnRobotLocationListener> mLocationListener;
        private WeakReference<OnRobotTypeStatusChangeListener> robotTypeListener;
        private String mNickname;
        private String mVideoURL;
        private String mCoverURL;
        private String mAvatarURL;
        private int mPrice;
        private String mWechat;
        public Robot (int id, boolean isSameCity) {
            this.id = id;
            this.locationed = false;
            this.isSameCity = isSameCity;
            this.mNickname = "";
            this.msgIndex = 0;
            // The Handler is created on the thread that builds the Robot and binds to that
            // thread's Looper, so timer ticks are handled there.
            timerHandler = new RobotMsgTimerHandler(this);
        }
        public void startMessage () {
            // Prevents a second timer: does nothing while one runs, or once a script has been
            // picked.
            if (msgTimer == null && msgData == null) {
                msgTimer = new Timer();
                msgDelayCount = 0;
                // First tick after 1 s, then every 1 s. The Timer has its own thread, so the tick
                // only posts an empty message and sendMessage runs on the handler's thread.
                msgTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerHandler.sendEmptyMessage(0);
                    }
                }, 1000, 1000);
            }
        }
        public void sendMessage () {
            // The script is picked lazily on the first tick, from RobotMessageManager.
            if (msgData == null) {
                msgData = RobotMessageManager.getInstance().randomMsgData();
            }
            if (msgData != null) {
                if (msgIndex < msgData.getMsgList().size()) {
                    msgDelayCount++;
                    // 每两个循环显示打字效果,记得置空呀
                    if (msgDelayCount % 2 == 0) {
                        if (robotTypeListener != null && robotTypeListener.get() != null) {
                            robotTypeListener.get().onRobotTypeStatusChangeHandler("对方正在输入...");
                        }
                        // 每6秒钟发送一条消息
                        if (msgDelayCount == 6) {
                            msgDelayCount = 0;
                            // 发送消息
                            Api.requestRobotSendTxt(AccountManager.getInstance().getToken(), this.id, msgData.getMsgList().get(msgIndex), new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                }
                            });
                            if (robotTypeListener != null && robotTypeListener.get() != null) {
                                robotTypeListener.get().onRobotTypeStatusChangeHandler(null);
                            }
                            msgIndex++;
                            // After the last line the timer stops; msgData stays set, so the
                            // script is not replayed.
                            if (msgIndex >= msgData.getMsgList().size()) {
                                msgTimer.cancel();
                                msgTimer = null;
                            }
                        }
                    } else {
                        if (robotTypeListener != null && robotTypeListener.get() != null) {
                            robotTypeListener.get().onRobotTypeStatusChangeHandler(null);
                        }
                    }
                }
            } else {
                // With no script available, ticking stops instead of retrying every second.
                if (msgTimer != null) {
                    msgTimer.cancel();
                    msgTimer = null;
                }
            }
        }
        public void setLocationListener (OnRobotLocationListener listener) {
            if (listener != null)
                mLocationListener = new WeakReference<OnRobotLocationListener>(listener);
            else {
                mLocationListener = null;
            }
        }
        public void setRobotTypeListener (OnRobotTypeStatusChangeListener listener) {
            if (listener != null) {
                robotTypeListener = new WeakReference<OnRobotTypeStatusChangeListener>(listener);
            } else {
                robotTypeListener = null;
            }
        }

        public int getId() {
            return id;
        }

        public double getX() {
            return x;
        }

        /**
         * X轴为经度
         */
        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public boolean isLocationed() {
            return locationed;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        /**
         * 发起视频会话
         * */
        public void toVideoCall () {
            // Asks the server for this robot's call data. Only on code 0 are the fields cached and
            // the call screen opened; any other code does nothing.
            Api.getUserCallPhoneStatus(AccountManager.getInstance().getToken(), id, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    JSONGetUserCallPhoneDataResonse resonse = JSONGetUserCallPhoneDataResonse.parseJSON(s);
                    if (resonse.getCode() == 0) {
                        // The video struct may be absent; the URL then becomes null instead of
                        // keeping an earlier value.
                        if (resonse.getData().getVideoStruct() != null) {
                            mVideoURL = resonse.getData().getVideoStruct().getUrl();
                        } else {
                            mVideoURL = null;
                        }
                        mCoverURL = resonse.getData().getCover();
                        mAvatarURL = resonse.getData().getAvatar();
                        mPrice = resonse.getData().getPrice();
                        mWechat = resonse.getData().getWechat();
                        mNickname = resonse.getData().getNickName();
                        // Started with the root context from Utils, not from an Activity.
                        VideoCallInRobotActivity.startActivity(Utils.getRootContext(), id, mNickname, mAvatarURL, mCoverURL, mPrice, "", mVideoURL);
                    }
                }
            });
        }

        public void toLocation() {
            LatLonPoint userPoint = LocationManager.getInstance().getUserLonPoint();
            // Without a user position the robot keeps its current coordinates, and its city and
            // district stay null.
            if (userPoint == null) {
                // 没有定位信息
                return;
            }
            if (isSameCity) {
                // Offsets are only ever added, in [0, 0.05) or [0, 0.5) degrees. For example, a
                // user at longitude 116.40 gives x in [116.40, 116.45) for same-city and [116.40,
                // 116.90) otherwise.
                this.x = userPoint.getLongitude() + Math.random() * 0.05;
                this.y = userPoint.getLatitude() + Math.random() * 0.05;
            } else {
                // 最多偏差0.5度
                this.x = userPoint.getLongitude() + Math.random() * 0.5;
                this.y = userPoint.getLatitude() + Math.random() * 0.5;
            }
            // LatLonPoint的参数顺序为纬度,经度
            LatLonPoint randomPoint = new LatLonPoint(y, x);
            // The listener is registered on the shared LocationManager before the request is made;
            // its callback writes this robot's building, city and district.
            LocationManager.getInstance().setOnLocationListener(new LocationManager.OnLocationListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeAddress regeocodeResult) {
                    building = regeocodeResult.getBuilding();
                    city = regeocodeResult.getCity();
                    district = regeocodeResult.getDistrict();
                    // 通知位置解析完成
                    if (mLocationListener != null && mLocationListener.get() != null) {
                        mLocationListener.get().onLocationCompleteHandler();
                    }
                }
            });
            LocationManager.getInstance().requestRegeocodePosition(randomPoint);
        }
    }

    public class RobotMsgTimerHandler extends Handler {
        /**
         * Weak, so a pending tick does not keep a discarded robot alive; if the robot was
         * collected, the tick is dropped.
         */
        private WeakReference<Robot> robot;

        public RobotMsgTimerHandler(Robot robot) {
            this.robot = new WeakReference<Robot>(robot);
        }

        @Override
        public void handleMessage(Message msg) {
            if (robot != null && robot.get() != null) {
                robot.get().sendMessage();
            }
        }
    }

    public interface OnRobotLocationListener {
        public void onLocationCompleteHandler ();
    }
    public interface OnRobotTypeStatusChangeListener {
        /**
         * Receives the typing text while the robot "types", and null when the text should be
         * cleared.
         */
        public void onRobotTypeStatusChangeHandler (String txt);
    }
}
