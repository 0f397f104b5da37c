package com.brivolor.security;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.io.FileUtility;

import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Encrypts and decrypts files and strings, and asks the user for what the encryption program
 * needs.
 *
 * An encrypted file (FILE.esenc) starts with the magic "ESENC1" and a flag that tells whether
 * the file's name is scrambled. A scrambled file then holds its real name, encrypted with the
 * header password. Each encrypted part starts with its own random salt, a check value and a
 * random IV: the key and the check value are derived from the password and the salt with
 * PBKDF2, so a wrong password is detected before anything is written. The contents follow,
 * encrypted with AES.
 */
public final class EncryptionUtility
{
	private static final byte[] MAGIC = "ESENC1".getBytes(StandardCharsets.US_ASCII);
	private static final String SUFFIX = ".esenc";
	private static final int ITERATIONS = 65536;
	static final String SESSION_FILE = "esencrypt.session";
	static final String SESSION_KEY = "esencryptsession";
	/** Each option that seeds a prompt, and the option that the prompt puts when it is chosen. */
	private static final String[][] DEFAULT_OPTIONS = {{"deleteafterencryptiondefault","deleteafter"},{"overwriteencryptiondefault","overwrite"},{"recursivedefault","recursive"},{"openafterdefault","openafter"}};
	private static final SecureRandom random = new SecureRandom();

	private EncryptionUtility()
	{
	}

	private interface FileAction
	{
		int run(File file) throws DataResourceException;
	}

