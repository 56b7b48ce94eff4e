/*
 * Non-cancelable top-up dialog that shows the coin balance, six selectable charge items with radio
 * marks, and a looping banner of two random nicknames paired with random charge labels. All views
 * are bound and filled in the constructor, so the balance and the first-charge item reflect
 * account state at construction only. The banner runs from onStart to onStop as a chain of three
 * one-shot animators: a 1000 ms pause, a 300 ms fade-out, new random data, a 300 ms fade-in, then
 * the pause again. Closing goes to the callback when one is set; otherwise the dialog hides
 * itself.
 */
package com.quametec.xinhuar.popup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.NicknameManager;
import com.quametec.xinhuar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChargeMoneryTIpsPopup extends Dialog {
    // 充值回调接口
    public interface OnMoneyOpcodeCallback {
        void onChargeMoneySuccess();
        // 关闭请求
        void onChargeMoneyClose();
    }

    /**
     * When null, the close button falls back to hide().
     */
    private OnMoneyOpcodeCallback mCallback;

    // 充值提示
    private ValueAnimator mFadeInAnimation; // 淡入
    /**
     * Used only as a timer: its values are ignored, and only its 1000 ms length and its end event
     * matter.
     */
    private ValueAnimator mFadeDelayAnimation; // 延迟
    private ValueAnimator mFadeOutAnimation; // 淡出

    private View mCharge0Layout;
    private View mCharge1Layout;

    private TextView mCharge0NameTxt;
    private TextView mCharge0ValueTxt;
    private TextView mCharge1NameTxt;
    private TextView mCharge1ValueTxt;

    /**
     * Banner amount labels. Each row picks one independently, so both rows can show the same
     * label.
     */
    private static String[] chargeValue = {"800花瓣儿", "2888花瓣儿", "7888花瓣儿", "开通会员"};

    /**
     * Working pool of nicknames. Two entries are removed per round, so the same entry is never
     * used in both rows of one round.
     */
    private List<String> mNicknameList;

    // 充值选择按钮
    private List<View> mRadioButtons;

    public ChargeMoneryTIpsPopup(@NonNull Context context) {
        this(context, R.style.popup_window_style);
    }

    public ChargeMoneryTIpsPopup(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ChargeMoneryTIpsPopup(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public void setChargeCallback(OnMoneyOpcodeCallback callback) {
        mCallback = callback;
    }

    /**
     * 初始化
     */
    private void init() {
        // Must come first, because every init step below looks up views in this layout.
        setContentView(R.layout.popup_charge_monery_tips);
        // The back key cannot cancel the dialog, so the close button is the way out.
        setCancelable(false);

        // 初始化关闭按钮
        initCloseButton();
        // 首冲专享
        initFirstCharge();
        // 初始化充值按钮
        initChargeButtons();

        mCharge0Layout = findViewById(R.id.popup_charge_monery_tips_charge_user_0_layout);
        mCharge1Layout = findViewById(R.id.popup_charge_monery_tips_charge_user_1_layout);

        // 用户名
        mCharge0NameTxt = (TextView) findViewById(R.id.popup_charge_monery_tips_charge_user_0_nickname_txt);
        mCharge1NameTxt = (TextView) findViewById(R.id.popup_charge_monery_tips_charge_user_1_nickname_txt);

        // 用户充值
        mCharge0ValueTxt = (TextView) findViewById(R.id.popup_charge_monery_tips_charge_user_0_charge_value);
        mCharge1ValueTxt = (TextView) findViewById(R.id.popup_charge_monery_tips_charge_user_1_charge_value);

        // 余额
        TextView balanceTxt = (TextView) findViewById(R.id.popup_charge_monery_tips_coin_balance_value);
        // Read once here, so the balance text does not change while the dialog stays open.
        balanceTxt.setText(String.valueOf(AccountManager.getInstance().getCoin()));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the banner loop every time the dialog becomes visible again.
        animationStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop so that no animator keeps running while the dialog is hidden.
        animationStop();
    }

    /**
     * 随机充值显示
     */
    private void radnomChargeData() {
        // 初始化
        if (mNicknameList == null || mNicknameList.size() < 2) {
            // Refills from a fresh copy of the manager's data when fewer than two names remain,
            // since each round removes two. For example, five names leave 3, then 1, and the third
            // round starts from a new copy.
            mNicknameList = new ArrayList<String>(NicknameManager.getInstance().getData());
        }

        // 第一个
        int nIndex = Utils.random(mNicknameList.size());
        String text = mNicknameList.get(nIndex);
        // Removed so that the second pick comes from the remaining entries.
        mNicknameList.remove(nIndex);

        mCharge0NameTxt.setText(text);

        nIndex = Utils.random(chargeValue.length);
        mCharge0ValueTxt.setText(chargeValue[nIndex]);

        // 第二个
        nIndex = Utils.random(mNicknameList.size());
        text = mNicknameList.get(nIndex);
        mNicknameList.remove(nIndex);

        mCharge1NameTxt.setText(text);

        nIndex = Utils.random(chargeValue.length);
        mCharge1ValueTxt.setText(chargeValue[nIndex]);
    }

    /**
     * 启动充值动画
     */
    private void animationStart() {
        // Clearing any previous chain first keeps two loops from running at once when onStart
        // fires again.
        animationStop();

        // 首次随机用户
        radnomChargeData();

        // 延迟动画
        mFadeDelayAnimation = ValueAnimator.ofInt(0, 1);
        // A repeat count of 0 makes each animator run once. The loop comes from each end listener
        // starting the next animator.
        mFadeDelayAnimation.setRepeatCount(0);
        mFadeDelayAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeDelayAnimation.setDuration(1000);
        mFadeDelayAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });
        mFadeDelayAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the pause, both rows fade out.
                mFadeOutAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // 淡出动画
        mFadeOutAnimation = ValueAnimator.ofFloat(1.f, 0.f);
        mFadeOutAnimation.setDuration(300);
        mFadeOutAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeOutAnimation.setRepeatCount(0);
        mFadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Both rows share one alpha value, so they fade together.
                mCharge0Layout.setAlpha((float)(valueAnimator.getAnimatedValue()));
                mCharge1Layout.setAlpha((float)(valueAnimator.getAnimatedValue()));
            }
        });
        mFadeOutAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The text is swapped while both rows are at alpha 0, so the change is never seen
                // mid-fade.
                radnomChargeData();
                mFadeInAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // 淡入动画
        mFadeInAnimation = ValueAnimator.ofFloat(0.f, 1.f);
        mFadeInAnimation.setRepeatCount(0);
        mFadeInAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeInAnimation.setDuration(300);
        mFadeInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCharge0Layout.setAlpha((float)(valueAnimator.getAnimatedValue()));
                mCharge1Layout.setAlpha((float)(valueAnimator.getAnimatedValue()));
            }
        });
        mFadeInAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Returns to the pause, which closes the loop.
                mFadeDelayAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The loop begins with the pause rather than a fade, because the rows already hold text.
        mFadeDelayAnimation.start();
    }

    /**
     * 关闭充值动画
     */
    private void animationStop() {
        if (mFadeOutAnimation != null) {
            // Listeners are removed before end() because end() fires onAnimationEnd, which would
            // otherwise start the next animator and revive the loop.
            mFadeOutAnimation.removeAllListeners();
            mFadeOutAnimation.end();
            // Set to null so that a later animationStart rebuilds all three animators.
            mFadeOutAnimation = null;
        }

        if (mFadeInAnimation != null) {
            mFadeInAnimation.removeAllListeners();
            mFadeInAnimation.end();
            mFadeInAnimation = null;
        }

        if (mFadeDelayAnimation != null) {
            mFadeDelayAnimation.removeAllListeners();
            mFadeDelayAnimation.end();
            mFadeDelayAnimation = null;
        }
    }

    /**
     * 关闭按钮
     */
    private void initCloseButton() {
        findViewById(R.id.popup_charge_monery_tips_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // When a callback is set, closing is left to it, and the dialog does not hide
                    // itself in this branch.
                    mCallback.onChargeMoneyClose();
                } else {
                    hide();
                }
            }
        });
    }

    /**
     * 首冲专享
     */
    private void initFirstCharge() {
        // The first-charge item is set to GONE unless the account has never charged. Its click
        // handler is still attached in initChargeButtons.
        if (!AccountManager.getInstance().isNoCharge()) {
            findViewById(R.id.popup_charge_monery_tips_first_charge).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化充值按钮
     */
    private void initChargeButtons() {
        // 收集
        mRadioButtons = new ArrayList<View>();
        // 收集
        mRadioButtons.add(findViewById(R.id.popup_charge_monery_tips_charge_radio_0));
        mRadioButtons.add(findViewById(R.id.popup_charge_monery_tips_charge_radio_1));
        mRadioButtons.add(findViewById(R.id.popup_charge_monery_tips_charge_radio_2));
        mRadioButtons.add(findViewById(R.id.popup_charge_monery_tips_charge_radio_3));
        mRadioButtons.add(findViewById(R.id.popup_charge_monery_tips_charge_radio_4));
        mRadioButtons.add(findViewById(R.id.popup_charge_monery_tips_charge_radio_5));

        // 点击事件
        initChangeButton(findViewById(R.id.popup_charge_monery_tips_first_charge), 0);
        initChangeButton(findViewById(R.id.popup_charge_monery_tips_charge_1), 1);
        initChangeButton(findViewById(R.id.popup_charge_monery_tips_charge_2), 2);
        initChangeButton(findViewById(R.id.popup_charge_monery_tips_charge_3), 3);
        initChangeButton(findViewById(R.id.popup_charge_monery_tips_charge_4), 4);
        initChangeButton(findViewById(R.id.popup_charge_monery_tips_charge_5), 5);

        // 默认不选中
        setCurrSelectId(-1);
    }

    // 初始化可选
    private void initChangeButton(View view, final int id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeButtonClick(id);
            }
        });
    }

    // 选中标记
    private void setCurrSelectId(int id) {
        // Unselected marks use INVISIBLE rather than GONE, so they keep their space and the layout
        // does not shift when the selection changes.
        for (int i = 0; i < mRadioButtons.size(); i++) {
            if (i == id) {
                mRadioButtons.get(i).setVisibility(View.VISIBLE);
            } else {
                mRadioButtons.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only updates the visible mark. The choice is not stored in a field or reported to mCallback
     * here.
     */
    private void onChangeButtonClick(int id) {
        setCurrSelectId(id);
    }

    /**
     * Empty override: the dialog adds no keyboard shortcut groups.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {

    }
}
