package com.brivolor.security;

/**
 * Names the product and version whose license an engine runs under. Only the demo license
 * exists here: no license key or file is made, read or accepted.
 */
public final class LicenseEngine
{
	/** The product's short name. */
	public static String mp;
	/** The product's version. */
	public static String productVersion;

	private LicenseEngine()
	{
	}
}
