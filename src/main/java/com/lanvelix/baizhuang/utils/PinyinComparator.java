/*
 * Orders ClassifyBrandBean objects by the uppercased first character of Fpinyin: A–Z sort
 * alphabetically and come before anything else, and two non-letters compare as equal.
 */
package com.lanvelix.baizhuang.utils;

import com.lanvelix.baizhuang.bean.ClassifyBrandBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ClassifyBrandBean> {
    @Override
    public int compare(ClassifyBrandBean lhs, ClassifyBrandBean rhs) {

        return sort(lhs,rhs);
    }

    private int sort(ClassifyBrandBean lhs, ClassifyBrandBean rhs) {
            int lhsValue=lhs.Fpinyin.toUpperCase().charAt(0);
            int rhsValue=rhs.Fpinyin.toUpperCase().charAt(0);

        // 65–90 are 'A'–'Z'; for example "b" against "#" gives 66 against 35, which returns -1.
        if (lhsValue >= 65 && lhsValue <= 90) {
            if (rhsValue >= 65 && rhsValue <= 90) {
                return lhsValue - rhsValue;
            } else {
                return -1;
            }
        } else {
            return (rhsValue >= 65 && rhsValue <= 90) ? 1 : 0;
        }


    }
}
