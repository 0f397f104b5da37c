/*
 * Drives file encryption, decryption, shredding and free-space wiping from command-line arguments,
 * with Swing dialogs filling in whatever the arguments leave out. main removes flags from the
 * argument list and rewrites what is left into one canonical form: a command, then a password for
 * -e, -d, -el and -dl, then absolute paths. It then hands each path to EncryptionUtility or
 * FileUtility and passes the engine along with it. Settings live in the
 * EncryptionEngineInitializer returned by getProperties and are written with saveProperties. Each
 * operation marks the engine running and adds a tray icon whose Stop and Pause items change the
 * running and paused flags on a background thread. The tray is cleared in a finally block, then
 * the engine is shut down before System.exit.
 */
package com.brivolor.security;

import com.brivolor.data.IntValue;
import com.brivolor.data.StringValue;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.ImageException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.awt.SystemTrayUtility;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.gui.swing.SkinLookAndFeelObject;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.FileUtilityListenerInterface;
import com.brivolor.io.Log;
import com.brivolor.io.ResourceReader;
import com.brivolor.io.xml.XMLUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Acts as engine, tray-menu ActionListener and FileUtility listener at once, so the same instance
 * passed to the utility calls is the one the menu items update.
 */
public class EncryptionEngine extends DistributedEngine implements ActionListener, MouseListener, FileUtilityListenerInterface
{
	/**
	 * Set by the Pause and Resume tray commands and exposed through isPaused.
	 */
	private boolean paused;
	/**
	 * Tray handle from SystemTrayUtility. Zero means no icon, and the update methods act only when
	 * it is positive. A failed add stores -1, which they also ignore.
	 */
	private int systemTrayIcon;
	/**
	 * The only run-state flag: isRunning returns it, isStopped returns its negation, and
	 * setStopped writes its inverse.
	 */
	private boolean running;
	/**
	 * Holds whatever was last passed to setProgress; cleanFreeSpace returns it when wiping is
	 * aborted.
	 */
	private long progress;

	/**
	 * Used by getStaticInitializerString to reach the default initializer without a name.
	 */
	public EncryptionEngine()
	{
		super();
	}
	
	public EncryptionEngine(String name) throws InitializeException
	{
		super(name);
	}
	
	public EncryptionEngine(String name,String xmlString) throws InitializeException 
	{
		super(name,xmlString);
	}
	
	public EncryptionEngine(String name,DistributedEngineInitializer dei) throws InitializeException 
	{
		super(name,dei);
	}
	
	/**
	 * The engine needs no setup beyond what the superclass does.
	 */
	protected void initializeCallback() throws InitializeException 
	{
	
	}
	
	/**
	 * Every typed accessor below casts getProperties() to EncryptionEngineInitializer, so the
	 * default must be that type or those casts throw ClassCastException.
	 */
	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException
	{
		EncryptionEngineInitializer eei = new EncryptionEngineInitializer(name); 
			  eei.setNetworkEngineName("Network Engine");
		return eei;
	}
	
	/**
	 * Expiry read from the initializer; main passes it to removeExpiredSessions at startup and
	 * uses it as the session lifetime when -session is given.
	 */
	public final long getSessionExpiration()
	{
		return ((EncryptionEngineInitializer)getProperties()).getSessionExpiration();	
	}
	
	public final void setSessionExpiration(long value)
	{
		((EncryptionEngineInitializer)getProperties()).setSessionExpiration(value);	
	}
	
    public boolean isRunning()
    {
    	return running;
    }
    
	public long getProgress()
	{
		return progress;
	}

	public void setProgress(long value)
	{
		progress=value;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) 
	{
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) 
	{
	
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) 
	{
	
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) 
	{
	
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) 
	{
		// The left-button test leads to no action, so pressing the tray icon does nothing.
		if(e.getButton()==MouseEvent.BUTTON1)
		{
		}
	}
	
	/**
	 * Handles the tray menu commands stop, pause and resume, compared without regard to case.
	 */
	public void actionPerformed(final ActionEvent e) 
	{
		final String command=e.getActionCommand();
		final EncryptionEngine encryptionEngine=this;
		// The work runs on a new thread, so the AWT event thread returns at once.
		Thread t = new Thread() 
		{
			public void run()
			{
				if(command!=null)
				{
					if(command.equalsIgnoreCase("stop"))
					{
						// Stop only takes effect while an operation is marked running; otherwise
						// the click changes nothing.
						if(encryptionEngine.isRunning())
						{
							encryptionEngine.setStopped(true);
						}
					}
					else
					if(command.equalsIgnoreCase("pause")) 
					{
						encryptionEngine.setPaused(true);
						final Object source = e.getSource();
						if(source instanceof MenuItem) 
						{
							final MenuItem menuItem = (MenuItem)source;
							// The same menu item is reused, so its command and label switch to
							// Resume; the next click lands in the resume branch.
							menuItem.setActionCommand("resume");
							menuItem.setLabel("Resume");
						}
							                    
					}
					else
					if(command.equalsIgnoreCase("resume"))
					{
						encryptionEngine.setPaused(false);
						final Object source = e.getSource();
						if(source instanceof MenuItem) 
						{
							final MenuItem menuItem = (MenuItem)source;
							// Switches the item back, letting one menu entry toggle between
							// pausing and resuming for as long as the run lasts.
							menuItem.setActionCommand("pause");
							menuItem.setLabel("Pause");
						}
					}
				}
			}
		};	
		t.start();			
	}
	
	/**
	 * Pass count is read once in main and used both for shredding and as an argument to every
	 * encryptFile call.
	 */
	public int getShredPasses()
	{
		return ((EncryptionEngineInitializer)getProperties()).getShredPasses();	
	}
	
	public void setShredPasses(int value)
	{
		 ((EncryptionEngineInitializer)getProperties()).setShredPasses(value);	
	}
	
	/**
	 * The default flags are read by main into the option map under keys ending in "default", then
	 * overwritten from the prompt's answers and saved.
	 */
	public boolean getDeleteAfterEncryptionDefault()
	{
		return ((EncryptionEngineInitializer)getProperties()).getDeleteAfterEncryptionDefault();	
	}
	
	public void setDeleteAfterEncryptionDefault(boolean value)
	{
		((EncryptionEngineInitializer)getProperties()).setDeleteAfterEncryptionDefault(value);	
	}
	
	public boolean getOverwriteEncryptionDefault()
	{
		return ((EncryptionEngineInitializer)getProperties()).getOverwriteEncryptionDefault();	
	}
	
