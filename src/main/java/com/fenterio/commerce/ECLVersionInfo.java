package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Class ECLVersionInfo.
 */
public class ECLVersionInfo
{

	String	name;
	String	version;

	/**
	 * Neither argument is checked, so toString() prints "null" for a missing name or version.
	 */
	public ECLVersionInfo(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	/**
	 * Get version from <code>properties</code> file. Searches for <code>versionProperty</code> in <code>resourcePath</code>.
	 * 
	 * @param classLoader
	 * @param resourcePath
	 * @param versionProperty
	 * 
	 * @return The version, or null if the resource is missing or an exception occurs while accessing the file.
	 */
	public String getVersionFromPropertiesFile(	ClassLoader classLoader,	String resourcePath,
												String versionProperty)
	{
		Properties properties = new Properties();

		// try-with-resources closes the stream on every path. getResourceAsStream returns null
		// when the resource is not found.
		try (InputStream is = classLoader.getResourceAsStream(resourcePath))
		{
			if (is == null)
				return null;

			properties.load(is);
			// Returns null when the file loads but has no such key.
			return properties.getProperty(versionProperty);
		}
		catch (IOException e)
		{
			/* Ignore */ }

		return null;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}
	
	@Override
	public String toString() {
		return name + ": " + version;
	}
}
