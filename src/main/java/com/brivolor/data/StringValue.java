package com.brivolor.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * String helpers that work on literal text, never on regular expressions.
 */
public final class StringValue
{
	private StringValue()
	{
	}

	/**
	 * Replaces every occurrence of find in text with the given text, literally.
	 */
	public static String replaceAll(String text,String find,String with)
	{
		return text.replace(find,with);
	}

	/**
	 * Splits text at each delimiter. Empty pieces are kept, so the result has one element more
	 * than the number of delimiters found.
	 */
	public static String[] splitIntoSubstrings(String text,String delimiter)
	{
		ArrayList<String> parts = new ArrayList<String>();
		int start=0;
		int end;
		while((end=text.indexOf(delimiter,start))>=0)
		{
			parts.add(text.substring(start,end));
			start=end+delimiter.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * Replaces the string tags %date% and %timestamp% with the current time in the given
	 * SimpleDateFormat patterns. Any other %tag% stays when keepUnknownTags is true, so that
	 * callers can replace their own tags afterwards, and is removed otherwise.
	 */
	public static String expandString(String text,boolean keepUnknownTags,String dateFormat,String timestampFormat)
	{
		Date now = new Date();
		text=replaceAll(text,"%date%",new SimpleDateFormat(dateFormat).format(now));
		text=replaceAll(text,"%timestamp%",new SimpleDateFormat(timestampFormat).format(now));
		if(!keepUnknownTags)
		{
			text=text.replaceAll("%[A-Za-z0-9_\\[\\]]+%","");
		}
		return text;
	}
}
