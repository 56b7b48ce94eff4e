/*
 * Base activity that reports pause and resume to Umeng's MobclickAgent and offers window helpers,
 * a reusable toast, a loading dialog, and the VIP and coin charge popups. Each popup is kept in a
 * field and is only created while that field is null, so repeated calls do not stack copies, and
 * the popup callbacks clear the field through the hide methods. It keeps the global
 * ClientStatusUtils status in step with the screen: showing a charge popup sets CHARGE, hiding one
 * restores currPageId, and onDestroy restores mFromPageId.
 */
package com.quametec.xinhuar.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.quametec.xinhuar.popup.ChargeVIPTipsPopup;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.popup.PopupNeedCoinView;
import com.quametec.xinhuar.popup.PopupNeedVipView;
import com.quametec.xinhuar.popup.PopupVipView;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class AppBaseCompatActivity extends AppCompatActivity
  implements PopupVipView.OnVIPOpcodeCallback, PopupMoneyView.OnMoneyOpcodeCallback, PopupNeedVipView.PopupNeedVipCallback, PopupNeedCoinView.PopupNeedCoinCallback{

  protected ChargeVIPTipsPopup mChargeVIPTips;
  protected PopupVipView mPopupVipView;
  protected PopupNeedCoinView mPopupNeedMoneyView;
  protected PopupNeedVipView mPopupNeedVipView;

  private LoadingDialog mLoadingDialog;
  private PopupMoneyView mPopupMoneyView;
  private ToastUtils mToast;
  /**
   * Page set by setClientPageID; the VIP and coin hide methods write it back to ClientStatusUtils
   * when a charge popup closes.
   */
  protected ClientStatusUtils.ClientStatus currPageId;
  /**
   * Status that was global before setClientPageID ran; onDestroy writes it back so the previous
   * screen's status returns.
   */
  protected ClientStatusUtils.ClientStatus mFromPageId;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);	    // 统计时长
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }


  /**
   * Until this runs, both fields are null, and the hide methods and onDestroy pass null to
   * ClientStatusUtils.setClientStatus.
   */
  protected void setClientPageID(ClientStatusUtils.ClientStatus status){
    mFromPageId = ClientStatusUtils.getClientStatus();
    currPageId = status;
    ClientStatusUtils.setClientStatus(status);
  }

  /**
   * Reads the platform dimen status_bar_height. If that resource is missing or gives 0, it falls
   * back to 20dp rounded up: with density 2.75, ceil(20 * 2.75) = 55 px.
   */
  protected int getStatusBarHeight() {
    int statusBarHeight = 0;
    @SuppressLint("InternalInsetResource") int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0)  statusBarHeight = getResources().getDimensionPixelSize(resourceId);
    //若以上获取statusBar的方法无效则用sp转换px的方法来获取顶部
    if (statusBarHeight == 0){
      float scale = getResources().getDisplayMetrics().density;
      statusBarHeight = (int)Math.ceil(20 * scale);//获取状态栏高度
    }
    return statusBarHeight;
  }

  //半透明状态栏
  protected void setStatusBarTranslucent(){
    // FLAG_TRANSLUCENT_STATUS only exists from KITKAT (API 19), so on older versions nothing
    // changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  //全屏 无标题栏
  protected void setFullScreen(){
    // Android only accepts requestWindowFeature before the content is set, so this must be called
    // before setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  //屏幕常亮
  protected void setScreenOn(){
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
      WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  //允许滑屏退出
  protected void swipeToDismiss(){
    // Like requestWindowFeature, requestFeature has to run before setContentView.
    this.getWindow().requestFeature(Window.FEATURE_SWIPE_TO_DISMISS);
  }

  /**
   * One ToastUtils is made on first use and reused for every later text.
   */
  protected void showToast(String text) {
    if (mToast == null){
      mToast = ToastUtils.makeToast(this);
    }
    mToast.show(text);
  }

  @Override
  protected void onDestroy(){
    super.onDestroy();
    // Closes the loading dialog, the VIP popup and the coin charge popup so none outlives this
    // activity's window, then restores the status that was global before setClientPageID.
    loadingDialogHide();
    vipChargePopupHide();
    moneyChargePopupHide();
    ClientStatusUtils.setClientStatus(mFromPageId);
  }

  /**
   * The dialog is created once and made non-cancellable, and it is only shown when not already
   * showing, so a second call just replaces the message.
   */
  protected void loadingDialogShow(String text) {
    if (mLoadingDialog == null){
      mLoadingDialog = new LoadingDialog(this);
      mLoadingDialog.setCancelable(false);
    }
    mLoadingDialog.setMessage(text);
    if (!mLoadingDialog.isShowing()){
      mLoadingDialog.show();
    }
  }

  /**
   * Turns a 0..1 fraction into a whole percent, rounding down: 0.456 gives "45%". Nothing happens
   * before loadingDialogShow has created the dialog.
   */
  protected void loadingDialogPercent(double percent){
    if (mLoadingDialog != null){
      mLoadingDialog.setMessage((int) Math.floor(percent*100)+"%");
    }
  }

  /**
   * Dismisses the dialog and drops it, so the next loadingDialogShow builds a fresh one.
   */
  protected void loadingDialogHide() {
    if (mLoadingDialog != null){
      if (mLoadingDialog.isShowing()){
        mLoadingDialog.hide();
      }
      mLoadingDialog.dismiss();
      mLoadingDialog = null;
    }
  }

  /**
   * VIDEO_CALL, CHAT and CHAT_NEED_VIP open the need-VIP popup, and any other type opens the VIP
   * charge popup. The need-VIP popup gets its guide type only when it is first created, while an
   * open VIP popup is retargeted to the new type on every call.
   */
  protected void vipPopupShow(PopupVipView.GuideType guideType, PopupVipView.FromType fromType){
    ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHARGE);
    if(guideType == PopupVipView.GuideType.VIDEO_CALL){
      if(mPopupNeedVipView == null){
        mPopupNeedVipView = new PopupNeedVipView();
        mPopupNeedVipView.setNeedVipCallback(this);
        mPopupNeedVipView.setFromType(fromType);
        mPopupNeedVipView.show(getSupportFragmentManager(), "mPopupNeedVipView");
        mPopupNeedVipView.setGuideType(guideType);
      }
    }else if(guideType == PopupVipView.GuideType.CHAT || guideType == PopupVipView.GuideType.CHAT_NEED_VIP){
      if(mPopupNeedVipView == null){
        mPopupNeedVipView = new PopupNeedVipView();
        mPopupNeedVipView.setNeedVipCallback(this);
        mPopupNeedVipView.setFromType(fromType);
        mPopupNeedVipView.show(getSupportFragmentManager(), "mPopupNeedVipView");
        mPopupNeedVipView.setGuideType(guideType);
      }
    }else{
      if (mPopupVipView == null){
        mPopupVipView = new PopupVipView();
        mPopupVipView.setFromType(fromType);
        mPopupVipView.show(getSupportFragmentManager(), "mPopupVipView");
        mPopupVipView.setOnVIPOpcodeCallback(this);
      }
      mPopupVipView.setGuideType(guideType);
    }

  }

  /**
   * Any exception from dismiss is swallowed and the field is still cleared, so a later
   * vipPopupShow creates a new popup.
   */
  protected void vipChargePopupHide() {
    if (mPopupVipView != null){
      try {
        mPopupVipView.dismiss();
      }catch (Exception e){};
      mPopupVipView = null;
    }
    ClientStatusUtils.setClientStatus(currPageId);
  }

  /**
   * While the need-coin popup is open, further calls do nothing, so the first amount and types
   * stay. The global status is still set to CHARGE each time.
   */
  public void popupMoneyView(PopupVipView.GuideType guideType, int needcoin, PopupMoneyView.MoneyFromType fromType){
    ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHARGE);
    if (mPopupNeedMoneyView == null){
      mPopupNeedMoneyView = new PopupNeedCoinView();
      mPopupNeedMoneyView.setMoneyFromType(fromType);
      mPopupNeedMoneyView.setGuideType(guideType);
      mPopupNeedMoneyView.setNeedCoinCount(needcoin);
      mPopupNeedMoneyView.show(getSupportFragmentManager(), "mPopupNeedMoneyView");
      mPopupNeedMoneyView.setNeedCoinCallback(this);
    }
  }

  protected void moneyChargePopupShow(PopupMoneyView.MoneyFromType fromType) {
    ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.CHARGE);
    if (mPopupMoneyView == null){
      mPopupMoneyView = new PopupMoneyView();
      mPopupMoneyView.setMoneyFromType(fromType);
      mPopupMoneyView.setOnMoneyOpcodeCallback(this);
      mPopupMoneyView.show(getSupportFragmentManager(), "popupMoneyView");
    }
  }


  /**
   * The status is restored even when no popup is open, and the popup is dropped even if dismiss
   * throws.
   */
  protected void moneyChargePopupHide() {
    ClientStatusUtils.setClientStatus(currPageId);
    if (mPopupMoneyView != null){
      try{
        mPopupMoneyView.dismiss();
      }catch (Exception e){}
      mPopupMoneyView = null;
    }
  }

  @Override
  public void onChargeVIPClose() {
    vipChargePopupHide();
  }

  @Override
  public void onChargeVIPSuccess() {
    vipChargePopupHide();
  }

  @Override
  public void onChargeMoneyClose() {
    moneyChargePopupHide();
  }

  @Override
  public void onChargeMoneySuccess() {
    moneyChargePopupHide();
  }

  /**
   * Replaces the need-VIP popup with the VIP charge popup, which always gets the VIDEO_CALL guide
   * type and no from type. The status stays CHARGE because neither hide method runs here.
   */
  @Override
  public void onNeedVipClickHandler() {
    if(mPopupNeedVipView != null){
      mPopupNeedVipView.dismiss();
      mPopupNeedVipView = null;
    }
    if(mPopupVipView == null){
      mPopupVipView = new PopupVipView();
      mPopupVipView.show(getSupportFragmentManager(), "mPopupVipView");
      mPopupVipView.setOnVIPOpcodeCallback(this);
    }
    mPopupVipView.setGuideType(PopupVipView.GuideType.VIDEO_CALL);

  }

  /**
   * Replaces the need-coin popup with the coin charge popup and passes on the from type that the
   * need-coin popup reported.
   */
  @Override
  public void onNeedCoinClickHandler(PopupMoneyView.MoneyFromType fromType) {
    if(mPopupNeedMoneyView != null){
      mPopupNeedMoneyView.dismiss();
      mPopupNeedMoneyView = null;
    }
    if (mPopupMoneyView == null){
      mPopupMoneyView = new PopupMoneyView();
      mPopupMoneyView.setMoneyFromType(fromType);
      mPopupMoneyView.setOnMoneyOpcodeCallback(this);
      mPopupMoneyView.show(getSupportFragmentManager(), "popupMoneyView");
    }
  }
}
