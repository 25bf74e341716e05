/*
 * Declares two custom permission names as string constants, grouped in a nested permission class
 * for reference from code.
 */
package com.tortezo.tlgt.one;

public final class Manifest {
  public static final class permission {
    /**
     * 配置全局自定义权限
     */
    public static final String KW_SDK_BROADCAST = "com.tortezo.tlgt.one.permission.KW_SDK_BROADCAST";
    public static final String TT_PANGOLIN = "com.tortezo.tlgt.one.openadsdk.permission.TT_PANGOLIN";
  }
}
