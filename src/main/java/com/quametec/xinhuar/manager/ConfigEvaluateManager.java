/*
 * Holds the evaluation tags delivered in a JSON "data" array and indexes them by id and by type.
 * setEvaluateList keeps the raw list and passes each entry to pushEvaluateData. pushEvaluateData
 * files each entry in the id table and, for types 1 and 2, in the perfect or bad list. getInstance
 * returns the last instance constructed.
 */
package com.quametec.xinhuar.manager;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigEvaluateManager {
    private static ConfigEvaluateManager instance;
    public static ConfigEvaluateManager getInstance () {
        return instance;
    }
    public ConfigEvaluateManager () {
        instance = this;
    }
    private List<ConfigEvaluateData> evaluateList;

    /**
     * With duplicate ids the later entry wins here, while the type lists keep both.
     */
    private Map<Integer, ConfigEvaluateData> evaluateTable = new HashMap<>();
    private List<ConfigEvaluateData> perfectEvaluateList = new ArrayList<>();
    private List<ConfigEvaluateData> badEvaluateList = new ArrayList<>();

    public static final int EVALUATE_PERFECT = 1;
    public static final int EVALUATE_BAD = 2;

    /**
     * Entries whose type is neither EVALUATE_PERFECT nor EVALUATE_BAD can be reached only by id.
     */
    public void pushEvaluateData (ConfigEvaluateData data) {
        evaluateTable.put(data.id, data);
        if (data.type == EVALUATE_PERFECT) {
            perfectEvaluateList.add(data);
        } else if (data.type == EVALUATE_BAD) {
            badEvaluateList.add(data);
        }
    }

    public ConfigEvaluateData getEvaluateDataWithId (int id) {
        // Returns null for an unknown id.
        if (!evaluateTable.containsKey(id)) {
            return null;
        }
        return evaluateTable.get(id);
    }

    public List<ConfigEvaluateData> getEvaluateList() {
        return evaluateList;
    }

    @JSONField(name = "data")
    public void setEvaluateList(List<ConfigEvaluateData> evaluateList) {
        this.evaluateList = evaluateList;
        // Expects a non-null list; each entry is added to the indexes without clearing what
        // earlier calls added.
        for (int i = 0; i < evaluateList.size(); i++) {
            pushEvaluateData(evaluateList.get(i));
        }
    }

    public static class ConfigEvaluateData {
        private String color;
        private int type;
        private int id;
        private String tag;
        /**
         * Same values as EVALUATE_PERFECT and EVALUATE_BAD, which pushEvaluateData compares type
         * against.
         */
        public static final int TYPE_GOOD_TAG = 1;
        public static final int TYPE_BAD_TAG = 2;
        public String getColor() {
            return color;
        }
        public void setColor(String color) {
            this.color = color;
        }
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
