package com.brivolor.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array helpers. The arrays returned keep the component type of the array given, so that a
 * String[] can be cast back to String[].
 */
public final class ArrayUtility
{
	private ArrayUtility()
	{
	}

	public static Object[] removeFromArray(Object[] array,int index)
	{
		Object[] result = (Object[])Array.newInstance(array.getClass().getComponentType(),array.length-1);
		System.arraycopy(array,0,result,0,index);
		System.arraycopy(array,index+1,result,index,array.length-index-1);
		return result;
	}

	public static Object[] copyArray(Object[] array,int start,int length)
	{
		return Arrays.copyOfRange(array,start,start+length);
	}

	public static InputStream byteArrayToInputStream(byte[] bytes)
	{
		return new ByteArrayInputStream(bytes);
	}
}
