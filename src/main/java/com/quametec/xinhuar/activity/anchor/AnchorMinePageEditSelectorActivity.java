/*
 * Edits one profile field by picking a single value: the caller passes parallel lists of ids and
 * display strings, a NumberPicker shows the strings, and saving sends the chosen id for that field
 * to the server. The outcome goes back through setResult with a CHANGE_DATA code and a "result"
 * extra. If the chosen value equals the current one, the screen finishes with no request and no
 * result set.
 */
package com.quametec.xinhuar.activity.anchor;

import android.app.Activity;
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
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AnchorMinePageEditSelectorActivity extends AppBaseCompatActivity {
    /**
     * On success the "result" extra holds the new id as an int; on error it holds a String, so the
     * caller must read it by type.
     */
    public static final int CHANGE_DATA_SUCCESS = 1, CHANGE_DATA_ERROR = 2, CHANGE_DATA_CANCEL = 3;

    private String mTitle;
    private String mField;
    private int mSelectedId;
    private NumberPicker mPicker;
    private int[] mIdList;

    /**
     * dataList and stringList must have the same length and order, because picker index i maps to
     * ids[i]. selectedId is an id, not an index, even though it travels under the key
     * "selectedIndex".
     */
    public static void startActivity(Activity activity, int requestCode, String title, String field, int selectedId, List<Integer> dataList, List<String> stringList) {
        Intent intent = new Intent(activity, AnchorMinePageEditSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("field", field);
        intent.putExtra("selectedIndex", selectedId);
        int ids[] = new int[dataList.size()];
        for (int i=0; i<dataList.size(); i++) {
            ids[i] = dataList.get(i);
        }
        String data[] = new String[stringList.size()];
        stringList.toArray(data);
        intent.putExtra("idList", ids);
        intent.putExtra("dataList", data);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setContentView(R.layout.activity_anchor_mine_page_edit_selector);

        View v = findViewById(R.id.anchor_mine_page_edit_selector_toolbar_inner_layout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight();

        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mField = intent.getStringExtra("field");
        // -1 is used when the extra is missing, and a negative id skips the lookup below.
        mSelectedId = intent.getIntExtra("selectedIndex", -1);
        mIdList = intent.getIntArrayExtra("idList");
        String[] dataList  = intent.getStringArrayExtra("dataList");

        // The id is turned into a picker index; if it is not found the picker starts at 0.
        // Example: ids [5, 8, 12] and selected id 8 give index 1.
        int selectedIndex = 0;
        if (mSelectedId >= 0) {
            for (int i = 0; i < mIdList.length; i++) {
                if (mIdList[i] == mSelectedId) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        TextView titleText = (TextView)findViewById(R.id.anchor_mine_page_edit_selector_title);
        titleText.setText("编辑" + mTitle);

        mPicker = (NumberPicker)findViewById(R.id.anchor_mine_page_edit_selector_picker);
        mPicker.setDisplayedValues(dataList);
        mPicker.setMinValue(0);
        // Picker values are indexes 0 to length - 1 into dataList; the strings are only for
        // display.
        mPicker.setMaxValue(dataList.length - 1);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change only by scrolling.
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (selectedIndex >= 0) {
            mPicker.setValue(selectedIndex);
        }

        initBackButton(findViewById(R.id.anchor_mine_page_edit_selector_back));
        initSaveButton(findViewById(R.id.anchor_mine_page_edit_selector_save));
    }

    private void initBackButton(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports CHANGE_DATA_CANCEL with no extra.
                setResult(CHANGE_DATA_CANCEL);
                finish();
            }
        });
    }

    private void initSaveButton(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedValue = mPicker.getValue();
                // The request is sent only when the chosen id differs from the current one.
                if (mSelectedId != mIdList[selectedValue]) {
                    // Updated before the call so the success branch returns the newly chosen id.
                    mSelectedId = mIdList[selectedValue];
                    loadingDialogShow("正在修改" + mTitle + "，请稍后...");
                    Api.anchorEditSelectorData(AccountManager.getInstance().getToken(), mField, mSelectedId, new StringCallback() {
                        @Override
                        public void onSuccess(String jsonString, Call call, Response response) {
                            JSONBaseResponse jsonBaseResponse = JSONBaseResponse.parseJSON(jsonString);
                            // An unparseable reply is reported as an error with its own message.
                            if (jsonBaseResponse == null) {
                                Intent intent = new Intent();
                                intent.putExtra("result", "json解析失败");
                                setResult(CHANGE_DATA_ERROR, intent);
                            } else if (jsonBaseResponse.getCode() == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("result", mSelectedId);
                                setResult(CHANGE_DATA_SUCCESS, intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("result", jsonBaseResponse.getMsg());
                                setResult(CHANGE_DATA_ERROR, intent);
                            }
                            // Every reply path hides the dialog and finishes, so the caller always
                            // receives the result set above.
                            loadingDialogHide();
                            finish();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Intent intent = new Intent();
                            // toString gives the exception class and its message, not just the
                            // message.
                            intent.putExtra("result", e.toString());
                            setResult(CHANGE_DATA_ERROR, intent);
                            loadingDialogHide();
                            finish();
                        }
                    });

                } else {
                    finish();
                }
            }
        });
    }
}