	public void setOverwriteEncryptionDefault(boolean value)
	{
		 ((EncryptionEngineInitializer)getProperties()).setOverwriteEncryptionDefault(value);	
	}
	
	public boolean getRecursiveDefault()
	{
		return ((EncryptionEngineInitializer)getProperties()).getRecursiveDefault();	
	}
	
	public void setRecursiveDefault(boolean value)
	{
		 ((EncryptionEngineInitializer)getProperties()).setRecursiveDefault(value);	
	}

	public void setShowSystemTrayIcon(boolean value)
	{
		 ((EncryptionEngineInitializer)getProperties()).setShowSystemTrayIcon(value);	
	}
	
	public boolean getShowSystemTrayIcon()
	{
		return ((EncryptionEngineInitializer)getProperties()).getShowSystemTrayIcon();	
	}
	
	public void setOpenFileAfterDecryption(boolean value)
	{
		 ((EncryptionEngineInitializer)getProperties()).setOpenFileAfterDecryption(value);	
	}
	
	public boolean getOpenFileAfterDecryption()
	{
		return ((EncryptionEngineInitializer)getProperties()).getOpenFileAfterDecryption();	
	}
	
	/**
	 * Builds a throwaway engine and encodes its default initializer as XML. It returns null if
	 * either step raises a BaseException.
	 */
	public static String getStaticInitializerString()
	{
		try
		{
			return XMLUtility.encode(new EncryptionEngine().getDefaultEngineInitializer());
		}
		catch(BaseException ie)
		{
			return null;
		}
	}
	
	public static File[] chooseFile()
	{
		return chooseFile(null,null,null);
	}
	
	/**
	 * Opens a multi-select chooser that accepts files and directories, starting in the XML
	 * directory. When filter is given, it is matched as a plain name suffix, for example ".esenc".
	 */
	public static File[] chooseFile(Component c,String title,final String filter)
	{
		JFileChooser jf = null;
		try
		{
			jf = new JFileChooser(new File(XMLEngine.getXMLDirectory()));
		}
		catch(Throwable t)
		{
			Engine.log(t);
		}
		jf.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jf.setMultiSelectionEnabled(true);
		if(filter!=null)
		{
			jf.setFileFilter(new FileFilter() 
			{
				public boolean accept(File f) 
				{
					// Directories always pass the filter, so the user can still move through
					// folders while only matching files are shown.
					if(f.isDirectory()) 
					{
						return true;
					}
					return f.getName().endsWith(filter);
				}
				
				public String getDescription() 
				{
					return filter;
				}
			});
		}
		// The title is used as the approve-button text; whatever was selected is returned
		// whichever button closed the dialog.
		jf.showDialog(c, title);				
		return jf.getSelectedFiles();
	}
	
	/**
	 * Removes the tray icon before the superclass shutdown and drops any error from doing so, so a
	 * tray failure cannot block shutdown.
	 */
	protected void shutDownCallback() throws DataResourceException
	{
		try
		{
			clearSystemTray();
		}
		catch(ThreadDeath tdd)
		{
			// ThreadDeath is rethrown so a stopped thread still ends, instead of being swallowed
			// by the Throwable catch below.
			throw tdd;
		}
		catch(Throwable t)
		{
			
		}
		super.shutDownCallback();
	}

	/**
	 * Shows a balloon message on this engine's own icon; it does nothing when no icon was added.
	 */
	public final void updateSystemTray(String caption,String text)
	{
		if(systemTrayIcon>0)
		{
			updateSystemTray(systemTrayIcon,caption,text);
		}
	}
	
	/**
	 * Errors are ignored because the tooltip is only cosmetic.
	 */
	public final void updateSystemTrayToolTip(String text)
	{
		if(systemTrayIcon>0)
		{
			try
			{
				SystemTrayUtility.setToolTip(systemTrayIcon, text);
			}
			catch(ThreadDeath tdd)
			{
				throw tdd;
			}
			catch(Throwable t)
			{
				
			}
		}
	}

