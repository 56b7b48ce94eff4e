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
public class AnchorMinePageEditActivity extends AppBaseCompatActivity implements View.OnClickListener {

    private static final int EDIT_NICKNAME = 1;
    private static final int EDIT_SLOGEN = 2;
    private static final int EDIT_OTHER = 3;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AnchorMinePageEditActivity.class));
    }

    /**
     * Shows the review label of an edited item: nothing for NONE, "审核中", or "审核未通过" in red.
     */
    public static void setVerifyStatus(int status, TextView textView) {
        if (AnchorVerifyStatus.VERIFYING.equals(status)) {
            setVerifyStatus(status, textView, "审核中", Color.WHITE);
        } else if (AnchorVerifyStatus.REJECT.equals(status)) {
            setVerifyStatus(status, textView, "审核未通过", Color.RED);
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
        int[] rows = {R.id.anchor_mine_page_edit_back, R.id.anchor_mine_page_edit_nickname, R.id.anchor_mine_page_edit_slogen,
                R.id.anchor_mine_page_edit_weight, R.id.anchor_mine_page_edit_stature, R.id.anchor_mine_page_edit_constellation,
                R.id.anchor_mine_page_edit_price, R.id.anchor_mine_page_edit_photobook, R.id.anchor_mine_page_edit_videobook,
                R.id.anchor_mine_page_edit_voice_say_hi, R.id.anchor_mine_page_edit_wechat};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        refreshTexts();
    }

    private void refreshTexts() {
        ((TextView) findViewById(R.id.anchor_mine_page_edit_nickname)).setText("昵称：" + AccountManager.getInstance().getNickname());
        ((TextView) findViewById(R.id.anchor_mine_page_edit_slogen)).setText("个性签名：" + AccountManager.getInstance().getSlogen());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.anchor_mine_page_edit_back) {
            finish();
        } else if (id == R.id.anchor_mine_page_edit_nickname) {
            AnchorMinePageEditTextDataActivity.startActivity(this, EDIT_NICKNAME, "昵称", "nickName", "请输入昵称", AccountManager.getInstance().getNickname());
        } else if (id == R.id.anchor_mine_page_edit_slogen) {
            AnchorMinePageEditTextDataActivity.startActivity(this, EDIT_SLOGEN, "个性签名", "slogen", "请输入个性签名", AccountManager.getInstance().getSlogen());
        } else if (id == R.id.anchor_mine_page_edit_weight) {
            AnchorMinePageEditSelectorActivity.startActivity(this, EDIT_OTHER, "体重", "weight", -1,
                    WeightManager.getInstance().getIdList(), WeightManager.getInstance().getStringList());
        } else if (id == R.id.anchor_mine_page_edit_stature) {
            AnchorMinePageEditSelectorActivity.startActivity(this, EDIT_OTHER, "身高", "stature", -1,
                    StatureManager.getInstance().getIdList(), StatureManager.getInstance().getStringList());
        } else if (id == R.id.anchor_mine_page_edit_constellation) {
            AnchorMinePageEditSelectorActivity.startActivity(this, EDIT_OTHER, "星座", "constellation", -1,
                    ConstellationManager.getInstance().getIdList(), ConstellationManager.getInstance().getStringList());
        } else if (id == R.id.anchor_mine_page_edit_price) {
            AnchorMinePageEditCoinSettingActivity.startActivity(this);
        } else if (id == R.id.anchor_mine_page_edit_photobook) {
            AnchorMinePageEditPhotobookActivity.startActivity(this, EDIT_OTHER);
        } else if (id == R.id.anchor_mine_page_edit_videobook) {
            AnchorMinePageEditVideobookActivity.startActivity(this, EDIT_OTHER);
        } else if (id == R.id.anchor_mine_page_edit_voice_say_hi) {
            startActivity(new Intent(this, AnchorMinePageEditVoiceSayHiActivity.class));
        } else if (id == R.id.anchor_mine_page_edit_wechat) {
            AnchorMinePageEditWechatActivity.startActivity(this);
        }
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
