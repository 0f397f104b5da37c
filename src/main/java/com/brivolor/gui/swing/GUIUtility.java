package com.brivolor.gui.swing;

import java.awt.Window;

/**
 * Window helpers.
 */
public final class GUIUtility
{
	private GUIUtility()
	{
	}

	public static void setAlwaysOnTop(Window window,boolean value)
	{
		window.setAlwaysOnTop(value);
	}

	/**
	 * Centers the window on the screen.
	 */
	public static void center(Window window)
	{
		window.setLocationRelativeTo(null);
	}
}
