/*
 * Shows an anchor's videos as a grid of cover images, with an optional "add" tile after the last
 * video. Each entry of mDataList becomes one cover row, and the position right after the list is
 * the add tile while mShowAddButton is true. Covers are half the screen width less 30dp wide and
 * keep the video's aspect ratio, and may be drawn locked, with a verify-status label, or with
 * select flags. Clicks on a cover or on the add tile go through onItemSelect and onAddClick to the
 * OnItemSelectListener. setCanselectable and setItemSelectStatus reach on-screen holders through
 * the RecyclerView saved in onAttachedToRecyclerView, so they need the adapter to be attached
 * first.
 */
package com.quametec.xinhuar.apapter.anchor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.types.AnchorVerifyStatus;
import com.quametec.xinhuar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播个人页编辑-视频册列表适配器
 */
public class AnchorMinePageEditVideobookRecyclerAdapter
        extends RecyclerView.Adapter<AnchorMinePageEditVideobookRecyclerAdapter.ViewBaseHolder> {

    /**
     * Callback for the screen that owns the grid; onItemSelect gets the cover's adapter position
     * and onAddClick fires when the add tile is tapped.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position);
        void onAddClick();
    }

    private final static int TYPE_PHOTO = 1;
    private final static int TYPE_ADD = 2;
    /**
     * Every element is one cover row; addImage and removeImage change this list and send the
     * matching notify calls.
     */
    private List<AnchorEditManager.VideoStruct> mDataList;
    private RecyclerView mRecyclerView;
    private OnItemSelectListener mOnItemSelectListener;
    /**
     * While true, getItemCount adds one trailing row that holds the add tile.
     */
    private boolean mShowAddButton;
    private boolean mCanSelection;
    /**
     * Flag state that onBindViewHolder applies to every cover it binds while selection mode is on.
     */
    private boolean mSelectDefValue;
    /**
     * Taken from isSelf; when false, covers after the first may be locked and the status label
     * stays hidden.
     */
    private boolean mShowVerifyStatus;

    public AnchorMinePageEditVideobookRecyclerAdapter() {
        mDataList = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, so addImage and removeImage also change the caller's list.
     */
    public AnchorMinePageEditVideobookRecyclerAdapter(List<AnchorEditManager.VideoStruct> dataList, boolean isSelf){
        mDataList = dataList;
        this.mShowVerifyStatus = isSelf;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        this.mOnItemSelectListener = listener;
    }

    @Override
    public ViewBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if( viewType == TYPE_PHOTO ){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_video_view_layout, parent, false);
            return new ViewImageHolder(v);
        }else if( viewType == TYPE_ADD ){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_picture_item_add_layout, parent, false);
            return new ViewAddHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewBaseHolder holder, int position) {
        // Positions below the list size are covers; the one position after them is the add tile,
        // which matches getItemViewType.
        if( position < mDataList.size() ){
            AnchorEditManager.VideoStruct data = mDataList.get(position);

            ViewImageHolder vh = (ViewImageHolder)holder;
            ViewGroup.LayoutParams lp = vh.mImageView.getLayoutParams();
            // For example, with a 1080px screen and 30dp equal to 90px, width = (1080 - 90) / 2 =
            // 495, and a 720x1280 video gets height 495 * 1280 / 720 = 880.
            final int width = (Utils.getScreenWidth() - Utils.dp2px(30))/2;
            final int height = (int)(width * ((float)data.getH()/(float)data.getW()));
            lp.width = width;
            lp.height = height;

            String params = "";
            // Holders are reused, so the lock is cleared first and then set again only when the
            // rule below applies.
            vh.setLock(false);
            // The first cover is never locked. Later covers are locked only outside selection
            // mode, when the page isn't the viewer's own, and when the account can't see all
            // photos; locked covers get extra parameters added to the image URL.
            if (position > 0 && !mCanSelection && !mShowVerifyStatus && !AccountManager.getInstance().canVisitAllPhoto()) {
                params = ConfigManager.getInstance().getPhotoImageParamsLock();
                vh.setLock(true);
            }

            vh.loadImage(data.getCover() + params);
            if (mShowVerifyStatus)
                vh.setVerifyStatus(data.getStatus());
            else
                vh.mVerifyStatusTxt.setVisibility(View.INVISIBLE);
            vh.setCanSelectable(mCanSelection, mSelectDefValue);
        }else{
            ViewAddHolder vh = (ViewAddHolder)holder;
            ViewGroup.LayoutParams lp = vh.mLayout.getLayoutParams();
            // The add tile is a square with the same side as a cover's width.
            lp.width = lp.height = (Utils.getScreenWidth() - Utils.dp2px(30))/2;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Saved so setCanselectable and setItemSelectStatus can look up holders that are already
        // bound.
        mRecyclerView = recyclerView;
    }

    public void addImage(AnchorEditManager.VideoStruct videoImage){
        mDataList.add(videoImage);
        // The new video goes at the old list size; if the add tile is showing, it moves down one
        // place.
        notifyItemInserted(mDataList.size()-1);
    }

    /**
     * Removes only the first video whose URL equals url. If no video matches, nothing changes and
     * no notify is sent.
     */
    public void removeImage(String url){
        for( int i=0; i<mDataList.size(); i++ ){
            AnchorEditManager.VideoStruct video = mDataList.get(i);
            boolean same = video.getUrl().equals(url);
            if( same ){
                mDataList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setCanselectable(boolean canSelectable){
        setCanselectable(canSelectable, false);
    }

    /**
     * The flags are stored for rows bound later, and holders already on screen are updated now;
     * findViewHolderForAdapterPosition gives null for rows that aren't laid out, and those are
     * skipped.
     */
    public void setCanselectable(boolean canSelectable, boolean defSelectable){
        mCanSelection = canSelectable;
        mSelectDefValue = defSelectable;

        for( int i=0; i<mDataList.size(); i++ ){
            AnchorMinePageEditVideobookRecyclerAdapter.ViewImageHolder vh =
                    (AnchorMinePageEditVideobookRecyclerAdapter.ViewImageHolder)mRecyclerView.findViewHolderForAdapterPosition(i);
            if( vh != null ){
                vh.setCanSelectable(canSelectable, defSelectable);
            }
        }
    }

    /**
     * Changes only the holder on screen. The choice isn't stored, so a row bound again shows
     * mSelectDefValue.
     */
    public void setItemSelectStatus(int index, boolean selected){
        AnchorMinePageEditVideobookRecyclerAdapter.ViewImageHolder vh =
                (AnchorMinePageEditVideobookRecyclerAdapter.ViewImageHolder)mRecyclerView.findViewHolderForAdapterPosition(index);
        if( vh != null ){
            vh.setSelectStatus(selected);
        }
    }

    public void setAddItemStatus(boolean showAdd){
        // Nothing is done if the state is unchanged, so the tile is never notified twice.
        if( mShowAddButton == showAdd )
            return;

        mShowAddButton = showAdd;
        if( mShowAddButton ){
            // The add tile's position is always mDataList.size(), which is the row getItemCount
            // adds or drops.
            notifyItemInserted(mDataList.size());
        }else{
            notifyItemRemoved(mDataList.size());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + (mShowAddButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if( position < mDataList.size() ){
            return TYPE_PHOTO;
        }else{
            return TYPE_ADD;
        }
    }

    /**
     * Called from a cover's click listener with that holder's current adapter position.
     */
    public void onItemSelect(int position){
        if( mOnItemSelectListener != null ){
            mOnItemSelectListener.onItemSelect(position);
        }
    }

    public void onAddClick(){
        if( mOnItemSelectListener != null ){
            mOnItemSelectListener.onAddClick();
        }
    }

    public class ViewBaseHolder extends RecyclerView.ViewHolder{
        public ViewBaseHolder(View itemView) {
            super(itemView);
        }
    }

    public class ViewAddHolder extends ViewBaseHolder{
        private View mLayout;
        public ViewAddHolder(View v) {
            super(v);
            mLayout = v.findViewById(R.id.comp_picture_item_add_inner_layout);
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick();
                }
            });
        }
    }

    /**
     * Holds one cover: image, select/unselect flags, verify-status label, and a play icon that
     * switches places with a lock icon.
     */
    public class ViewImageHolder extends ViewBaseHolder{

        private ImageView mImageView;
        private View mFlagSelect;
        private View mFlagUnselect;
        private TextView mVerifyStatusTxt;
        private View mPlayIcon;
        private View mLockIcon;
        private boolean mCanSelectable;

        public ViewImageHolder(View v) {
            super(v);
            mImageView = (ImageView) v.findViewById(R.id.comp_video_image_view);
            mFlagSelect = v.findViewById(R.id.comp_video_flag_select);
            mFlagUnselect = v.findViewById(R.id.comp_video_flag_unselect);
            mVerifyStatusTxt = (TextView) v.findViewById(R.id.comp_video_status_txt);
            mPlayIcon = v.findViewById(R.id.comp_video_play);
            mLockIcon = v.findViewById(R.id.comp_video_lock);

            mVerifyStatusTxt.setVisibility(View.INVISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the position is still right
                    // after rows above it are inserted or removed.
                    onItemSelect(getAdapterPosition());
                }
            });
        }

        /**
         * The lock icon and the play icon are never both visible.
         */
        public void setLock(boolean locked) {
            if (locked) {
                mLockIcon.setVisibility(View.VISIBLE);
                mPlayIcon.setVisibility(View.INVISIBLE);
            } else {
                mLockIcon.setVisibility(View.INVISIBLE);
                mPlayIcon.setVisibility(View.VISIBLE);
            }
        }

        public void setCanSelectable(boolean canSelectable){
            setCanSelectable(canSelectable, false);
        }

        /**
         * 设置是否需要选中框
         *
         * @param canSelectable 是否使用选择框
         * @param defSelectValue 默认选中值
         */
        public void setCanSelectable(boolean canSelectable, boolean defSelectValue){
            if( mCanSelectable != canSelectable ){
                mCanSelectable = canSelectable;
            }

            // In selection mode exactly one of the two flags shows, chosen by defSelectValue;
            // otherwise both are hidden.
            if( mCanSelectable ){
                if( defSelectValue ){
                    mFlagSelect.setVisibility(View.VISIBLE);
                    mFlagUnselect.setVisibility(View.INVISIBLE);
                }else{
                    mFlagSelect.setVisibility(View.INVISIBLE);
                    mFlagUnselect.setVisibility(View.VISIBLE);
                }
            }else{
                mFlagSelect.setVisibility(View.INVISIBLE);
                mFlagUnselect.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * 设置选中状态
         *
         * @param isSelect 是否被选中
         */
        public void setSelectStatus(boolean isSelect){
            if( isSelect ){
                mFlagSelect.setVisibility(View.VISIBLE);
                mFlagUnselect.setVisibility(View.INVISIBLE);
            }else{
                mFlagSelect.setVisibility(View.INVISIBLE);
                mFlagUnselect.setVisibility(View.VISIBLE);
            }
        }

        public void loadImage(String url){
            Glide.with(itemView).load(url).into(mImageView);
        }

        public void setVerifyStatus(int status) {
            // Status NONE hides the label. Any other status has its text filled in by
            // AnchorMinePageEditActivity.setVerifyStatus before the label is shown.
            if (AnchorVerifyStatus.NONE.equals(status)) {
                mVerifyStatusTxt.setVisibility(View.INVISIBLE);
            } else {
                AnchorMinePageEditActivity.setVerifyStatus(status, mVerifyStatusTxt);
                mVerifyStatusTxt.setVisibility(View.VISIBLE);
            }
        }
    }

}
