/*
 * Shows a pay-to-top-up dialog where the user picks one of three price tiers and pays through
 * WeChat or Alipay. Each payment button loads a server pay page into a hidden WebView; that page
 * redirects to an app scheme, which is handed to the payment app and reveals a confirm panel.
 * Confirming starts up to three order checks, spaced by a 3-second timer whose tick is posted
 * through a Handler; on success the account status is refreshed into AccountManager and the caller
 * is told through OnMoneyOpcodeCallback. While the dialog is shown, a chained fade loop keeps
 * swapping two tip rows that pair random nicknames with random charge labels. The global pay
 * status is REQUESTING from construction until onDestroy.
 */
package com.quametec.xinhuar.popup;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.NicknameManager;
import com.quametec.xinhuar.manager.StatusManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.network.json.JSONUpdateAccountStatusResponse;
import com.quametec.xinhuar.utils.ToastUtils;
import com.quametec.xinhuar.utils.Utils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The dialog never dismisses itself: closing, final failure and success are all reported through
 * onMoneyOpcodeCallback, so the owner must dismiss it.
 */
public class PopupMoneyView extends DialogFragment {

    private static final String TAG = "PopupMoneyView";
    /**
     * Indexed by prevPriceViewIndex - 1, so price view 1 maps to 100033, view 2 to 100032 and view
     * 3 to 100031; the order must match the price views in the layout.
     */
    private static int[] productIDList = new int[]{100033, 100032, 100031};
    /**
     * Only used for the rotating tip rows, never for a real charge; each row draws one of these
     * four labels on its own, so both rows can show the same label.
     */
    private static String[] chargeValue = new String[]{"21000花瓣儿", "9800花瓣儿", "2320花瓣儿", "开通会员"};

    /**
     * The number of the chosen constant is sent as the scene query parameter of both pay URLs, for
     * example scene=202 for VIDEO_CALL_ACCEPT_NEED_COIN.
     */
    public enum MoneyFromType {
        NONE(0),
        BUY_WECHAT(201),
        VIDEO_CALL_ACCEPT_NEED_COIN(202),
        VIDEO_CALL_OUT_NEED_COIN(203),
        VIDEO_MATCHING_NEED_COIN(204),
        CHAT_SEND_MESSAGE_NEED_COIN(205),
        VIDEO_CONNECTING_NEED_COIN(206),
        ANCHOR_PAGE_CALL_OUT_NEED_COIN(207),
        BUY_WECHAT_IN_CONNECTED(208),
        ;

        private int value;

        MoneyFromType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once per fragment
     * instance.
     */
    private View view;
    private View mCheckLayout;
    private TextView mLoadingTxt;
    private View mLoadingLayout;
    private View mPriceLayout;
    private View mLoadingEffectIcon;
    private WebView webView;
    private OnMoneyOpcodeCallback onMoneyOpcodeCallback;
    private View price1View;
    private View price2View;
    private View price3View;
    private ValueAnimator mAnimator;
    private List<String> mNicknameList;
    private TextView mCharge0NameTxt;
    private TextView mCharge1NameTxt;
    private TextView mCharge0ValueTxt;
    private TextView mCharge1ValueTxt;
    private View mCharge0Layout;
    private View mCharge1Layout;

    private ValueAnimator mFadeOutAnimation;
    private ValueAnimator mFadeInAnimation;
    private ValueAnimator mFadeDelayAnimation;
    private Animator.AnimatorListener mFadeOutListener;
    private Animator.AnimatorListener mFadeInListener;
    private Animator.AnimatorListener mFadeDelayListener;

