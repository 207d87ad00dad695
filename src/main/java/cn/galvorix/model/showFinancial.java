package cn.galvorix.model;

/**
 * The server's switch for showing the finance entries on the home and services tabs (1 shows them).
 */
public class showFinancial {

    /**
     * An int, not a boolean; compare it with 1. An unset value reads as 0.
     */
    private int isShow;

    public int getIsShow() {
        return isShow;
    }
}
