/*
 * Lets the signed-in anchor edit her profile rows. onCreate gives each row a click handler and
 * starts one fetch of her page data. refreshTexts fills the rows from AccountManager and that
 * data, and it runs again on every onResume. Nickname and signature open the text editor, while
 * weight, stature and constellation open the selector only after the page data has arrived.
 * onActivityResult matches the request code and writes the returned value into AccountManager or
 * the page data, so the following onResume shows it.
 */
package com.quametec.xinhuar.activity.anchor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.data.VisitUserPageData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConstellationManager;
import com.quametec.xinhuar.manager.StatureManager;
import com.quametec.xinhuar.manager.WeightManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONVisitUserPageDataResponse;
import com.quametec.xinhuar.types.AnchorVerifyStatus;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The anchor's profile page: one row per editable item, each opening its editor.
 */
public class AnchorMinePageEditActivity extends AppBaseCompatActivity {

    /**
     * Request codes given to the editors and matched in onActivityResult, so each must stay
     * distinct.
     */
    private static final int EDIT_NICKNAME = 1;
    private static final int EDIT_SLOGEN = 2;
    /**
     * Shared by the photo and video book editors. onActivityResult updates no field for it, though
     * an error result with data still shows a toast.
     */
    private static final int EDIT_OTHER = 3;
    private static final int EDIT_WEIGHT = 4;
    private static final int EDIT_STATURE = 5;
    private static final int EDIT_CONSTELLATION = 6;

