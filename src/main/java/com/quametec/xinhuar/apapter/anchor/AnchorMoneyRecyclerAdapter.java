/*
 * Lists an anchor's money records, mixing coin-income rows and withdrawal rows in one
 * RecyclerView, each drawn by its own holder. Each record's DataType code is also its view type,
 * so onCreateViewHolder picks a layout from the same numbers that getItemViewType returns. When
 * there are no records, a Status of ERROR or EMPTY turns the list into a single message row.
 * Callers fill it with clear, insert and setStatus, and none of these notify the adapter, so the
 * caller has to send the refresh itself. Amounts are stored in hundredths and shown divided by
 * 100, so 1250 shows as "￥12.5元".
 */
package com.quametec.xinhuar.apapter.anchor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class AnchorMoneyRecyclerAdapter extends RecyclerView.Adapter<AnchorMoneyRecyclerAdapter.BaseViewHolder> {

    /**
     * Base for both record kinds; dataType decides which holder and layout a row uses.
     */
    public static class RecordBaseData {
        private DataType dataType;

        public RecordBaseData(DataType dataType) {
            this.dataType = dataType;
        }
    }

    public static class RecordCoinData extends RecordBaseData {

        public int id;
        public long time;
        public int amount;
        public int call_duration;
        public int type;
        public int userid;
        public String user_nick_name;

        public RecordCoinData() {
            super(DataType.COIN);
        }
    }

    public static class RecordSaveData extends RecordBaseData {

        public int id;
        public long time;
        public int status;
        public int amount;

        public RecordSaveData() {
            super(DataType.MONEY_SAVEING);
        }
    }

    public enum Status {
        REFRESHING(0),    //刷新中
        NORMAL(1),        //数据加载完成
        EMPTY(2),         //查询完成，无数据
        ERROR(3);         //查询出错

        private int type;

        Status(int v) {
            type = v;
        }
    }

    enum DataType {
        COIN(0),          //金币
        MONEY_SAVEING(1), //申请提现
        EMPTY(2),         //空页面
        ERROR(3);         //错误

        private int type;

        DataType(int v) {
            type = v;
        }

        /**
         * An overload, not an override of Object.equals; it compares the enum's numeric code with
         * a view-type int.
         */
        public boolean equals(int v) {
            return v == type;
        }
    }


    private List<RecordBaseData> recordDataList = new ArrayList<>();
    /**
     * Stays null until setStatus is called, and null counts like REFRESHING or NORMAL, so an empty
     * list then shows no rows.
     */
    private Status status;

    public AnchorMoneyRecyclerAdapter() {
    }

    public void clear() {
        recordDataList.clear();
    }

    public void insert(RecordBaseData data) {
        recordDataList.add(data);
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (DataType.COIN.equals(viewType)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anchor_money_recycler_coin_item, parent, false);
            return new CoinViewHolder(v);
        } else if (DataType.MONEY_SAVEING.equals(viewType)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.anchor_money_recycler_money_save_item, parent, false);
            return new MoneySaveViewHolder(v);
        } else if (DataType.ERROR.equals(viewType)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_list_error_layout, parent, false);
            return new ErrorHolder(v);
        } else if (DataType.EMPTY.equals(viewType)) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_recycler_list_error_layout, parent, false);
            return new ErrorHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // With no records, the only row is the message row, and its text depends on status.
        if (recordDataList.size() == 0) {
            if (status == Status.ERROR) {
                ((ErrorHolder) holder).setMsg("查询数据出错，请稍后再试");
            } else if (status == Status.EMPTY) {
                ((ErrorHolder) holder).setMsg("尚无数据，(๑•̀ㅂ•́)و✧加油");
            }
        } else {
            // The dataType check matches the holder that onCreateViewHolder made for this same
            // code, so each cast fits its record.
            RecordBaseData data = recordDataList.get(position);
            if (data.dataType == DataType.COIN) {
                ((CoinViewHolder) holder).setData((RecordCoinData) data);
            } else if (data.dataType == DataType.MONEY_SAVEING) {
                ((MoneySaveViewHolder) holder).setData((RecordSaveData) data);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (recordDataList.size() == 0) {
            // For example, an empty list with status ERROR gives a count of 1 and view type 3, so
            // one ErrorHolder shows the error text; with REFRESHING it gives 0 rows.
            if (status == Status.ERROR || status == Status.EMPTY) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return recordDataList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // EMPTY and ERROR use the same error layout in onCreateViewHolder and differ only in the
        // message they get when bound.
        if (recordDataList.size() == 0) {
            if (status == Status.EMPTY) {
                return DataType.EMPTY.type;
            } else if (status == Status.ERROR) {
                return DataType.ERROR.type;
            }
        }
        // With records present, the view type is the record's DataType code: 0 for coin rows and 1
        // for withdrawal rows.
        return recordDataList.get(position).dataType.type;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ErrorHolder extends BaseViewHolder {

        private TextView mTextView;

        public ErrorHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.home_page_recycler_list_error_msg_txt);
        }

        public void setMsg(String msg) {
            mTextView.setText(msg);
        }
    }

    public class CoinViewHolder extends BaseViewHolder {

        private TextView mNicknameTxt;
        private TextView mMoneyTxt;
        private TextView mActionTxt;
        private TextView mDateTxt;

        public CoinViewHolder(View v) {
            super(v);
            mNicknameTxt = (TextView) v.findViewById(R.id.anchor_money_recycler_coin_item_nickname_txt);
            mMoneyTxt = (TextView) v.findViewById(R.id.anchor_money_recycler_coin_item_money_txt);
            mActionTxt = (TextView) v.findViewById(R.id.anchor_money_recycler_coin_item_action_txt);
            mDateTxt = (TextView) v.findViewById(R.id.anchor_money_recycler_coin_item_date_txt);
        }

        public void setData(RecordCoinData data) {
            // A null nickname is shown as an empty string.
            mNicknameTxt.setText(data.user_nick_name==null ? "" : data.user_nick_name);
            StringBuffer sb = new StringBuffer();
            sb.append("￥")
                    .append(data.amount / 100f)
                    .append("元");
            mMoneyTxt.setText(sb.toString());
            // Types 1, 2 and 3 map to video call, buying a WeChat contact, and text chat; for any
            // other type the action label isn't set here.
            if (data.type == 1) {
                mActionTxt.setText("视频通话");
            } else if (data.type == 2) {
                mActionTxt.setText("购买微信");
            } else if (data.type == 3) {
                mActionTxt.setText("文字聊天");
            }
            // time is passed unchanged to CalendarUtils.calculateTimeFormat to make the date text.
            mDateTxt.setText(CalendarUtils.calculateTimeFormat(data.time));
        }
    }

    public class MoneySaveViewHolder extends BaseViewHolder {

        private TextView mStatusTxt;
        private TextView mMoneyTxt;
        private TextView mActionTxt;
        private TextView mDateTxt;

        public MoneySaveViewHolder(View v) {
            super(v);
            mStatusTxt = (TextView) v.findViewById(R.id.anchor_money_recycler_money_save_item_status_txt);
            mMoneyTxt = (TextView) v.findViewById(R.id.anchor_money_recycler_money_save_item_money_value);
            mDateTxt = (TextView) v.findViewById(R.id.anchor_money_recycler_coin_item_date_txt);
        }

        public void setData(RecordSaveData data) {
            // Status 0 shows "withdrawing"; any other value shows "completed".
            mStatusTxt.setText(data.status==0 ? "提现中" : "已完成");
            StringBuffer sb = new StringBuffer();
            sb.append("￥")
                    .append(data.amount / 100f)
                    .append("元");
            mMoneyTxt.setText(sb.toString());
            mDateTxt.setText(CalendarUtils.calculateTimeFormat(data.time));
        }
    }
}
