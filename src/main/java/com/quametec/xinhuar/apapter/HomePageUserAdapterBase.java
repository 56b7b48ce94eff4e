/*
 * Base adapter for the home-page user lists. It shows UserPreviewData rows followed by one footer
 * row; while the status is error, empty or waiting, every row is instead a message row whose text
 * comes from the subclass's getErrorMessageWithStatus. Callers drive it through clear, addUserData
 * and setStatus. setStatus decides whether to do a full refresh, while addUserData notifies a
 * single insertion only in STATUS_NEXT_PAGE. Row clicks go to the visit-user-page listener, which
 * each normal holder receives when it is created.
 */
package com.quametec.xinhuar.apapter;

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
import com.quametec.xinhuar.fragment.HomePageRecyclerFragmentBase;

import java.util.LinkedList;

public abstract class HomePageUserAdapterBase extends RecyclerView.Adapter<HomePageUserAdapterBase.ViewAdapterHolder> {

    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_ERROR = 2;

    private LinkedList<UserPreviewData> userDataList = new LinkedList<>();
    /**
     * Defaults to 0, which equals STATUS_ERROR, so a new adapter shows the error message until
     * setStatus is called.
     */
    private int status;
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_NULL = 1;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_NORMAL = 3;
    public static final int STATUS_REFRESHING = 4;
    public static final int STATUS_NEXT_PAGE = 5;

    protected Context context;

    private HomePageRecyclerFragmentBase.VisitUserPageListener mVisitUserPageListener;

    public void setOnVisitUserPageListener(HomePageRecyclerFragmentBase.VisitUserPageListener listener){
        mVisitUserPageListener = listener;
    }


    public HomePageUserAdapterBase() {
    }

    public HomePageUserAdapterBase(LinkedList<UserPreviewData> list) {
        this.userDataList = list;
    }

