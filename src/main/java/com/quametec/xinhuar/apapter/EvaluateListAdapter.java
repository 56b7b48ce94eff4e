/*
 * Shows a list of evaluation entries in a RecyclerView, one row per entry, each inflated from the
 * evaluate list item layout. A caller swaps in a whole new list with setEvaluateDataList, which
 * triggers a full rebind. Each row's ViewHolder looks up its icon, nickname and tag views once,
 * then fills them from the entry at its position on every bind.
 */
package com.quametec.xinhuar.apapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.component.EvaluateView;
import com.quametec.xinhuar.data.EvaluateData;
import com.quametec.xinhuar.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListAdapter extends RecyclerView.Adapter<EvaluateListAdapter.ViewHolder> {



    private List<EvaluateData> evaluateDataList;

    public EvaluateListAdapter() {
        // Starts with an empty list so getItemCount returns 0 before any data arrives.
        this.evaluateDataList = new ArrayList<>();
    }

    public void setEvaluateDataList(List<EvaluateData> evaluateDataList) {
        // Keeps the caller's list reference, so the list must not be null (getItemCount calls size
        // on it). Later edits to that list reach the screen only after another notify.
        this.evaluateDataList = evaluateDataList;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself; the parent
        // only supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_list_item_layout
        ,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setEvaluateData(evaluateDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return evaluateDataList.size();
    }

    final class ViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private ImageView mIconView;
        private TextView mNicknameTxt;
        private EvaluateView mEvaluateView;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mIconView = (ImageView) mView.findViewById(R.id.evaluate_list_item_user_icon_view);
            mNicknameTxt = (TextView) mView.findViewById(R.id.evaluate_list_item_user_nickname_txt);
            mEvaluateView = (EvaluateView) mView.findViewById(R.id.evaluate_list_item_user_evaluate_view);
        }

        public void setEvaluateData(EvaluateData data){
            // The icon URL gets a query string from the config manager's small-icon params: icon
            // "a.jpg" becomes "a.jpg?" followed by those params.
            Glide.with(mView).load(data.getIcon() + "?"+ ConfigManager.getInstance().getSmallIconImageParams()).into(mIconView);
            mNicknameTxt.setText(data.getNickname());
            mEvaluateView.setTagList(data.getList());
        }
    }
}
