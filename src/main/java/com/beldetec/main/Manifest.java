/*
 * Holds two custom permission names as string constants for code that refers to them.
 */
package com.beldetec.main;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    public static final String server="getui.permission.GetuiService.com.soldario.server";
  }
}