	/**
	 * Encrypts a text with a key. The same text and key always give the same result. Null gives
	 * null.
	 */
	public static String encryptString(String text,String key) throws DataResourceException
	{
		if(text==null)
		{
			return null;
		}
		try
		{
			byte[] keys = MessageDigest.getInstance("SHA-512").digest(key.getBytes(StandardCharsets.UTF_8));
			byte[] plain = text.getBytes(StandardCharsets.UTF_8);
			// The IV is derived from the text, which keeps the result the same for the same text.
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(keys,32,32,"HmacSHA256"));
			byte[] iv = Arrays.copyOf(mac.doFinal(plain),12);
			byte[] encrypted = stringCipher(Cipher.ENCRYPT_MODE,keys,iv).doFinal(plain);
			byte[] result = Arrays.copyOf(iv,iv.length+encrypted.length);
			System.arraycopy(encrypted,0,result,iv.length,encrypted.length);
			return Base64.getEncoder().encodeToString(result);
		}
		catch(GeneralSecurityException gse)
		{
			throw new DataResourceException(gse.getMessage(),gse);
		}
	}

	/**
	 * Decrypts a text that encryptString made with the same key, and throws on any other text.
	 */
	public static String decryptString(String text,String key) throws DataResourceException
	{
		if(text==null)
		{
			return null;
		}
		try
		{
			byte[] keys = MessageDigest.getInstance("SHA-512").digest(key.getBytes(StandardCharsets.UTF_8));
			byte[] data = Base64.getDecoder().decode(text);
			if(data.length<12)
			{
				throw new DataResourceException("The text was not encrypted.");
			}
			byte[] plain = stringCipher(Cipher.DECRYPT_MODE,keys,Arrays.copyOf(data,12)).doFinal(data,12,data.length-12);
			return new String(plain,StandardCharsets.UTF_8);
		}
		catch(GeneralSecurityException | IllegalArgumentException e)
		{
			throw new DataResourceException(new StringBuffer().append("The text was not encrypted with this key: ").append(e.getMessage()).toString(),e);
		}
	}

	private static Cipher stringCipher(int mode,byte[] keys,byte[] iv) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode,new SecretKeySpec(keys,0,32,"AES"),new GCMParameterSpec(128,iv));
		return cipher;
	}

	/**
	 * Encrypts a file into FILE.esenc, or each file of a folder, and those of its subfolders too
	 * when recursive. With a header password the output gets a random name, and the real name is
	 * kept in the file, encrypted with that password. Returns the number of files encrypted.
	 *
	 * @param skipEncrypted      leave files that already end in .esenc as they are
	 * @param keepModifiedDate   give the output the file's modified date
	 * @param deleteAfter        remove the plain file once it is encrypted
	 * @param showProgress       show the file at work in the tray icon's tooltip
	 * @param shred              shred the plain file, with shredPasses passes, rather than delete it
	 * @param overwrite          replace an existing output; when false it stays, and is not counted
	 * @param engine             waited for while paused, and ends the work when stopped; may be null
	 */
	public static int encryptFile(final String path,final String password,final boolean skipEncrypted,final boolean keepModifiedDate,final boolean deleteAfter,final boolean showProgress,final boolean shred,final int shredPasses,final boolean overwrite,final boolean recursive,final EncryptionEngine engine,final boolean header,final String headerPassword) throws DataResourceException
	{
		File file = new File(path).getAbsoluteFile();
		if(file.isDirectory())
		{
			return forEachFile(file,recursive,engine,new FileAction()
			{
				public int run(File child) throws DataResourceException
				{
					return encryptFile(child.getPath(),password,skipEncrypted,keepModifiedDate,deleteAfter,showProgress,shred,shredPasses,overwrite,recursive,engine,header,headerPassword);
				}
			});
		}
		if(skipEncrypted && file.getName().endsWith(SUFFIX))
		{
			return 0;
		}
		String name = header ? HexFormat.of().formatHex(randomBytes(16)) : file.getName();
		File target = new File(file.getParentFile(),new StringBuffer().append(name).append(SUFFIX).toString());
		if(!overwrite && target.exists())
		{
			return 0;
		}
		showProgress(showProgress,engine,"Encrypting ",file);
		try
		{
			File temp = File.createTempFile("esenc",".tmp",file.getParentFile());
			try
			{
				InputStream in = new FileInputStream(file);
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
				try
				{
					out.write(MAGIC);
					out.writeBoolean(header);
					if(header)
					{
						byte[] realName = writeSection(out,headerPassword).doFinal(file.getName().getBytes(StandardCharsets.UTF_8));
						out.writeInt(realName.length);
						out.write(realName);
					}
					if(!copy(in,out,writeSection(out,password),engine))
					{
						return 0;
					}
				}
				finally
				{
					in.close();
					out.close();
				}
				finish(temp,target,file,keepModifiedDate);
			}
			finally
			{
				temp.delete();
			}
			if(deleteAfter)
			{
				if(shred)
				{
					FileUtility.shred(file,shredPasses,false,engine);
				}
				else
				{
					file.delete();
				}
			}
			return 1;
		}
		catch(IOException | GeneralSecurityException e)
		{
			throw new DataResourceException(new StringBuffer().append("Error encrypting '").append(path).append("': ").append(e.getMessage()).toString(),e);
		}
	}

	/**
	 * Decrypts FILE.esenc back into FILE, or each encrypted file of a folder, and those of its
	 * subfolders too when recursive. A scrambled file gets its real name back, which needs its
	 * header password. A wrong password is refused before anything is written. Returns the number
	 * of files decrypted.
	 *
	 * @param skipDecrypted      leave files that do not end in .esenc as they are
	 * @param keepModifiedDate   give the output the encrypted file's modified date
	 * @param deleteAfter        remove the .esenc file once it is decrypted
	 * @param showProgress       show the file at work in the tray icon's tooltip
	 * @param openAfter          open the decrypted file in its default program
	 * @param engine             waited for while paused, and ends the work when stopped; may be null
	 */
	public static int decryptFile(final String path,final String password,final boolean skipDecrypted,final boolean keepModifiedDate,final boolean deleteAfter,final boolean showProgress,final boolean openAfter,final boolean recursive,final EncryptionEngine engine,final String headerPassword) throws DataResourceException
	{
		File file = new File(path).getAbsoluteFile();
		if(file.isDirectory())
		{
			return forEachFile(file,recursive,engine,new FileAction()
			{
				public int run(File child) throws DataResourceException
				{
					return decryptFile(child.getPath(),password,skipDecrypted,keepModifiedDate,deleteAfter,showProgress,openAfter,recursive,engine,headerPassword);
				}
			});
		}
		if(skipDecrypted && !file.getName().endsWith(SUFFIX))
		{
			return 0;
		}
		try
		{
			File target;
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try
			{
				String name = file.getName();
				if(readScrambled(in,path))
				{
					if(headerPassword==null)
					{
						throw new DataResourceException(new StringBuffer().append("'").append(path).append("' has a scrambled name, and needs its header password.").toString());
					}
					Cipher cipher = readSection(in,headerPassword,"The header password is wrong for '"+path+"'.");
					byte[] realName = new byte[in.readInt()];
					in.readFully(realName);
					name = new String(cipher.doFinal(realName),StandardCharsets.UTF_8);
				}
				else
				if(name.endsWith(SUFFIX))
				{
					name = name.substring(0,name.length()-SUFFIX.length());
				}
				else
				{
					throw new DataResourceException(new StringBuffer().append("'").append(path).append("' does not end in ").append(SUFFIX).append(".").toString());
				}
				Cipher cipher = readSection(in,password,"The password is wrong for '"+path+"'.");
				target = new File(file.getParentFile(),name);
				showProgress(showProgress,engine,"Decrypting ",file);
				File temp = File.createTempFile("esenc",".tmp",file.getParentFile());
				try
				{
					OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
					try
					{
						if(!copy(in,out,cipher,engine))
						{
							return 0;
						}
					}
					finally
					{
						out.close();
					}
					finish(temp,target,file,keepModifiedDate);
				}
				finally
				{
					temp.delete();
				}
			}
			finally
			{
				in.close();
			}
			if(deleteAfter)
			{
				file.delete();
			}
			if(openAfter && Desktop.isDesktopSupported())
			{
				try
				{
					Desktop.getDesktop().open(target);
				}
				catch(Exception e)
				{
					// The file is decrypted all the same; there may be no program for it.
					Engine.log(e);
				}
			}
			return 1;
		}
		catch(IOException | GeneralSecurityException e)
		{
			throw new DataResourceException(new StringBuffer().append("Error decrypting '").append(path).append("': ").append(e.getMessage()).toString(),e);
		}
	}

	/**
	 * True when any of the files is an encrypted file whose name is scrambled.
	 */
	public static boolean isScrambled(File[] files)
	{
		for(int x=0;x<files.length;x++)
		{
			if(files[x].isFile())
			{
				try
				{
					DataInputStream in = new DataInputStream(new FileInputStream(files[x]));
					try
					{
						if(readScrambled(in,files[x].getPath()))
						{
							return true;
						}
					}
					finally
					{
						in.close();
					}
				}
				catch(IOException | DataResourceException e)
				{
					// Not an encrypted file, so its name is not scrambled.
				}
			}
		}
		return false;
	}

	private static int forEachFile(File folder,boolean recursive,EncryptionEngine engine,FileAction action) throws DataResourceException
	{
		int count=0;
		File[] children = folder.listFiles();
		for(int x=0;children!=null && x<children.length;x++)
		{
			if(FileUtility.waitWhilePaused(engine))
			{
				break;
			}
			if(children[x].isFile() || recursive)
			{
				count+=action.run(children[x]);
			}
		}
		return count;
	}

	private static void showProgress(boolean showProgress,EncryptionEngine engine,String verb,File file)
	{
		if(showProgress && engine!=null)
		{
			engine.updateSystemTrayToolTip(new StringBuffer().append(verb).append(file.getName()).toString());
		}
	}

	/**
	 * Reads the magic, and throws when the file is not an encrypted file. Returns the scrambled
	 * flag.
	 */
	private static boolean readScrambled(DataInputStream in,String path) throws IOException, DataResourceException
	{
		byte[] magic = new byte[MAGIC.length];
		if(in.read(magic)!=magic.length || !Arrays.equals(magic,MAGIC))
		{
			throw new DataResourceException(new StringBuffer().append("'").append(path).append("' is not an encrypted file.").toString());
		}
		return in.readBoolean();
	}

	private static byte[] randomBytes(int length)
	{
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Derives 64 bytes from the password and salt: the AES key, then the check value.
	 */
	private static byte[] derive(String password,byte[] salt) throws GeneralSecurityException
	{
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),salt,ITERATIONS,512);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
	}

	private static Cipher fileCipher(int mode,byte[] keys,byte[] iv) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode,new SecretKeySpec(keys,0,32,"AES"),new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * Writes a salt, the check value and an IV, and returns the cipher that encrypts what follows.
	 */
	private static Cipher writeSection(DataOutputStream out,String password) throws IOException, GeneralSecurityException
	{
		byte[] salt = randomBytes(16);
		byte[] iv = randomBytes(16);
		byte[] keys = derive(password,salt);
		out.write(salt);
		out.write(keys,32,32);
		out.write(iv);
		return fileCipher(Cipher.ENCRYPT_MODE,keys,iv);
	}

	/**
	 * Reads what writeSection wrote and returns the cipher that decrypts what follows. Throws
	 * with the given message when the password does not match the check value.
	 */
	private static Cipher readSection(DataInputStream in,String password,String wrongPassword) throws IOException, GeneralSecurityException, DataResourceException
	{
		byte[] salt = new byte[16];
		byte[] check = new byte[32];
		byte[] iv = new byte[16];
		in.readFully(salt);
		in.readFully(check);
		in.readFully(iv);
		byte[] keys = derive(password,salt);
		if(!MessageDigest.isEqual(check,Arrays.copyOfRange(keys,32,64)))
		{
			throw new DataResourceException(wrongPassword);
		}
		return fileCipher(Cipher.DECRYPT_MODE,keys,iv);
	}

	/**
	 * Passes the input through the cipher to the output. Returns false when the engine stops the
	 * work before it is done.
	 */
	private static boolean copy(InputStream in,OutputStream out,Cipher cipher,EncryptionEngine engine) throws IOException, GeneralSecurityException
	{
		byte[] buffer = new byte[64*1024];
		int read;
		while((read=in.read(buffer))>0)
		{
			if(FileUtility.waitWhilePaused(engine))
			{
				return false;
			}
			byte[] part = cipher.update(buffer,0,read);
			if(part!=null)
			{
				out.write(part);
			}
		}
		out.write(cipher.doFinal());
		return true;
	}

	/**
	 * Moves the finished output into place, with the source's modified date when asked.
	 */
	private static void finish(File temp,File target,File source,boolean keepModifiedDate) throws IOException
	{
		Files.move(temp.toPath(),target.toPath(),StandardCopyOption.REPLACE_EXISTING);
		if(keepModifiedDate)
		{
			target.setLastModified(source.lastModified());
		}
	}

	/**
	 * Asks what to do. Returns "-e", "-d", "-el", "-dl", "-shred" or "-clean", or null on cancel.
	 */
	public static String promptForOption()
	{
		String[] labels = {"Encrypt","Decrypt","Encrypt List","Decrypt List","Shred","Sanitize Free Space"};
		String[] commands = {"-e","-d","-el","-dl","-shred","-clean"};
		JOptionPane optionPane = new JOptionPane("What would you like to do?",JOptionPane.QUESTION_MESSAGE,JOptionPane.DEFAULT_OPTION,null,labels,labels[0]);
		Object value = showDialog(optionPane,"ES Encrypt",null);
		for(int x=0;x<labels.length;x++)
		{
			if(labels[x].equals(value))
			{
				return commands[x];
			}
		}
		return null;
	}

	/**
	 * Asks for the password of the named file, or of the selected files of the given type, and
	 * returns it, or null on cancel. An empty password, or one that does not match its verify
	 * field when encrypting, is refused and asked again. The check boxes are seeded from the
	 * options' "...default" keys, and on OK the plain keys (deleteafter, overwrite, recursive,
	 * openafter) of the ticked boxes are put, and headerpassword when one is given.
	 *
	 * With a session, a password saved in sessionDirectory less than expireTime ago is returned
	 * without asking, and each default is taken as chosen; a scrambled file is still asked for,
	 * since its header password is not saved. Otherwise the password entered is saved there,
	 * encrypted.
	 */
	public static String promptForEncryptionPassword(String fileName,String title,boolean encrypt,HashMap<String,String> options,String type,boolean scrambled,boolean session,String sessionDirectory,long expireTime) throws DataResourceException
	{
		File sessionFile = session ? new File(sessionDirectory,SESSION_FILE) : null;
		if(session && !scrambled && sessionFile.isFile() && System.currentTimeMillis()-sessionFile.lastModified()<expireTime)
		{
			try
			{
				String password = decryptString(new String(FileUtility.read(sessionFile.getPath()),StandardCharsets.UTF_8),SESSION_KEY);
				for(int x=0;x<DEFAULT_OPTIONS.length;x++)
				{
					if(options.containsKey(DEFAULT_OPTIONS[x][0]))
					{
						options.put(DEFAULT_OPTIONS[x][1],"true");
					}
				}
				return password;
			}
			catch(IOException | DataResourceException e)
			{
				// An unreadable session is asked for again.
				Engine.log(e);
			}
		}
		JPanel panel = new JPanel(new GridLayout(0,1));
		panel.add(new JLabel(fileName!=null ? "Password for '"+fileName+"':" : "Password for the selected "+type+":"));
		JPasswordField password = new JPasswordField(20);
		panel.add(password);
		JPasswordField verify = null;
		if(encrypt)
		{
			panel.add(new JLabel("Verify password:"));
			verify = new JPasswordField(20);
			panel.add(verify);
		}
		JCheckBox[] boxes = new JCheckBox[DEFAULT_OPTIONS.length];
		if(encrypt)
		{
			boxes[0]=addCheckBox(panel,"Delete after encryption",options,0);
			boxes[1]=addCheckBox(panel,"Overwrite existing files",options,1);
		}
		else
		{
			boxes[3]=addCheckBox(panel,"Open after decryption",options,3);
		}
		if(type!=null && type.toLowerCase().indexOf("folder")>=0)
		{
			boxes[2]=addCheckBox(panel,"Process subfolders",options,2);
		}
		JPasswordField headerPassword = null;
		if(encrypt || scrambled)
		{
			panel.add(new JLabel(encrypt ? "Header password (optional, scrambles the name):" : "Header password:"));
			headerPassword = new JPasswordField(20);
			panel.add(headerPassword);
		}
		while(true)
		{
			JOptionPane optionPane = new JOptionPane(panel,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
			Object value = showDialog(optionPane,title,password);
			if(!Integer.valueOf(JOptionPane.OK_OPTION).equals(value))
			{
				return null;
			}
			String pwd = new String(password.getPassword());
			if(pwd.length()<=0)
			{
				GUIEngine.showMessageDialog("The password cannot be empty.",title,null,250,50,true);
				continue;
			}
			if(verify!=null && !pwd.equals(new String(verify.getPassword())))
			{
				GUIEngine.showMessageDialog("The password and the verify password do not match.",title,null,250,50,true);
				continue;
			}
			for(int x=0;x<boxes.length;x++)
			{
				if(boxes[x]!=null && boxes[x].isSelected())
				{
					options.put(DEFAULT_OPTIONS[x][1],"true");
				}
			}
			if(headerPassword!=null && headerPassword.getPassword().length>0)
			{
				options.put("headerpassword",new String(headerPassword.getPassword()));
			}
			if(session)
			{
				try
				{
					FileUtility.write(sessionFile,encryptString(pwd,SESSION_KEY).getBytes(StandardCharsets.UTF_8),false);
				}
				catch(IOException ioe)
				{
					throw new DataResourceException(ioe.getMessage(),ioe);
				}
			}
			return pwd;
		}
	}

	private static JCheckBox addCheckBox(JPanel panel,String label,HashMap<String,String> options,int option)
	{
		JCheckBox box = new JCheckBox(label,options.containsKey(DEFAULT_OPTIONS[option][0]));
		panel.add(box);
		return box;
	}

	/**
	 * Shows the option pane in a modal, always-on-top dialog, with the focus in the given field
	 * when there is one, and returns the value chosen.
	 */
	private static Object showDialog(JOptionPane optionPane,String title,final JComponent focus)
	{
		JDialog dialog = optionPane.createDialog(null,title);
		if(focus!=null)
		{
			dialog.addWindowFocusListener(new WindowAdapter()
			{
				public void windowGainedFocus(WindowEvent e)
				{
					focus.requestFocusInWindow();
				}
			});
		}
		GUIUtility.setAlwaysOnTop(dialog,true);
		GUIUtility.center(dialog);
		dialog.setVisible(true);
		dialog.dispose();
		return optionPane.getValue();
	}

	/**
	 * Deletes the password session saved in the directory when it is older than the expiration.
	 * A null or empty directory means the temp directory.
	 */
	public static void removeExpiredSessions(String directory,long expiration)
	{
		if(directory==null || directory.length()<=0)
		{
			directory=FileUtility.getTempDirectory();
		}
		File sessionFile = new File(directory,SESSION_FILE);
		if(sessionFile.isFile() && System.currentTimeMillis()-sessionFile.lastModified()>=expiration)
		{
			sessionFile.delete();
		}
	}
}
