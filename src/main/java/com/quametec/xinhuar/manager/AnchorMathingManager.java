/*
 * Keeps the anchor's place in a server-side matching queue and tells one weakly held listener
 * about changes. joinMatching and quitMatching call the server and, on code 0, update the
 * open-matching flag in AccountManager, the cached queue data and the check timer;
 * rquestUpdateMathingInfo refreshes the queue data. After a successful join, a one-shot timer
 * waits 10 s and then, through TimerHandler on the handler's thread, asks for one refresh.
 * getInstance creates the shared object lazily.
 */
package com.quametec.xinhuar.manager;

import android.os.Handler;
import android.os.Message;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.data.AnchorMatchingQueueData;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONAnchorMatchingQueueResponse;
import com.quametec.xinhuar.network.json.JSONBaseResponse;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class AnchorMathingManager {

    private static AnchorMathingManager instance;

    public static AnchorMathingManager getInstance(){
        if(instance==null){
            instance = new AnchorMathingManager();
        }
        return instance;
    }

    /**
     * Created with the manager, so it handles messages on the Looper of the thread that first
     * calls getInstance; the Timer thread only posts to it.
     */
    private TimerHandler mTimerHandler = new TimerHandler();
    /**
     * Non-null from startCheckDelay until stopCheckDelay. The task runs once, yet the field stays
     * set after it fires, so further startCheckDelay calls do nothing until stopCheckDelay clears
     * it.
     */
    private Timer mCheckTimer ;

    private AnchorMatchingQueueData mQueueData;

    /**
     * Held weakly, so the manager does not keep the listener alive; the caller must keep its own
     * reference or notifications silently stop.
     */
    private WeakReference<AnchorMatchingManagerLisrener> matchingManagerListener;


    /**
     * Resets only local state: no server call is made and the open-matching flag in AccountManager
     * is left as it is. The listener still gets an update so it can redraw with no queue data.
     */
    public void clearTimerQueue(){
        mQueueData = null;
        stopCheckDelay();
        if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
            matchingManagerListener.get().onMatchingUpdateHandler();
        }
    }

    public void rquestUpdateMathingInfo(){
        // 刷新排队信息
        Api.anchorMathingInfo(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONAnchorMatchingQueueResponse result  = JSONAnchorMatchingQueueResponse.parseJSON(s);
                // Data is stored on any parsed reply, but the listener hears about it only when
                // code is 0.
                if(result.getCode() == 0) {
                    mQueueData = result.getData();
                    if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
                        matchingManagerListener.get().onMatchingUpdateHandler();
                    }
                }else{
                    mQueueData = result.getData();
                }
            }
        });
    }

    //加入排队
    public void joinMatching(){
        Api.anchorMathingOpen(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONAnchorMatchingQueueResponse result  = JSONAnchorMatchingQueueResponse.parseJSON(s);
                if(result.getCode() == 0) {
                    // Order on success: timer, data, flag, then the success handler followed by an
                    // update, so the listener already sees the new queue data.
                    startCheckDelay();
                    mQueueData = result.getData();
                    AccountManager.getInstance().setOpenMatching(true);
                    if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
                        matchingManagerListener.get().onJoinMatchingSuccessHandler();
                        matchingManagerListener.get().onMatchingUpdateHandler();
                    }
                }else{
                    if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
                        matchingManagerListener.get().onJoinMatchingErrorHandler(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
                    matchingManagerListener.get().onJoinMatchingErrorHandler(e.getMessage());
                }
            }
        });
    }

    //离开排队
    public void quitMatching(){
        Api.anchorMathingClose(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONBaseResponse result  = JSONBaseResponse.parseJSON(s);
                // On code 0 the flag, data and timer are reset before the listener is told; on any
                // other code state stays and only the error handler runs with the server message.
                if(result.getCode() == 0) {
                    AccountManager.getInstance().setOpenMatching(false);
                    mQueueData = null;
                    stopCheckDelay();
                    if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
                        matchingManagerListener.get().onQuitMatchingSuccessHandler();
                        matchingManagerListener.get().onMatchingUpdateHandler();
                    }
                }else{
                    if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
                        matchingManagerListener.get().onQuitMatchingErrorHandler(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(matchingManagerListener!=null&&matchingManagerListener.get() !=null){
                    matchingManagerListener.get().onQuitMatchingErrorHandler(e.getMessage());
                }
            }
        });
    }

    /**
     * Clears the old reference before replacing it; passing null removes the listener.
     */
    public void setMatchingManagerListener(AnchorMatchingManagerLisrener listener) {
        if(matchingManagerListener!=null){
            matchingManagerListener.clear();
        }
        if(listener!=null){
            matchingManagerListener = new WeakReference<AnchorMatchingManagerLisrener>(listener);
        }else{
            matchingManagerListener = null;
        }
    }

    public AnchorMatchingQueueData getQueueData(){
        return mQueueData;
    }

    private void startCheckDelay(){
        if(mCheckTimer == null) {
            mCheckTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mTimerHandler.sendEmptyMessage(0);
                }
            };
            mCheckTimer.schedule(task,10000);
        }
    }

    private void stopCheckDelay(){
        if(mCheckTimer!=null){
            mCheckTimer.cancel();
            mCheckTimer = null;
        }
    }

    public static class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Goes through getInstance, so the refresh targets the shared manager.
            AnchorMathingManager.getInstance().rquestUpdateMathingInfo();
        }
    }

    public interface  AnchorMatchingManagerLisrener{
        void onMatchingUpdateHandler();
        void onJoinMatchingSuccessHandler();
        void onJoinMatchingErrorHandler(String msg);
        void onQuitMatchingSuccessHandler();
        void onQuitMatchingErrorHandler(String msg);
    }



}
