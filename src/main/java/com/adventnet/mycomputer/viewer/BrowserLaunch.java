package com.adventnet.mycomputer.viewer;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a page in the desktop's browser.
 */
public class BrowserLaunch
{

	public static void openURL(String url) throws Exception
	{
		Desktop.getDesktop().browse(new URI(url));
	}

}
