package com.brivolor.gui.swing;

import javax.swing.UIManager;

/**
 * Sets the look and feel of the program's windows.
 */
public final class SkinLookAndFeelObject
{
	private SkinLookAndFeelObject()
	{
	}

	/**
	 * Uses the system's look and feel.
	 */
	public static void init() throws Exception
	{
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	}
}
