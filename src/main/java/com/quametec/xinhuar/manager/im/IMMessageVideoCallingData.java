/*
 * Call payload built only when the call type is CALLING, adding the sender's account money,
 * account type and room mode on top of the snid and request id kept by the parent. IMMessage
 * converts the two enums from JSON integers before constructing it.
 */
package com.quametec.xinhuar.manager.im;

import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;

public class IMMessageVideoCallingData extends IMMessageVideoCallData {

    private int mAccountMoney;
    private AccountManager.AccountType mAccountType;
    private VideoRoomManager.RoomMode mRoomMode;

    public IMMessageVideoCallingData(CallType callType, int snid, int requestId, int accountMoney, AccountManager.AccountType accountType, VideoRoomManager.RoomMode roomMode) {
        super(callType, snid, requestId);
        mAccountMoney = accountMoney;
        mAccountType = accountType;
        mRoomMode = roomMode;
    }

    public int getAccountMoney() {
        return mAccountMoney;
    }

    public AccountManager.AccountType getAccountType() {
        return mAccountType;
    }

    public VideoRoomManager.RoomMode getRoomMode() {
        return mRoomMode;
    }
}
