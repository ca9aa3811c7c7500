/*
 * Holds the app's custom cloud-to-device message permission name as a string constant.
 */
package com.cyvetec.scanapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cyvetec.scanapp.permission.C2D_MESSAGE";
  }
}
