/*
 * Sorts PolicyOftenListEntity items by count, largest first. For counts 5 and 3 it returns -1, so
 * the entry with 5 sorts ahead, and equal counts return 0.
 */
package cn.galvorix.model;

import java.util.Comparator;

public class PolicyOftenComparator implements Comparator<PolicyOftenListEntity>{

    @Override
    public int compare(PolicyOftenListEntity temp1, PolicyOftenListEntity temp2) {
        int flag = 0;
        if (temp1.getM_szCount() > temp2.getM_szCount()) {
            flag = -1;
        } else if (temp1.getM_szCount() < temp2.getM_szCount()) {
            flag = 1;
        } else if (temp1.getM_szCount() == temp2.getM_szCount()) {
            flag = 0;
        }
        return flag;
    }
}
