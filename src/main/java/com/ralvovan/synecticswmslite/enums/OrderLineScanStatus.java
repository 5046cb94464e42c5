/*
 * Integer scan states for an order line, numbered from 0 to 2.
 */
package com.ralvovan.synecticswmslite.enums;

public class OrderLineScanStatus {
    public final static int FOR_SCAN=0;
    public final static int COMPLETED=1;
    public final static int CANCELED=2;

}
