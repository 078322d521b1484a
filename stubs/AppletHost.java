/*
 * Stand-in for the applet host (a browser's applet plug-in), not a real host: it gives the
 * Viewer applet its parameters from name=value arguments, puts it in a window, then calls init()
 * and start() as a host would. Run with the java source launcher and target/classes on the class
 * path, as the README says.
 */

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;

import com.adventnet.mycomputer.viewer.Viewer;

@SuppressWarnings({ "removal", "unchecked" })
public class AppletHost
{

	public static void main(String[] args)
	{
		final HashMap parameters = new HashMap();
		for (int i = 0; i < args.length; i++)
		{
			parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		Viewer viewer = new Viewer();
		viewer.setStub(new AppletStub()
		{
			public boolean isActive()
			{
				return true;
			}

			public URL getDocumentBase()
			{
				return null;
			}

			public URL getCodeBase()
			{
				return null;
			}

			public String getParameter(String name)
			{
				return (String) parameters.get(name);
			}

			public AppletContext getAppletContext()
			{
				return null;
			}

			public void appletResize(int width, int height)
			{
			}
		});
		JFrame frame = new JFrame("Viewer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(viewer);
		viewer.init();
		frame.setSize(1024, 700);
		frame.setVisible(true);
		viewer.start();
	}

}
