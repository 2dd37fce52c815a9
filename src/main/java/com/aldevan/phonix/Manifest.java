package com.aldevan.phonix;

/**
 * Custom permissions of the application.
 */
public final class Manifest {

  /**
   * The C2DM permission for the application.
   */
  public static final class permission {
    /**
     * The package name followed by ".permission.C2D_MESSAGE", the form the C2DM permission name
     * takes.
     */
    public static final String C2D_MESSAGE = "com.aldevan.phonix.permission.C2D_MESSAGE";
  }
}