	/**
	 * Takes an explicit tray id; the message is shown only while the show-tray-icon setting is on.
	 */
	public final void updateSystemTray(int trayId, String caption, String text) 
	{
		try
		{
			if(getShowSystemTrayIcon()) 
			{
				SystemTrayUtility.setMessage(trayId, caption,text, JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch(ThreadDeath tdd)
		{
			throw tdd;
		}
		catch(Throwable t)
		{
			
		}
	}
	
	public boolean isPaused()
	{
		return paused;
	}
	
	public void setPaused(boolean value)
	{
		paused=value;
	}
	
	/**
	 * Stopped is defined purely as not running, so a new engine reports stopped until
	 * setStopped(false) is called.
	 */
	public boolean isStopped()
	{
		if(running)
		{
			return false;
		}
		return true;
	}

	/**
	 * Inverts the argument into running: setStopped(false) is what each operation in main calls
	 * before starting work.
	 */
	public void setStopped(boolean value)
	{
		if(!value)
		{
			running=true;
		}
		else
		{
			running=false;
		}
	}
	
	/**
	 * Builds the tray popup with Stop and Pause items wired to the engine, then registers an icon
	 * loaded from a classpath image. It returns -1 when the tray is unsupported, the image bytes
	 * are missing, or any step throws (logged).
	 */
	private static final int addToSystemTrayStatic(String title,EncryptionEngine engine) 
	{
		try
		{
			if(!SystemTray.isSupported())
			{
				return -1;
			}
			 PopupMenu pm = new PopupMenu();
			 MenuItem menuItem = new MenuItem();
			 // The action commands must match the strings compared in actionPerformed, or clicks
			 // are ignored.
			 menuItem.setActionCommand("stop");
			 menuItem.addActionListener(engine);
			 menuItem.setLabel("Stop");
		     pm.add(menuItem);
		     menuItem = new MenuItem();
			 menuItem.setActionCommand("pause");
			 menuItem.addActionListener(engine);
			 menuItem.setLabel("Pause");
		     pm.add(menuItem);
			 ResourceReader resourceReader = new ResourceReader("/images/storage.png");
		     byte[] bytes = resourceReader.getBytes();
		     if (bytes == null) 
		     {
		            return -1;
		     }
		     // The tooltip is set to the title right after the add, so the icon is labelled from
		     // the start.
		     Image img=decodeAsBuffered(bytes);
			 int tray = SystemTrayUtility.addToSystemTray(img,title,pm,engine);
			 SystemTrayUtility.setToolTip(tray, title);
			 return tray;
		}
		catch(Throwable t)
		{
			Engine.log(t);
			return -1;
		}
    }
	
	 /**
	  * Reads the bytes through ImageIO and wraps any failure in ImageException, which the caller's
	  * Throwable catch turns into -1.
	  */
	 private static final BufferedImage decodeAsBuffered(final byte[] bytes) throws ImageException 
	 {
	        try 
	        {
	            final InputStream stream = ArrayUtility.byteArrayToInputStream(bytes);
	            return ImageIO.read(stream);
	        }
	        catch (final Exception e) 
	        {
	            throw new ImageException(e.getMessage(), e);
	        }
	 }
	
	/**
	 * Adds an icon only when the show-tray-icon setting is on and remembers its id for later
	 * updates; otherwise it returns -1 and leaves the stored id alone.
	 */
	public final int addToSystemTray(String title) 
	{
		if(getShowSystemTrayIcon())
		{
			systemTrayIcon=addToSystemTrayStatic(title,this);	
			return systemTrayIcon;
		}
		return -1;
	}
	
	public final void clearSystemTray()
	{
		// The id is reset first, so later updates become no-ops even when the icon setting is off
		// and no clearing happens.
		systemTrayIcon=0;
		if(getShowSystemTrayIcon())
		{
			clearSystemTrayStatic();
		}
	}
	
	/**
	 * Clears all icons registered through SystemTrayUtility, ignoring errors except ThreadDeath.
	 */
	private static final void clearSystemTrayStatic()
	{
		try
		{
			SystemTrayUtility.clear();
		}
		catch(ThreadDeath tdd)
		{
			throw tdd;
		}
		catch(Throwable t)
		{
			
		}
	}
	
	/**
	 * Overwrites free space on the drive holding a user-chosen folder. It shows instructions, asks
	 * for a directory starting at the first filesystem root, then runs FileUtility.cleanFreeSpace
	 * with this engine as listener and returns its result.
	 */
	public long cleanFreeSpace() throws DataResourceException, VetoException
	{
		// Returns 0 at once if an operation is already marked running, so two wipes cannot overlap
		// through the same engine.
		if(isRunning())
		{
			return 0;
		}
		File folder=null;
		GUIEngine.showMessageDialog("You must choose a folder from the drive you wish to sanitize (including network attached drives).  You must have 'write' permission for the folder.  It can take hours to sanitize large drives, so please be patient.  During the process, a temporary file called 'esclean.tmp' will be created in order to sanitize the drive.  It will be automatically removed after the process completes.  You may receive warnings from your Operating System informing you the drive is running out of space.  This is normal.", "Sanitation", null, 300, 200,true);
		// Marked running before the dialogs, so a second call during folder selection is refused
		// by the check above.
		running=true;
		try
		{
			JFileChooser jf = null;
			try
			{
				File[] roots = FileUtility.getRoots();
				// Starts at the first filesystem root when there is one; the canonical path
				// resolves that root to its real form.
				if(roots.length>0)
				{
					jf = new JFileChooser(new File(roots[0].getCanonicalPath()));
				}
				else
				{
					jf = new JFileChooser();
				}
			}
			catch(Throwable t)
			{
				Engine.log(t);
			}
			jf.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			jf.setMultiSelectionEnabled(false);
			jf.showDialog(null, "Select folder");				
			folder = jf.getSelectedFile();
			// A cancelled chooser yields a null folder, reported as VetoException; the -clean
			// branch of main catches it and shuts down.
			if(folder==null)
			{
				throw new VetoException("Sanitation aborted.");
			}
			// The tray title tells the user a wipe is in progress; the returned id replaces any
			// stored one.
			systemTrayIcon=addToSystemTray("ES Encrypt Sanitizing Free Space");
			long res = FileUtility.cleanFreeSpace(folder, this);
			running=false;
			GUIEngine.showMessageDialog(new StringBuffer().append("Free space sanitized for '").append(folder.getCanonicalPath()).append("'.").toString(), "Sanitation Complete", null, 300, 200,true);
			return res;
		}
		catch(IOException ioe)
		{
			running=false;
			String message = ioe.getMessage();
			if(message!=null)
			{
				// Only this exact message, compared without case, is treated as a user abort. The
				// dialog is shown and the last stored progress is returned instead of an error.
				// Every other IOException becomes a DataResourceException.
				if(message.equalsIgnoreCase("Cleaning of free space aborted."))
				{
					GUIEngine.showMessageDialog(message, "Sanitation Aborted", null, 300, 200,true);
					return getProgress();
				}
			}
			throw new DataResourceException(ioe.getMessage(),ioe);
		}
	}
	
	/**
	 * Asks for an Ok or Cancel confirmation of a permanent delete worded by type. It returns true
	 * only when Ok was pressed; closing the dialog any other way returns false.
	 */
	private static boolean confirmShred(final String type,final HashMap options) throws VetoException, DataResourceException
	{
		JOptionPane optionPane = new JOptionPane();
		final String optionCancel="Cancel";
		final String optionOk="Ok";
		String[] buttons = new String[] {optionOk,optionCancel};
		optionPane.setOptions(buttons);
		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		String question = new StringBuffer().append("Are you sure you want to permanently delete the selected ").append(type).append("?").toString();
		JLabel topLabel = new JLabel(question);
		JLabel bottomLabel = null;
		JCheckBox subfolderOption=null;
		// The subfolder checkbox appears only when the type text contains "folder", e.g. "file and
		// folder" or "folders", but not "files".
		if(type.toLowerCase().indexOf("folder")>=0)
		{
			subfolderOption = new JCheckBox("Process Subfolders (Be Careful!)");
			// Pre-checked only when the options hold "recursivedefault"; main removes that key
			// before calling, so the box starts unchecked for shredding.
			if(options.containsKey("recursivedefault"))
			{
				subfolderOption.setSelected(true);
			}
			else
			{
				subfolderOption.setSelected(false);
			}
			JPanel subfolderPanel = new JPanel();
			subfolderPanel.setLayout(new BorderLayout());
			subfolderPanel.add(BorderLayout.SOUTH,subfolderOption);
			subfolderPanel.add(BorderLayout.NORTH,new JLabel(" "));
			JPanel merge = new JPanel();
			merge.setLayout(new BorderLayout());
			merge.add(BorderLayout.NORTH,topLabel);
			merge.add(BorderLayout.SOUTH,subfolderPanel);
			top.add(BorderLayout.NORTH,topLabel);
			top.add(BorderLayout.SOUTH,merge);
		}
		else
		{
			bottomLabel = new JLabel(" ");
			top.add(BorderLayout.NORTH,topLabel);
			top.add(BorderLayout.SOUTH,bottomLabel);
		}	
		optionPane.setMessage(top);
		JDialog dialog = optionPane.createDialog(null, "Confirm Deletion");
		GUIUtility.setAlwaysOnTop(dialog,true);
		GUIUtility.center(dialog);
		// The dialog is modal and on top, so setVisible blocks until the user answers; getValue is
		// read after it returns.
		dialog.setModal(true);
		dialog.setVisible(true);
		final Object value = optionPane.getValue();
		dialog.dispose();
		// A checked subfolder box becomes a "recursive" entry in the caller's map; an unchecked
		// one adds nothing, so a missing key means non-recursive.
		if(value!=null && value.equals(optionOk))
		{
			if(subfolderOption!=null)
			{
				if(subfolderOption.isSelected())
				{
					options.put("recursive", "true");
				}
			}
			return true;	
		}
		return false;
	}
	
	/**
	 * Index 0 of args is skipped, since in main it holds the command, and paths are shifted down
	 * by one in the new array.
	 */
	private static String getFileType(String[] args)
	{
		File[] f = new File[args.length];
		for(int x=1;x<args.length;x++)
		{
			f[x-1]=new File(args[x]);
		}
		return getFileType(f);
	}
	
	/**
	 * Words the selection for the confirmation and password prompts. Anything that is not a
	 * regular file, including a missing path, counts as a folder.
	 */
	private static String getFileType(File[] args)
	{
		String type=null;
		int fileCount=0;
		int folderCount=0;
		for(int x=0;x<args.length;x++)
		{
			if(args[x].isFile())
			{
				fileCount++;
			}
			else
			{
				folderCount++;
			}
		}
		// Example: two files and one folder match none of the single-count cases, so the final
		// else returns "files and folders". An empty array also reaches that else.
		if(fileCount==1 && folderCount<=0)
		{
			type="file";	
		}
		else
		if(fileCount==1 && folderCount==1)
		{
			type="file and folder";	
		}
		else
		if(fileCount<=0 && folderCount==1)
		{
			type="folder";	
		}
		else
		if(fileCount<=0 && folderCount>1)
		{
			type="folders";	
		}
		else
		if(fileCount>1 && folderCount<=0)
		{
			type="files";	
		}
		else
		{
			type="files and folders";	
		}
		return type;
	}
	
	/**
	 * The first argument names the engine; the rest are flags, a command, an optional password and
	 * paths. Every path through main either prints usage and returns, or ends with System.exit: 0
	 * after a run, -1 after any uncaught Throwable.
	 */
	public static void main(String args[])
	{	
		try
		{
			XMLEngine.setXMLDirectory(FileUtility.getWorkingDirectory());
			SkinLookAndFeelObject.init();
			// With no arguments, main runs again with only the default engine name, which leads to
			// the option prompt, and exits with 0 once that run returns.
			if(args==null || args.length<1)
			{
				main(new String[] {"Encryption Engine"});
				System.exit(0);
			}
	    	LicenseEngine.mp="ee";
	    	LicenseEngine.productVersion=getVersion();
			EncryptionEngine engine = new EncryptionEngine(args[0]);
	    	// Logs go to logs/main.log under the XML directory, which was set to the working
	    	// directory above.
	    	String logPath=new StringBuffer().append(XMLEngine.getXMLDirectory()).append(File.separator).append("logs").append(File.separator).append("main").append(".log").toString();
			Log.initialize(logPath);
			SkinLookAndFeelObject.init();
			// Drops the engine name, so index 0 of what remains is the first flag or command.
			String[] newargs = new String[args.length-1];
			for(int x=0;x<newargs.length;x++)
			{
				newargs[x]=args[x+1];
			}
			// Stale sessions are purged on every start, whatever the command.
			EncryptionUtility.removeExpiredSessions(engine.getWorkingDirectory(), engine.getSessionExpiration());
			args=newargs;
			boolean clean=false;
			int shredPasses=engine.getShredPasses();
			boolean shred=false;
			boolean header=false;
			boolean session=false;
			String headerPassword=null;
			String sessionDirectory=null;
			// Default session lifetime is 15 minutes (1000*60*15 = 900000 ms), replaced by the
			// configured expiry when -session is given.
			long expireTime=1000*60*15;
			// Flags are taken out of args as they are found, so later steps only see the command
			// and its operands. x steps back so the argument that moves into its place is read.
			for(int x=0;x<args.length;x++)
			{
				if(args[x].equalsIgnoreCase("-shred"))
				{
					shred=true;
					args=(String[])ArrayUtility.removeFromArray(args, x);	
					x--;
				}
				else
				if(args[x].equalsIgnoreCase("-clean"))
				{
					clean=true;
					args=(String[])ArrayUtility.removeFromArray(args, x);	
					x--;
				}
				else
				if(args[x].equalsIgnoreCase("-session"))
				{
					session=true;
					sessionDirectory=engine.getWorkingDirectory();
					if(sessionDirectory==null || sessionDirectory.length()<=0)
					{
						sessionDirectory=FileUtility.getTempDirectory();	
					}
					expireTime=engine.getSessionExpiration();
					args=(String[])ArrayUtility.removeFromArray(args, x);	
					x--;
				}
				else
				if(args[x].equalsIgnoreCase("-headerpassword"))
				{
					header=true;
					// The flag needs a value and at least one more argument after it. For
					// ["-headerpassword","hp","pw"], x=0 and the length 3 is more than 2, so it
					// passes; ["-headerpassword","hp"] prints usage.
					if(args.length<=(x+2))
					{
						System.out.println("Usage: EncryptionEngine -e -headerpassword %headerpassword% %password% %file1% %file2% ...");
						return;
					}
					headerPassword=args[x+1];
					args=(String[])ArrayUtility.removeFromArray(args, x);	
					// Removing at x twice drops both the flag and its value, because the value
					// slides into position x after the first removal.
					args=(String[])ArrayUtility.removeFromArray(args, x);	
					x--;
				}
			}
			// With no command left and neither -shred nor -clean, the user picks an operation.
			// -shred and -clean only set their flags; any other accepted choice becomes the lone
			// argument.
			if(args.length<=0 && !shred && !clean)
			{
				String opt=EncryptionUtility.promptForOption();
				if(opt!=null)
				{
					if(opt.equalsIgnoreCase("-e")
							|| opt.equalsIgnoreCase("-clean")
							|| opt.equalsIgnoreCase("-shred")
							|| opt.equalsIgnoreCase("-d")
							|| opt.equalsIgnoreCase("-dl")
							|| opt.equalsIgnoreCase("-el"))
					{
						if(opt.equalsIgnoreCase("-shred"))
						{
							shred=true;
						}
						else
						if(opt.equalsIgnoreCase("-clean"))
						{
							clean=true;
						}
						else
						{
							args=new String[1];
							args[0]=opt;
						}
					}
				}
			}
			// Saved defaults go in under keys ending in "default"; the code below reads the
			// answers back under the plain keys recursive, deleteafter, overwrite, openafter and
			// headerpassword.
			HashMap<String,String> options = new HashMap<String,String>();
			if(engine.getDeleteAfterEncryptionDefault())
			{
				options.put("deleteafterencryptiondefault", "true");
			}
			if(engine.getOverwriteEncryptionDefault())
			{
				options.put("overwriteencryptiondefault", "true");
			}
			if(engine.getRecursiveDefault())
			{
				options.put("recursivedefault", "true");
			}
			if(engine.getOpenFileAfterDecryption())
			{
				options.put("openafterdefault", "true");
			}
			String fn=null;
			// One argument means only a command was given, so the files and the password are
			// gathered through dialogs.
			if(args.length==1)
			{
				if(args[0].equalsIgnoreCase("-d") || args[0].equalsIgnoreCase("-dl"))
				{
					// Only names ending in .esenc are listed for decryption. A cancelled or empty
					// choice returns without exiting.
					File[] file = chooseFile(null,"Select to Decrypt",".esenc");
					if(file==null || file.length<=0)
					{
						return;	
					}
					String type=getFileType(file);
					// Whether the files are scrambled is passed to the prompt along with the file
					// type; fn is set only for a single file so the prompt can name it.
					boolean scrambled=EncryptionUtility.isScrambled(file);
					if(file.length==1)
					{
						fn=file[0].getName();
					}
					String pwd = EncryptionUtility.promptForEncryptionPassword(fn,"ES Decryption",false,options,type,scrambled,session,sessionDirectory,expireTime);
					if(pwd==null)
					{
						return;
					}
					// The prompt's answers become the new saved defaults, so the next run starts
					// with the same choices.
					if(options.containsKey("recursive"))
					{
						engine.setRecursiveDefault(true);
					}
					else
					{
						engine.setRecursiveDefault(false);
					}
					if(options.containsKey("openafter"))
					{
						engine.setOpenFileAfterDecryption(true);
					}
					else
					{
						engine.setOpenFileAfterDecryption(false);
					}
					engine.saveProperties();
					// Rebuilds args as [command, password, path1, path2, ...], the form the
					// dispatch below expects.
					String[] na = new String[2+file.length];
					na[0]=args[0];
					na[1]=pwd;
					for(int x=0;x<file.length;x++)
					{
						na[2+x]=file[x].getCanonicalPath();
					}
					args=na;
				}
				else
				if(args[0].equalsIgnoreCase("-e") || args[0].equalsIgnoreCase("-el"))
				{
					File[] file = chooseFile(null,"Select to Encrypt",null);
					if(file==null || file.length<=0)
					{
						return;	
					}
					String type=getFileType(file);
					if(file.length==1)
					{
						fn=file[0].getName();
					}
					String pwd = EncryptionUtility.promptForEncryptionPassword(fn,"ES Encryption",true,options,type,false,session,sessionDirectory,expireTime);
					if(pwd==null)
					{
						return;
					}
					if(options.containsKey("deleteafter"))
					{
						engine.setDeleteAfterEncryptionDefault(true);
					}
					else
					{
						engine.setDeleteAfterEncryptionDefault(false);
					}
					if(options.containsKey("overwrite"))
					{
						engine.setOverwriteEncryptionDefault(true);
					}
					else
					{
						engine.setOverwriteEncryptionDefault(false);
					}
					if(options.containsKey("recursive"))
					{
						engine.setRecursiveDefault(true);
					}
					else
					{
						engine.setRecursiveDefault(false);
					}
					engine.saveProperties();
					String[] na = new String[2+file.length];
					na[0]=args[0];
					na[1]=pwd;
					for(int x=0;x<file.length;x++)
					{
						na[2+x]=file[x].getCanonicalPath();
					}
					args=na;
				}
				else
				if(shred)
				{
					// args holds one element in this branch, so that element is taken as the path
					// to shred.
					File[] file=null;
					if(args.length<=0)
					{
						file = chooseFile(null,"Select to Delete/Shred",null);
					}
					else
					{
						file = new File[1];
						file[0]=new File(args[0]);
					}
					if(file==null || file.length<=0)
					{
						return;	
					}
					String[] na = new String[1+file.length];
					na[0]="-shred";
					for(int x=0;x<file.length;x++)
					{
						na[1+x]=file[x].getCanonicalPath();
					}
					args=na;
				}
				else
				if(clean)
				{
					// Puts "-clean" in front of the leftover arguments; the -clean branch below
					// ignores everything after index 0.
					String[] na = new String[1+args.length];
					na[0]="-clean";
					for(int x=0;x<args.length;x++)
					{
						na[1+x]=args[x];
					}
					args=na;
				}
				else
				{
					System.out.println("Usage: EncryptionEngine -e|-d password file");
					return;	
				}
			}
			else
			if(args.length==2)
			{
				if(args[0].equalsIgnoreCase("-d") || args[0].equalsIgnoreCase("-dl"))
				{
					String pwd = null;
					File[] file = new File[1];
					file[0]= new File(args[1]);
					if(file[0].exists())
					{
						String type=getFileType(file);
						boolean scrambled=EncryptionUtility.isScrambled(file);
						if(file.length==1)
						{
							fn=file[0].getName();
						}
						pwd = EncryptionUtility.promptForEncryptionPassword(fn,"ES Decryption",false,options,type,scrambled,session,sessionDirectory,expireTime);
						if(pwd==null)
						{
							return;
						}
						if(options.containsKey("recursive"))
						{
							engine.setRecursiveDefault(true);
						}
						else
						{
							engine.setRecursiveDefault(false);
						}
						if(options.containsKey("openafter"))
						{
							engine.setOpenFileAfterDecryption(true);
						}
						else
						{
							engine.setOpenFileAfterDecryption(false);
						}
						engine.saveProperties();
					}
					else
					{
						// When args[1] is not an existing path it is taken as the password, and
						// files are chosen in a dialog; no prompt is shown and no defaults are
						// saved.
						pwd=args[1];
						file = chooseFile(null,"Select to Decrypt",".esenc");
						if(file==null)
						{
							return;
						}
					}
					// Size is args.length plus the file count, i.e. 2 + n: slot 0 for the command,
					// slot 1 for the password, then n canonical paths.
					String[] na = new String[args.length+file.length];
					na[0]=args[0];
					na[1]=pwd;
					for(int x=0;x<file.length;x++)
					{
						na[2+x]=file[x].getCanonicalPath();
					}
					args=na;
				}
				else
				if(args[0].equalsIgnoreCase("-e") || args[0].equalsIgnoreCase("-el"))
				{
					String pwd = null;
					File[] file = new File[1];
					file[0]=new File(args[1]); 
					if(file[0].exists())
					{
						String type=getFileType(file);
						if(file.length==1)
						{
							fn=file[0].getName();
						}
						pwd = EncryptionUtility.promptForEncryptionPassword(fn,"ES Encryption",true,options,type,false,session,sessionDirectory,expireTime);
						if(pwd==null)
						{
							return;
						}
						if(options.containsKey("deleteafter"))
						{
							engine.setDeleteAfterEncryptionDefault(true);
						}
						else
						{
							engine.setDeleteAfterEncryptionDefault(false);
						}
						if(options.containsKey("overwrite"))
						{
							engine.setOverwriteEncryptionDefault(true);
						}
						else
						{
							engine.setOverwriteEncryptionDefault(false);
						}
						if(options.containsKey("recursive"))
						{
							engine.setRecursiveDefault(true);
						}
						else
						{
							engine.setRecursiveDefault(false);
						}
						engine.saveProperties();
					}
					else
					{
						pwd=args[1];
						file = chooseFile(null,"Select to Encrypt",null);
						if(file==null)
						{
							return;
						}
					}
					
					String[] na = new String[args.length+file.length];
					na[0]=args[0];
					na[1]=pwd;
					for(int x=0;x<file.length;x++)
					{
						na[2+x]=file[x].getCanonicalPath();
					}
					args=na;
				}
				else
				if(shred)
				{
					// Both arguments are kept after "-shred" and treated as paths.
					String[] na = new String[args.length+1];
					na[0]="-shred";
					na[1]=args[0];
					na[2]=args[1];
					args=na;
				}
				else
				if(clean)
				{
					String[] na = new String[1+args.length];
					na[0]="-clean";
					for(int x=0;x<args.length;x++)
					{
						na[1+x]=args[x];
					}
					args=na;
				}
				else
				{
					System.out.println("Usage: EncryptionEngine -e|-d password file");
					return;	
				}
			}
			else
			if(args.length<=0)
			{
				// With no command left only -shred or -clean can proceed; shredding takes its
				// paths from a chooser.
				if(shred)
				{
					File[] file = chooseFile(null,"Select to Delete/Shred",null);
					if(file==null || file.length<=0)
					{
						return;	
					}
					String[] na = new String[1+file.length];
					na[0]="-shred";
					for(int x=0;x<file.length;x++)
					{
						na[1+x]=file[x].getCanonicalPath();
					}
					args=na;
				}
				else
				if(clean)
				{
					args = new String[1];
					args[0]="-clean";
				}
				else
				{
					System.out.println("Usage: EncryptionEngine -e|-d password file");
					return;	
				}
			}
			// A header password entered in the prompt is used only when none came from
			// -headerpassword, and it switches header mode on.
			if(headerPassword==null)
			{
				if(options.containsKey("headerpassword"))
				{
					headerPassword=options.get("headerpassword");
					header=true;
				}
			}
			// From here args is always [command, password or path, paths...]; args[0] selects the
			// operation.
			if(args[0].equalsIgnoreCase("-e"))
			{
				String password=args[1];
				engine.useDemoLicense();
				// copyArray takes args.length-2 elements starting at index 2, so every path after
				// the password is processed.
				String[] files = (String[])ArrayUtility.copyArray(args, 2, args.length-2);
				boolean deleteafter=false;
				if(options.containsKey("deleteafter"))
				{
					deleteafter=true;
				}
				// With -shred, originals are always removed after encryption, whatever the prompt
				// answered.
				if(shred)
				{
					deleteafter=true;
				}
				boolean overwrite=true;
				if(options.containsKey("overwrite"))
				{
					overwrite=true;
				}
				else
				{
					overwrite=false;
				}
				int count=0;
				boolean recursive=false;
				if(options.containsKey("recursive"))
				{
					recursive=true;
				}
				else
				{
					recursive=false;
				}
				// Marks the engine running first so the tray Stop item, which only acts while
				// running, can end the run.
				engine.setStopped(false);
				engine.addToSystemTray("ES Encrypt Encrypting");
				int x=0;
				try
				{
					while(x<files.length)
					{
						// Each call's returned count is added up; recursion, overwrite and header
						// mode come from the answers gathered above.
						count+=EncryptionUtility.encryptFile(files[x], password, true,true,deleteafter,true,true,shredPasses,overwrite,recursive,engine,header,headerPassword);
						x++;
					}
				}
				finally
				{
					engine.clearSystemTray();
				}
				String msg=new StringBuffer().append(String.valueOf(count)).append(" files encrypted.").toString();
				// For a single path the message names it instead of giving a count.
				if(files.length==1)
				{
					msg=new StringBuffer().append(files[0]).append(" encrypted.").toString();
				}
				GUIEngine.showMessageDialog(msg, "ES Encrypt Completed", null, 200, 100,true);
				System.out.println(msg);
				engine.shutDown();
				// Completed runs exit with status 0, and only the catch-all below uses -1.
				System.exit(0);
				return;
			}
			else
			if(args[0].equalsIgnoreCase("-d"))
			{
				String password=args[1];
				String[] files = (String[])ArrayUtility.copyArray(args, 2, args.length-2);
				boolean openafter=false;
				if(options.containsKey("openafter"))
				{
					openafter=true;
				}
				int count=0;
				boolean recursive=false;
				if(options.containsKey("recursive"))
				{
					recursive=true;
				}
				else
				{
					recursive=false;
				}
				engine.setStopped(false);
				engine.addToSystemTray("ES Encrypt Decrypting");
				int x=0;
				try
				{
					while(x<files.length)
					{
						count+=EncryptionUtility.decryptFile(files[x], password, true,true,true,true,openafter,recursive,engine,headerPassword);
						x++;
					}
				}
				finally
				{
					engine.clearSystemTray();
				}
				String msg=new StringBuffer().append(String.valueOf(count)).append(" files decrypted.").toString();
				if(files.length==1)
				{
					msg=new StringBuffer().append(files[0]).append(" decrypted.").toString();
				}
				GUIEngine.showMessageDialog(msg, "ES Decrypt Completed", null, 200, 100,true);
				System.out.println(msg);
				engine.shutDown();
				System.exit(0);
				return;
			}
			else
			if(args[0].equalsIgnoreCase("-el"))
			{
				// Each argument after the password names a list file with one path per line; the
				// listed paths are encrypted by eight threads per list file.
				final String password=args[1];
				final String finalHeaderPassword=headerPassword;
				final boolean finalHeader=header;
				String[] files = (String[])ArrayUtility.copyArray(args, 2, args.length-2);
				// The shared counter is only updated inside synchronized(iv), so counts from the
				// eight threads are not lost.
				final IntValue iv = new IntValue(0);
				final EncryptionEngine encryptionEngine=engine;
				engine.setStopped(false);
				engine.addToSystemTray("ES Encrypt Encrypting");
				try
				{
					for(int y=0;y<files.length;y++)
					{
						String file = files[y];
						byte[] bs = FileUtility.read(file);
						String s=null;
						// zero bytes at alternating positions indicate a UTF-16 list file
						if(bs.length>8)
						{
							if((bs[2]==0 && bs[4]==0 && bs[6]==0) || (bs[3]==0 && bs[5]==0 && bs[7]==0))
							{
								// Java's UTF-16 decoder follows a byte-order mark when one is
								// present and reads big-endian when none is.
								s=new String(bs,"UTF-16");
							}
							else
							{
								s=new String(bs,"UTF-8");
							}
						}
						else
						{
							s=new String(bs,"UTF-8");
						}
						// Carriage returns are removed first, so CRLF and LF lists split into the
						// same lines.
						s=StringValue.replaceAll(s, "\r", "");
						String[] toks = StringValue.splitIntoSubstrings(s, "\n");
						Thread[] tds = new Thread[8];
						// Filled on this thread while the slices are built, before any worker
						// starts; a path that repeats anywhere in the list goes only to the first
						// slice that meets it.
						final HashMap hm = new HashMap();
						final boolean deleteafter;
						if(options.containsKey("deleteafter"))
						{
							deleteafter=true;
						}
						else
						{
							deleteafter=false;
						}
						final boolean overwrite;
						if(options.containsKey("overwrite"))
						{
							overwrite=true;
						}
						else
						{
							overwrite=false;
						}
						// split the listed paths across the worker threads, skipping duplicates
						for(int z=0;z<tds.length;z++)
						{
							final int pos=z;
							final ArrayList mine = new ArrayList();
							// Each thread gets toks.length/8 lines and the last one also takes the
							// remainder. With 20 lines, recs is 2: threads 0 to 6 take indexes 0
							// to 13 and thread 7 takes 14 to 19. With fewer than 8 lines, recs is
							// 0 and thread 7 takes them all.
							int recs = (toks.length/tds.length);
							int stop = (recs*pos)+recs;
							if(((z==(tds.length-1)) && (stop<toks.length)))
							{
								stop=toks.length;
							}
							for(int x=recs*pos;x<stop && x<=toks.length;x++)
							{
								if(!hm.containsKey(toks[x]))
								{
									mine.add(toks[x]);
									hm.put(toks[x], toks);
								}
							}
							tds[z]=new Thread()
							{
								public void run()
								{
									String[] paths = (String[])mine.toArray(new String[0]);
									for(int x=0;x<paths.length;x++)
									{
										String fn=paths[x];
										if(FileUtility.exists(fn))
										{
											try
											{
												// Listed paths are never processed recursively,
												// whatever the saved recursive default is.
												boolean recursive=false;
												int count2 = EncryptionUtility.encryptFile(fn, password, true, true,deleteafter,true,true,shredPasses,overwrite,recursive,encryptionEngine,finalHeader,finalHeaderPassword);
												synchronized(iv)
												{
													iv.setValue(iv.getValue()+count2);
												}	
											}
											catch(ThreadDeath tdd) 
											{
												// A stopped thread just ends; paths it has not
												// reached are skipped.
												return;
											}	
											catch(Throwable t)
											{
												// One failing path is reported and logged, and the
												// thread goes on with its next path.
												GUIEngine.showErrorDialog(t);
												Engine.log(t);
											}
										}
									}
								}
							};	
						}
						for(int z=0;z<tds.length;z++)
						{
							tds[z].start();
						}
						int tc;
						// Polls until all eight threads have finished before the next list file is
						// read, so list files are handled one after another.
						do
						{
							tc=0;
							for(int z=0;z<tds.length;z++)
							{
								if(!tds[z].isAlive())
								{
									tc++;
								}
							}
						}
						while(tc != tds.length);
					}
				}
				finally
				{
					engine.clearSystemTray();
				}
				// Called after the work is done here, while the -e branch calls it before
				// encrypting.
				engine.useDemoLicense();
				GUIEngine.showMessageDialog(new StringBuffer().append(String.valueOf(iv.getValue())).append(" files encrypted.").toString(), "ES Encrypt Completed", null, 200, 100,true);
				System.out.println(new StringBuffer().append(String.valueOf(iv.getValue())).append(" files encrypted.").toString());
				engine.shutDown();
				System.exit(0);
				return;
			}
			else
			if(args[0].equalsIgnoreCase("-dl"))
			{
				// Mirrors -el for decryption: each argument after the password is a list file
				// processed by eight threads.
				final String password=args[1];
				final String finalHeaderPassword=headerPassword;
				String[] files = (String[])ArrayUtility.copyArray(args, 2, args.length-2);
				final IntValue iv = new IntValue(0);
				final EncryptionEngine encryptionEngine=engine;
				engine.setStopped(false);
				engine.addToSystemTray("ES Encrypt Decrypting");
				try
				{
					for(int y=0;y<files.length;y++)
					{
						String file = files[y];
						byte[] bs = FileUtility.read(file);
						String s=null;
						// zero bytes at alternating positions indicate a UTF-16 list file
						if(bs.length>8)
						{
							if((bs[2]==0 && bs[4]==0 && bs[6]==0) || (bs[3]==0 && bs[5]==0 && bs[7]==0))
							{
								s=new String(bs,"UTF-16");
							}
							else
							{
								s=new String(bs,"UTF-8");
							}
						}
						else
						{
							s=new String(bs,"UTF-8");
						}
						s=StringValue.replaceAll(s, "\r", "");
						String[] toks = StringValue.splitIntoSubstrings(s, "\n");
						Thread[] tds = new Thread[8];
						final HashMap hm = new HashMap();
						// split the listed paths across the worker threads, skipping duplicates
						for(int z=0;z<tds.length;z++)
						{
							final int pos=z;
							final ArrayList mine = new ArrayList();
							int recs = (toks.length/tds.length);
							int stop = (recs*pos)+recs;
							if(((z==(tds.length-1)) && (stop<toks.length)))
							{
								stop=toks.length;
							}
							for(int x=recs*pos;x<stop && x<=toks.length;x++)
							{
								if(!hm.containsKey(toks[x]))
								{
									mine.add(toks[x]);
									hm.put(toks[x], toks);
								}
							}
							tds[z]=new Thread()
							{
								public void run()
								{
									String[] paths = (String[])mine.toArray(new String[0]);
									for(int x=0;x<paths.length;x++)
									{
										String fn=paths[x];
										// Listed names may omit the extension; ".esenc" is added
										// so both forms find the encrypted file. Paths that do not
										// exist are skipped silently.
										if(!paths[x].endsWith(".esenc"))
										{
											fn=new StringBuffer().append(paths[x]).append(".esenc").toString();
										}
										if(FileUtility.exists(fn))
										{
											try
											{
												// Decryption here uses fixed flags, so open-after
												// and recursion are off whatever the saved settings
												// say.
												int count2 = EncryptionUtility.decryptFile(fn, password, true, true,true,false,false,false,encryptionEngine,finalHeaderPassword);
												synchronized(iv)
												{
													iv.setValue(iv.getValue()+count2);
												}				
											}
											catch(ThreadDeath tdd) 
											{
												return;
											}
											catch(Throwable t)
											{
												GUIEngine.showErrorDialog(t);
												Engine.log(t);
											}
										}
									}
								}
							};	
						}
						for(int z=0;z<tds.length;z++)
						{
							tds[z].start();
						}
						int tc;
						do
						{
							tc=0;
							for(int z=0;z<tds.length;z++)
							{
								if(!tds[z].isAlive())
								{
									tc++;
								}
							}
						}
						while(tc != tds.length);
					}
				}
				finally
				{
					engine.clearSystemTray();
				}
				GUIEngine.showMessageDialog(new StringBuffer().append(String.valueOf(iv.getValue())).append(" files decrypted.").toString(), "ES Decrypt Completed", null, 200, 100,true);
				System.out.println(new StringBuffer().append(String.valueOf(iv.getValue())).append(" files decrypted.").toString());
				engine.shutDown();
				System.exit(0);
				return;
			}
			else
			if(args[0].equalsIgnoreCase("-clean"))
			{
				try
				{
					engine.useDemoLicense();
					// A cancelled folder choice raises VetoException, which is ignored so the
					// engine still shuts down and exits normally.
					engine.cleanFreeSpace();
				}
				catch(VetoException ve)
				{
				
				}
				engine.shutDown();
				System.exit(0);
			}
			else
			if(args[0].equalsIgnoreCase("-shred"))
			{
				// Confirms the selection, then shreds each path after index 0 with the configured
				// pass count and reports how many files were removed.
				boolean recurs=false;
				String type;
				int fileCount=0;
				int folderCount=0;
				for(int x=1;x<args.length;x++)
				{
					if((new File(args[x])).isFile())
					{
						fileCount++;
					}
					else
					{
						folderCount++;
					}
				}
				// The same file/folder wording rules as getFileType(File[]).
				if(fileCount==1 && folderCount<=0)
				{
					type = "file";	
				}
				else
				if(fileCount==1 && folderCount==1)
				{
					type = "file and folder";	
				}
				else
				if(fileCount<=0 && folderCount==1)
				{
					type = "folder";	
				}
				else
				if(fileCount<=0 && folderCount>1)
				{
					type = "folders";	
				}
				else
				if(fileCount>1 && folderCount<=0)
				{
					type = "files";	
				}
				else
				{
					type = "files and folders";	
				}
				// Removing the saved default makes the confirmation start with subfolders
				// unchecked, so recursion needs an explicit tick.
				options.remove("recursivedefault");
				boolean confirm = confirmShred(type,options);
				if(confirm)
				{
					
					engine.useDemoLicense();
					if(options.containsKey("recursive"))
					{
						recurs=true;
					}
					else
					{
						recurs=false;
					}
					int count=0;
					// Marked running before the tray icon is added, so Stop from the tray can
					// reach the shredding calls.
					engine.setStopped(false);
					engine.addToSystemTray("ES Encrypt Shredding");
					try
					{
						for(int x=1;x<args.length;x++)
						{
							String file=args[x];
							File f = new File(file);
							count += FileUtility.shred(f, shredPasses, recurs, engine);
							// A file that still exists after shredding is scheduled for deletion
							// when the JVM exits, and the user is warned it may need manual
							// removal.
							if(f.exists() && f.isFile())
							{
								f.deleteOnExit();
								GUIEngine.showMessageDialog(new StringBuffer().append("File contents for '").append(file).append("' permanently deleted.  However, you may have to manually remove the file after it is no longer in use by other programs.").toString(), "ES Shred Warning", null, 200, 100,true);
								System.out.println(new StringBuffer().append("File contents for '").append(file).append("' permanently deleted.  However, you may have to manually remove the file after it is no longer in use by other programs.").toString());
							}
						}
					}
					finally
					{
						engine.clearSystemTray();
					}
					// Singular and plural messages differ; a count of 0 shows no summary.
					if(count>1)
					{
						GUIEngine.showMessageDialog(new StringBuffer().append(count).append(" file(s) permanently deleted.").toString(), "ES Delete/Shred Completed", null, 200, 100,true);
						System.out.println(new StringBuffer().append(count).append(" file(s) permanently deleted.").toString());
					}
					else
					if(count==1)
					{
						GUIEngine.showMessageDialog(new StringBuffer().append(count).append(" file permanently deleted.").toString(), "ES Delete/Shred Completed", null, 200, 100,true);
						System.out.println(new StringBuffer().append(count).append(" file permanently deleted.").toString());
					}
				}
				engine.shutDown();
				System.exit(0);
				return;
			}
			else
			{
				System.out.println("Usage: EncryptionEngine -e|-d password file");
				return;	
			}
		}
		catch(Throwable t)
		{
			// Any failure is printed, shown in a dialog and ends the process with status -1.
			t.printStackTrace();
			GUIEngine.showErrorDialog(t);
			System.exit(-1);
			return;
		}
	}
	
	public static String getVersion()
	{
		return "1.0.7";
	}
}
