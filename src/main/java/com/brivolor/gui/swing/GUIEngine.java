package com.brivolor.gui.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal message and error dialogs.
 */
public final class GUIEngine
{
	private GUIEngine()
	{
	}

	/**
	 * Shows the message in a modal dialog whose text area has the given size, with an OK button,
	 * and waits until it is closed.
	 */
	public static void showMessageDialog(String message,String title,Component parent,int width,int height,boolean alwaysOnTop)
	{
		show(message,title,parent,width,height,alwaysOnTop,JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the error's message in a modal error dialog, and waits until it is closed.
	 */
	public static void showErrorDialog(Throwable t)
	{
		String message = t.getMessage();
		show(message==null ? t.toString() : message,"Error",null,300,150,true,JOptionPane.ERROR_MESSAGE);
	}

	private static void show(String message,String title,Component parent,int width,int height,boolean alwaysOnTop,int type)
	{
		JTextArea text = new JTextArea(message);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setOpaque(false);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setBorder(null);
		scroll.setPreferredSize(new Dimension(width,height));
		JOptionPane optionPane = new JOptionPane(scroll,type);
		JDialog dialog = optionPane.createDialog(parent,title);
		GUIUtility.setAlwaysOnTop(dialog,alwaysOnTop);
		GUIUtility.center(dialog);
		dialog.setModal(true);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
