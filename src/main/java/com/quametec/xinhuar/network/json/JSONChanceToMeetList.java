package com.quametec.xinhuar.network.json;

import com.quametec.xinhuar.manager.ChancedToMeetManager;

/**
 * getChancedToMeet's top-level body {"dataList","tips","addr"}: the same shape as ChancedToMeetManager.
 */
public class JSONChanceToMeetList extends ChancedToMeetManager {
}
