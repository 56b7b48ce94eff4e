/*
 * Shows the recent conversations in a vertical RecyclerView built in code, with no layout file.
 * mAdapter is created once and kept for the fragment's life, while each onCreateView wraps it in a
 * new RecyclerView, so the rows outlive any one view. Becoming visible sets CHAT_RECORD_PAGE as
 * the client status.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quametec.xinhuar.apapter.MessageRecordAdapter;
import com.quametec.xinhuar.utils.ClientStatusUtils;

/**
 * The messages tab of both main pages: the recent conversations.
 */
public class MainPageMessageFragment extends Fragment {

    private MessageRecordAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // One adapter for the fragment's life: it registers itself with IMRecentManager.
        if (mAdapter == null) {
            mAdapter = new MessageRecordAdapter();
        }
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set only when the tab is shown; being hidden leaves the status unchanged.
        if (isVisibleToUser) {
            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHAT_RECORD_PAGE);
        }
    }
}
