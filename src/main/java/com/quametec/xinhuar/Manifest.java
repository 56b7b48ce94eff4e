package com.quametec.xinhuar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Generated from the manifest's permission declaration; change it there, not here.
   */
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.quametec.xinhuar.permission.MIPUSH_RECEIVE";
  }
}
