/*
 * Feeds a RecyclerView either user preview rows or a single message row, depending on a status the
 * caller sets. getItemViewType looks only at status: ERROR, NULL and WAITING give the message
 * layout, and every other status gives the user-row layout. Callers fill the list with clear and
 * addUserData, then call setStatus. Only NEXT_PAGE reports each insert as it happens, while moving
 * to NORMAL from a message status or REFRESHING redraws everything at once. A listener set before
 * rows are created is handed to each user row and receives the clicked row's data.
 */
package com.quametec.xinhuar.apapter.anchor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.utils.Utils;

import java.util.LinkedList;

public class AnchorHomePageRecommendAdapter extends RecyclerView.Adapter<AnchorHomePageRecommendAdapter.ViewAdapterHolder> {


    /**
     * Type keys returned by getItemViewType and stored in each holder, so onBindViewHolder can
     * cast safely; they are only compared for equality.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_ERROR = 2;

    /**
     * Status values for setStatus; the first three make the adapter show one message row instead
     * of user rows.
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_NULL = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_NORMAL = 3;
    public static final int STATUS_REFRESHING = 4;
    public static final int STATUS_NEXT_PAGE = 5;

    /**
     * When passed to the constructor, the caller's own list is used, so clear and addUserData
     * change it as well.
     */
    private LinkedList<UserPreviewData> userDataList;
    /**
     * Taken from the first parent seen in onCreateViewHolder and reused for all later inflation.
     */
    protected Context context = null;

    /**
     * An int field defaults to 0, so a new adapter starts in STATUS_ERROR until setStatus is
     * called.
     */
    private int status;

    public AnchorHomePageRecommendAdapter() {
        userDataList = new LinkedList<>();
    }

    public AnchorHomePageRecommendAdapter(LinkedList<UserPreviewData> userDataList) {
        this.userDataList = userDataList;
    }

    private VisitUserPageListener mVisitUserPageListener;

    public void setOnVisitUserPageListener(VisitUserPageListener listener) {
        mVisitUserPageListener = listener;
    }

    public int getListLength() {
        return userDataList.size();
    }

    @Override
    public AnchorHomePageRecommendAdapter.ViewAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        ViewAdapterHolder viewHolder = null;
        View view = null;
        if (viewType == VIEW_TYPE_NORMAL) {
            view = LayoutInflater.from(context).inflate(R.layout.anchor_home_page_recycler_item, parent, false);
            viewHolder = new ViewNormalHolder(view);
            // The listener is copied into the holder only when the holder is created, so holders
            // built before setOnVisitUserPageListener keep none.
            if (mVisitUserPageListener != null) {
                ((ViewNormalHolder)viewHolder).setOnVisitUserPageListener(mVisitUserPageListener);
            }
        } else if (viewType == VIEW_TYPE_ERROR) {
            view = LayoutInflater.from(context).inflate(R.layout.home_page_recycler_list_error_layout, parent, false);
            viewHolder = new ViewErrorHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewAdapterHolder holder, int position) {
        // Each holder carries its own type, so the cast below always matches the layout that was
        // inflated for it.
        if (holder.getViewtype() == VIEW_TYPE_NORMAL) {
            ((ViewNormalHolder) holder).setUserPreviewData(userDataList.get(position));
        } else if (holder.getViewtype() == VIEW_TYPE_ERROR){
            ViewErrorHolder eHolder = (ViewErrorHolder) holder;
            // NEXT_PAGE, REFRESHING and NORMAL leave the text as it was, since a message holder is
            // only created while status is ERROR, NULL or WAITING.
            switch (status){
                case STATUS_ERROR:
                    eHolder.getText().setText(Utils.getRootContext().getResources().getString(R.string.anchor_home_page_recycler_list_recommend_error_msg));
                    break;
                case STATUS_NULL:
                    eHolder.getText().setText(Utils.getRootContext().getResources().getString(R.string.anchor_home_page_recycler_list_recommend_null_msg));
                    break;
                case STATUS_WAITING:
                    eHolder.getText().setText(Utils.getRootContext().getResources().getString(R.string.anchor_home_page_recycler_list_recommend_wait_msg));
                    break;
                case STATUS_NEXT_PAGE:
                case STATUS_REFRESHING:
                case STATUS_NORMAL:
                default:
            }
        }
    }

    /**
     * Outside the empty-message case the count is the list size, e.g. 3 users under NORMAL give 3
     * rows, and an empty list under NORMAL gives none.
     */
    @Override
    public int getItemCount() {
        // With no users, ERROR, NULL and WAITING still show their one message row.
        return userDataList.size() == 0 && getItemViewType(0) == VIEW_TYPE_ERROR ? 1 : userDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position is ignored, so every row shares the one type decided by status.
        if (status == STATUS_ERROR)
            return VIEW_TYPE_ERROR;
        if (status == STATUS_NULL)
            return VIEW_TYPE_ERROR;
        if (status == STATUS_WAITING)
            return VIEW_TYPE_ERROR;
        return VIEW_TYPE_NORMAL;
    }

