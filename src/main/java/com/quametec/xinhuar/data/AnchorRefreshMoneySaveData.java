package com.quametec.xinhuar.data;

import com.quametec.xinhuar.apapter.anchor.AnchorMoneyRecyclerAdapter;

/**
 * A withdrawal record as the server sends it; the fields are those of the adapter's RecordSaveData.
 */
public class AnchorRefreshMoneySaveData extends AnchorMoneyRecyclerAdapter.RecordSaveData {
    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }
}
