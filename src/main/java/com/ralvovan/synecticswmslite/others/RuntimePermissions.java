/*
 * Static flags recording whether external read and write permissions are granted, along with the
 * request code for each.
 */
package com.ralvovan.synecticswmslite.others;

public class RuntimePermissions {
    public static boolean ReadExternal = false;
    public static boolean WriteExternal = false;

    public static final int READ_EXTERNAL_STATE_CODE = 1;
    public static final int WRITE_EXTERNAL_STATE_CODE = 2;
}
