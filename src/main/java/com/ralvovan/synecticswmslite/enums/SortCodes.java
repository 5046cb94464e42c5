/*
 * Sort choice codes 0 to 3; unlike the other constant classes, these fields are not final.
 */
package com.ralvovan.synecticswmslite.enums;

public class SortCodes {
    public static int DESC_ORDER_DATE=0;
    public static int ASC_ORDER_DATE=1;
    public static int DESC_DELIVERY_DATE=2;
    public static int ASC_DELIVERY_DATE=3;
}
