package com.quametec.xinhuar.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatureManager {

    private static StatureManager instance;

    private List<StatureItem> list;
    private Map<Integer, StatureItem> mTable;

    private List<Integer> mIdList;
    private List<String> mStringList;

    public static StatureManager getInstance(){
        return instance;
    }

    public StatureManager(){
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

    public List<StatureItem> getList() {
        return list;
    }

    /**
     * Duplicate ids keep only the last item in the lookup table, while list keeps every entry.
     */
    public void setList(List<StatureItem> list) {
        this.list = list;

        mTable = new HashMap<>();
        for (int i = 0; i < list.size(); i ++){
            StatureItem item = list.get(i);
            mTable.put(item.getId(), item);
        }
    }

    /**
     * Returns null before setList has run and for unknown ids.
     */
    public StatureItem getStatureItem(int id){
        if (mTable == null){
            return null;
        }

        if (!mTable.containsKey(id)){
            return null;
        }

        return mTable.get(id);
    }

    public static class StatureItem {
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