    /**
     * Sends no notification; nothing is redrawn until a later notify, such as setStatus(NORMAL)
     * after REFRESHING.
     */
    public void clear() {
        userDataList.clear();
    }

    /**
     * Only NEXT_PAGE reports the insert, at the new last index: with 10 users the 11th is reported
     * at position 10. Under other statuses the row stays unreported until setStatus redraws.
     */
    public void addUserData(UserPreviewData userData) {
        userDataList.add(userData);

        if (status == STATUS_NEXT_PAGE) {
            notifyItemInserted(userDataList.size() - 1);
        }
    }

    public void setStatus(int status) {
        // The previous status decides whether NORMAL needs a full redraw. Leaving a message status
        // or REFRESHING does, while leaving NEXT_PAGE does not, because its rows were already
        // inserted one by one. Setting NEXT_PAGE or REFRESHING sends nothing.
        int oldStatus = this.status;
        this.status = status;
        switch (this.status) {
            case STATUS_ERROR:
            case STATUS_NULL:
            case STATUS_WAITING:
                notifyDataSetChanged();
                break;
            case STATUS_NORMAL:
                if (oldStatus == STATUS_NULL || oldStatus == STATUS_ERROR || oldStatus == STATUS_WAITING) {
                    notifyDataSetChanged();
                } else if (oldStatus == STATUS_REFRESHING) {
                    notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Base holder that records which layout it was built for; onBindViewHolder reads this back.
     */
    static class ViewAdapterHolder extends RecyclerView.ViewHolder {

        protected View mView;
        protected int viewtype;

        public ViewAdapterHolder(View itemView, int viewtype) {
            super(itemView);
            mView = itemView;
            this.viewtype = viewtype;
        }

        public int getViewtype() {
            return viewtype;
        }
    }

    static class ViewNormalHolder extends ViewAdapterHolder {

        private ImageView userIconImg;
        private TextView nickNameTxt;
        private TextView signMessageTxt;
        private View onlineStatusOn;
        private View onlineStatusOff;
        private UserPreviewData mUserPreviewData;

        protected VisitUserPageListener mVisitUserPageListener;

        public ViewNormalHolder(View itemView) {
            super(itemView, VIEW_TYPE_NORMAL);
            userIconImg = (ImageView) itemView.findViewById(R.id.anchor_home_page_fragment_recycler_item_user_avatar_img);
            nickNameTxt = (TextView) itemView.findViewById(R.id.anchor_home_page_fragment_recycler_item_nick_name_txt);
            signMessageTxt = (TextView) itemView.findViewById(R.id.anchor_home_page_fragment_recycler_item_sign_message);
            onlineStatusOn = itemView.findViewById(R.id.anchor_home_page_fragment_recycler_item_online_status_on);
            onlineStatusOff = itemView.findViewById(R.id.anchor_home_page_fragment_recycler_item_online_status_off);
            // A click is ignored until data has been bound and a listener is present.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUserPreviewData != null && mVisitUserPageListener != null) {
                        mVisitUserPageListener.onVisitUserPage(mUserPreviewData);
                    }
                }
            });
        }

        public void setOnVisitUserPageListener(VisitUserPageListener listener) {
            mVisitUserPageListener = listener;
        }

        public void setUserPreviewData(UserPreviewData userData) {
            mUserPreviewData = userData;
            Glide.with(mView.getContext()).load(userData.getCover()).into(userIconImg);
            signMessageTxt.setText(userData.getSlogen());
            nickNameTxt.setText(userData.getNickName());
            // Status 1 shows the on indicator and any other value shows the off one; INVISIBLE
            // keeps the layout space of both.
            if (userData.getStatus() == 1) {
                onlineStatusOn.setVisibility(View.VISIBLE);
                onlineStatusOff.setVisibility(View.INVISIBLE);
            } else {
                onlineStatusOn.setVisibility(View.INVISIBLE);
                onlineStatusOff.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ViewErrorHolder extends ViewAdapterHolder{

        private TextView text;

        public ViewErrorHolder(View itemView) {
            super(itemView, VIEW_TYPE_ERROR);
            text = (TextView) itemView.findViewById(R.id.home_page_recycler_list_error_msg_txt);
        }

        public TextView getText() {
            return text;
        }
    }

    /**
     * Receives the user whose row was clicked.
     */
    public interface VisitUserPageListener {
        void onVisitUserPage(UserPreviewData userPreviewData);
    }

}