    /**
     * One-based index of the selected price tier (1 to 3); starts at 2 in initPriceButton, so
     * paying without tapping a tier buys productIDList[1].
     */
    private int prevPriceViewIndex;
    /**
     * Stays NONE, sent as scene=0, unless setMoneyFromType is called before a payment button is
     * pressed.
     */
    private MoneyFromType moneyFromType = MoneyFromType.NONE;
    private int productId;
    /**
     * Non-null only while a retry is pending; delayCheckOrder will not schedule another while it
     * is set.
     */
    private Timer delayCheckOrderTimer;
    /**
     * Remaining order-check attempts, shared by checkOrder and updageAccountStatus; set to 3 by
     * the confirm button and decremented at the start of each checkOrder.
     */
    private int checkCount;

    /**
     * onChargeMoneyClose fires from the close button and after the last failed order check;
     * onChargeMoneySuccess fires only once the refreshed account data is stored.
     */
    public interface OnMoneyOpcodeCallback {
        void onChargeMoneyClose();

        void onChargeMoneySuccess();
    }

    /**
     * Pairs with onDestroy, which sets the status back to NONE, so StatusManager reports
     * REQUESTING for the fragment's whole lifetime.
     */
    public PopupMoneyView() {
        StatusManager.getInstance().setPayStatus(StatusManager.PayStatus.REQUESTING);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // On a repeated call the stored view is returned untouched, so none of the setup below,
        // including the tip animation, runs twice.
        if (view == null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Back press and outside taps are ignored; the close button is the only way out, and
            // it only notifies the callback.
            setCancelable(false);

            view = inflater.inflate(R.layout.popup_money_view, container);

            TextView balanceValueTxt = view.findViewById(R.id.popup_money_view_tips_coin_balance_value);
            balanceValueTxt.setText(String.valueOf(AccountManager.getInstance().getCoin()));

            // The init steps fill the fields later code reads: initCheckButtons stores
            // mLoadingLayout and mPriceLayout, which the payment buttons and the WebView client
            // use, and initChargeTips stores the tip views that animationStart writes to right
            // away.
            initChargeTips();
            initCloseButton();
            initPriceButton();
            initChargeButton();
            initCheckButtons();

            // Must run after initChargeTips, since it fills and fades the tip views at once.
            animationStart();
        }

        return view;
    }

    public void setMoneyFromType(MoneyFromType moneyFromType) {
        this.moneyFromType = moneyFromType;
    }

    public void setOnMoneyOpcodeCallback(OnMoneyOpcodeCallback onMoneyOpcodeCallback) {
        this.onMoneyOpcodeCallback = onMoneyOpcodeCallback;
    }

    /**
     * Stops the tip loop and spinner and cancels any pending retry timer so no check is started
     * for a view that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        animationStop();
        hideLoading();

        if (delayCheckOrderTimer != null) {
            delayCheckOrderTimer.cancel();
            delayCheckOrderTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        StatusManager.getInstance().setPayStatus(StatusManager.PayStatus.NONE);
    }

    /**
     * Only looks up the two tip rows; their text is filled by radnomChargeData.
     */
    private void initChargeTips() {
        mCharge0Layout = view.findViewById(R.id.popup_money_view_tips_charge_user_0_layout);
        mCharge1Layout = view.findViewById(R.id.popup_money_view_tips_charge_user_1_layout);
        mCharge0NameTxt = view.findViewById(R.id.popup_money_view_tips_charge_user_0_nickname_txt);
        mCharge1NameTxt = view.findViewById(R.id.popup_money_view_tips_charge_user_1_nickname_txt);
        mCharge0ValueTxt = view.findViewById(R.id.popup_money_view_tips_charge_user_0_charge_value);
        mCharge1ValueTxt = view.findViewById(R.id.popup_money_view_tips_charge_user_1_charge_value);
    }

