/*
 * Shows a non-cancellable VIP purchase dialog with a ViewPager carousel that a Timer advances,
 * three price options, and WeChat or Alipay buttons that load a server pay page into a WebView.
 * The WebView catches the wallet-app redirect, launches that app, then shows a confirm panel.
 * Confirming checks the order with the server up to three times, three seconds apart. On success
 * it refreshes coin, account type and VIP expiry in AccountManager before notifying the callback.
 * Timer ticks reach the UI through Handler subclasses that hold the dialog weakly. The constructor
 * sets StatusManager's pay status to REQUESTING and onDestroy resets it to NONE.
 */
package com.quametec.xinhuar.popup;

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
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.LoadingDialog;
import com.quametec.xinhuar.apapter.PopupVIPViewPaperAdapter;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.StatusManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.network.json.JSONUpdateAccountStatusResponse;
import com.quametec.xinhuar.utils.ToastUtils;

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
 * The dialog never dismisses itself: both closing paths only call OnVIPOpcodeCallback, so the
 * owner must set a callback and dismiss from it.
 */
public class PopupVipView extends DialogFragment {
  private View view;
  private List<View> mDotList;
  private List<View> mBarList;
  private ViewPager mViewPager;
  private PopupVIPViewPaperAdapter mApapter;
  /**
   * Index of the carousel page shown, kept in step by setPageIndex; nextPaper increments it before
   * checking the upper bound.
   */
  private int currPaper;
  private TimerHandler mHandler;
  private Timer mTimer;
  private GuideType mGuideType;
  private FromType fromType;
  private OnVIPOpcodeCallback onVIPOpcodeCallback;
  // price
  private View price1View;
  private View price2View;
  private View price3View;
  /**
   * One-based index of the selected price option, from 1 to 3. It starts at 2 and picks
   * productIDList[prevPriceViewIndex - 1], so the default choice buys 100011.
   */
  private int prevPriceViewIndex;
  // wechat|alipay
  private WebView webView;
  private View mPriceLayout;
  private View mLoadingLayout;
  private ValueAnimator mAnimator;
  private View mLoadingEffectIcon;
  private TextView mLoadingTxt;
  private View mCheckLayout;
  /**
   * Order checks left. Each checkOrder call spends one, and the confirm button resets it to 3.
   */
  private int checkCount;
  private int productId;
  private LoadingDialog mLoadingDialog;
  private OrderCheckTimerHandler orderCheckTimerHandler;
  private Timer delayCheckOrderTimer;
  /**
   * Product ids in price-option order: option 1 reads index 0 and option 3 reads index 2.
   */
  private static int[] productIDList = new int[]{100012, 100011, 100010};

  public PopupVipView() {
    fromType = FromType.NONE;
    StatusManager.getInstance().setPayStatus(StatusManager.PayStatus.REQUESTING);
    checkCount = 3;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

    // Inflates and wires the layout only once. If the view field is still set, the same view is
    // returned without running the init steps again, so listeners and the carousel timer are not
    // added twice.
    if (view == null) {
      // A transparent window background lets the layout's own drawing show instead of the default
      // dialog background.
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      view = inflater.inflate(R.layout.popup_vip_view, container);

      currPaper = 0;

      initCloseButton();
      initViewPaper();
      initPointer();
      initTimer();
      initPriceButton();
      initChargeButton();
      initCheckButtons();

      // Back presses and outside touches do not dismiss the dialog; it closes only when the
      // callback owner dismisses it.
      setCancelable(false);
    }

    return view;
  }

  public void setFromType(FromType fromType) {
    this.fromType = fromType;
  }

  public void setOnVIPOpcodeCallback(OnVIPOpcodeCallback onVIPOpcodeCallback) {
    this.onVIPOpcodeCallback = onVIPOpcodeCallback;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Both timers run on their own threads and would keep posting to the handlers after the view
    // is gone, so they are cancelled here. hideLoading also stops the endless spinner animation.
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }

    if (delayCheckOrderTimer != null) {
      delayCheckOrderTimer.cancel();
      delayCheckOrderTimer = null;
    }

