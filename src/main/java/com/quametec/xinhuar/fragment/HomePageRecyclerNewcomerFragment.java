/*
 * Fills the base class's user list with the newcomers cached in NewcomersManager and fetches them
 * again on a pull to refresh. onCreateView builds everything once: it creates userAdapter before
 * the base onCreateView runs, shows the waiting state, then copies the cached list in through
 * refreshData. onRefresh asks the server for the newcomer list; on a zero code it clears the
 * adapter and reloads from NewcomersManager instead of reading the response body, and otherwise
 * goes down the onRefreshFailed path. Becoming the visible tab sets HOME_PAGE_NEWCOMER as the
 * client status.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.HomePageNewcomerAdapter;
import com.quametec.xinhuar.apapter.HomePageUserAdapterBase;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.NewcomersManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONNewcomerListResponse;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The third home tab: newcomers, from NewcomersManager.
 */
public class HomePageRecyclerNewcomerFragment extends HomePageRecyclerFragmentBase {

    @Override
    public String getTitle() {
        return Utils.getString(R.string.label_newcomer);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds only while view is still null, so a later call returns the view it already made,
        // with its rows; userAdapter must be assigned before the base onCreateView is called.
        if (view == null) {
            userAdapter = new HomePageNewcomerAdapter();
            super.onCreateView(inflater, container, savedInstanceState);
            userAdapter.setStatus(HomePageUserAdapterBase.STATUS_WAITING);
            refreshData();
        }
        return view;
    }

    private void refreshData() {
        // Appends every cached user without clearing, so a reload must clear the adapter first, as
        // onRefresh does.
        List<UserPreviewData> list = NewcomersManager.getInstance().getmUserPreviewData();
        for (UserPreviewData userPreviewData : list) {
            userAdapter.addUserData(userPreviewData);
        }
        // For example 0 users gives STATUS_NULL and 3 users gives STATUS_NORMAL.
        userAdapter.setStatus(list.size() == 0 ? HomePageUserAdapterBase.STATUS_NULL : HomePageUserAdapterBase.STATUS_NORMAL);
    }

    @Override
    public void onRefresh() {
        userAdapter.setStatus(HomePageUserAdapterBase.STATUS_REFRESHING);
        Api.getNewcomersList(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONNewcomerListResponse rsp = JSONNewcomerListResponse.parseJSON(s);
                // Any non-zero code shows the server's message and then takes the same failure
                // path as a network error, passing no exception.
                if (rsp.getCode() != 0) {
                    Toast.makeText(getContext(), rsp.getMsg(), Toast.LENGTH_SHORT).show();
                    onError(call, response, null);
                } else {
                    // Cleared first because refreshData only appends; without it every refresh
                    // would repeat the rows.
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
        // Reads the hint back after super stores it, so the status is set only when this tab
        // becomes visible.
        if (getUserVisibleHint()) {
            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.HOME_PAGE_NEWCOMER);
        }
    }
}
