/*
 * Orders SortModel items by their sort letter, putting "@" first, "#" last and the rest in String
 * order.
 */
package com.cydavio.park.common;

import com.cydavio.park.bean.SortModel;

import java.util.Comparator;

/**
 * 城市名拼音首字母排序
 */
public class PinyinCompatator implements Comparator<SortModel> {

    /**
     * getSortLetters must not be null. Example: "@" vs "A" gives -1, "#" vs "A" gives 1, "B" vs
     * "A" gives 1.
     */
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
