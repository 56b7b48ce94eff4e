/*
 * Payload for call-signalling custom messages (msgType 3): a call type, an snid and a request id.
 * CallType maps the integer type field of the JSON to enum constants, and subclasses add fields
 * for the CALLING and JOIN_ROOM cases.
 */
package com.quametec.xinhuar.manager.im;

public class IMMessageVideoCallData extends IMMessageBaseData {

    private CallType mCallType;
    private int mCallSNID;
    private int mRequestId;

    public IMMessageVideoCallData(CallType callType, int snid, int requestId) {
        mCallType = callType;
        mCallSNID = snid;
        mRequestId = requestId;
    }

    public CallType getCallType() {
        return mCallType;
    }

    public int getCallSNID() {
        return mCallSNID;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public enum CallType {
        NONE(0),
        CALLING(1),
        ACCEPT(2),
        REJECTED(3),//拒绝
        HAND_UP(4),//挂断
        BUSY(5),
        ACCEPT_CANCEL(6),//取消接听
        JOIN_ROOM(7);

        /**
         * Integer carried in the JSON type field for this constant.
         */
        int mTypeValue;

        CallType(int value) {
            mTypeValue = value;
        }

        int getValue() {
            return mTypeValue;
        }

        boolean equal(int value) {
            return mTypeValue == value;
        }

        /**
         * Checks each constant in turn; values outside 0 to 7, such as 9 or -1, fall back to NONE,
         * so callers never get null.
         */
        static CallType parseInt(int type) {
            if (NONE.equal(type)) {
                return NONE;
            } else if (CALLING.equal(type)) {
                return CALLING;
            } else if (ACCEPT.equal(type)) {
                return ACCEPT;
            } else if (REJECTED.equal(type)) {
                return REJECTED;
            } else if (HAND_UP.equal(type)) {
                return HAND_UP;
            } else if (BUSY.equal(type)) {
                return BUSY;
            } else if (ACCEPT_CANCEL.equal(type)) {
                return ACCEPT_CANCEL;
            } else if (JOIN_ROOM.equal(type)) {
                return JOIN_ROOM;
            } else {
                return NONE;
            }
        }
    }
}
