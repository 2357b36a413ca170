/*
 * Reports whether a string is null or has length zero.
 */
package com.unity3d;

public class Tools 
{
	public static boolean strIsNullOrEmpty( String str )
	{
		return str == null || str.length() == 0;
	}
}
