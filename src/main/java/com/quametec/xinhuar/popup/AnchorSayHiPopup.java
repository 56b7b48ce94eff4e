/*
 * Dialog that shows greeting texts from AnchorSayHiManager in a vertical list and forwards the
 * user's choice or a close request to one optional listener. The dialog registers itself as the
 * adapter's item listener, so item clicks return through onSayHiRecyclerItemClick and are passed
 * on. The dialog never dismisses itself on either event and leaves that to the listener.
 */
package com.quametec.xinhuar.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.anchor.AnchorSayHiRecyclerAdapter;
import com.quametec.xinhuar.manager.AnchorSayHiManager;
import com.quametec.xinhuar.utils.Utils;

public class AnchorSayHiPopup extends Dialog implements AnchorSayHiRecyclerAdapter.OnSayHiRecyclerItem {

    // 回调接口
    public interface OnAnchorSayHiListener {
        // 点击招呼语
        public void onSayHiClick(String text);
        // 关闭按钮
        public void onCloseClick();
    }

    private AnchorSayHiRecyclerAdapter mRecyclerAdapter;

    private OnAnchorSayHiListener mOnSayHiListener;

    /**
     * Uses Utils.getRootContext() with no theme, unlike the Context constructor, which applies
     * popup_window_style.
     */
    public AnchorSayHiPopup() {
        super(Utils.getRootContext());
    }

    public AnchorSayHiPopup(@NonNull Context context) {
        this(context, R.style.popup_window_style);
    }

    public AnchorSayHiPopup(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_say_hi_popup);

        // 初始化
        mRecyclerAdapter = new AnchorSayHiRecyclerAdapter();
        mRecyclerAdapter.setOnSayHiRecyclerListener(this);
        // The greeting list is fetched from the manager once, when the dialog is created.
        mRecyclerAdapter.setSayHiList(AnchorSayHiManager.getInstance().getmSayHiList());

        // 列表
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.anchor_say_hi_popup_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mRecyclerAdapter);

        // 关闭按钮
        initCloseButton();
    }

    private void initCloseButton() {
        findViewById(R.id.anchor_say_hi_popup_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the close button does nothing. setmOnSayHiListener can be
                // called either before or after the dialog is shown, because the listener is read
                // at click time.
                if (mOnSayHiListener != null) {
                    mOnSayHiListener.onCloseClick();
                }
            }
        });
    }

    public void setmOnSayHiListener(OnAnchorSayHiListener mOnSayHiListener) {
        this.mOnSayHiListener = mOnSayHiListener;
    }

    @Override
    public void onSayHiRecyclerItemClick(String text) {
        // Same null guard as the close button: item clicks are ignored until a listener is set.
        if (mOnSayHiListener != null) {
            mOnSayHiListener.onSayHiClick(text);
        }
    }
}
