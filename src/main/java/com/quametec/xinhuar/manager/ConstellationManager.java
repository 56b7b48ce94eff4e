/*
 * Holds constellation entries, each an id and a tag. It serves them as a list, as id and tag lists
 * in the same order, and by id through a table that setList rebuilds. getInstance returns the last
 * instance constructed.
 */
package com.quametec.xinhuar.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstellationManager {
    private static ConstellationManager instance;
    public static ConstellationManager getInstance () {
        return instance;
    }
    public ConstellationManager () {
        instance = this;
    }
    private List<Constellation> list;
    private List<Integer> mIdList;
    private List<String> mStringList;
    private Map<Integer, Constellation> mTable;

    public List<Constellation> getList() {
        return list;
    }

    public List<Integer> getIdList() {
        // Built from list on the first call and then cached. setList does not reset it, so a later
        // list is not reflected. setList must have run before the first call.
        if (mIdList == null) {
            mIdList = new ArrayList<Integer>();
            for (int i = 0; i < list.size(); i++) {
                mIdList.add(list.get(i).getId());
            }
        }
        return mIdList;
    }

    public List<String> getStringList() {
        // Cached the same way as getIdList; both walk list in order, so each tag sits at the same
        // position as its id.
        if (mStringList == null) {
            mStringList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                mStringList.add(list.get(i).getTag());
            }
        }
        return mStringList;
    }

    public void setList(List<Constellation> list) {
        this.list = list;
        // A fresh table on each call; with duplicate ids the last entry is kept.
        mTable = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            Constellation constellation = list.get(i);
            mTable.put(constellation.id, constellation);
        }
    }

    public Constellation getConstellationItem (int id) {
        // Null before setList has run, and for unknown ids.
        if (mTable == null) {
            return null;
        }
        if (!mTable.containsKey(id)) {
            return null;
        }
        return mTable.get(id);
    }

    public static class Constellation {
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
