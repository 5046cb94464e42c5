/*
 * String constants whose values equal their own names. OVERCOME_ITEM_QUANTITY and
 * OVERCOME_ITEM_QTY hold different strings, so a code compared with one of them will not equal the
 * other.
 */
package com.ralvovan.synecticswmslite.enums;

public class OpCodes {
    public final static String ERROR="ERROR";
    public final static String OK="OK";
    public final static String ORDER_NOT_FOUND="ORDER_NOT_FOUND";
    public final static String LOT_NOT_FOUND="LOT_NOT_FOUND";
    public final static String INVALID_USER="INVALID_USER";
    public final static String OVERCOME_ITEM_QUANTITY="OVERCOME_ITEM_QUANTITY";
    public final static String OVERCOME_TOTAL_QUANTITY="OVERCOME_TOTAL_QUANTITY";
    public final static String LOT_QTY_NOT_ENOUGH="LOT_QTY_NOT_ENOUGH";
    public final static String SCAN_ITEM_NOT_FOUND="SCAN_ITEM_NOT_FOUND";
    public final static String OVERCOME_LOT_QUANTITY="OVERCOME_LOT_QUANTITY";
    public final static String OVERCOME_ITEM_QTY="OVERCOME_ITEM_QTY";


}
