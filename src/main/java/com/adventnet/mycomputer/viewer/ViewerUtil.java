package com.adventnet.mycomputer.viewer;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Gives the viewer's localized strings, read from the resources/viewer properties bundle.
 */
public class ViewerUtil
{

	private static ViewerUtil instance = new ViewerUtil();

	public static ViewerUtil getInstance()
	{
		return instance;
	}

	public static String getString(String key, Locale locale)
	{
		return ResourceBundle.getBundle("resources.viewer", locale).getString(key);
	}

}
