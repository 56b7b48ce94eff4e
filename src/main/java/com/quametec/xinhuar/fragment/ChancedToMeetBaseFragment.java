/*
 * Inflates the chanced-to-meet page once and keeps it across view recreation. Every lifecycle or
 * visibility callback routes through refreshAnimation, which turns "view exists, resumed,
 * user-visible and not hidden" into a single start or stop call for subclasses. It also lazily
 * creates the loading dialog, the toast and the matching coin popup, and it updates the client
 * status when the popup opens or closes.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.LoadingDialog;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.ToastUtils;

/**
 * Base of the chanced-to-meet tab. It builds the page view once into mView, starts the animations
 * while the page is visible (onAnimationStart/onAnimationStop) and owns the loading dialog, the
 * toast and the coin popup.
 */
public class ChancedToMeetBaseFragment extends Fragment implements PopupMoneyView.OnMoneyOpcodeCallback {

    /**
     * Kept after onDestroyView, so onCreateView returns the same tree on the next attach.
     */
    protected View mView;

    /**
     * The last state passed on, so repeated callbacks with an unchanged visibility do not start or
     * stop the animations twice.
     */
    private boolean mAnimating;
    private LoadingDialog mLoadingDialog;
    private ToastUtils mToast;
    private PopupMoneyView mPopupMoneyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.chanced_to_meet_fragment, container, false);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refreshAnimation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept view must leave its old parent before the pager attaches it again.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    private void refreshAnimation() {
        // For example, when the page is resumed but the user has swiped to another tab,
        // getUserVisibleHint is false, so visible is false and, if the animations were running,
        // onAnimationStop runs once.
        boolean visible = mView != null && isResumed() && getUserVisibleHint() && !isHidden();
        if (visible != mAnimating) {
            mAnimating = visible;
            if (visible) {
                onAnimationStart();
            } else {
                onAnimationStop();
            }
        }
    }

    protected void onAnimationStart() {
        ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHANCED_TO_MEET_PAGE);
    }

    protected void onAnimationStop() {
    }

    protected void loadingDialogShow(String text) {
        // Created lazily and made non-cancelable, so only loadingDialogHide closes it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getContext());
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.setMessage(text);
        // Only the message changes when the dialog is already showing.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void loadingDialogHide() {
        if (mLoadingDialog != null) {
            // Cleared after dismissal, so the next show builds a new dialog.
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    protected void toastShow(String text) {
        if (mToast == null) {
            mToast = ToastUtils.makeToast(getContext());
        }
        mToast.show(text);
    }

    /**
     * A random match needs coins: shows the coin popup until it is closed.
     */
    protected void chargeMoneyPopupShow() {
        // A non-null popup means one is already open, so further calls do nothing.
        if (mPopupMoneyView == null) {
            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHARGE);
            mPopupMoneyView = new PopupMoneyView();
            mPopupMoneyView.setMoneyFromType(PopupMoneyView.MoneyFromType.VIDEO_MATCHING_NEED_COIN);
            mPopupMoneyView.setOnMoneyOpcodeCallback(this);
            mPopupMoneyView.show(getChildFragmentManager(), "popupMoneyView");
        }
    }

    @Override
    public void onChargeMoneyClose() {
        if (mPopupMoneyView != null) {
            mPopupMoneyView.dismiss();
            mPopupMoneyView = null;
        }
        // Restores the page status that was replaced by CHARGE when the popup opened.
        ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHANCED_TO_MEET_PAGE);
    }

    @Override
    public void onChargeMoneySuccess() {
        // A successful charge only closes the popup; the match is not started again here.
        onChargeMoneyClose();
    }
}