    hideLoading();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    StatusManager.getInstance().setPayStatus(StatusManager.PayStatus.NONE);
  }

  public void setGuideType(GuideType mGuideType) {
    this.mGuideType = mGuideType;
    if (this.mGuideType == GuideType.VISIT ||
          this.mGuideType == GuideType.PHOTO ||
            this.mGuideType == GuideType.VIDEO ||
              this.mGuideType == GuideType.WECHAT) {

    }

    if (this.mGuideType == GuideType.CHAT) {

    }
  }

  private void initPointer() {
    mDotList = new ArrayList<>();
    mBarList = new ArrayList<>();

    mDotList.add(view.findViewById(R.id.popup_vip_view_pointer_0_dot));
    mDotList.add(view.findViewById(R.id.popup_vip_view_pointer_1_dot));
    mDotList.add(view.findViewById(R.id.popup_vip_view_pointer_2_dot));
    mDotList.add(view.findViewById(R.id.popup_vip_view_pointer_3_dot));

    mBarList.add(view.findViewById(R.id.popup_vip_view_pointer_0_bar));
    mBarList.add(view.findViewById(R.id.popup_vip_view_pointer_1_bar));
    mBarList.add(view.findViewById(R.id.popup_vip_view_pointer_2_bar));
    mBarList.add(view.findViewById(R.id.popup_vip_view_pointer_3_bar));

    // Starts with page 0 highlighted, to match the ViewPager's initial item.
    setPageIndex(0);
  }

  private void initTimer() {
    // The handler binds to the Looper of the calling thread, here the UI thread running
    // onCreateView, so nextPaper runs on the UI thread even though the TimerTask does not.
    mHandler = new TimerHandler(this);
    mTimer = new Timer();
    // The first advance comes after 1 s, then one every 2 s.
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        mHandler.sendEmptyMessage(0);
      }
    }, 1000, 2000);
  }

  private void initCheckButtons() {
    mPriceLayout = view.findViewById(R.id.popup_vip_view_price_layout);
    mLoadingLayout = view.findViewById(R.id.popup_vip_view_loading_layout);
    mCheckLayout = view.findViewById(R.id.popup_vip_view_check_layout);
    mLoadingTxt = (TextView) mLoadingLayout.findViewById(R.id.popup_vip_view_loading_txt);
    mLoadingEffectIcon = mLoadingLayout.findViewById(R.id.popup_vip_view_loading_icon);

    mCheckLayout.findViewById(R.id.popup_vip_view_check_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCheckLayout.setVisibility(View.GONE);
        showLoading("订单确认中...");
        // Every confirm gets a fresh set of three attempts, since an earlier round may have used
        // them up.
        checkCount = 3;
        checkOrder();
      }
    });

    mCheckLayout.findViewById(R.id.popup_vip_view_check_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mCheckLayout.setVisibility(View.GONE);
        mPriceLayout.setVisibility(View.VISIBLE);
      }
    });
  }

  private void delayCheckOrder() {
    // The handler is created on the first retry request and reused afterwards.
    if (orderCheckTimerHandler == null) {
      orderCheckTimerHandler = new OrderCheckTimerHandler(this);
    }
    // A retry is scheduled only when none is pending and the fragment is still attached, so
    // overlapping failures queue at most one check. The one-shot timer fires after 3 s and reaches
    // checkOrder through the handler.
    if (delayCheckOrderTimer == null && isAdded()) {
      delayCheckOrderTimer = new Timer();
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

  private void checkOrder() {
    // Spends an attempt before the request. Starting from 3, the calls go 3→2, 2→1, 1→0. If the
    // third check still returns a non-zero code, checkCount is 0, so a failure toast with that
    // code is shown and onChargeVIPClose is called.
    checkCount--;
    // Clears the timer that just fired so delayCheckOrder can schedule the next retry.
    if (delayCheckOrderTimer != null) {
      delayCheckOrderTimer.cancel();
      delayCheckOrderTimer = null;
    }
    Api.payCheckOrder(AccountManager.getInstance().getToken(), new StringCallback() {
      @Override
      public void onSuccess(String s, Call call, Response response) {
        JSONBaseResponse jsonBaseResponse = JSONBaseResponse.parseJSON(s);
        // Code 0 means the server accepted the order; the account is then read again before
        // success is reported.
        if (jsonBaseResponse.getCode() == 0) {
          updageAccountStatus();
        } else {
          if (checkCount > 0) {
            delayCheckOrder();
          } else {
            StringBuffer button = new StringBuffer("支付失败(");
            button.append(jsonBaseResponse.getCode());
            button.append(")");
            ToastUtils.makeToast(getContext()).show(button.toString());
            if (onVIPOpcodeCallback != null) {
              onVIPOpcodeCallback.onChargeVIPClose();
            }
          }
        }
      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        // Network errors retry the same way, but once attempts run out they end with no toast or
        // callback.
        if (checkCount > 0) {
          delayCheckOrder();
        }
      }
    });
  }

  private void updageAccountStatus() {
    // Refreshes coin, account type and VIP expiry from the server. A failure here falls back to
    // delayCheckOrder, so the retry runs checkOrder again and spends one more of the shared
    // attempts.
    Api.updageAccountStatus(AccountManager.getInstance().getToken(), new StringCallback() {
      @Override
      public void onSuccess(String s, Call call, Response response) {
        JSONUpdateAccountStatusResponse jsonUpdateAccountStatusResponse = JSONUpdateAccountStatusResponse.parseJSON(s);
        if (jsonUpdateAccountStatusResponse.getCode() == 0) {
          AccountManager.getInstance().setCoin(jsonUpdateAccountStatusResponse.getData().getCoin());
          AccountManager.getInstance().setAccountType(jsonUpdateAccountStatusResponse.getData().getAccountType());
          AccountManager.getInstance().setVipexpiretime(jsonUpdateAccountStatusResponse.getData().getVipexpiretime());
          if (onVIPOpcodeCallback != null) {
            onVIPOpcodeCallback.onChargeVIPSuccess();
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
   * Shows the bar at the selected index and dots everywhere else, so one position shows a bar
   * whenever index is below the list size.
   */
  private void setPageIndex(int index) {
    currPaper = index;
    for (int i = 0; i < mDotList.size(); ++i) {
      if (i == index) {
        mDotList.get(i).setVisibility(View.GONE);
      } else {
        mDotList.get(i).setVisibility(View.VISIBLE);
      }
    }

    for (int i = 0; i < mBarList.size(); ++i) {
      if (i == index) {
        mBarList.get(i).setVisibility(View.VISIBLE);
      } else {
        mBarList.get(i).setVisibility(View.GONE);
      }
    }
  }

  private void nextPaper() {
    // Wraps after the last indicator. From page 3 the increment gives 4, which is not below the
    // size of four, so setPageIndex(0) resets currPaper to 0 before the ViewPager moves.
    if (++currPaper < mDotList.size()) {
      setPageIndex(currPaper);
    } else {
      setPageIndex(0);
    }
    mViewPager.setCurrentItem(currPaper, true);
  }

  private void initCloseButton() {
    view.findViewById(R.id.popup_vip_view_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (onVIPOpcodeCallback != null) {
          onVIPOpcodeCallback.onChargeVIPClose();
        }
      }
    });
  }

  private void initViewPaper() {
    mViewPager = (ViewPager) view.findViewById(R.id.popup_vip_view_viewPaper);
    mApapter = new PopupVIPViewPaperAdapter(getChildFragmentManager());
    mViewPager.setAdapter(mApapter);
    // Manual swipes update the indicators and currPaper, so the next timer tick continues from the
    // swiped page.
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {
        setPageIndex(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void initPriceButton() {
    price1View = view.findViewById(R.id.popup_vip_view_price_1);
    price2View = view.findViewById(R.id.popup_vip_view_price_2);
    price3View = view.findViewById(R.id.popup_vip_view_price_3);
    // Option 2 starts selected, and resetPrevPriceEffect relies on this to clear its highlight on
    // the first click.
    prevPriceViewIndex = 2;
    price1View.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The old selection is cleared before the new one is recorded, because
        // resetPrevPriceEffect reads prevPriceViewIndex.
        resetPrevPriceEffect();
        prevPriceViewIndex = 1;
        price1View.findViewById(R.id.popup_vip_view_price_1_sale).setVisibility(View.VISIBLE);
        price1View.findViewById(R.id.popup_vip_view_price_1_board).setBackground(getContext().getResources().getDrawable(R.drawable.comp_item_board_01));
      }
    });
    price2View.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resetPrevPriceEffect();
        prevPriceViewIndex = 2;
        price2View.findViewById(R.id.popup_vip_view_price_2_sale).setVisibility(View.VISIBLE);
        price2View.findViewById(R.id.popup_vip_view_price_2_board).setBackground(getContext().getResources().getDrawable(R.drawable.comp_item_board_01));
      }
    });
    price3View.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        resetPrevPriceEffect();
        // Option 3 gets only a board highlight; no sale badge is toggled for it, unlike options 1
        // and 2.
        prevPriceViewIndex = 3;
        price3View.findViewById(R.id.popup_vip_view_price_3_board).setBackground(getContext().getResources().getDrawable(R.drawable.comp_item_board_01));
      }
    });
  }

  private void showLoading(String msg) {
    mLoadingTxt.setText(msg);
    mLoadingLayout.setVisibility(View.VISIBLE);
    // The animator is built once and reused. It turns the icon through 0 to 359 degrees each
    // second, linearly and without end, until hideLoading cancels it.
    if (mAnimator == null) {
      mAnimator = ValueAnimator.ofInt(0, 359);
      mAnimator.setDuration(1000);
      mAnimator.setRepeatCount(ValueAnimator.INFINITE);
      mAnimator.setRepeatMode(ValueAnimator.RESTART);
      mAnimator.setInterpolator(new LinearInterpolator());
      mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          mLoadingEffectIcon.setRotation((int)animation.getAnimatedValue());
        }
      });
    }
    mAnimator.start();
  }

  private void hideLoading() {
    if (mAnimator != null) {
      mAnimator.cancel();
    }
    mLoadingLayout.setVisibility(View.GONE);
  }

  private void initChargeButton() {
    webView = (WebView) view.findViewById(R.id.popup_vip_view_webView);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The pay page redirects to a WeChat pay-scheme URL. It is handed to the system as an
        // ACTION_VIEW intent, and returning true keeps the WebView from loading it.
        if (url.startsWith("weixin://wap/pay?")) {
          hideLoading();
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          // If no app handles the intent, the exception is ignored and the confirm panel is shown
          // anyway.
          try {
            startActivity(intent);
          } catch (Exception e) {

          }
          mCheckLayout.setVisibility(View.VISIBLE);

          return true;
        }

        if (url.startsWith("alipays://platformapi/startapp?")) {
          hideLoading();
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          try {
            // For Alipay the confirm panel is made visible before the launch, inside the try
            // block.
            mCheckLayout.setVisibility(View.VISIBLE);
            startActivity(intent);
          } catch (Exception e) {

          }
          return true;
        }

        // Any other URL loads normally in the WebView.
        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    // Lets the loaded pay page run scripts.
    webView.getSettings().setJavaScriptEnabled(true);
    view.findViewById(R.id.popup_vip_view_charge_wechat).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPriceLayout.setVisibility(View.GONE);

        // Maps the one-based selection to the id table; for example, option 3 gives
        // productIDList[2], which is 100010.
        productId = productIDList[prevPriceViewIndex - 1];

        HashMap<String, String> extraHeaders = new HashMap<>();
        // Only the WeChat request carries a Referer header, set to the server base URL.
        extraHeaders.put("Referer", AppConfig.SERVER_URL);

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(AppConfig.SERVER_URL + "mapi/public/index.php/api/Pay_Api/pay_wechat?");
        stringBuffer.append("token=");
        try {
          // The token is URL-encoded as UTF-8 so that reserved characters survive in the query
          // string.
          stringBuffer.append(URLEncoder.encode(AccountManager.getInstance().getToken(), "UTF-8"));
        } catch (Exception e) {

        }
        stringBuffer.append("&productid=");
        stringBuffer.append(productId);

        stringBuffer.append("&scene=");
        // scene is the numeric FromType value. For example, SELF_PANEL_CHARGE_VIP with the default
        // price ends the URL with &productid=100011&scene=4.
        stringBuffer.append(fromType.getValue());
        String url = stringBuffer.toString();
        webView.loadUrl(url, extraHeaders);

        showLoading("获取中...");
      }
    });

    view.findViewById(R.id.popup_vip_view_charge_alipay).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mPriceLayout.setVisibility(View.GONE);

        productId = productIDList[prevPriceViewIndex - 1];

        StringBuffer url = new StringBuffer();
        url.append(AppConfig.SERVER_URL + "mapi/public/index.php/api/");
        url.append("Pay_Api/pay_aili?");
        url.append("token=");
        try {
          url.append(URLEncoder.encode(AccountManager.getInstance().getToken(), "UTF-8"));
        } catch (Exception e) {

        }
        url.append("&productid=");
        url.append(productId);

        url.append("&scene=");
        url.append(fromType.getValue());
        String urlStr = url.toString();

        // The Alipay request is loaded with no extra headers.
        webView.loadUrl(urlStr);

        showLoading("获取中...");
      }
    });
  }

  /**
   * Removes the highlight of whichever option prevPriceViewIndex names; a value outside 1 to 3
   * changes nothing.
   */
  private void resetPrevPriceEffect() {
    if (prevPriceViewIndex == 1) {
      price1View.findViewById(R.id.popup_vip_view_price_1_board).setBackground(null);
      price1View.findViewById(R.id.popup_vip_view_price_1_sale).setVisibility(View.GONE);
    } else if (prevPriceViewIndex == 2) {
      price2View.findViewById(R.id.popup_vip_view_price_2_board).setBackground(null);
      price2View.findViewById(R.id.popup_vip_view_price_2_sale).setVisibility(View.GONE);
    } else if (prevPriceViewIndex == 3) {
      price3View.findViewById(R.id.popup_vip_view_price_3_board).setBackground(null);
    }
  }

  /**
   * Forwards each delayed-check message to checkOrder on the thread whose Looper it was created
   * with. The WeakReference lets the call be skipped once the dialog has been collected.
   */
  class OrderCheckTimerHandler extends Handler {
    WeakReference<PopupVipView> mView;

    public OrderCheckTimerHandler(PopupVipView popupVipView) {
      this.mView = new WeakReference<PopupVipView>(popupVipView);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (mView.get() != null) {
        mView.get().checkOrder();
      }
    }
  }

  /**
   * Turns each carousel tick into a nextPaper call on the UI thread, and skips it if the weakly
   * held dialog is gone.
   */
  class TimerHandler extends Handler {
    WeakReference<PopupVipView> mView;

    public TimerHandler(PopupVipView popupVipView) {
      this.mView = new WeakReference<>(popupVipView);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (mView.get() != null) {
        mView.get().nextPaper();
      }
    }
  }

  public enum GuideType {
    NONE,
    VISIT,
    PHOTO,
    VIDEO,
    WECHAT,
    CHAT,
    CHAT_NEED_VIP, /** 聊天需要vip */
    VIDEO_CALL
  }

  /**
   * Each constant's value is sent as the scene query parameter of both pay URLs. Values run from 0
   * to 8 and then 10; no constant uses 9.
   */
  public enum FromType {
    NONE(0),
    CHAT_PANEL_SEND_TXT_NEED_VIP(1), /** 聊天面板发送文字 VIP*/
    CHAT_PANEL_SEND_VIDEO_NEED_VIP(2), /** 聊天面板发送视频 VIP*/
    ANCHOR_DETAIL_PANEL_VIDEO_NEED_VIP(3), /** 主播资料面板视频 VIP*/
    SELF_PANEL_CHARGE_VIP(4), /** 充值VIP（角色面板）*/
    VISIT_ANCHOR_PAGE_NEED_VIP(5), /** 查看主播页面 VIP*/
    VISIT_ANCHOR_PHOTO_NEED_VIP(6), /** 查看主播的相片 VIP*/
    VISIT_ANCHOR_VIDEO_NEED_VIP(7), /** 查看主播播视频 VIP*/
    ROBOT_CALL_ACCEPT_NEED_VIP(8), /** 接听系统通话 VIP*/
    VIEW_ANCHOR_WECHAT_NEED_SUPER_VIP(10); /** 查看主播微信 VVIP */

    private int value;

    private FromType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * onChargeVIPClose follows the close button or a final order check with a non-zero code, and
   * onChargeVIPSuccess follows a successful account refresh.
   */
  public interface OnVIPOpcodeCallback {
    void onChargeVIPClose();
    void onChargeVIPSuccess();
  }
}
