/*
 * Lists the user's purchase and recharge records, one row per record from a list supplied and
 * shared by the caller. Each row shows an amount, an action label picked by product id, and a date
 * view.
 */
package com.quametec.xinhuar.apapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.data.UserRechargeListData;

import java.util.List;

public class UserChargeListRecyclerAdapter extends RecyclerView.Adapter<UserChargeListRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes, and clear(), act on the same
     * list.
     */
    private List<UserRechargeListData> recordDataList;

    public UserChargeListRecyclerAdapter(List<UserRechargeListData> recordDataList){
        this.recordDataList = recordDataList;
    }

    /**
     * Empties the caller's list but doesn't notify the RecyclerView itself, so callers must issue
     * a notify call afterwards.
     */
    public void clear(){
        recordDataList.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_charge_list_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(recordDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return recordDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mMoneyTxt;
        private TextView mActionTxt;
        private TextView mDateTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            mMoneyTxt = (TextView)itemView.findViewById(R.id.user_charge_list_recycler_money_txt);
            mActionTxt = (TextView)itemView.findViewById(R.id.user_charge_list_recycler_item_action_txt);
            mDateTxt = (TextView)itemView.findViewById(R.id.user_charge_list_recycler_date_txt);
        }

        public void setData(UserRechargeListData data){
            StringBuffer sb = new StringBuffer();
            // The price is divided by 100 as a float. For example, 2500 gives "￥25.0元".
            sb.append("￥").append(data.getPrice()/100f).append("元");
            mMoneyTxt.setText(sb.toString());
            // Product ids 100010 to 100012 get membership-duration labels. The other listed ids
            // share the recharge label.
            if(data.getProductId() == 100012){
                mActionTxt.setText("开通12个月会员");
            }else if(data.getProductId() == 100011){
                mActionTxt.setText("开通3个月会员");
            }else if(data.getProductId() == 100010){
                mActionTxt.setText("开通1个月会员");
            }else if(data.getProductId() == 100032){
                mActionTxt.setText("充值花瓣儿");
                // For recharge products, the money text built above is replaced by the coin count.
                mMoneyTxt.setText(String.valueOf(data.getCoin()));
            }else if(data.getProductId() == 100031){
                mActionTxt.setText("充值花瓣儿");
                mMoneyTxt.setText(String.valueOf(data.getCoin()));
            }else if(data.getProductId() == 100030 || data.getProductId() == 100033){
                mActionTxt.setText("充值花瓣儿");
                mMoneyTxt.setText(String.valueOf(data.getCoin()));
            }
        }
    }
}
