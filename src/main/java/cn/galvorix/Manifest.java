/*
 * Holds permission name strings as constants in a nested class for use elsewhere.
 */
package cn.galvorix;

public final class Manifest {
  public static final class permission {
    public static final String zysc="getui.permission.GetuiService.cn.zysc";
    public static final String MIPUSH_RECEIVE="cn.galvorix.permission.MIPUSH_RECEIVE";
  }
}
