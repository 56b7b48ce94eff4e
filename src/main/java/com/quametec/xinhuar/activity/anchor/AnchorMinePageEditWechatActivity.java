/*
 * Lets an anchor edit their WeChat ID, which the server reviews before it takes effect. The form
 * state comes from AccountManager's WeChat structure: refreshWechat locks the form and shows the
 * pending value while review is under way, and otherwise shows the approved value. The commit
 * button sends the text through Api.anchorEditTextData under the field name "wechat". On success
 * it stores the text as the pending value and marks it verifying, then redraws through
 * refreshWechat.
 */
package com.quametec.xinhuar.activity.anchor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.types.AnchorVerifyStatus;

import okhttp3.Call;
import okhttp3.Response;

public class AnchorMinePageEditWechatActivity
        extends AppBaseCompatActivity
{
    
    private Button mCommitButton;
    private EditText mEditText;
    
    /**
     * Static launcher that needs no extras, since all data is read from AccountManager.
     */
    public static void startActivity(
            Context context
    )
    {
        Intent intent = new Intent(
                context
                , AnchorMinePageEditWechatActivity.class
        );
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(
            Bundle savedInstanceState
    )
    {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setContentView(R.layout.activity_anchor_mine_page_edit_wechat);
        
        mEditText = (EditText) findViewById(R.id.anchor_mine_page_edit_wechat_input_txt);
        mCommitButton = (Button) findViewById(R.id.anchor_mine_page_edit_wechat_commit_button);
        
        
        // toolbar 顶部留出状态栏高度
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)
                        findViewById(R.id.anchor_mine_page_edit_wechat_toolbar_inner_layout)
                                .getLayoutParams()
                ;
        // The status bar is translucent, so the toolbar is moved down by its height.
        layoutParams.topMargin = getStatusBarHeight();
        
        initBackButton();
        initCommitButton();
        // Run after the button and field are found, because it sets their text and enabled state.
        refreshWechat();
        
    }
    
    private void initBackButton()
    {
        findViewById(R.id.anchor_mine_page_edit_wechat_back)
                .setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    View v
                            )
                            {
                                finish();
                            }
                        }
                );
    }
    
    private void initCommitButton()
    {
        mCommitButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(
                            View v
                    )
                    {
                        // Taps are ignored while a submission is under review; refreshWechat also
                        // disables the button in that state.
                        if (!AnchorVerifyStatus.VERIFYING.equals(AccountManager.getInstance().getWechatStreuct().getVerifyStatus()))
                        {
                            String inputWechat = mEditText.getText().toString();
                            // Empty input is ignored silently, with no request and no message.
                            if (!inputWechat.equals(""))
                            {
                                loadingDialogShow("微信提交中...");
                                Api.anchorEditTextData(
                                        AccountManager.getInstance().getToken()
                                        , "wechat"
                                        , inputWechat
                                        , new StringCallback()
                                        {
                                            @Override
                                            public void onSuccess(
                                                    String s
                                                    , Call call
                                                    , Response response
                                            )
                                            {
                                                JSONBaseResponse jsonResponse = JSONBaseResponse.parseJSON(s);
                                                loadingDialogHide();
                                                // Any non-zero code shows the server's message and
                                                // leaves the stored values and form unchanged.
                                                if (jsonResponse.getCode() != 0)
                                                {
                                                    showToast(jsonResponse.getMsg());
                                                }
                                                else
                                                {
                                                    // Stored as the pending value rather than the
                                                    // approved one, so the approved ID stays as it was
                                                    // until review ends.
                                                    AccountManager.getInstance().getWechatStreuct().setNewvalue(inputWechat);
                                                    // Marking it verifying makes the refresh below lock
                                                    // the form.
                                                    AccountManager.getInstance().getWechatStreuct().setVerifyStatus(AnchorVerifyStatus.VERIFYING.getValue());
                                                    refreshWechat();
                                                }
                                            }
                                            
                                            @Override
                                            public void onError(
                                                    Call call
                                                    , Response response
                                                    , Exception e
                                            )
                                            {
                                                loadingDialogHide();
                                                // The loading dialog is hidden before the error
                                                // message is shown.
                                                showToast(e.getMessage());
                                            }
                                        }
                                );
                            }
                        }
                    }
                }
        );
    }
    
    private void refreshWechat()
    {
        // While verifying, the field shows the pending value and both controls are disabled.
        // Otherwise the field shows the approved ID and the button is enabled with the submit
        // label.
        if (AnchorVerifyStatus.VERIFYING.equals(AccountManager.getInstance().getWechatStreuct().getVerifyStatus()))
        {
            mCommitButton.setEnabled(false);
            mEditText.setText(AccountManager.getInstance().getWechatStreuct().getNewvalue());
            mEditText.setEnabled(false);
            mCommitButton.setText("审核中");
        }
        else
        {
            mCommitButton.setEnabled(true);
            mEditText.setText(AccountManager.getInstance().getWechatStreuct().getWechat());
            mCommitButton.setText("提交");
        }
        
    }
}
