/*
 * Shows the anchor's withdrawable balance and payout account, and fills one RecyclerView with
 * either income records or withdrawal records through a shared adapter. mRecyclerType picks the
 * list. Tab clicks, pull-to-refresh and a successful withdrawal each set it and call the matching
 * refresh method, whose success callback drops replies meant for the other tab. A withdrawal sends
 * the whole coin balance, and requestCollecting blocks a second tap while the request is pending.
 * Editing the account opens AnchorMoneyAlipayActivity for a result with request code 4096, which
 * onActivityResult handles.
 */
package com.quametec.xinhuar.activity.anchor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.apapter.anchor.AnchorMoneyRecyclerAdapter;
import com.quametec.xinhuar.data.AnchorRefreshCoinData;
import com.quametec.xinhuar.data.AnchorRefreshMoneySaveData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONAnchorRefreshCoinListResponse;
import com.quametec.xinhuar.network.json.JSONAnchorRefreshMoneySaveListResponse;
import com.quametec.xinhuar.network.json.JSONBaseResponse;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AnchorMoneyActivity extends AppBaseCompatActivity {

    private TextView mMoneyTxt;
    private TextView mAlipayTxt;
    private TextView mMoneyCoinButton;
    private TextView mMoneySaveButton;
    private SwipeRefreshLayout mWwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AnchorMoneyRecyclerAdapter mAdapter;
    private View mToSaveingButton;
    /**
     * True from the moment a withdrawal request is sent until its success or error callback runs;
     * the withdraw button ignores taps while it is set.
     */
    private boolean requestCollecting;
    /**
     * 0 shows income records, 1 shows withdrawal records. It starts at 0, so the first load in
     * onCreate is the income list.
     */
    private int mRecyclerType;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AnchorMoneyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setContentView(R.layout.activity_anchor_money);
        mToSaveingButton = findViewById(R.id.activity_anchor_money_to_saveing_button);
        mMoneyTxt = (TextView) findViewById(R.id.activity_anchor_money_money_txt);
        mAlipayTxt = (TextView) findViewById(R.id.activity_anchor_money_alipay_txt);
        // The coin balance is kept in hundredths, so a balance of 1000 displays as "10.0".
        mMoneyTxt.setText(String.valueOf(AccountManager.getInstance().getCoin()/100.0f));
        // A null or empty account shows a placeholder text instead of a blank field.
        if(AccountManager.getInstance().getAlipay() == null || AccountManager.getInstance().getAlipay().equals(""))
            mAlipayTxt.setText("暂无");
        else
            mAlipayTxt.setText(AccountManager.getInstance().getAlipay());
        mWwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_anchor_money_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_anchor_money_recycler_view);
        // The spinner is shown before the first load; every callback of the refresh methods turns
        // it off again.
        mWwipeRefreshLayout.setRefreshing(true);

        mAdapter = new AnchorMoneyRecyclerAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        initTabButtons();
        initEditAlipayButton();

        refreshCoinList();
        requestCollecting = false;
        mWwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // Pull-to-refresh reloads only the list that is currently shown.
                    if(mRecyclerType == 0)
                        refreshCoinList();
                    else
                        refreshMoneySaveList();
            }
        });

        initMoneyCollectButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The loading dialog is hidden for any returning result, before the request code is
        // checked.
        loadingDialogHide();
        // 4096 is the request code that initEditAlipayButton passes. The "result" extra holds the
        // new account on success and an error message on failure.
        if (requestCode == 4096) {
            if(resultCode == AnchorMoneyAlipayActivity.CHANGE_DATA_SUCCESS){
                AccountManager.getInstance().setAlipay(data.getStringExtra("result"));
                showToast("支付宝账户修改成功");
                mAlipayTxt.setText(data.getStringExtra("result"));
            }else if(resultCode == AnchorMoneyAlipayActivity.CHANGE_DATA_ERROR){
                showToast(data.getStringExtra("result"));
            }
        }
    }

    private void initMoneyCollectButton() {
        mToSaveingButton = findViewById(R.id.activity_anchor_money_to_saveing_button);
        mToSaveingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while an earlier withdrawal is still pending.
                if (requestCollecting)
                    return;
                // Union anchors are turned away before the balance is checked.
                if (AccountManager.getInstance().isIsunion()) {
                    showToast("工会主播不可自助提现");
                    return;
                }
                // 1000 hundredths equals 10.00 in display units, so a balance of 999 only shows
                // the minimum-amount toast.
                if (AccountManager.getInstance().getCoin() >= 1000) {
                    loadingDialogShow("提现申请中..");
                    requestCollect();
                } else {
                    showToast("每次提现额度必须大于￥10.00元");
                }
            }
        });
    }

    private void initEditAlipayButton() {
        findViewById(R.id.activity_anchor_money_alipay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pre-fills the editor with the current account, or with "" when none is set, and
                // uses request code 4096 so that onActivityResult can recognise the reply.
                AnchorMoneyAlipayActivity.startActivity(AnchorMoneyActivity.this,4096,"支付宝账户信息","请输入账户信息",AccountManager.getInstance().getAlipay()==null?"":AccountManager.getInstance().getAlipay());
            }
        });
    }

    private void requestCollect() {
        // Set before the call is made, so a second tap during the request is ignored. Both
        // callbacks clear it.
        requestCollecting = true;
        // Asks to withdraw the entire current coin balance, not a user-chosen amount.
        Api.anchorRequestIncomeCollect(AccountManager.getInstance().getToken(), AccountManager.getInstance().getCoin(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONBaseResponse responseJson = JSONBaseResponse.parseJSON(s);
                loadingDialogHide();
                requestCollecting = false;
                // On code 0 the local balance is set to zero without fetching it again. The screen
                // then switches to the withdrawal tab and reloads it, so the new request appears
                // in the list.
                if (responseJson.getCode() == 0) {
                    AccountManager.getInstance().setCoin(0);
                    mMoneyTxt.setText(String.valueOf(AccountManager.getInstance().getCoin()/100.0f));
                    mRecyclerType = 1;
                    refreshTabButtons();
                    mWwipeRefreshLayout.setRefreshing(true);
                    refreshMoneySaveList();
                    showToast("提现申请已提交");
                } else {
                    showToast(responseJson.getMsg());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                loadingDialogHide();
                requestCollecting = false;
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Clicking the tab that is already active does nothing. Clicking the other tab switches
     * mRecyclerType, restyles both buttons, shows the spinner and loads that list.
     */
    private void initTabButtons() {
        mMoneyCoinButton = (TextView) findViewById(R.id.activity_anchor_money_coin_button);
        mMoneySaveButton = (TextView) findViewById(R.id.activity_anchor_money_saveing_button);
        mMoneyCoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecyclerType != 0) {
                    mRecyclerType = 0;
                    refreshTabButtons();
                    mWwipeRefreshLayout.setRefreshing(true);
                    refreshCoinList();
                }
            }
        });
        mMoneySaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecyclerType != 1) {
                    mRecyclerType = 1;
                    refreshTabButtons();
                    mWwipeRefreshLayout.setRefreshing(true);
                    refreshMoneySaveList();
                }
            }
        });
    }

    /**
     * The active tab gets white text on comp_buttons_style_02, and the other tab gets
     * primary-colour text on comp_buttons_style_03.
     */
    private void refreshTabButtons() {
        if (mRecyclerType == 0) {
            mMoneyCoinButton.setTextColor(getResources().getColor(R.color.white));
            mMoneyCoinButton.setBackground(getResources().getDrawable(R.drawable.comp_buttons_style_02));
            mMoneySaveButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            mMoneySaveButton.setBackground(getResources().getDrawable(R.drawable.comp_buttons_style_03));
        } else {
            mMoneyCoinButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            mMoneyCoinButton.setBackground(getResources().getDrawable(R.drawable.comp_buttons_style_03));
            mMoneySaveButton.setTextColor(getResources().getColor(R.color.white));
            mMoneySaveButton.setBackground(getResources().getDrawable(R.drawable.comp_buttons_style_02));
        }
    }

    /**
     * Loads the income records and rebuilds the adapter from them. Each entry is copied into a
     * RecordCoinData with its amount, id, type, nickname and time.
     */
    private void refreshCoinList() {
        Api.anchorGetIncomePageData(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // A reply that comes after the user switched tabs is dropped.
                if (mRecyclerType != 0)
                    return;
                JSONAnchorRefreshCoinListResponse jsonFromHttp = JSONAnchorRefreshCoinListResponse.parseJSON(s);
                // The adapter is cleared before the code is checked, so a reply with a non-zero
                // code leaves an empty list in the ERROR state.
                mAdapter.clear();
                if (jsonFromHttp.getCode() == 0) {
                    List<AnchorRefreshCoinData> coinList = jsonFromHttp.getData().getCoinDataList();
                    for (int i = 0; i < coinList.size(); i++) {
                        AnchorRefreshCoinData data = coinList.get(i);
                        AnchorMoneyRecyclerAdapter.RecordCoinData recordData = new AnchorMoneyRecyclerAdapter.RecordCoinData();
                        recordData.amount = data.getAmount();
                        recordData.id = data.getId();
                        recordData.type = data.getType();
                        recordData.user_nick_name = data.getUserNickName();
                        recordData.time = data.getTime();
                        mAdapter.insert(recordData);
                    }
                    // An empty list sets EMPTY rather than NORMAL, so the adapter can show its
                    // empty state.
                    mAdapter.setStatus(coinList.size() > 0 ? AnchorMoneyRecyclerAdapter.Status.NORMAL : AnchorMoneyRecyclerAdapter.Status.EMPTY);
                    mAdapter.notifyDataSetChanged();
                    mWwipeRefreshLayout.setRefreshing(false);
                } else {
                    mAdapter.setStatus(AnchorMoneyRecyclerAdapter.Status.ERROR);
                    mAdapter.notifyDataSetChanged();
                    mWwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network error sets the ERROR state but leaves the current rows in the adapter.
                mAdapter.setStatus(AnchorMoneyRecyclerAdapter.Status.ERROR);
                mAdapter.notifyDataSetChanged();
                mWwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Loads the withdrawal records in the same way as refreshCoinList, copying each entry's
     * amount, id, status and time into a RecordSaveData.
     */
    private void refreshMoneySaveList() {
        Api.anchorGetIncomeCollectingPageData(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Drops a reply that arrives after the user has switched to the income tab.
                if (mRecyclerType != 1)
                    return;
                JSONAnchorRefreshMoneySaveListResponse jsonFromHttp = JSONAnchorRefreshMoneySaveListResponse.parseJSON(s);
                // As in refreshCoinList, the adapter is cleared before the code check, so a failed
                // reply ends with an empty list in the ERROR state.
                mAdapter.clear();
                if (jsonFromHttp.getCode() == 0) {
                    List<AnchorRefreshMoneySaveData> saveList = jsonFromHttp.getData().getCoinDataList();
                    for (int i = 0; i < saveList.size(); i++) {
                        AnchorRefreshMoneySaveData data = saveList.get(i);
                        AnchorMoneyRecyclerAdapter.RecordSaveData recordData = new AnchorMoneyRecyclerAdapter.RecordSaveData();
                        recordData.amount = data.getAmount();
                        recordData.id = data.getId();
                        recordData.status = data.getStatus();
                        recordData.time = data.getTime();
                        mAdapter.insert(recordData);
                    }
                    // Zero records sets EMPTY, and one or more sets NORMAL.
                    mAdapter.setStatus(saveList.size() > 0 ? AnchorMoneyRecyclerAdapter.Status.NORMAL : AnchorMoneyRecyclerAdapter.Status.EMPTY);
                    mAdapter.notifyDataSetChanged();
                    mWwipeRefreshLayout.setRefreshing(false);
                } else {
                    mAdapter.setStatus(AnchorMoneyRecyclerAdapter.Status.ERROR);
                    mAdapter.notifyDataSetChanged();
                    mWwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only the status changes here; rows already in the adapter stay in place.
                mAdapter.setStatus(AnchorMoneyRecyclerAdapter.Status.ERROR);
                mAdapter.notifyDataSetChanged();
                mWwipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
