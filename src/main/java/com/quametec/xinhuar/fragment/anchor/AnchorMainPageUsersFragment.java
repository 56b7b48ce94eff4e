package com.quametec.xinhuar.fragment.anchor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quametec.xinhuar.activity.Chat2UserActivity;
import com.quametec.xinhuar.apapter.anchor.AnchorHomePageRecommendAdapter;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.manager.RecommendManager;

import java.util.List;

/**
 * The anchor's list of users (RecommendManager); a tap opens the chat with that user.
 */
public class AnchorMainPageUsersFragment extends Fragment implements AnchorHomePageRecommendAdapter.VisitUserPageListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AnchorHomePageRecommendAdapter adapter = new AnchorHomePageRecommendAdapter();
        adapter.setOnVisitUserPageListener(this);
        List<UserPreviewData> list = RecommendManager.getInstance().getmUserPreviewData();
        for (UserPreviewData userData : list) {
            adapter.addUserData(userData);
        }
        adapter.setStatus(list.size() == 0 ? AnchorHomePageRecommendAdapter.STATUS_NULL : AnchorHomePageRecommendAdapter.STATUS_NORMAL);
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onVisitUserPage(UserPreviewData userData) {
        Chat2UserActivity.startActivity(getContext(), userData.getUserID(), userData.getNickName(), userData.getAvatar());
    }
}
