/*
 * Holds one mutable static String shared across the app; it stays null until something assigns it.
 */
package com.ralvovan.synecticswmslite.StaticMethods;

public class SendOrderClosed
{
    public static String OrderCodeToPrint;
}
