package com.quametec.xinhuar.activity.anchor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConfigVideoPriceManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lets the anchor pick a price from the configured list and save it. Save shows only while the
 * choice differs from the last saved price.
 */
public class AnchorMinePageEditCoinSettingActivity extends AppBaseCompatActivity {
    private NumberPicker mNumberPicker;
    private List<Integer> mPriceList;
    private TextView mPriceTxt;
    private TextView mSaveTxt;

    private int mCurrPriceValue;
    private int mOriPriceValue;
    public static void startActivity(Context context){
        Intent intent = new Intent(context,AnchorMinePageEditCoinSettingActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setContentView(R.layout.activity_anchor_main_page_edit_coin_setting);
        ((FrameLayout.LayoutParams)findViewById(R.id.anchor_mine_page_edit_coin_toolbar_inner_layout).getLayoutParams()).topMargin = getStatusBarHeight();
        // mOriPriceValue is the last saved price and mCurrPriceValue is the picked one. They start
        // equal, so Save starts hidden.
        mOriPriceValue = AccountManager.getInstance().getPrice();
        mCurrPriceValue = mOriPriceValue;
        mPriceList = ConfigVideoPriceManager.getInstance().getPriceList();
        initBAckButton();
        initSaveButton();
        initPriceTxt();
        initPicker();
    }

    private void initBAckButton(){
        findViewById(R.id.anchor_mine_page_edit_coin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initPriceTxt(){
        mPriceTxt = findViewById(R.id.anchor_mine_page_edit_coin_price_txt);
        mPriceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNumberPicker.setVisibility(View.VISIBLE);
            }
        });
        mPriceTxt.setText(String.valueOf(mOriPriceValue));
    }

    private void initPicker(){
        mNumberPicker = findViewById(R.id.anchor_mine_page_edit_coin_price_picker);
        String []priceValueStr = new String[ConfigVideoPriceManager.getInstance().getPriceList().size()];
        int selected=0;
        for(int i=0;i<mPriceList.size();i++){
            priceValueStr[i] = String.valueOf(mPriceList.get(i));
            // If the saved price is not in the list, the picker starts on index 0. mCurrPriceValue
            // keeps the saved price until the user scrolls.
            if(mOriPriceValue == mPriceList.get(i)){
                selected = i;
            }
        }
        mNumberPicker.setDisplayedValues(priceValueStr);
        mNumberPicker.setMinValue(0);
        // Picker values are indices into mPriceList, not prices. The list must be non-empty, or
        // the max becomes -1.
        mNumberPicker.setMaxValue(priceValueStr.length-1);
        mNumberPicker.setValue(selected);
        // Blocks the inner text field so values can only be chosen from the list, not typed.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The picker stays hidden until the price text is tapped.
        mNumberPicker.setVisibility(View.INVISIBLE);
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldPosition, int newPosition) {
                if(oldPosition!=newPosition) {
                    // Maps index to price: with [10, 20, 30], index 2 gives 30.
                    mCurrPriceValue = mPriceList.get(newPosition);
                    // Scrolling back to the saved price hides Save again.
                    if(mCurrPriceValue != mOriPriceValue){
                        mSaveTxt.setVisibility(View.VISIBLE);
                    }else{
                        mSaveTxt.setVisibility(View.INVISIBLE);
                    }
                    mPriceTxt.setText(String.valueOf(mCurrPriceValue));
                }
            }
        });
    }

    private void initSaveButton(){
        mSaveTxt = findViewById(R.id.anchor_mine_page_edit_coin_save);
        mSaveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialogShow("正在保存报价...");
                // Sends the price picked at the time of the click under the "price" field.
                Api.anchorEditSelectorData(AccountManager.getInstance().getToken(), "price", mCurrPriceValue, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        loadingDialogHide();
                        JSONBaseResponse res = JSONBaseResponse.parseJSON(s);
                        if(res.getCode() == 0) {
                            showToast("报价已更新");
                            // Only a zero code makes the new price the baseline. On any failure
                            // the baseline stays, so saving can be retried.
                            mOriPriceValue = mCurrPriceValue;
                            mSaveTxt.setVisibility(View.INVISIBLE);
                            AccountManager.getInstance().setPrice(mCurrPriceValue);
                        }
                        else{
                            showToast("报价更新失败,"+res.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        loadingDialogHide();
                        showToast("报价更新失败,"+e.getMessage());
                    }
                });
            }
        });
    }
}