    /** Her own page (weight, stature, constellation), loaded once on opening; null until it arrives. */
    private VisitUserPageData mPageData;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AnchorMinePageEditActivity.class));
    }

    /**
     * Shows the review label of an edited item: nothing for NONE, "审核中", or "审核未通过" in light red.
     */
    public static void setVerifyStatus(int status, TextView textView) {
        if (AnchorVerifyStatus.VERIFYING.equals(status)) {
            setVerifyStatus(status, textView, "审核中", Color.WHITE);
        } else if (AnchorVerifyStatus.REJECT.equals(status)) {
            setVerifyStatus(status, textView, "审核未通过", Color.parseColor("#FFDDE1"));
        } else {
            // Any other status, including an unknown one, clears the label and resets it to white.
            setVerifyStatus(status, textView, "", Color.WHITE);
        }
    }

    public static void setVerifyStatus(int status, TextView textView, String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeToDismiss();
        setContentView(R.layout.activity_anchor_mine_page_edit);
        // Each init only attaches a click listener, so their order does not matter. loadPageData
        // runs last and fills the selector rows whenever its response arrives.
        initBackButton();
        initNicknameButton();
        initSlogenButton();
        initWeightButton();
        initStatureButton();
        initConstellationButton();
        initPriceButton();
        initPhotobookButton();
        initVideobookButton();
        initVoiceSayHiButton();
        initWechatButton();
        // The request is asynchronous: until onSuccess sets mPageData, the three selector rows
        // keep the layout's text and their clicks do nothing.
        loadPageData();
    }

    /** Shows the rows again when she comes back from an editor. */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume mPageData may still be null, so only the account-backed rows fill.
        // After an editor returns, onActivityResult has already run, so the new value shows here.
        refreshTexts();
    }

    private void loadPageData() {
        Api.getVisitUserPageData(AccountManager.getInstance().getToken(), AccountManager.getInstance().getUserID(), false, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONVisitUserPageDataResponse json = JSONVisitUserPageDataResponse.parseJSON(s);
                // Any non-zero code leaves mPageData as it was, which is null on this single load,
                // and shows the server's message instead.
                if (json.getCode() == 0) {
                    mPageData = json.getData();
                    // Refreshes here because onResume may already have run before the response
                    // came back.
                    refreshTexts();
                } else {
                    showToast(json.getMsg());
                }
            }
        });
    }

    private void refreshTexts() {
        ((TextView) findViewById(R.id.anchor_mine_page_edit_nickname)).setText("昵称：" + AccountManager.getInstance().getNickname());
        ((TextView) findViewById(R.id.anchor_mine_page_edit_slogen)).setText("个性签名：" + AccountManager.getInstance().getSlogen());
        ((TextView) findViewById(R.id.anchor_mine_page_edit_price)).setText("视频价格：" + AccountManager.getInstance().getPrice() + "花瓣儿/分钟");
        // Without page data the weight, stature and constellation rows are left untouched.
        if (mPageData != null) {
            setSelectorText(R.id.anchor_mine_page_edit_weight, "体重", mPageData.getWeight(), WeightManager.getInstance().getIdList(), WeightManager.getInstance().getStringList());
            setSelectorText(R.id.anchor_mine_page_edit_stature, "身高", mPageData.getStature(), StatureManager.getInstance().getIdList(), StatureManager.getInstance().getStringList());
            setSelectorText(R.id.anchor_mine_page_edit_constellation, "星座", mPageData.getConstellation(),
                    ConstellationManager.getInstance().getIdList(), ConstellationManager.getInstance().getStringList());
        }
    }

    /** An id the table does not hold shows "暂无", as on her visited page. */
    private void setSelectorText(int rowId, String title, int id, List<Integer> idList, List<String> stringList) {
        // idList and stringList must be parallel. For example, ids [10, 20, 30] with labels [a, b,
        // c] and id 20 give index 1, so the row shows b; id 25 gives -1.
        int index = idList.indexOf(id);
        ((TextView) findViewById(rowId)).setText(title + "：" + (index < 0 ? "暂无" : stringList.get(index)));
    }

    private void initBackButton() {
        findViewById(R.id.anchor_mine_page_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initNicknameButton() {
        findViewById(R.id.anchor_mine_page_edit_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth argument is the field name the editor sends to the server. Passing
                // the current nickname as the original means saving it unchanged returns
                // CHANGE_DATA_CANCEL without a request.
                AnchorMinePageEditTextDataActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_NICKNAME, "昵称", "nickName", "请输入昵称", AccountManager.getInstance().getNickname());
            }
        });
    }

    private void initSlogenButton() {
        findViewById(R.id.anchor_mine_page_edit_slogen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same editor for the signature, under the slogen field name, with the stored
                // signature as the original.
                AnchorMinePageEditTextDataActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_SLOGEN, "个性签名", "slogen", "请输入个性签名", AccountManager.getInstance().getSlogen());
            }
        });
    }

    private void initWeightButton() {
        findViewById(R.id.anchor_mine_page_edit_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker opens on her current value, so it waits for her page data.
                if (mPageData != null) {
                    // Gives the picker her current id plus the same id and label lists that
                    // refreshTexts uses to label this row.
                    AnchorMinePageEditSelectorActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_WEIGHT, "体重", "weight", mPageData.getWeight(),
                            WeightManager.getInstance().getIdList(), WeightManager.getInstance().getStringList());
                }
            }
        });
    }

    private void initStatureButton() {
        findViewById(R.id.anchor_mine_page_edit_stature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPageData != null) {
                    AnchorMinePageEditSelectorActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_STATURE, "身高", "stature", mPageData.getStature(),
                            StatureManager.getInstance().getIdList(), StatureManager.getInstance().getStringList());
                }
            }
        });
    }

    private void initConstellationButton() {
        findViewById(R.id.anchor_mine_page_edit_constellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPageData != null) {
                    AnchorMinePageEditSelectorActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_CONSTELLATION, "星座", "constellation", mPageData.getConstellation(),
                            ConstellationManager.getInstance().getIdList(), ConstellationManager.getInstance().getStringList());
                }
            }
        });
    }

    private void initPriceButton() {
        findViewById(R.id.anchor_mine_page_edit_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditCoinSettingActivity.startActivity(AnchorMinePageEditActivity.this);
            }
        });
    }

    private void initPhotobookButton() {
        findViewById(R.id.anchor_mine_page_edit_photobook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses EDIT_OTHER because no row on this screen reads a value back from the book
                // editors.
                AnchorMinePageEditPhotobookActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_OTHER);
            }
        });
    }

    private void initVideobookButton() {
        findViewById(R.id.anchor_mine_page_edit_videobook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditVideobookActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_OTHER);
            }
        });
    }

    private void initVoiceSayHiButton() {
        findViewById(R.id.anchor_mine_page_edit_voice_say_hi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain startActivity, so this screen gets no result from the voice greeting
                // screen.
                startActivity(new Intent(AnchorMinePageEditActivity.this, AnchorMinePageEditVoiceSayHiActivity.class));
            }
        });
    }

    private void initWechatButton() {
        findViewById(R.id.anchor_mine_page_edit_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditWechatActivity.startActivity(AnchorMinePageEditActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The text editor and the picker share these result codes; the picker's "result" is the new id.
        if (resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_SUCCESS) {
            if (requestCode == EDIT_NICKNAME) {
                // Storing the value in AccountManager lets refreshTexts, run on the following
                // onResume, show the new text.
                AccountManager.getInstance().setNickname(data.getStringExtra("result"));
            } else if (requestCode == EDIT_SLOGEN) {
                AccountManager.getInstance().setSlogen(data.getStringExtra("result"));
            } else if (requestCode == EDIT_WEIGHT) {
                // The picker only opens once mPageData is set, so these writes land on the loaded
                // data. refreshTexts then looks up the new id's label, and 0 applies only if no
                // result extra came back.
                mPageData.setWeight(data.getIntExtra("result", 0));
            } else if (requestCode == EDIT_STATURE) {
                mPageData.setStature(data.getIntExtra("result", 0));
            } else if (requestCode == EDIT_CONSTELLATION) {
                mPageData.setConstellation(data.getIntExtra("result", 0));
            }
        } else if (resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_ERROR && data != null) {
            showToast(data.getStringExtra("result"));
        }
    }
}
