package com.brivolor.hierarchy;

/**
 * A plain stand-in for the storage server's file object: its id, name, bytes, and the
 * password it is encrypted or decrypted with.
 */
public class HierarchyFile
{
	private Long id;
	private String name;
	private byte[] bytes;
	private String encryptionPassword;
	private boolean passwordModeDecrypt;

	public Long getId()
	{
		return id;
	}

	public void setId(Long value)
	{
		id=value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		name=value;
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public void setBytes(byte[] value)
	{
		bytes=value;
	}

	public String getEncryptionPassword()
	{
		return encryptionPassword;
	}

	public void setEncryptionPassword(String value)
	{
		encryptionPassword=value;
	}

	public void setPasswordModeDecrypt(boolean value)
	{
		passwordModeDecrypt=value;
	}
}
