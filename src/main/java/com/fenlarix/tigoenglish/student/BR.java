/*
 * Declares only _all, the binding id fixed at zero.
 */
package com.fenlarix.tigoenglish.student;

public class BR {
  public static final int _all = 0;
}
