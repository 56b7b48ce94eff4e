/*
 * Lets the user edit one text value, sends it to the server and finishes with a result code that
 * the caller reads. onCreate calls the overridable onInit first. onInit inflates the layout and
 * sets mTitleTextView and mInputText, so a subclass that overrides onInit must set both views.
 * Only after that does onCreate read the title, hint and original value from the intent. On save,
 * checkChange compares the input with the original and request sends it; subclasses may override
 * request to use another endpoint. The response callback sets the result and finishes the page.
 */
package com.quametec.xinhuar.activity.anchor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Editor for one text field of the account (extra "field", sent with Api.anchorEditTextData).
 * It returns CHANGE_DATA_SUCCESS with the new value, CHANGE_DATA_ERROR with a message, or
 * CHANGE_DATA_CANCEL with no data.
 */
public class AnchorMinePageEditTextDataActivity extends AppBaseCompatActivity {

    /**
     * Set by onInit; onCreate writes the title and hint into them right after, so both must be
     * non-null by then.
     */
    protected TextView mTitleTextView;
    protected EditText mInputText;

    /**
     * Also builds the loading text while saving, e.g. a title X shows 正在X，请稍后...
     */
    protected String mTitle;
    /**
     * The value the field had when the page opened; null means there is no original, and every
     * save then counts as a change.
     */
    protected String mOrgiDataValue;

    /**
     * The callers' onActivityResult reads these result codes (MinePageEditDataActivity,
     * AnchorMinePageEditActivity; AnchorMoneyActivity for its Alipay subclass). The "result" extra
     * holds the new value on success and a message on error.
     */
    public static final int CHANGE_DATA_SUCCESS = 1;
    public static final int CHANGE_DATA_ERROR = 2;
    public static final int CHANGE_DATA_CANCEL = 3;

    /**
     * Only this starter adds the "field" extra that the default request reads back, so subclasses
     * starting through buildIntent carry no field unless they add it.
     */
    public static void startActivity(Activity activity,int requestCode,String title,String field,String hint,String orgi){
        Intent intent = buildIntent(activity,AnchorMinePageEditTextDataActivity.class,title,hint,orgi);
        intent.putExtra("field",field);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Shared by the starters: puts the title, hint and original value under the keys that onCreate
     * reads.
     */
    protected static Intent buildIntent(Activity activity,Class<?> cls,String title,String hint,String orgi){
        Intent intent = new Intent(activity,cls);
        intent.putExtra("title",title);
        intent.putExtra("hint",hint);
        intent.putExtra("orgi",orgi);
        return intent;
    }

    /**
     * Sends the new value to the server.
     */
    protected void request(String value,StringCallback callback){
        Api.anchorEditTextData(AccountManager.getInstance().getToken(),getIntent().getStringExtra("field"),value,callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        onInit();
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        String hint = intent.getStringExtra("hint");
        mOrgiDataValue = intent.getStringExtra("orgi");
        // The title is prefixed with 修改, so a title 昵称 shows 修改昵称.
        mTitleTextView.setText("修改"+mTitle);
        mInputText.setHint(hint);
    }

    protected void onInit(){
        setContentView(R.layout.activity_anchor_mine_page_edit_text_data);
        mTitleTextView = (TextView) findViewById(R.id.anchor_mine_page_edit_text_data_title);
        mInputText = (EditText) findViewById(R.id.anchor_mine_page_edit_text_data_input);
        initBackButton(findViewById(R.id.anchor_mine_page_edit_text_data_back));
        initSaveButton(findViewById(R.id.anchor_mine_page_edit_text_data_save));

        // The top margin equals the status bar height, so the toolbar's content sits below the
        // status bar; the cast requires the toolbar's parent to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.anchor_mine_page_edit_text_data_toolbar_inner_layout).getLayoutParams();
        lp.topMargin = getStatusBarHeight();
    }


    /**
     * Returns false only when an original exists and equals the input exactly; original "abc" with
     * input "abc" gives false, while input "abc " gives true because nothing is trimmed.
     */
    protected boolean checkChange(String newData){
        if(mOrgiDataValue == null)
            return true;
        if(mOrgiDataValue.equals(newData))
            return false;
        else return true;
    }

    private void initBackButton(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back sets no intent, so callers get no "result" extra on a cancel.
                AnchorMinePageEditTextDataActivity.this.setResult(CHANGE_DATA_CANCEL);
                AnchorMinePageEditTextDataActivity.this.finish();
            }
        });
    }

    private void initSaveButton(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String newData = mInputText.getText().toString();
                checkChange(newData);
                // An unchanged value never reaches the server and is reported as a cancel instead.
                if(checkChange(newData)){
                    loadingDialogShow("正在"+mTitle+"，请稍后...");
                    request(newData, new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // A null parse means the body could not be read; code 0 means saved,
                            // and any other code passes the server's message back as the error.
                            JSONBaseResponse response1 = JSONBaseResponse.parseJSON(s);
                            if(response1==null){
                                Intent intent = new Intent();
                                intent.putExtra("result","json解析失败");
                                setResult(CHANGE_DATA_ERROR,intent);
                            }else if(response1.getCode()==0){
                                Intent intent = new Intent();
                                // On success the result is the text the user typed, not a value
                                // returned by the server.
                                intent.putExtra("result",newData);
                                setResult(CHANGE_DATA_SUCCESS,intent);
                            }else{
                                Intent intent = new Intent();
                                intent.putExtra("result",response1.getMsg());
                                setResult(CHANGE_DATA_ERROR,intent);
                            }
                            loadingDialogHide();
                            finish();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Intent intent = new Intent();
                            // A network failure reports the exception's text as the error message.
                            intent.putExtra("result",e.toString());
                            setResult(CHANGE_DATA_ERROR,intent);
                            loadingDialogHide();
                            finish();
                        }
                    });
                }else{
                    setResult(CHANGE_DATA_CANCEL);
                    loadingDialogHide();
                    finish();
                }
            }
        });
    }
}
