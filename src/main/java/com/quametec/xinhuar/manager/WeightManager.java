package com.quametec.xinhuar.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeightManager {

    private static WeightManager instance;

    private List<WeightItem> list;
    private Map<Integer, WeightItem> mTable;

    private List<Integer> mIdList;
    private List<String> mStringList;

    public static WeightManager getInstance(){
        return instance;
    }

    public WeightManager(){
        instance = this;
    }

    /**
     * Built from list on the first call and then cached; a later setList does not rebuild it.
     * setList must run before the first call.
     */
    public List<Integer> getIdList(){
        if (mIdList == null){
            mIdList = new ArrayList<>();
            for (int i = 0; i < list.size(); i ++){
                mIdList.add(list.get(i).getId());
            }
        }

        return mIdList;
    }

    public List<String> getStringList(){
        if (mStringList == null){
            mStringList = new ArrayList<>();
            for (int i = 0; i < list.size(); i ++){
                mStringList.add(list.get(i).getTag());
            }
        }

        return mStringList;
    }

    public List<WeightItem> getList() {
        return list;
    }

    /**
     * Duplicate ids keep only the last item in the lookup table, while list keeps every entry.
     */
    public void setList(List<WeightItem> list) {
        this.list = list;

        mTable = new HashMap<>();
        for (int i = 0; i < list.size(); i ++){
            WeightItem item = list.get(i);
            mTable.put(item.getId(), item);
        }
    }

    /**
     * Returns null before setList has run and for unknown ids.
     */
    public WeightItem getWeightItem(int id){
        if (mTable == null){
            return null;
        }

        if (!mTable.containsKey(id)){
            return null;
        }

        return mTable.get(id);
    }

    public static class WeightItem {
        private int id;
        private String tag;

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
