/*
 * Builds the user's own page from fragment_main_page_mine: initButtons sets up the buttons, and
 * refresh reads the nickname, info line and avatar from AccountManager. refresh runs when the view
 * is created and on every onResume, so data changed in the profile editor or by a purchase shows
 * on return. The VIP and coin buttons each open one popup and set CHARGE status. Every popup
 * callback, close or success, goes through closePopups, which dismisses both popups, sets
 * MINE_PAGE again and refreshes. Subclasses change the page by overriding initButtons and getInfo.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.MinePageEditDataActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.popup.PopupVipView;
import com.quametec.xinhuar.utils.ClientStatusUtils;

/**
 * The user's "mine" tab: own avatar, nickname and coins, with profile editing and the VIP and
 * coin popups.
 */
public class MainPageMineFragment extends Fragment implements PopupVipView.OnVIPOpcodeCallback, PopupMoneyView.OnMoneyOpcodeCallback {

    /**
     * Request code for the profile editor opened by the first button.
     */
    private static final int EDIT_DATA = 1;

    private View mView;
    private PopupVipView mPopupVipView;
    private PopupMoneyView mPopupMoneyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_main_page_mine, container, false);
        initButtons();
        refresh();
        return mView;
    }

    /**
     * Only buttons passed to initButton are made visible here; the anchor subclass sets up two of
     * the three ids.
     */
    protected void initButtons() {
        initButton(R.id.main_page_mine_button_0, "编辑资料", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MinePageEditDataActivity.startActivity(MainPageMineFragment.this, EDIT_DATA);
            }
        });
        initButton(R.id.main_page_mine_button_1, "开通VIP", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check keeps a second tap from stacking another popup; the field is
                // cleared only in closePopups.
                if (mPopupVipView == null) {
                    ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHARGE);
                    mPopupVipView = new PopupVipView();
                    mPopupVipView.setFromType(PopupVipView.FromType.SELF_PANEL_CHARGE_VIP);
                    mPopupVipView.setOnVIPOpcodeCallback(MainPageMineFragment.this);
                    mPopupVipView.show(getChildFragmentManager(), "mPopupVipView");
                }
            }
        });
        initButton(R.id.main_page_mine_button_2, "充值花瓣儿", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupMoneyView == null) {
                    ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHARGE);
                    mPopupMoneyView = new PopupMoneyView();
                    mPopupMoneyView.setOnMoneyOpcodeCallback(MainPageMineFragment.this);
                    mPopupMoneyView.show(getChildFragmentManager(), "popupMoneyView");
                }
            }
        });
    }

    /**
     * Needs mView to be inflated already, since the id is looked up there; the listener replaces
     * any earlier one.
     */
    protected void initButton(int id, String text, View.OnClickListener listener) {
        TextView button = mView.findViewById(id);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.MINE_PAGE);
        }
    }

    protected void refresh() {
        // refresh is called from closePopups and onResume as well; it does nothing until
        // onCreateView has inflated the view.
        if (mView == null) {
            return;
        }
        ((TextView) mView.findViewById(R.id.main_page_mine_nickname)).setText(AccountManager.getInstance().getNickname());
        ((TextView) mView.findViewById(R.id.main_page_mine_info)).setText(getInfo());
        Glide.with(this).load(AccountManager.getInstance().getAvatar()).into((ImageView) mView.findViewById(R.id.main_page_mine_avatar));
    }

    protected String getInfo() {
        // For example 25 coins gives 花瓣儿：25.
        return "花瓣儿：" + AccountManager.getInstance().getCoin();
    }

    /**
     * Dismisses whichever popup is open and nulls its field so its button can open it again.
     */
    private void closePopups() {
        if (mPopupVipView != null) {
            mPopupVipView.dismiss();
            mPopupVipView = null;
        }
        if (mPopupMoneyView != null) {
            mPopupMoneyView.dismiss();
            mPopupMoneyView = null;
        }
        // Undoes the CHARGE status set when a popup opened; refresh then shows the coin count
        // after a purchase.
        ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.MINE_PAGE);
        refresh();
    }

    @Override
    public void onChargeVIPClose() {
        closePopups();
    }

    @Override
    public void onChargeVIPSuccess() {
        closePopups();
    }

    @Override
    public void onChargeMoneyClose() {
        closePopups();
    }

    @Override
    public void onChargeMoneySuccess() {
        closePopups();
    }
}
