package com.brivolor.gui.awt;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Icons in the system tray, known by the id that addToSystemTray returns.
 */
public final class SystemTrayUtility
{
	private static final HashMap<Integer,TrayIcon> icons = new HashMap<Integer,TrayIcon>();
	private static int lastId;

	private SystemTrayUtility()
	{
	}

	/**
	 * Shows an icon with the title as its tooltip, the menu as its popup, and the listener for
	 * its mouse events. Returns the icon's id, which is above 0.
	 */
	public static synchronized int addToSystemTray(Image image,String title,PopupMenu menu,MouseListener listener) throws AWTException
	{
		TrayIcon icon = new TrayIcon(image,title,menu);
		icon.setImageAutoSize(true);
		icon.addMouseListener(listener);
		SystemTray.getSystemTray().add(icon);
		icons.put(++lastId,icon);
		return lastId;
	}

	public static synchronized void setToolTip(int id,String text)
	{
		TrayIcon icon = icons.get(id);
		if(icon!=null)
		{
			icon.setToolTip(text);
		}
	}

	/**
	 * Shows a message at the icon. The type is a JOptionPane message type.
	 */
	public static synchronized void setMessage(int id,String caption,String text,int type)
	{
		TrayIcon icon = icons.get(id);
		if(icon!=null)
		{
			TrayIcon.MessageType messageType = TrayIcon.MessageType.NONE;
			if(type==JOptionPane.ERROR_MESSAGE)
			{
				messageType=TrayIcon.MessageType.ERROR;
			}
			else
			if(type==JOptionPane.INFORMATION_MESSAGE)
			{
				messageType=TrayIcon.MessageType.INFO;
			}
			else
			if(type==JOptionPane.WARNING_MESSAGE)
			{
				messageType=TrayIcon.MessageType.WARNING;
			}
			icon.displayMessage(caption,text,messageType);
		}
	}

	/**
	 * Removes every icon this utility added.
	 */
	public static synchronized void clear()
	{
		for(TrayIcon icon : icons.values())
		{
			SystemTray.getSystemTray().remove(icon);
		}
		icons.clear();
	}
}
