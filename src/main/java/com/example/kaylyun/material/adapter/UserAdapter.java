/*
 * Feeds a RecyclerView with user rows followed by one trailing footer row. getItemCount reports
 * one more than the list size, and getItemViewType marks the last position as the footer. From
 * that type, onCreateViewHolder inflates either home_page_follow_item or home_page_follow_footer
 * and tags the holder with it. onBindViewHolder reads the tag to fill normal rows from the
 * matching UserData: avatar, nickname, sign message, coin count and online markers. The list is
 * supplied at construction, filled through addUserData and emptied through clear.
 */
package com.example.kaylyun.material.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.kaylyun.material.data.UserData;
import com.quametec.xinhuar.R;

import java.util.LinkedList;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewAdapterHolder> {


    private LinkedList<UserData> userDataList;
    private Context context;
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    public UserAdapter(){
        userDataList = new LinkedList<>();
    }

    public UserAdapter(LinkedList<UserData> userDataList){
        // The caller's list is stored as is, so later changes the caller makes to it show up in
        // this adapter.
        this.userDataList = userDataList;
    }
    @Override
    public ViewAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if viewType is neither constant; getItemViewType only returns those two.
        ViewAdapterHolder viewAdapterHolder = null;
        if(context==null){
            context = parent.getContext();
        }
        //注意：UserAdapter类中包含两种不同的View，通过getItemViewType中的返回值决定当前ViewHolder中应该装载那种类型的View
        if(viewType==VIEW_TYPE_NORMAL){
            View view = LayoutInflater.from(context).inflate(R.layout.home_page_follow_item, parent,false);
            viewAdapterHolder = new ViewNormalHolder(view);
        }else if(viewType==VIEW_TYPE_FOOTER){
            View view = LayoutInflater.from(context).inflate(R.layout.home_page_follow_footer, parent,false);
            viewAdapterHolder = new ViewFooterHolder(view);
        }
        return viewAdapterHolder;
    }

    // 通过holder的viewtype可以判断出目前展示的是哪种View
    @Override
    public void onBindViewHolder(ViewAdapterHolder holder, int position) {
        // The type stored in the holder at creation decides the branch. Position indexes the user
        // list directly, because the footer comes last and never shifts the users.
        if(holder.getViewtype()==VIEW_TYPE_NORMAL){
            ViewNormalHolder viewNormalHolder = (ViewNormalHolder) holder;
            UserData userData = userDataList.get(position);
            // getIconImageURL returns an int, so Glide loads it as a resource id.
            Glide.with(context).load(userData.getIconImageURL()).into(viewNormalHolder.userIconImg);
            viewNormalHolder.signMessageTxt.setText(userData.getSignMessage());
            // String.valueOf is needed here, because setText with a bare int would be read as a
            // string resource id.
            viewNormalHolder.coinTxt.setText(String.valueOf(userData.getCoin()));
            viewNormalHolder.nickNameTxt.setText(userData.getNickName());
            // Exactly one of the two markers is visible. INVISIBLE keeps the hidden marker's
            // space, so the layout does not shift when the status changes.
            if(userData.isOnline()){
                viewNormalHolder.onlineStatusOn.setVisibility(View.VISIBLE);
                viewNormalHolder.onlineStatusOff.setVisibility(View.INVISIBLE);
            }else {
                viewNormalHolder.onlineStatusOn.setVisibility(View.INVISIBLE);
                viewNormalHolder.onlineStatusOff.setVisibility(View.VISIBLE);
            }
        }else{
            // todo footer view 尚未绑定任何数据
            ViewFooterHolder viewFooterHolder = (ViewFooterHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is kept for the footer, e.g. 4 users give 5 items, positions 0 to 3
        // normal and 4 the footer. An empty list still shows the footer alone.
        return userDataList.size()+1;
    }

    // 最后一项为footer，其余为普通列表项
    @Override
    public int getItemViewType(int position) {
        if( position >= userDataList.size()){
            return VIEW_TYPE_FOOTER;
        }else{
            return VIEW_TYPE_NORMAL;
        }
    }

    public void clear(){
        userDataList.clear();
    }

    public void addUserData(UserData userData){
        userDataList.add(userData);
    }
    // 两种列表项的小分类
    static class ViewNormalHolder extends ViewAdapterHolder {
        private ImageView userIconImg;
        private TextView nickNameTxt;
        private TextView signMessageTxt;
        private TextView coinTxt;
        private View onlineStatusOn;
        private View onlineStatusOff;
        public ViewNormalHolder(View view) {
            super(view,VIEW_TYPE_NORMAL);
            userIconImg = (ImageView)view.findViewById(R.id.user_avatar_img);
            nickNameTxt = (TextView)view.findViewById(R.id.nick_name_txt);
            signMessageTxt = (TextView)view.findViewById(R.id.sign_message);
            coinTxt = (TextView)view.findViewById(R.id.coin_txt);
            onlineStatusOn = view.findViewById(R.id.online_status_on);
            onlineStatusOff = view.findViewById(R.id.online_status_off);

        }
    }
    static class ViewFooterHolder extends ViewAdapterHolder {
        public ViewFooterHolder(View view) {
            super(view,VIEW_TYPE_FOOTER);
        }
    }
    /**
     * The base holder records which of the two view types it was built for, which lets
     * onBindViewHolder cast to the right subclass.
     */
    static class ViewAdapterHolder extends RecyclerView.ViewHolder{
        int viewtype;
        public ViewAdapterHolder(View view, int viewtype) {
            super(view);
            this.viewtype = viewtype;
        }

        public int getViewtype(){
            return viewtype;
        }
    }

}
