/*
 * A plain holder for one wealth amount as a double, with no behavior.
 */
package cn.galvorix.model;

public class MyWealth {
    public double wealth;
}
