/*
 * Lists the anchor's greeting phrases and reports the one the user taps. The first list comes from
 * the AnchorSayHiManager singleton when the adapter is created, and setSayHiList swaps in a new
 * list and redraws every row. Each holder keeps the phrase it was last bound to, so a click on a
 * reused row reports the text that row shows now.
 */
package com.quametec.xinhuar.apapter.anchor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.AnchorSayHiManager;

import java.util.List;

/**
 * 主播打招呼语列表适配器
 */
public class AnchorSayHiRecyclerAdapter extends RecyclerView.Adapter<AnchorSayHiRecyclerAdapter.ViewHolder> {

    public interface OnSayHiRecyclerItem{
        void onSayHiRecyclerItemClick(String label);
    }

    /**
     * Taken once when the adapter is built, so later replacements must come through setSayHiList.
     */
    private List<String> mSayHiList = AnchorSayHiManager.getInstance().getmSayHiList();
    private OnSayHiRecyclerItem mOnSayHiRecyclerListener;

    public void setSayHiList(List<String> list) {
        this.mSayHiList = list;
        notifyDataSetChanged();
    }

    public void setOnSayHiRecyclerListener(OnSayHiRecyclerItem listener){
        mOnSayHiRecyclerListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_anchor_say_hi_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setLabel(mSayHiList.get(position));
    }

    @Override
    public int getItemCount() {
        return mSayHiList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mLabelTxt;
        /**
         * Updated on each bind so the click listener, set once in the constructor, sends the
         * current phrase instead of the first one bound.
         */
        private String mLabelString;
        public ViewHolder(View v) {
            super(v);

            mLabelTxt = (TextView)v.findViewById(R.id.popup_anchor_say_hi_recycler_item_label);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(mLabelString);
                }
            });
        }

        public void setLabel(String label) {
            mLabelString = label;
            mLabelTxt.setText(label);
        }
    }

    /**
     * Taps are dropped while no listener is set.
     */
    private void onItemClick(String label) {
        if (mOnSayHiRecyclerListener != null)
            mOnSayHiRecyclerListener.onSayHiRecyclerItemClick(label);
    }

}
