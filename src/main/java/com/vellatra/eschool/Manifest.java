/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.vellatra.eschool;

public final class Manifest {

  public static final class permission {
    public static final String receiver = "com.android.permission.wallace.e.receiver";
  }
}
