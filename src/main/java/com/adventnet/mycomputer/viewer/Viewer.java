/*
 * init reads the parameters and builds the UI before any connection exists. start opens the
 * socket, starts the output servicer's thread, hands both to the UI through setVar, and only then
 * starts the reader. The reader splits each line from the agent on single spaces and reads any
 * byte payload that the line announces. It then runs handleMessage on the event dispatch thread
 * and waits for it to return before reading the next line. isWindowsAgent is static, so every
 * instance shares the value set by the last init.
 */
package com.adventnet.mycomputer.viewer;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * The applet the host starts. init builds the UI; start connects to the agent named by the
 * parameters, hands the connection to the UI and reads the agent's messages on its own thread.
 * Parameters: host, port, agentName, language, productName, chat, embed ("true") and
 * windowsAgent ("false" for an agent that is not on Windows).
 */
public class Viewer extends JApplet implements Runnable
{

	private static final Logger LOGGER = Logger.getLogger(Viewer.class.getName());

	public Locale dc_locale;
	public static boolean isWindowsAgent = true;
	public String ProductName;
	public String chat;

	private boolean embed;
	private UI ui;
	private URL agentNotConnectedPage;
	private URL cursorPath;
	private GraphicsDevice device;
	private SocketUtility socketUtility;
	private OutputServicer outputServicer;

	public boolean isEmbedTrue()
	{
		return this.embed;
	}

	public void init()
	{
		this.dc_locale = new Locale(getParameter("language", "en"));
		this.ProductName = getParameter("productName", "");
		this.chat = getParameter("chat", "");
		// Only the exact text "true" turns embedding on, so a missing parameter means false.
		this.embed = "true".equals(getParameter("embed"));
		// Any value but the exact text "false", including a missing parameter, counts as a Windows
		// agent.
		isWindowsAgent = !"false".equals(getParameter("windowsAgent"));
		// The class loader takes the path from the classpath root without a leading slash, while
		// Class.getResource needs the slash to mean the same root.
		this.agentNotConnectedPage = getClass().getClassLoader().getResource("resources/agent_not_connected.html");
		this.cursorPath = getClass().getResource("/resources/images/cursor.png");
		this.device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		this.ui = new UI(this, getParameter("agentName"), getParameter("host"), this.agentNotConnectedPage, null, this.cursorPath, LOGGER, this.device, this);
	}

	/**
	 * Falls back to defaultValue only when the parameter is absent, so an empty value is kept as
	 * it is.
	 */
	private String getParameter(String name, String defaultValue)
	{
		String value = getParameter(name);
		return null != value ? value : defaultValue;
	}

	/**
	 * An agent that can't be reached is logged, and the UI stays on its not-connected page.
	 */
	public void start()
	{
		try
		{
			this.socketUtility = new SocketUtility(getParameter("host"), Integer.parseInt(getParameter("port")));
		}
		catch (IOException ioe)
		{
			LOGGER.log(Level.SEVERE, "Agent could not be reached!", ioe);
			// Returning here leaves outputServicer null and starts no reader, so the UI keeps the
			// state that init gave it.
			return;
		}
		this.outputServicer = new OutputServicer(this.socketUtility, LOGGER);
		Thread outputServicerThread = new Thread(this.outputServicer, "OutputServicer");
		// The servicer's thread is running before the UI gets it, so anything the UI queues from
		// now on is sent.
		outputServicerThread.start();
		this.ui.setVar(this.socketUtility, this.outputServicer, outputServicerThread, getParameter("agentName"), getParameter("host"), this.agentNotConnectedPage, null, this.cursorPath, LOGGER, this.device, this);
		// The reader starts last because handleMessage uses the connection and the servicer that
		// setVar has just given the UI.
		new Thread(this, "Reader").start();
	}

	public void destroy()
	{
		if (null != this.socketUtility)
		{
			try
			{
				// Closing the socket makes a blocked read in the reader fail, which ends run and
				// shows the broken-connection page.
				this.socketUtility.close();
			}
			catch (IOException ioe)
			{
				LOGGER.log(Level.SEVERE, "Connection could not be closed!", ioe);
			}
		}
	}

