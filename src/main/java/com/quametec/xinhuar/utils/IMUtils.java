/*
 * Helpers for IM side effects: scheduling a delayed robot message, posting a hint into a peer's
 * C2C conversation when the user views that peer's profile, and having a robot peer send a
 * location-themed text. sendRobotLocation works in stages through LocationManager. It registers a
 * one-shot listener, requests reverse geocoding of a point near the user, and on the result picks
 * a message and sends it through Api with the account token.
 */
package com.quametec.xinhuar.utils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.LocationManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.manager.im.IMSDKManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.task.DelayToSendRobotMsgTask;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class IMUtils {
    /**
     * 延迟发送机器人消息
     *
     * @param accountId
     */
    public static void delayToSendRobotMessage(int accountId) {
        // The task object is not kept, so whatever scheduling it performs must happen in its
        // constructor.
        new DelayToSendRobotMsgTask(accountId);
    }

    public static void sendVisitUserHint(int accountId) {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(AccountManager.getInstance().getNickname()).append(" ");
        // The account type is a bit mask. The VIP label is added only when the VIP bit is set,
        // giving "nickname VIP用户查看了…"; otherwise the text reads "nickname 查看了…".
        if ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.VIP.getValue()) != 0) {
            stringBuffer.append("VIP用户");
        }
        stringBuffer.append("查看了你的资料，可以主动发送消息了哦");

        // An existing managed conversation is reused when there is one; otherwise a fresh C2C
        // conversation is fetched from the SDK and wrapped just to send this hint.
        if (IMConversationManager.getInstance().hasPeerConversation(accountId)) {
            IMConversationManager.getInstance().getConversation(accountId).sendHintMessage(stringBuffer.toString());
        } else {
            IMPeerConversation imPeerConversation = new IMPeerConversation(
                    IMSDKManager.getInstance().getConversation(TIMConversationType.C2C, accountId));
            imPeerConversation.sendHintMessage(stringBuffer.toString());
        }
    }


    public static void sendRobotLocation(final int peerID) {
        // 目前是获取用户当前位置
        final LatLonPoint userPoint = LocationManager.getInstance().getUserLonPoint();
        // Starts from 0,0 and then adds a random offset of 0 to 0.02 degrees to each coordinate.
        // Since Math.random is never negative, the point always lies slightly north-east of the
        // user, about two kilometres at most.
        LatLonPoint destPoint = new LatLonPoint(0, 0);
        destPoint.setLongitude(userPoint.getLongitude() + Math.random() * 0.02);
        destPoint.setLatitude(userPoint.getLatitude() + Math.random() * 0.02);

        // The listener is a single shared slot on LocationManager, so this replaces any listener
        // already set. It is cleared first thing in the callback so that later geocode results do
        // not send another robot message.
        LocationManager.getInstance().setOnLocationListener(new LocationManager.OnLocationListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeAddress regeocodeAddress) {
                LocationManager.getInstance().setOnLocationListener(null);

                TIMMessage timMessage = new TIMMessage();

                String building = regeocodeAddress.getBuilding();
                String neighborhood = regeocodeAddress.getNeighborhood();
                String city = regeocodeAddress.getCity();
                String district = regeocodeAddress.getDistrict();
                List<RegeocodeRoad> regeocodeRoadList = regeocodeAddress.getRoads();
                // One uniform roll chooses among four templates in quarters: below 0.25 the
                // district, up to 0.5 the building, up to 0.75 the first road, otherwise the city.
                // The road case also needs a non-empty road list; with no roads, a roll of 0.6
                // falls through to the city message.
                float roll = (float) Math.random();
                String content;
                if (roll < 0.25) {
                    content = "有" + regeocodeAddress.getDistrict() + "的吗, 聊聊呀？";
                } else if (roll >= 0.25 && roll < 0.5) {
                    content = "你好,我在" + building + "这边儿，你呢？";
                } else if (roll >= 0.5 && roll < 0.75 && regeocodeRoadList.size() > 0) {
                    RegeocodeRoad regeocodeRoad = regeocodeRoadList.get(0);
                    content = "我在" + regeocodeRoad.getName() + "，你在哪？";
                } else {
                    content = "我是" + city + "的, 有同城的小哥哥聊天吗？";
                }
                // Makes sure a conversation with the peer exists locally before the robot text is
                // sent.
                if (IMConversationManager.getInstance().hasPeerConversation(peerID)) {
                    IMConversationManager.getInstance().getConversation(peerID);
                } else {
                    IMConversationManager.getInstance().createConversation(peerID);
                }

                // Sends the chosen text through the robot-send API with the current account token
                // and peerID. The success response body is not read.
                Api.requestRobotSendTxt(AccountManager.getInstance().getToken(), peerID, content, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                    }
                });
            }
        });

        // The geocode request is issued only after the listener is registered, so its result
        // cannot arrive before there is a listener to receive it.
        LocationManager.getInstance().requestRegeocodePosition(destPoint);
    }
}
