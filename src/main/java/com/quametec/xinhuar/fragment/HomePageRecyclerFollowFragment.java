package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.HomePageFollowAdapter;
import com.quametec.xinhuar.apapter.HomePageUserAdapterBase;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.FollowManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONFollowListResponse;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class HomePageRecyclerFollowFragment extends HomePageRecyclerFragmentBase {

    public HomePageRecyclerFollowFragment() {
        super();
    }

    @Override
    public String getTitle() {
        return Utils.getString(R.string.label_follow);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // userAdapter must be assigned before the base call, which attaches it to the list.
        // STATUS_WAITING holds only until refreshData sets STATUS_NULL or STATUS_NORMAL.
        if (view == null) {
            userAdapter = new HomePageFollowAdapter();
            super.onCreateView(inflater, container, savedInstanceState);
            userAdapter.setStatus(HomePageUserAdapterBase.STATUS_WAITING);
            refreshData();

        }
        return view;
    }

    private void refreshData() {
        // Appends FollowManager's current list without clearing, so callers clear the adapter
        // first. The status is STATUS_NULL for an empty list and STATUS_NORMAL otherwise.
        List<UserPreviewData> list = FollowManager.getInstance().getmUserPreviewData();
        for (UserPreviewData userPreviewData : list) {
            userAdapter.addUserData(userPreviewData);
        }
        if (list.size() == 0) {
            userAdapter.setStatus(HomePageUserAdapterBase.STATUS_NULL);
        }
        else {
            userAdapter.setStatus(HomePageUserAdapterBase.STATUS_NORMAL);
        }
    }

    @Override
    public void onRefresh() {
        // STATUS_REFRESHING marks a pull refresh in progress. A nonzero code shows the message and
        // then ends the refresh as a failed request does.
        userAdapter.setStatus(HomePageUserAdapterBase.STATUS_REFRESHING);

        Api.getFollowList(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONFollowListResponse rsp = JSONFollowListResponse.parseJSON(s);
                if (rsp.getCode() != 0) {
                    Toast.makeText(getContext(), rsp.getMsg(), Toast.LENGTH_SHORT).show();
                    onError(call, response, null);
                }
                else {
                    userAdapter.clear();
                    refreshData();
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                onRefreshFailed();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the follow tab as the client status whenever it becomes visible.
        if (getUserVisibleHint()) {
            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.HOME_PAGE_FOLLOW);
        }
    }
}
