/*
 * Declares a single permission-name string constant, reachable as Manifest.permission.C2D_MESSAGE.
 */
package com.dallatia.rxcam;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.owlhd.permission.C2D_MESSAGE";
  }
}
