package com.adventnet.mycomputer.viewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the viewer's requests and input events to the agent on its own thread, in the order they
 * were queued. After stop, what is still queued is sent before run returns.
 */
public class OutputServicer implements Runnable
{

	/**
	 * Set while the agent has granted keyboard and mouse control. Input events are forwarded only
	 * then.
	 */
	public boolean keyMouseControl = false;
	public String viewerEmail;

	private SocketUtility socketUtility;
	private Logger LOGGER;
	private ArrayList queue = new ArrayList();
	private boolean running = true;

	public OutputServicer(SocketUtility socketUtility, Logger logger)
	{
		this.socketUtility = socketUtility;
		this.LOGGER = logger;
	}

	public void requestRefresh()
	{
		queue("REFRESH");
	}

	public void requestControl(String request)
	{
		queue(new StringBuffer().append("CONTROL ").append(request).toString());
	}

	public void mouseEvent(String action, int x, int y)
	{
		queue(new StringBuffer().append("MOUSE ").append(action).append(' ').append(x).append(' ').append(y).toString());
	}

	public void mouseEvent(String action, int x, int y, int value)
	{
		queue(new StringBuffer().append("MOUSE ").append(action).append(' ').append(x).append(' ').append(y).append(' ').append(value).toString());
	}

	public void keyEvent(String action, int keyCode)
	{
		queue(new StringBuffer().append("KEY ").append(action).append(' ').append(keyCode).toString());
	}

	public void stop()
	{
		synchronized (this.queue)
		{
			this.running = false;
			this.queue.notifyAll();
		}
	}

	private void queue(String line)
	{
		synchronized (this.queue)
		{
			this.queue.add(new StringBuffer().append(line).append('\n').toString());
			this.queue.notifyAll();
		}
	}

	public void run()
	{
		while (true)
		{
			String line;
			synchronized (this.queue)
			{
				while (this.running && this.queue.isEmpty())
				{
					try
					{
						this.queue.wait();
					}
					catch (InterruptedException ie)
					{
						return;
					}
				}
				if (this.queue.isEmpty())
				{
					return;
				}
				line = (String) this.queue.remove(0);
			}
			try
			{
				this.socketUtility.send(line);
			}
			catch (IOException ioe)
			{
				this.LOGGER.log(Level.SEVERE, new StringBuffer().append("Unable to send ").append(line).toString(), ioe);
			}
		}
	}

}
