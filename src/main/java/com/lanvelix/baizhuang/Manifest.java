/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.lanvelix.baizhuang;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lanvelix.baizhuang.permission.JPUSH_MESSAGE";
  }
}
