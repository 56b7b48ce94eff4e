/*
 * Shows a dialog that cannot be cancelled. It displays the signed-in account's avatar, nickname
 * and VIP tier, four charge options with struck-through original prices, and two rows that cycle
 * through random nicknames paired with random charge labels. Every constructor calls init, which
 * inflates the layout and wires the buttons, so setGuideType can find its views right after
 * construction. onStart and onStop start and stop a chain of three ValueAnimators that fade the
 * two rows out and back in, refilling them between fades. The close button only reports to the
 * callback set with setOnVIPOpcodeCallback; closing the dialog is left to that callback.
 */
package com.quametec.xinhuar.popup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.NicknameManager;
import com.quametec.xinhuar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChargeVIPTipsPopup extends Dialog{

    /**
     * Receives the close event; while it is null, tapping the close button has no effect.
     */
    private OnVIPOpcodeCallback vipOpcodeCallback;

    /**
     * Names not yet shown in the current round; each radnomChargeData call removes two and
     * rebuilds the pool from NicknameManager when fewer than two remain.
     */
    private List<String> mNicknameList;

    private GuideType mGuideType;

    private ValueAnimator mFadeOutAnimation;
    private ValueAnimator mFadeInAnimation;
    private ValueAnimator mFadeDelayAnimation;
    private View mCharge0Layout;
    private View mCharge1Layout;
    private TextView mCharge0NameTxt;
    private TextView mCharge1NameTxt;
    private TextView mCharge0ValueTxt;
    private TextView mCharge1ValueTxt;
    /**
     * Labels for the two rows; each row picks one independently, so both rows can show the same
     * label.
     */
    private static String[] chargeValue = new String[]
            {"800花瓣儿",
                    "2888花瓣儿",
                    "7888花瓣儿",
                    "开通会员",};

    public interface OnVIPOpcodeCallback {
        void onChargeVIPClose();
        void onChargeVIPSuccess();
    }

    public void setOnVIPOpcodeCallback(OnVIPOpcodeCallback vipOpcodeCallback) {
        this.vipOpcodeCallback = vipOpcodeCallback;
    }

    public enum GuideType {
        NONE,
        VISIT,
        // 照片
        PHOTO,
        // 小视频
        VIDEO,
        // 微信号码
        WECHAT,
        // 打招呼
        CHAT
    }

    public ChargeVIPTipsPopup(@NonNull Context context) {
        this(context, R.style.popup_window_style);
    }

    public ChargeVIPTipsPopup(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ChargeVIPTipsPopup(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Only makes the matching hint view visible and never hides one, so a second call with another
     * type leaves both hints shown; NONE shows nothing.
     */
    public void setGuideType(GuideType guideType) {
        mGuideType = guideType;
        if (mGuideType == GuideType.PHOTO) {
            findViewById(R.id.popup_charge_vip_tips_user_vip_for_photobook).setVisibility(View.VISIBLE);
        } else if (mGuideType == GuideType.VIDEO) {
            findViewById(R.id.popup_charge_vip_tips_user_vip_for_videobook).setVisibility(View.VISIBLE);
        } else if (mGuideType == GuideType.VISIT) {
            findViewById(R.id.popup_charge_vip_tips_user_vip_for_visit).setVisibility(View.VISIBLE);
        } else if (mGuideType == GuideType.WECHAT) {
            findViewById(R.id.popup_charge_vip_tips_user_vip_for_wechat).setVisibility(View.VISIBLE);
        } else if (mGuideType == GuideType.CHAT) {
            findViewById(R.id.popup_charge_vip_tips_user_vip_for_chat).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run from a constructor, because every findViewById here and in setGuideType depends on
     * setContentView having inflated the layout first.
     */
    private void init() {
        setContentView(R.layout.popup_charge_vip_tips);
        //需要用户手动关闭
        this.setCancelable(false);

        // 关闭按钮
        initCloseButton();

        // 充值列表
        initChargeButtons();

        mCharge0Layout = findViewById(R.id.popup_charge_vip_tips_charge_user_0_layout);
        mCharge1Layout = findViewById(R.id.popup_charge_vip_tips_charge_user_1_layout);
        mCharge0NameTxt = findViewById(R.id.popup_charge_vip_tips_charge_user_0_nickname_txt);
        mCharge1NameTxt = findViewById(R.id.popup_charge_vip_tips_charge_user_1_nickname_txt);
        mCharge0ValueTxt = findViewById(R.id.popup_charge_vip_tips_charge_user_0_charge_value);
        mCharge1ValueTxt = findViewById(R.id.popup_charge_vip_tips_charge_user_1_charge_value);
        TextView tempTxt = findViewById(R.id.popup_charge_vip_0_ori_value);
        // Draws the first of the four original prices struck through, next to the charge options;
        // the next three lines do the same for the others.
        tempTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tempTxt = findViewById(R.id.popup_charge_vip_1_ori_value);
        tempTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tempTxt = findViewById(R.id.popup_charge_vip_2_ori_value);
        tempTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tempTxt = findViewById(R.id.popup_charge_vip_3_ori_value);
        tempTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // 用户信息
        Glide.with(getContext())
                .load(AccountManager.getInstance().getAvatar())
                .into((ImageView) findViewById(R.id.popup_charge_vip_tips_user_icon_image_view));
        tempTxt = findViewById(R.id.popup_charge_vip_tips_user_nickname_txt);
        tempTxt.setText(AccountManager.getInstance().getNickname());
        // SVIP is checked before VIP, so an account for which both checks are true is shown as
        // SVIP.
        if (AccountManager.getInstance().isSuperVIP()) {
            tempTxt = findViewById(R.id.popup_charge_vip_tips_user_vip_status);
            tempTxt.setText("SVIP");
        } else if (AccountManager.getInstance().isNormalVIP()) {
            tempTxt = findViewById(R.id.popup_charge_vip_tips_user_vip_status);
            tempTxt.setText("VIP");
        } else {
            tempTxt = findViewById(R.id.popup_charge_vip_tips_user_vip_status);
            tempTxt.setText("未开通");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the fade loop with fresh names each time the dialog is shown.
        animationStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop so its animators stop updating the rows while the dialog is hidden.
        animationStop();
    }

    /**
     * Fills both rows: it draws one name per row and removes it from the pool, then draws a charge
     * label for each row. For example, a pool of 5 drops to 3 after one call and to 1 after the
     * next, so the call after that rebuilds it. It relies on NicknameManager holding at least two
     * names, since two are taken per call.
     */
    private void radnomChargeData() {
        if (mNicknameList == null
                || mNicknameList.size() < 2) {
            mNicknameList = new ArrayList<>(NicknameManager.getInstance().getData());
        }
        int index = Utils.random(mNicknameList.size());
        String nickname = mNicknameList.get(index);
        // Removing the drawn name keeps the second row from showing the same name as the first.
        mNicknameList.remove(index);
        mCharge0NameTxt.setText(nickname);
        index = Utils.random(chargeValue.length);
        mCharge0ValueTxt.setText(chargeValue[index]);
        index = Utils.random(mNicknameList.size());
        nickname = mNicknameList.get(index);
        mNicknameList.remove(index);
        mCharge1NameTxt.setText(nickname);
        index = Utils.random(chargeValue.length);
        mCharge1ValueTxt.setText(chargeValue[index]);
    }

    private void animationStart() {
        // Stopping first means a repeated onStart replaces the running chain instead of running a
        // second one beside it.
        animationStop();

        radnomChargeData();

        // Its int values are never used; it serves only as a one-second pause before each
        // fade-out.
        mFadeDelayAnimation = ValueAnimator.ofInt(0, 1);
        mFadeDelayAnimation.setRepeatCount(0);
        mFadeDelayAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeDelayAnimation.setDuration(1 * 1000);
        mFadeDelayAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        mFadeDelayAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This field is read when the pause ends, and by then it has been assigned below,
                // so all three animators must exist before the start call at the end of this
                // method.
                mFadeOutAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mFadeOutAnimation = ValueAnimator.ofFloat(1.0f, 0);
        mFadeOutAnimation.setDuration(300);
        mFadeOutAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeOutAnimation.setRepeatCount(0);
        mFadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCharge0Layout.setAlpha((Float) animation.getAnimatedValue());
                mCharge1Layout.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        mFadeOutAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The rows are refilled while their alpha is 0, so the text change is hidden
                // between the fade-out and the fade-in.
                radnomChargeData();
                mFadeInAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mFadeInAnimation = ValueAnimator.ofFloat(0, 1.0f);
        mFadeInAnimation.setRepeatCount(0);
        mFadeInAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeInAnimation.setDuration(300);
        mFadeInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCharge0Layout.setAlpha((Float) animation.getAnimatedValue());
                mCharge1Layout.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        mFadeInAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Closes the loop: pause 1000 ms, fade out 300 ms, fade in 300 ms, which is 1600
                // ms per cycle until animationStop.
                mFadeDelayAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mFadeDelayAnimation.start();
    }

    private void animationStop() {
        if (mFadeOutAnimation != null) {
            // Listeners must be removed before end(), because end() jumps to the final value and
            // fires onAnimationEnd, which would start the next stage and keep the loop running.
            mFadeOutAnimation.removeAllListeners();
            mFadeOutAnimation.end();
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

    private void initCloseButton() {
        View btn = findViewById(R.id.popup_charge_vip_tips_close_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; the callback decides whether to close it.
                if (vipOpcodeCallback != null)
                    vipOpcodeCallback.onChargeVIPClose();
            }
        });
    }

    private void initChargeButtons() {
        initChangeButton(findViewById(R.id.popup_charge_vip_0_layout), 0);
        initChangeButton(findViewById(R.id.popup_charge_vip_1_layout), 1);
        initChangeButton(findViewById(R.id.popup_charge_vip_2_layout), 2);
        initChangeButton(findViewById(R.id.popup_charge_vip_3_layout), 3);
        setCurrSelectId(-1);
    }

    private void initChangeButton(View btn, final int id) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChangeButtonClick(id);
            }
        });
    }

    private void onChangeButtonClick(int id) {
        setCurrSelectId(id);
    }

    private void setCurrSelectId(int id) {
    }

    /**
     * Adds no shortcut groups to the list the system passes in.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {
    }

}
