package com.quametec.xinhuar.activity.anchor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConstellationManager;
import com.quametec.xinhuar.manager.StatureManager;
import com.quametec.xinhuar.manager.WeightManager;
import com.quametec.xinhuar.types.AnchorVerifyStatus;

/**
 * The anchor's profile page: one row per editable item, each opening its editor.
 */
public class AnchorMinePageEditActivity extends AppBaseCompatActivity {

    private static final int EDIT_NICKNAME = 1;
    private static final int EDIT_SLOGEN = 2;
    private static final int EDIT_OTHER = 3;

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
        refreshTexts();
    }

    private void refreshTexts() {
        ((TextView) findViewById(R.id.anchor_mine_page_edit_nickname)).setText("昵称：" + AccountManager.getInstance().getNickname());
        ((TextView) findViewById(R.id.anchor_mine_page_edit_slogen)).setText("个性签名：" + AccountManager.getInstance().getSlogen());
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
                AnchorMinePageEditTextDataActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_NICKNAME, "昵称", "nickName", "请输入昵称", AccountManager.getInstance().getNickname());
            }
        });
    }

    private void initSlogenButton() {
        findViewById(R.id.anchor_mine_page_edit_slogen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditTextDataActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_SLOGEN, "个性签名", "slogen", "请输入个性签名", AccountManager.getInstance().getSlogen());
            }
        });
    }

    private void initWeightButton() {
        findViewById(R.id.anchor_mine_page_edit_weight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditSelectorActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_OTHER, "体重", "weight", -1,
                        WeightManager.getInstance().getIdList(), WeightManager.getInstance().getStringList());
            }
        });
    }

    private void initStatureButton() {
        findViewById(R.id.anchor_mine_page_edit_stature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditSelectorActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_OTHER, "身高", "stature", -1,
                        StatureManager.getInstance().getIdList(), StatureManager.getInstance().getStringList());
            }
        });
    }

    private void initConstellationButton() {
        findViewById(R.id.anchor_mine_page_edit_constellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnchorMinePageEditSelectorActivity.startActivity(AnchorMinePageEditActivity.this, EDIT_OTHER, "星座", "constellation", -1,
                        ConstellationManager.getInstance().getIdList(), ConstellationManager.getInstance().getStringList());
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
        if (resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_SUCCESS) {
            if (requestCode == EDIT_NICKNAME) {
                AccountManager.getInstance().setNickname(data.getStringExtra("result"));
            } else if (requestCode == EDIT_SLOGEN) {
                AccountManager.getInstance().setSlogen(data.getStringExtra("result"));
            }
            refreshTexts();
        } else if (resultCode == AnchorMinePageEditTextDataActivity.CHANGE_DATA_ERROR && data != null) {
            showToast(data.getStringExtra("result"));
        }
    }
}
