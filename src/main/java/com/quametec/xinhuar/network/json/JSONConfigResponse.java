package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.manager.UpgradeManager;

import lombok.Setter;

/**
 * getConfig: data builds ConfigManager, upgrade builds UpgradeManager (url empty = no upgrade).
 */
@Setter
public class JSONConfigResponse extends JSONBaseResponse {
    private ConfigManager data;
    private UpgradeManager upgrade;
}
