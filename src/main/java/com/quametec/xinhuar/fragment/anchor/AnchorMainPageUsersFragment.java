/*
 * Lists users from RecommendManager for the anchor with pull to refresh, and turns a tap on a user
 * into a greeting followed by a chat. onCreateView makes a new adapter and fills it from the
 * cached list. onRefresh asks the server for the recommend list and, on success, clears and
 * refills from RecommendManager instead of reading the response body. onVisitUserPage opens
 * AnchorSayHiPopup; picking a phrase dismisses it, sends that text to the user over IM and starts
 * Chat2UserActivity.
 */
package com.quametec.xinhuar.fragment.anchor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.Chat2UserActivity;
import com.quametec.xinhuar.apapter.anchor.AnchorHomePageRecommendAdapter;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.RecommendManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONRecommendListResponse;
import com.quametec.xinhuar.popup.AnchorSayHiPopup;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The anchor's list of users (RecommendManager), refreshed on a pull; a tap offers the greeting
 * phrases, and the one she picks is sent to that user before the chat opens.
 */
public class AnchorMainPageUsersFragment extends Fragment implements AnchorHomePageRecommendAdapter.VisitUserPageListener,
        SwipeRefreshLayout.OnRefreshListener {

    private AnchorHomePageRecommendAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new adapter each time the view is made, so the rows are always refilled from
        // RecommendManager and none come from an earlier view.
        mAdapter = new AnchorHomePageRecommendAdapter();
        mAdapter.setOnVisitUserPageListener(this);
        View view = inflater.inflate(R.layout.home_page_heart_fragment, container, false);
        mRefreshLayout = view.findViewById(R.id.home_page_refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.user_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(mAdapter);
        refreshData();
        return view;
    }

    private void refreshData() {
        // Appends only, so a reload must clear first; 0 users gives STATUS_NULL and any other
        // count STATUS_NORMAL.
        List<UserPreviewData> list = RecommendManager.getInstance().getmUserPreviewData();
        for (UserPreviewData userData : list) {
            mAdapter.addUserData(userData);
        }
        mAdapter.setStatus(list.size() == 0 ? AnchorHomePageRecommendAdapter.STATUS_NULL : AnchorHomePageRecommendAdapter.STATUS_NORMAL);
    }

    /**
     * As the user's recommend tab: a non-zero code shows its message; here the rows then show the
     * error state and the spinner stops, so she can pull again.
     */
    @Override
    public void onRefresh() {
        mAdapter.setStatus(AnchorHomePageRecommendAdapter.STATUS_REFRESHING);
        Api.getRecommendList(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONRecommendListResponse rsp = JSONRecommendListResponse.parseJSON(s);
                if (rsp.getCode() != 0) {
                    Toast.makeText(getContext(), rsp.getMsg(), Toast.LENGTH_SHORT).show();
                    mAdapter.setStatus(AnchorHomePageRecommendAdapter.STATUS_ERROR);
                } else {
                    // Cleared before refreshData, which appends, so the rows are not repeated.
                    mAdapter.clear();
                    refreshData();
                }
                // Reached on both branches, so the spinner stops after any answer that arrives in
                // onSuccess.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onVisitUserPage(final UserPreviewData userData) {
        // A new popup for each tap; both of its buttons dismiss it.
        final AnchorSayHiPopup popup = new AnchorSayHiPopup(getContext());
        popup.setmOnSayHiListener(new AnchorSayHiPopup.OnAnchorSayHiListener() {
            @Override
            public void onSayHiClick(String text) {
                // Dismissed before sending, so the popup is gone before the chat screen opens.
                popup.dismiss();
                // Sent as Chat2UserActivity sends an anchor's text: no coin check, callbacks that do nothing.
                IMConversationManager.getInstance().createConversation(userData.getUserID()).sendTextMessage(text, new IMPeerConversation.SenndMsgCallback() {
                    @Override
                    public void onSendMsgSuccess() {
                    }

                    @Override
                    public void onSendMsgFail(int code, String msg) {
                    }
                });
                // Started right after sendTextMessage returns, without waiting for either send
                // callback.
                Chat2UserActivity.startActivity(getContext(), userData.getUserID(), userData.getNickName(), userData.getAvatar());
            }

            @Override
            public void onCloseClick() {
                popup.dismiss();
            }
        });
        popup.show();
    }
}
