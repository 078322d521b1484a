package com.adventnet.mycomputer.viewer;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

/**
 * Forwards mouse and key events on the display to the agent while control is held, in remote
 * screen pixels: the display's zoom is undone. It forwards nothing when it has no output
 * servicer.
 */
public class EventHandler
{

	private DisplayComponent displayComponent;
	private OutputServicer outputServicer;
	private Logger LOGGER;

	/**
	 * Set while a forwarded Alt press has had no release, so that handleAltKeyLocking can release
	 * it on the agent.
	 */
	private boolean altKeyDown = false;

	private MouseAdapter mouseListener = new MouseAdapter()
	{
		public void mousePressed(MouseEvent e)
		{
			EventHandler.this.displayComponent.requestFocusInWindow();
			EventHandler.this.sendMouseEvent("PRESS", e, e.getButton());
		}

		public void mouseReleased(MouseEvent e)
		{
			EventHandler.this.sendMouseEvent("RELEASE", e, e.getButton());
		}

		public void mouseMoved(MouseEvent e)
		{
			if (EventHandler.this.isForwarding())
			{
				EventHandler.this.outputServicer.mouseEvent("MOVE", EventHandler.this.toRemote(e.getX()), EventHandler.this.toRemote(e.getY()));
			}
		}

		public void mouseDragged(MouseEvent e)
		{
			mouseMoved(e);
		}

		public void mouseWheelMoved(MouseWheelEvent e)
		{
			EventHandler.this.sendMouseEvent("WHEEL", e, e.getWheelRotation());
		}
	};

	private KeyAdapter keyListener = new KeyAdapter()
	{
		public void keyPressed(KeyEvent e)
		{
			EventHandler.this.sendKeyEvent("PRESS", e.getKeyCode());
		}

		public void keyReleased(KeyEvent e)
		{
			EventHandler.this.sendKeyEvent("RELEASE", e.getKeyCode());
		}
	};

	public EventHandler(JApplet applet, DisplayComponent displayComponent, OutputServicer outputServicer, Logger logger)
	{
		this.displayComponent = displayComponent;
		this.outputServicer = outputServicer;
		this.LOGGER = logger;
	}

	/**
	 * Removes this handler's listeners first, so a second call still leaves one set.
	 */
	public void registerListeners()
	{
		deregisterListeners();
		this.displayComponent.setFocusable(true);
		this.displayComponent.addMouseListener(this.mouseListener);
		this.displayComponent.addMouseMotionListener(this.mouseListener);
		this.displayComponent.addMouseWheelListener(this.mouseListener);
		this.displayComponent.addKeyListener(this.keyListener);
	}

	public void deregisterListeners()
	{
		this.displayComponent.removeMouseListener(this.mouseListener);
		this.displayComponent.removeMouseMotionListener(this.mouseListener);
		this.displayComponent.removeMouseWheelListener(this.mouseListener);
		this.displayComponent.removeKeyListener(this.keyListener);
	}

	/**
	 * Releases on the agent an Alt key whose press was forwarded and whose release was not, as
	 * when the window closes while Alt is held.
	 */
	public void handleAltKeyLocking(Component source)
	{
		if (this.altKeyDown)
		{
			this.LOGGER.log(Level.INFO, "Releasing the Alt key held on the agent");
			this.outputServicer.keyEvent("RELEASE", KeyEvent.VK_ALT);
			this.altKeyDown = false;
		}
	}

	private boolean isForwarding()
	{
		return null != this.outputServicer && this.outputServicer.keyMouseControl;
	}

	private int toRemote(int displayPixel)
	{
		return (int) (displayPixel / this.displayComponent.getZoomFactor());
	}

	private void sendMouseEvent(String action, MouseEvent e, int value)
	{
		if (isForwarding())
		{
			this.outputServicer.mouseEvent(action, toRemote(e.getX()), toRemote(e.getY()), value);
		}
	}

	private void sendKeyEvent(String action, int keyCode)
	{
		if (isForwarding())
		{
			this.outputServicer.keyEvent(action, keyCode);
			if (keyCode == KeyEvent.VK_ALT)
			{
				this.altKeyDown = "PRESS".equals(action);
			}
		}
	}

}