    @Override
    public HomePageUserAdapterBase.ViewAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cached from the first parent; subclasses read it in
        // getErrorMessageWithStatus, which runs only during binding, after a holder has been
        // created.
        if (context == null) {
            context = parent.getContext();
        }
        View view = null;
        HomePageUserAdapterBase.ViewAdapterHolder viewHolder = null;
        if (viewType == VIEW_TYPE_NORMAL) {
            view = LayoutInflater.from(context).inflate(R.layout.home_page_follow_item, parent, false);
            viewHolder = new ViewNormalHolder(view);
            // The listener is attached only when the holder is created, so holders made before
            // setOnVisitUserPageListener keep no listener and ignore clicks.
            if(mVisitUserPageListener != null) {
                ((ViewNormalHolder) viewHolder).setOnVisitUserPageListener(mVisitUserPageListener);
            }
        } else if (viewType == VIEW_TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.home_page_follow_footer, parent, false);
            viewHolder = new ViewFooterHolder(view);
        } else if (viewType == VIEW_TYPE_ERROR) {
            view = LayoutInflater.from(context).inflate(R.layout.home_page_recycler_list_error_layout, parent, false);
            viewHolder = new ViewErrorHolder(view);
        }
        // getItemViewType yields only the three known types, so one branch above always assigns a
        // holder.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HomePageUserAdapterBase.ViewAdapterHolder holder, int position) {
        // Dispatches on the type stored in the holder when it was constructed, which matches the
        // type RecyclerView requested for this position.
        if (holder.viewtype == VIEW_TYPE_NORMAL) {
            ((ViewNormalHolder) holder).setUserPreviewData(userDataList.get(position));
        } else if (holder.viewtype == VIEW_TYPE_FOOTER) {
            // The footer shows only its layout; there is nothing to bind.
        } else if (holder.viewtype == VIEW_TYPE_ERROR) {
            ((ViewErrorHolder)holder).getText().setText(getErrorMessageWithStatus(status));
        }
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer or message: 3 users give 4 rows, and an empty list gives a
        // single row.
        return userDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Status is checked before position, so in these three statuses every position is a
        // message row: 2 users in STATUS_WAITING give 3 message rows.
        if (status == STATUS_ERROR) {
            return VIEW_TYPE_ERROR;
        } else if (status == STATUS_NULL) {
            return VIEW_TYPE_ERROR;
        } else if (status == STATUS_WAITING) {
            return VIEW_TYPE_ERROR;
        } else if (position >= userDataList.size()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    protected abstract String getErrorMessageWithStatus(int status);

    public void clear() {
        // Sends no notification; the emptied list shows only after a refresh from setStatus.
        userDataList.clear();
    }

    public void addUserData(UserPreviewData data) {
        userDataList.add(data);
        // Only in STATUS_NEXT_PAGE does it notify here. The new row is inserted at the old footer
        // position: with 3 users before the add, row 3 now holds the new user and the footer moves
        // to row 4. In other statuses a later setStatus is expected to refresh.
        if (status == STATUS_NEXT_PAGE) {
            notifyItemInserted(userDataList.size() - 1);
        }
    }

    public void setStatus(int status) {
        // The previous status is needed to decide whether STATUS_NORMAL must refresh.
        int preStatus = this.status;
        this.status = status;
        switch (this.status) {
            case STATUS_ERROR:
            case STATUS_NULL:
            case STATUS_WAITING:
                notifyDataSetChanged();
                break;
            // STATUS_NORMAL refreshes only when coming from a message status or from
            // STATUS_REFRESHING; after STATUS_NEXT_PAGE the rows were already inserted one by one.
            // STATUS_REFRESHING and STATUS_NEXT_PAGE send no notification themselves.
            case STATUS_NORMAL:
                if (preStatus == STATUS_NULL || preStatus == STATUS_ERROR || preStatus == STATUS_WAITING) {
                    notifyDataSetChanged();
                } else if (preStatus == STATUS_REFRESHING) {
                    notifyDataSetChanged();
                }
                break;
        }
    }

    static class ViewAdapterHolder extends RecyclerView.ViewHolder {
        protected View mView;
        /**
         * Set by each subclass constructor and read in onBindViewHolder to choose the cast.
         */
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
        private TextView coinTxt;
        private View onlineStatusOn;
        private View onlineStatusOff;

        private UserPreviewData mUserPreviewData;

        protected HomePageRecyclerFragmentBase.VisitUserPageListener mVisitUserPageListener;

        public ViewNormalHolder(View v) {
            super(v, VIEW_TYPE_NORMAL);
            userIconImg = (ImageView) v.findViewById(R.id.user_avatar_img);
            nickNameTxt = (TextView) v.findViewById(R.id.nick_name_txt);
            signMessageTxt = (TextView) v.findViewById(R.id.sign_message);
            coinTxt = (TextView) v.findViewById(R.id.coin_txt);
            onlineStatusOn = v.findViewById(R.id.online_status_on);
            onlineStatusOff = v.findViewById(R.id.online_status_off);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the first bind, or with no listener, do nothing.
                    if(mUserPreviewData !=null && mVisitUserPageListener != null){
                        mVisitUserPageListener.onVisitUserPage(mUserPreviewData);
                    }
                }
            });
        }

        public void setOnVisitUserPageListener(HomePageRecyclerFragmentBase.VisitUserPageListener listener){
            mVisitUserPageListener = listener;
        }

        public void setUserPreviewData(UserPreviewData data) {
            // Kept so a click reports the entry most recently bound to this reused holder.
            mUserPreviewData = data;
            Glide.with(mView.getContext()).load(data.getCover()).into(userIconImg);
            signMessageTxt.setText(data.getSlogen());
            // The price is shown as its plain decimal string.
            coinTxt.setText(String.valueOf(data.getPrice()));
            nickNameTxt.setText(data.getNickName());
            // Status 1 shows the "on" indicator; any other value shows the "off" one. Both are
            // always set, so a reused row never keeps the old state.
            if (data.getStatus() == 1) {
                onlineStatusOn.setVisibility(View.VISIBLE);
                onlineStatusOff.setVisibility(View.INVISIBLE);
            } else {
                onlineStatusOn.setVisibility(View.INVISIBLE);
                onlineStatusOff.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ViewFooterHolder extends ViewAdapterHolder {
        public ViewFooterHolder(View itemView) {
            super(itemView, VIEW_TYPE_FOOTER);
        }
    }

    static class ViewErrorHolder extends ViewAdapterHolder {

        private TextView text;

        public ViewErrorHolder(View itemView) {
            super(itemView, VIEW_TYPE_ERROR);
            // Looked up once here; onBindViewHolder writes the status message into it through
            // getText.
            text = (TextView) itemView.findViewById(R.id.home_page_recycler_list_error_msg_txt);
        }

        public TextView getText() {
            return text;
        }
    }


}
