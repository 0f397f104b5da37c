package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.xml.XMLUtility;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base of the events that a storage engine fires. An event keeps its settings as the XML
 * bytes of a settings object.
 */
public abstract class Event implements EventInterface
{
	private static final Pattern TAG = Pattern.compile("%([A-Za-z0-9_]+(\\[[0-9]+\\])?)%");
	private static final Pattern RESULT = Pattern.compile("result\\[([0-9]+)\\]",Pattern.CASE_INSENSITIVE);

	private byte[] settings;

	public byte[] getSettings()
	{
		return settings;
	}

	public void setSettings(byte[] settings) throws DataResourceException
	{
		this.settings=settings;
	}

	/**
	 * Returns the settings object that the XML bytes hold, or null when there are none.
	 */
	public static Object getObjectFromSettings(byte[] settings) throws DataResourceException
	{
		if(settings==null || settings.length<=0)
		{
			return null;
		}
		return XMLUtility.decode(settings);
	}

	public static byte[] getSettingsFromObject(Object object) throws DataResourceException
	{
		return XMLUtility.encode((Serializable)object).getBytes();
	}

	/**
	 * An object is new while it has no id.
	 */
	public static boolean isNewObject(Object object)
	{
		return readProperty(object,findProperty(object,"id"))==null;
	}

	/**
	 * Replaces the event's tags in the value, keeping those that cannot be resolved.
	 */
	protected String replaceTags(StorageEngine se,String action,String event,boolean before,Object source,Object[] previousResults,String value) throws DataResourceException
	{
		return replaceTags(se,action,event,before,source,previousResults,value,true);
	}

	/**
	 * Replaces %action%, %event%, %before%, %result[N]% (the previous results, counted from 1) and
	 * %NAME% for each readable property of the source. A tag that cannot be resolved stays when
	 * keepTagOnFailure is true, and otherwise throws.
	 */
	protected String replaceTags(StorageEngine se,String action,String event,boolean before,Object source,Object[] previousResults,String value,boolean keepTagOnFailure) throws DataResourceException
	{
		Matcher matcher = TAG.matcher(value);
		StringBuffer result = new StringBuffer();
		while(matcher.find())
		{
			String tag = matcher.group(1);
			Matcher resultTag = RESULT.matcher(tag);
			Object replacement = null;
			boolean found = true;
			if(tag.equalsIgnoreCase("action"))
			{
				replacement=action;
			}
			else
			if(tag.equalsIgnoreCase("event"))
			{
				replacement=event;
			}
			else
			if(tag.equalsIgnoreCase("before"))
			{
				replacement=String.valueOf(before);
			}
			else
			if(resultTag.matches())
			{
				int index = Integer.parseInt(resultTag.group(1));
				found = previousResults!=null && index>=1 && index<=previousResults.length;
				replacement = found ? previousResults[index-1] : null;
			}
			else
			{
				PropertyDescriptor property = findProperty(source,tag);
				found = property!=null;
				replacement = readProperty(source,property);
			}
			if(!found)
			{
				if(!keepTagOnFailure)
				{
					throw new DataResourceException(new StringBuffer().append("The tag '").append(matcher.group()).append("' could not be resolved.").toString());
				}
				replacement=matcher.group();
			}
			matcher.appendReplacement(result,Matcher.quoteReplacement(replacement==null ? "NULL" : replacement.toString()));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Returns the object's readable property of that name, or null when it has none.
	 */
	private static PropertyDescriptor findProperty(Object object,String name)
	{
		if(object==null)
		{
			return null;
		}
		try
		{
			PropertyDescriptor[] properties = Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors();
			for(int x=0;x<properties.length;x++)
			{
				if(properties[x].getName().equalsIgnoreCase(name) && properties[x].getReadMethod()!=null)
				{
					return properties[x];
				}
			}
		}
		catch(Exception e)
		{
			// An object that cannot be inspected has no properties.
		}
		return null;
	}

	/**
	 * Returns the value of the object's property, or null when there is no property.
	 */
	private static Object readProperty(Object object,PropertyDescriptor property)
	{
		try
		{
			return property==null ? null : property.getReadMethod().invoke(object);
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
