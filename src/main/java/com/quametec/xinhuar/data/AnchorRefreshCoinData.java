package com.quametec.xinhuar.data;

import com.quametec.xinhuar.apapter.anchor.AnchorMoneyRecyclerAdapter;

/**
 * An income record as the server sends it; the fields are those of the adapter's RecordCoinData.
 */
public class AnchorRefreshCoinData extends AnchorMoneyRecyclerAdapter.RecordCoinData {
    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public String getUserNickName() {
        return user_nick_name;
    }

    public long getTime() {
        return time;
    }
}
