/*
 * Holds a single mutable, app-wide int setting that is read through a static field.
 */
package com.ralvovan.synecticswmslite.StaticMethods;

public class ProgramaticalAppConstants
{
    public static int TIME_TO_RESPOND = 400;
}
