/*
 * Row of three text views that shows up to three evaluation tags chosen by id. setTagList sets the
 * id list, and addEvaluate and removeEvaluate edit it. update resolves the ids through
 * ConfigEvaluateManager, fills the text views in order, gives each one a click handler that
 * reports its id through OnEvaluateCallback, and hides the text views left over. addEvaluate and
 * removeEvaluate change only the list, so update must be called afterwards for the row to change.
 */
package com.quametec.xinhuar.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.ConfigEvaluateManager;

import java.util.ArrayList;
import java.util.List;

public class EvaluateView extends LinearLayout {

    private View mView;
    /**
     * Starts empty, so the update run by the constructor hides all three text views.
     */
    private List<Integer> mEvaluateIdList = new ArrayList<>();
    private List<TextView> mEvaluateTxtList;
    private EvaluateView.OnEvaluateCallback mOnEvaluateCallback;

    public EvaluateView(Context context) {
        this(context, null, 0);
    }

    public EvaluateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvaluateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mView = LayoutInflater.from(context).inflate(R.layout.evaluate_view_layout, this);
        mEvaluateTxtList = new ArrayList<>();
        mEvaluateTxtList.add((TextView) mView.findViewById(R.id.evaluate_1_txt));
        mEvaluateTxtList.add((TextView) mView.findViewById(R.id.evaluate_2_txt));
        mEvaluateTxtList.add((TextView) mView.findViewById(R.id.evaluate_3_txt));
        update();
    }

    public void setOnEvaluateCallback(EvaluateView.OnEvaluateCallback onEvaluateCallback) {
        this.mOnEvaluateCallback = onEvaluateCallback;
    }

    public void addEvaluate(int evaluateId) {
        mEvaluateIdList.add(evaluateId);
    }

    public void removeEvaluate(int evaluateId) {
        // Boxing the id selects List.remove(Object), which removes the first matching id; the int
        // overload would remove by position instead.
        mEvaluateIdList.remove(new Integer(evaluateId));
    }

    public void setTagList(List<Integer> evaluateIdList) {
        // The caller's list is stored without a copy, so later addEvaluate and removeEvaluate
        // calls modify the caller's list too.
        this.mEvaluateIdList = evaluateIdList;
        update();
    }

    public void update() {
        int tagIndex = 0;
        int evaluateIndex = 0;
        // Walks the ids and the text views together. An id with no config data is skipped without
        // using up a text view, so with ids [5, 9, 7] and 9 unknown, the first two text views get
        // 5 and 7 and the third is left for the loop below.
        while (evaluateIndex < mEvaluateIdList.size() 
                && tagIndex < mEvaluateTxtList.size()) {
            // Declared final so the click listener captures this iteration's id.
            final Integer evaluateId = mEvaluateIdList.get(evaluateIndex);
            ConfigEvaluateManager.ConfigEvaluateData data = ConfigEvaluateManager.getInstance().getEvaluateDataWithId(evaluateId);
            if (data != null) {
                TextView txtView = mEvaluateTxtList.get(tagIndex++);
                txtView.setText(data.getTag());
                txtView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnEvaluateCallback != null) {
                            mOnEvaluateCallback.onEvaluateSelect(evaluateId);
                        }
                    }
                });
                ViewCompat.setBackgroundTintList(txtView, 
                        ColorStateList.valueOf(Color.parseColor(data.getColor())));
                txtView.setVisibility(VISIBLE);
            }
            evaluateIndex++;
        }

        // Hides each unused text view and clears its click handler so it keeps no handler for an
        // earlier id.
        while (tagIndex < mEvaluateTxtList.size()) {
            TextView txtView = mEvaluateTxtList.get(tagIndex++);
            txtView.setVisibility(GONE);
            txtView.setOnClickListener(null);
        }
    }

    public interface OnEvaluateCallback {
        public void onEvaluateSelect(int evaluateId);
    }
}
