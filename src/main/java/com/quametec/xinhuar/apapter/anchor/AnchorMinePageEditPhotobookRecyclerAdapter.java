/*
 * Drives a grid of photo tiles for editing a photobook: one tile per entry in the photo list,
 * followed by an optional add tile at the index equal to the list size. Each photo tile is about
 * half the screen wide and keeps the photo's aspect ratio. A tile may load a locked variant of its
 * image and can show a verify status and selection flags. Selection mode is pushed straight into
 * visible holders through the attached RecyclerView, while onBindViewHolder applies the same flags
 * to tiles bound later. Taps on photos and on the add tile go through the inner-class holders to
 * the adapter, and from there to one OnItemSelectListener.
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

public class AnchorMinePageEditPhotobookRecyclerAdapter extends RecyclerView.Adapter<AnchorMinePageEditPhotobookRecyclerAdapter.ViewBaseHolder> {

    /**
     * getItemViewType returns PHOTO for positions inside mDataList and ADD for the one position
     * after it.
     */
    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_ADD = 2;

    /**
     * Set only in onAttachedToRecyclerView; setCanselectable and setItemSelectStatus dereference
     * it, so they must not run before the adapter is attached.
     */
    private RecyclerView mRecyclerView;
    private List<AnchorEditManager.PhotoStruct> mDataList;

    private OnItemSelectListener mOnItemSelectListener;

    /**
     * Applied to every photo holder at bind time and by setCanselectable; mSelectDefValue is the
     * flag shown when selection mode starts.
     */
    private boolean mCanSelection;
    private boolean mSelectDefValue;
    /**
     * While true, getItemCount counts the add tile; only setAddItemStatus changes it.
     */
    private boolean mShowAddButton;
    private boolean mShowVerifyStatus;

    public AnchorMinePageEditPhotobookRecyclerAdapter() {
        mDataList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so addImage and removeImage change it; a true
     * showVerifyStatus also turns off image locking in onBindViewHolder.
     */
    public AnchorMinePageEditPhotobookRecyclerAdapter(List<AnchorEditManager.PhotoStruct> list, boolean showVerifyStatus) {
        mDataList = list;
        mShowVerifyStatus = showVerifyStatus;
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        mOnItemSelectListener = l;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);
        void onAddClick();
    }

    /**
     * Photo tiles call this with their adapter position; without a listener the tap does nothing.
     */
    public void onItemSelect(final int position) {
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelect(position);
        }
    }

    public void onAddClick() {
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onAddClick();
        }
    }

    @Override
    public ViewBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PHOTO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_picture_view_layout, parent, false);
            ViewImageHolder holder = new ViewImageHolder(v);
            return holder;
        } else if (viewType == TYPE_ADD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_picture_item_add_layout, parent, false);
            ViewAddHolder holder = new ViewAddHolder(v);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewBaseHolder holder, int position) {
        // Positions below the list size are photos, matching getItemViewType, so both casts agree
        // with the inflated layout.
        if (position < mDataList.size()) {
            final AnchorEditManager.PhotoStruct photo = mDataList.get(position);
            ViewImageHolder h = (ViewImageHolder) holder;

            ViewGroup.LayoutParams params = h.mImageView.getLayoutParams();
            // Tile width is half of the screen width less 30dp, and height keeps the photo's
            // ratio. On a 1080px screen where dp2px(30) gives 90, the width is 495, and an 800x600
            // photo gets height 495*600/800 = 371.
            int size = (Utils.getScreenWidth() - Utils.dp2px(30)) / 2;
            params.width = size;
            params.height = (int) (size * ((float)photo.getH() / photo.getW()));

            // Cleared first because holders are reused; otherwise a recycled tile could keep the
            // lock icon of an earlier photo.
            h.setLock(false);
            // Position 0 always loads plainly. A later photo gets the lock suffix from
            // ConfigManager and the lock icon when selection is off, verify status is hidden and
            // the account cannot view all photos.
            if (position > 0 && !mCanSelection && !mShowVerifyStatus && !AccountManager.getInstance().canVisitAllPhoto())
            {
                String param = ConfigManager.getInstance().getPhotoImageParamsLock();
                h.loadImage(photo.getUrl() + param);
                h.setLock(true);
            } else {
                h.loadImage(photo.getUrl());
            }

            // Hidden explicitly when not shown, since a recycled holder may still display an old
            // status.
            if (mShowVerifyStatus) {
                h.setVerifyStatus(photo.getStatus());
            } else {
                h.mVerifyStatusTxt.setVisibility(View.INVISIBLE);
            }

            // Applies the adapter-wide flags, so a tile bound later matches the tiles that
            // setCanselectable updated directly.
            h.setCanSelectable(mCanSelection, mSelectDefValue);
        } else {
            ViewAddHolder h = (ViewAddHolder) holder;
            ViewGroup.LayoutParams params = h.mLayout.getLayoutParams();
            // The add tile is a square as wide as a photo tile.
            params.width = params.height = (Utils.getScreenWidth() - Utils.dp2px(30)) / 2;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Appends the photo and reports the insert at the old size; if the add tile is showing, it
     * moves one position down.
     */
    public void addImage(AnchorEditManager.PhotoStruct info) {
        mDataList.add(info);
        notifyItemInserted(mDataList.size() - 1);
    }

    public void removeImage(String path) {
        // Removes only the first photo whose URL equals path; the break is needed because indices
        // shift after removal. If nothing matches, nothing changes.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getUrl().equals(path)) {
                mDataList.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Entering selection mode this way shows every photo as unselected.
     */
    public void setCanselectable(boolean canSelectable) {
        setCanselectable(canSelectable, false);
    }

    public void setCanselectable(boolean canSelectable, boolean selectDefValue) {
        mCanSelection = canSelectable;
        mSelectDefValue = selectDefValue;

        // Updates only holders currently found for photo positions, and sends no notify; other
        // tiles get the new flags from mCanSelection when they are bound.
        for (int i = 0; i < mDataList.size(); i++) {
            ViewImageHolder holder = (ViewImageHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.setCanSelectable(mCanSelection, mSelectDefValue);
            }
        }
    }

    public void setItemSelectStatus(int position, boolean selectStatus) {
        // Changes only the visible holder and is not stored, so a rebind resets the tile from
        // mCanSelection and mSelectDefValue.
        ViewImageHolder holder = (ViewImageHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.setSelectStatus(selectStatus);
        }
    }

    public void setAddItemStatus(boolean show) {
        // The guard stops the single add tile from being inserted or removed twice. The tile sits
        // at index mDataList.size(), e.g. index 5 when there are five photos.
        if (mShowAddButton != show) {
            mShowAddButton = show;

            if (mShowAddButton) {
                notifyItemInserted(mDataList.size());
            } else {
                notifyItemRemoved(mDataList.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + (mShowAddButton ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mDataList.size()) {
            return TYPE_PHOTO;
        }
        return TYPE_ADD;
    }

    public class ViewBaseHolder extends RecyclerView.ViewHolder {

        public ViewBaseHolder(final View itemView) {
            super(itemView);
        }
    }

    public class ViewImageHolder extends ViewBaseHolder {

        private ImageView mImageView;
        private View mFlagSelect;
        private View mFlagUnselect;
        private View mLockIcon;
        private TextView mVerifyStatusTxt;

        private boolean mCanSelectable;

        public ViewImageHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.comp_picture_image_view);
            mFlagSelect = itemView.findViewById(R.id.comp_picture_flag_select);
            mFlagUnselect = itemView.findViewById(R.id.comp_picture_flag_unselect);
            mVerifyStatusTxt = (TextView) itemView.findViewById(R.id.comp_picture_status_txt);
            mLockIcon = itemView.findViewById(R.id.comp_picture_lock);

            mVerifyStatusTxt.setVisibility(View.INVISIBLE);

            // getAdapterPosition can return NO_POSITION (-1) while the adapter is updating, and
            // that value is passed on unchanged.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelect(getAdapterPosition());
                }
            });
        }

        public void setLock(boolean isLock) {
            if (isLock) {
                mLockIcon.setVisibility(View.VISIBLE);
            } else {
                mLockIcon.setVisibility(View.INVISIBLE);
            }
        }

        public void setCanSelectable(boolean canSelectable) {
            setCanSelectable(canSelectable, false);
        }

        public void setCanSelectable(boolean canSelectable, boolean selectDefValue) {
            // When selectable, the flag shown follows selectDefValue; when not, both flags are
            // hidden.
            if (mCanSelectable != canSelectable) {
                mCanSelectable = canSelectable;
            }

            if (mCanSelectable) {
                if (selectDefValue) {
                    mFlagSelect.setVisibility(View.VISIBLE);
                    mFlagUnselect.setVisibility(View.INVISIBLE);
                } else {
                    mFlagSelect.setVisibility(View.INVISIBLE);
                    mFlagUnselect.setVisibility(View.VISIBLE);
                }
            } else {
                mFlagSelect.setVisibility(View.INVISIBLE);
                mFlagUnselect.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Shows exactly one of the two flags, whatever mCanSelectable is.
         */
        public void setSelectStatus(boolean select) {
            if (select) {
                mFlagSelect.setVisibility(View.VISIBLE);
                mFlagUnselect.setVisibility(View.INVISIBLE);
            } else {
                mFlagSelect.setVisibility(View.INVISIBLE);
                mFlagUnselect.setVisibility(View.VISIBLE);
            }
        }

        public void loadImage(final String url) {
            Glide.with(itemView)
                    .load(url)
                    .into(mImageView);
        }

        public void setVerifyStatus(int status) {
            // status is boxed for the equals call; any value other than NONE gets its text from
            // AnchorMinePageEditActivity and is made visible.
            if (AnchorVerifyStatus.NONE.equals(status)) {
                mVerifyStatusTxt.setVisibility(View.INVISIBLE);
            } else {
                AnchorMinePageEditActivity.setVerifyStatus(status, mVerifyStatusTxt);
                mVerifyStatusTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ViewAddHolder extends ViewBaseHolder {

        private View mLayout;

        public ViewAddHolder(final View view) {
            super(view);
            mLayout = view.findViewById(R.id.comp_picture_item_add_inner_layout);
            // Clicks are taken on the inner layout rather than the whole item view.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick();
                }
            });
        }
    }
}
