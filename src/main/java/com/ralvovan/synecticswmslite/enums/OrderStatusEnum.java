/*
 * Integer order status constants numbered 1 to 4, so no status uses 0.
 */
package com.ralvovan.synecticswmslite.enums;

public class OrderStatusEnum {
    public final static int NEW_ORDER=1;
    public final static int COMPLETED=2;
    public final static int FOR_PICKING=3;
    public final static int FAILED=4;

}