    /**
     * The check panel becomes visible when a payment app is launched; OK starts order checking,
     * Cancel returns to the price tiers.
     */
    private void initCheckButtons() {
        mPriceLayout = view.findViewById(R.id.popup_money_view_price_layout);
        mLoadingLayout = view.findViewById(R.id.popup_money_view_loading_layout);
        mCheckLayout = view.findViewById(R.id.popup_money_view_check_layout);
        mLoadingTxt = mLoadingLayout.findViewById(R.id.popup_money_view_loading_txt);
        mLoadingEffectIcon = mLoadingLayout.findViewById(R.id.popup_money_view_loading_icon);

        mCheckLayout.findViewById(R.id.popup_money_view_check_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckLayout.setVisibility(View.GONE);
                showLoading("订单确认中...");

                // Three attempts: checkOrder lowers the count to 2, 1 and then 0, and on the call
                // that reaches 0 a failed response shows the error toast instead of retrying.
                checkCount = 3;
                checkOrder();
            }
        });
        mCheckLayout.findViewById(R.id.popup_money_view_check_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckLayout.setVisibility(View.GONE);
                mPriceLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private OrderCheckTimerHandler orderCheckTimerHandler;

    // Retries the order check after a short delay, back on the main thread
    private void delayCheckOrder() {
        // Created lazily; a Handler built without a Looper binds to the Looper of the thread
        // running this line.
        if (orderCheckTimerHandler == null) {
            orderCheckTimerHandler = new OrderCheckTimerHandler(this);
        }

        // The isAdded check stops retries once the fragment is detached, and the null check keeps
        // at most one pending timer.
        if (delayCheckOrderTimer == null && isAdded()) {
            delayCheckOrderTimer = new Timer();
            // Timer runs its task on its own background thread, so it only posts an empty message
            // and lets the handler call checkOrder.
            delayCheckOrderTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (orderCheckTimerHandler != null) {
                        orderCheckTimerHandler.sendEmptyMessage(0);
                    }
                }
            }, 3000);
        }
    }

    /**
     * Asks the server whether the last order is paid; code 0 moves on to refreshing the account,
     * any other code or a network error retries while attempts remain.
     */
    private void checkOrder() {
        checkCount--;

        // Clears the timer that just fired so delayCheckOrder, which needs a null timer, can
        // schedule the next retry.
        if (delayCheckOrderTimer != null) {
            delayCheckOrderTimer.cancel();
            delayCheckOrderTimer = null;
        }

        Api.payCheckOrder(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONBaseResponse baseResponse = JSONBaseResponse.parseJSON(s);
                // A non-zero code with attempts left retries quietly; with none left the code is
                // shown in the toast, for example code 3 shows "支付失败(3)", and the owner is told to
                // close.
                if (baseResponse.getCode() == 0) {
                    updageAccountStatus();
                } else {
                    if (checkCount > 0) {
                        delayCheckOrder();
                    } else {
                        StringBuffer message = new StringBuffer();
                        message.append("支付失败(").append(baseResponse.getCode()).append(")");

                        ToastUtils.makeToast(getContext()).show(message.toString());

                        if (onMoneyOpcodeCallback != null) {
                            onMoneyOpcodeCallback.onChargeMoneyClose();
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On a network error with no attempts left nothing further happens and no callback
                // fires.
                if (checkCount > 0) {
                    delayCheckOrder();
                }
            }
        });
    }

    /**
     * Fetches the coin balance and account type after a paid order and stores both in
     * AccountManager before reporting success.
     */
    private void updageAccountStatus() {
        Api.updageAccountStatus(AccountManager.getInstance().getToken(), new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONUpdateAccountStatusResponse updateAccountStatusResponse = JSONUpdateAccountStatusResponse.parseJSON(s);
                if (updateAccountStatusResponse.getCode() == 0) {
                    AccountManager.getInstance().setCoin(updateAccountStatusResponse.getData().getCoin());
                    AccountManager.getInstance().setAccountType(updateAccountStatusResponse.getData().getAccountType());

                    if (onMoneyOpcodeCallback != null) {
                        onMoneyOpcodeCallback.onChargeMoneySuccess();
                    }
                } else if (checkCount > 0) {
                    delayCheckOrder();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (checkCount > 0) {
                    delayCheckOrder();
                }
            }
        });
    }

    /**
     * Only notifies the owner; the dialog stays open if no callback is set.
     */
    private void initCloseButton() {
        view.findViewById(R.id.popup_money_view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMoneyOpcodeCallback != null) {
                    onMoneyOpcodeCallback.onChargeMoneyClose();
                }
            }
        });
    }

    /**
     * Selecting a tier clears the highlight of the previous one, records the new index and
     * highlights the new board; tiers 1 and 2 also show a sale badge, tier 3 has none.
     */
    private void initPriceButton() {
        price1View = view.findViewById(R.id.popup_money_view_price_1);
        price2View = view.findViewById(R.id.popup_money_view_price_2);
        price3View =  view.findViewById(R.id.popup_money_view_price_3);
        // Matches the default highlight assumed in the layout, so the first tap clears tier 2's
        // board and badge.
        prevPriceViewIndex = 2;

        price1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPrevPriceEffect();

                prevPriceViewIndex = 1;
                price1View.findViewById(R.id.popup_money_view_price_1_sale).setVisibility(View.VISIBLE);
                price1View.findViewById(R.id.popup_money_view_price_1_board).setBackground(getContext().getResources().getDrawable(R.drawable.comp_item_board_01));
            }
        });

        price2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPrevPriceEffect();

                prevPriceViewIndex = 2;
                price2View.findViewById(R.id.popup_money_view_price_2_sale).setVisibility(View.VISIBLE);
                price2View.findViewById(R.id.popup_money_view_price_2_board).setBackground(getContext().getResources().getDrawable(R.drawable.comp_item_board_01));
            }
        });

        price3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPrevPriceEffect();
                prevPriceViewIndex = 3;
                price3View.findViewById(R.id.popup_money_view_price_3_board).setBackground(getContext().getResources().getDrawable(R.drawable.comp_item_board_01));
            }
        });
    }

    /**
     * Shows the loading panel with the given text and spins its icon one full turn per second
     * until hideLoading cancels it.
     */
    private void showLoading(String message) {
        mLoadingTxt.setText(message);
        mLoadingLayout.setVisibility(View.VISIBLE);

        // Built once and reused; start restarts it from 0 if it is already running.
        if (mAnimator == null) {
            mAnimator = ValueAnimator.ofInt(0, 359);
            mAnimator.setDuration(1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());

            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Steps 0 to 359 over 1000 ms with a linear interpolator, giving a steady
                    // rotation in whole degrees.
                    mLoadingEffectIcon.setRotation((int)animation.getAnimatedValue());
                }
            });
        }

        mAnimator.start();
    }

    /**
     * Safe to call before showLoading, as onDestroyView does, because the animator is checked for
     * null.
     */
    private void hideLoading() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }

        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * JavaScript is enabled because the pay pages load in the WebView and redirect from there to
     * the app schemes caught below.
     */
    private void initChargeButton() {
        webView = view.findViewById(R.id.popup_money_view_webView);

        // Payment pages redirect to app schemes, which are handed off to the payment apps
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both schemes follow the same steps: stop the spinner, show the check panel so
                // the user can confirm after paying, and launch the scheme URL as an ACTION_VIEW
                // intent.
                if (url.startsWith("weixin://wap/pay?")) {
                    hideLoading();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    mCheckLayout.setVisibility(View.VISIBLE);

                    // If no installed app handles the scheme, startActivity throws, the error is
                    // ignored, and the check panel stays visible.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {

                    }

                    // Returning true keeps the WebView from trying to load the app scheme itself.
                    return true;
                }

                if (url.startsWith("alipays://platformapi/startapp?")) {
                    hideLoading();

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    mCheckLayout.setVisibility(View.VISIBLE);

                    try {
                        startActivity(intent);
                    } catch (Exception e) {

                    }

                    return true;
                }

                // Ordinary http and https redirects of the pay page load in the WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        view.findViewById(R.id.popup_money_view_charge_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPriceLayout.setVisibility(View.GONE);
                // For the default tier the URL becomes SERVER_URL +
                // "mapi/public/index.php/api/Pay_Api/pay_wechat?token=<encoded
                // token>&productid=100032&scene=<value>".
                productId = productIDList[prevPriceViewIndex - 1];

                StringBuffer urlBuffer = new StringBuffer();
                HashMap<String, String> headers = new HashMap<String, String>();
                // Only the WeChat request sends a Referer header, set to the server URL; the
                // Alipay request below sends none.
                headers.put("Referer", AppConfig.SERVER_URL);
                urlBuffer.append(AppConfig.SERVER_URL + "mapi/public/index.php/api/Pay_Api/pay_wechat?");
                urlBuffer.append("token=");

                // The token is percent-encoded as UTF-8; if encoding throws, the URL carries an
                // empty token value.
                try {
                    urlBuffer.append(URLEncoder.encode(AccountManager.getInstance().getToken(), "UTF-8"));
                } catch (Exception e) {

                }

                urlBuffer.append("&productid=").append(productId);
                urlBuffer.append("&scene=").append(moneyFromType.getValue());
                String url = urlBuffer.toString();
                webView.loadUrl(url, headers);

                showLoading("获取中...");
            }
        });

        // Same URL scheme as WeChat but for the pay_aili endpoint; here the loading panel is shown
        // before the page is requested.
        view.findViewById(R.id.popup_money_view_charge_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productId = productIDList[prevPriceViewIndex - 1];

                mLoadingLayout.setVisibility(View.VISIBLE);
                mPriceLayout.setVisibility(View.GONE);

                showLoading("获取中...");

                StringBuffer urlBuffer = new StringBuffer();
                urlBuffer.append(AppConfig.SERVER_URL + "mapi/public/index.php/api/");
                urlBuffer.append("Pay_Api/pay_aili?");
                urlBuffer.append("token=");

                try {
                    urlBuffer.append(URLEncoder.encode(AccountManager.getInstance().getToken(), "UTF-8"));
                } catch (Exception e) {

                }

                urlBuffer.append("&productid=").append(productId);
                urlBuffer.append("&scene=").append(moneyFromType.getValue());

                String url = urlBuffer.toString();
                Log.d(TAG, "onClick: productid=" + productId + "&scene=" + moneyFromType.getValue());
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Undoes the highlight made by the tier at prevPriceViewIndex; tier 3 has only a board to
     * clear since it shows no sale badge.
     */
    private void resetPrevPriceEffect() {
        if (prevPriceViewIndex == 1) {
            price1View.findViewById(R.id.popup_money_view_price_1_board).setBackground(null);
            price1View.findViewById(R.id.popup_money_view_price_1_sale).setVisibility(View.GONE);
        } else if (prevPriceViewIndex == 2) {
            price2View.findViewById(R.id.popup_money_view_price_2_board).setBackground(null);
            price2View.findViewById(R.id.popup_money_view_price_2_sale).setVisibility(View.GONE);
        } else if (prevPriceViewIndex == 3) {
            price3View.findViewById(R.id.popup_money_view_price_3_board).setBackground(null);
        }
    }

    /**
     * Fills both tip rows with two different nicknames taken from a working copy of
     * NicknameManager's data.
     */
    private void radnomChargeData() {
        // The copy is refilled when fewer than two names remain, so both draws below have a name
        // to take; names removed from it do not come back until the next refill.
        if (mNicknameList == null || mNicknameList.size() < 2) {
            mNicknameList = new ArrayList<String>(NicknameManager.getInstance().getData());
        }

        int nickname0Index = Utils.random(mNicknameList.size());
        String nickname0 = mNicknameList.get(nickname0Index);
        // Removing the chosen name before the second draw keeps the two rows from showing the same
        // nickname.
        mNicknameList.remove(nickname0Index);
        mCharge0NameTxt.setText(nickname0);

        int value0Index = Utils.random(chargeValue.length);
        mCharge0ValueTxt.setText(chargeValue[value0Index]);

        int nickname1Index = Utils.random(mNicknameList.size());
        String nickname1 = mNicknameList.get(nickname1Index);
        mNicknameList.remove(nickname1Index);
        mCharge1NameTxt.setText(nickname1);

        int value1Index = Utils.random(chargeValue.length);
        mCharge1ValueTxt.setText(chargeValue[value1Index]);
    }

    /**
     * Starts an endless cycle: wait 1000 ms, fade both tip rows out over 300 ms, draw new data,
     * fade in over 300 ms, then wait again.
     */
    private void animationStart() {
        // Clears any earlier chain first so two cycles never drive the same rows.
        animationStop();

        radnomChargeData();

        // Its value is unused; this animator serves only as a 1000 ms delay whose end starts the
        // fade-out.
        mFadeDelayAnimation = ValueAnimator.ofInt(0, 1);
        mFadeDelayAnimation.setRepeatCount(0);
        mFadeDelayAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeDelayAnimation.setDuration(1000);
        mFadeDelayAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        mFadeDelayListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mFadeOutAnimation != null) {
                    mFadeOutAnimation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        mFadeDelayAnimation.addListener(mFadeDelayListener);

        mFadeOutAnimation = ValueAnimator.ofFloat(1, 0);
        mFadeOutAnimation.setDuration(300);
        mFadeOutAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeOutAnimation.setRepeatCount(0);

        mFadeOutAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCharge0Layout.setAlpha((float)animation.getAnimatedValue());
                mCharge1Layout.setAlpha((float)animation.getAnimatedValue());
            }
        });

        mFadeOutListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // New data is set while both rows are at alpha 0, so the swap is never visible before
            // the fade-in.
            @Override
            public void onAnimationEnd(Animator animation) {
                radnomChargeData();
                mFadeInAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        mFadeOutAnimation.addListener(mFadeOutListener);

        mFadeInAnimation = ValueAnimator.ofFloat(0, 1);
        mFadeInAnimation.setRepeatCount(0);
        mFadeInAnimation.setRepeatMode(ValueAnimator.RESTART);
        mFadeInAnimation.setDuration(300);
        mFadeInAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCharge0Layout.setAlpha((float)animation.getAnimatedValue());
                mCharge1Layout.setAlpha((float)animation.getAnimatedValue());
            }
        });
        mFadeInListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Restarting the delay closes the loop; the cycle only ends through animationStop.
            @Override
            public void onAnimationEnd(Animator animation) {
                mFadeDelayAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        mFadeInAnimation.addListener(mFadeInListener);

        // Begins with the delay, so freshly drawn tips stay fully visible for a second before the
        // first swap.
        mFadeDelayAnimation.start();
    }

    /**
     * Listeners are removed before end() because end() fires onAnimationEnd, which would otherwise
     * start the next animator in the chain.
     */
    private void animationStop() {
        if (mFadeOutAnimation != null) {
            mFadeOutAnimation.removeListener(mFadeOutListener);
            mFadeOutAnimation.end();
            mFadeOutAnimation = null;
        }

        if (mFadeInAnimation != null) {
            mFadeInAnimation.removeListener(mFadeInListener);
            mFadeInAnimation.end();
            mFadeInAnimation = null;
        }

        if (mFadeDelayAnimation != null) {
            mFadeDelayAnimation.removeListener(mFadeDelayListener);
            mFadeDelayAnimation.end();
            mFadeDelayAnimation = null;
        }
    }

    /**
     * Receives the empty message posted by the retry timer and runs checkOrder on the handler's
     * thread; message content is ignored.
     */
    class OrderCheckTimerHandler extends Handler {

        /**
         * Weak so a pending retry does not on its own keep the dialog alive; once it is collected
         * the message is dropped.
         */
        WeakReference<PopupMoneyView> mView;

        public OrderCheckTimerHandler(PopupMoneyView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mView.get() != null) {
                mView.get().checkOrder();
            }
        }
    }
}
