package com.quametec.xinhuar.fragment.anchor;

import android.view.View;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMoneyActivity;
import com.quametec.xinhuar.fragment.MainPageMineFragment;
import com.quametec.xinhuar.manager.AccountManager;

/**
 * The anchor's "mine" tab: own avatar, nickname and income, with the income page and the profile
 * editor.
 */
public class AnchorMainPageMineFragment extends MainPageMineFragment {

    @Override
    protected void initButtons() {
        initButton(R.id.main_page_mine_button_0, "我的收入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMoneyActivity.startActivity(getContext());
            }
        });
        initButton(R.id.main_page_mine_button_1, "编辑主页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditActivity.startActivity(getContext());
            }
        });
    }

    @Override
    protected String getInfo() {
        // The anchor's coin is the income in hundredths.
        return "收入：" + AccountManager.getInstance().getCoin() / 100.0f;
    }
}
