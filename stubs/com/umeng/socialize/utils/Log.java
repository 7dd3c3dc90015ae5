// Share stand-in for the Umeng social SDK's Log switch (not served): the stand-in logs nothing.
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG;
}
