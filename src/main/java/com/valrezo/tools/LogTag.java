/*
 * Keeps a process-wide tag string in a static field; setTag overwrites it for all later readers.
 */
package com.valrezo.tools;

/**
 * Holds the logging tag.
 */
public final class LogTag
{
	private static String tag = "SampleVendorTools";
    private static boolean enabled = false;
    static {
        enabled = false;
    }

	public static void setTag(String newTag)
	{
		tag = newTag;
	}
}
