/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.selbera.baterry.free;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selbera.baterry.free.permission.C2D_MESSAGE";
  }
}
