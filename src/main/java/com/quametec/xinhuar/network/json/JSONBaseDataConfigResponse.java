/*
 * Maps the base data config body: besides code and msg, fastjson builds each top-level key as the
 * manager type of the matching field, through the Lombok setters.
 */
package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.AnchorSayHiManager;
import com.quametec.xinhuar.manager.ChatRobotManager;
import com.quametec.xinhuar.manager.ConfigEvaluateManager;
import com.quametec.xinhuar.manager.ConfigVideoPriceManager;
import com.quametec.xinhuar.manager.ConstellationManager;
import com.quametec.xinhuar.manager.NicknameManager;
import com.quametec.xinhuar.manager.RobotMessageManager;
import com.quametec.xinhuar.manager.StatureManager;
import com.quametec.xinhuar.manager.WeightManager;

import lombok.Setter;

/**
 * getBaseDataConfig (top-level body): each key builds the app-wide table manager of that name.
 */
@Setter
public class JSONBaseDataConfigResponse extends JSONBaseResponse {
    /**
     * Only setters are generated and the fields are private, so this class offers no way to read
     * them back. A key missing from the body leaves its field null.
     */
    private ConstellationManager constellation;
    private StatureManager stature;
    private WeightManager weight;
    private ConfigEvaluateManager evaluate;
    private ConfigVideoPriceManager videoPrice;
    private ChatRobotManager robot;
    private RobotMessageManager robotMsg;
    private NicknameManager nickname;
    private AnchorSayHiManager sayHi;
}