	/**
	 * The reader: reads each message of the agent, with its bytes, and has the event dispatch
	 * thread make its UI call, until the connection ends.
	 */
	public void run()
	{
		try
		{
			String line;
			while (null != (line = this.socketUtility.readLine()))
			{
				final String message = line;
				final String[] f = line.split(" ");
				byte[] data = null;
				if ("IMAGE".equals(f[0]))
				{
					// An IMAGE line is "IMAGE x1 y1 x2 y2 type length", for example "IMAGE 0 0 40
					// 30 FS 97". Exactly that many bytes are read here, before the next line, so
					// the stream stays aligned on line boundaries.
					data = this.socketUtility.readBytes(Integer.parseInt(f[6]));
				}
				else if ("CURSORIMAGE".equals(f[0]))
				{
					// A CURSORIMAGE line is "CURSORIMAGE x y length", followed by that many image
					// bytes.
					data = this.socketUtility.readBytes(Integer.parseInt(f[3]));
				}
				final byte[] messageData = data;
				// Waiting keeps messages applied in arrival order and stops the reader from
				// running ahead of the UI.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						Viewer.this.handleMessage(message, f, messageData);
					}
				});
			}
		}
		catch (Exception e)
		{
			// Any failure ends the loop, including a parse error in a malformed line. A clean end
			// of stream also leaves the loop, so both paths reach the call below.
			LOGGER.log(Level.SEVERE, "Connection to the agent broken!", e);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Viewer.this.ui.gatewayConnectionBroken();
			}
		});
	}

	private void handleMessage(String line, String[] f, byte[] data)
	{
		// Messages with arguments are matched on their first field, and argument-free ones on the
		// whole line, so "BATCHEND x" matches none of these branches.
		if ("IMAGE".equals(f[0]))
		{
			try
			{
				this.ui.newImage(data, Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), f[5]);
			}
			catch (IOException ioe)
			{
				LOGGER.log(Level.SEVERE, "Image could not be read!", ioe);
			}
		}
		else if ("BATCHEND".equals(line))
		{
			this.ui.imageBatchComplete();
		}
		else if ("RESOLUTION".equals(f[0]))
		{
			this.ui.newResolution(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		}
		else if ("CURSOR".equals(f[0]))
		{
			this.ui.drawCursor(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		}
		else if ("CURSORIMAGE".equals(f[0]))
		{
			this.ui.drawCursor(Integer.parseInt(f[1]), Integer.parseInt(f[2]), new ImageIcon(data));
		}
		else if ("CURSORTYPE".equals(f[0]))
		{
			this.ui.passCursorVal(Integer.parseInt(f[1]));
		}
		else if ("DEFAULTCURSOR".equals(line))
		{
			this.ui.setDefaultCursor();
		}
		else if ("AGENT ACTIVE".equals(line))
		{
			this.ui.agentActive();
		}
		else if ("AGENT INACTIVE".equals(line))
		{
			this.ui.agentInactive();
		}
		else if ("SHARE START".equals(line))
		{
			this.ui.startShare();
		}
		else if ("SHARE STOP".equals(line))
		{
			this.ui.stopShare();
		}
		else if ("PRESENTER".equals(line))
		{
			this.ui.convertToPresenter();
		}
		else if ("CONTROL GRANTED".equals(line))
		{
			// From here on, EventHandler forwards mouse and key input.
			this.outputServicer.keyMouseControl = true;
			this.ui.requestcontrolButton.setToolTipText(ViewerUtil.getString("dc.rds.javaviewer.giveup-control", this.dc_locale));
			this.ui.requestcontrolButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/ReqCtrl_C.png")));
		}
		else if ("CONTROL REVOKED".equals(line))
		{
			this.outputServicer.keyMouseControl = false;
			this.ui.setDefaultReqCtrlButton();
		}
		else if ("MONITORS".equals(f[0]))
		{
			this.ui.monitorCount = Integer.parseInt(f[1]);
			this.ui.currentMonitor = Integer.parseInt(f[2]);
			// The picker button shows only for more than one monitor. The current monitor's number
			// is kept as the agent sent it.
			this.ui.multiMonitorButton.setVisible(this.ui.monitorCount > 1);
		}
	}

}
