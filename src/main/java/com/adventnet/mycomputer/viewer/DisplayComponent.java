package com.adventnet.mycomputer.viewer;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows the remote screen. Images are drawn into bufferedImage, which holds the remote screen at
 * its own size; scaleImage makes the picture that is painted, at the zoom factor, and sizes the
 * component to it, so changes show only after it. The remote cursor is painted over the picture.
 */
public class DisplayComponent extends JLabel
{

	private static final float ZOOM_STEP = 0.25F;
	private static final float MIN_ZOOM_FACTOR = 0.25F;
	private static final float MAX_ZOOM_FACTOR = 2.0F;

	private Logger LOGGER;
	public BufferedImage bufferedImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	private BufferedImage scaledImage;

	/**
	 * The way calculateZoomFactor takes: fit to the visible area, one step in, one step out, or
	 * else the actual size.
	 */
	public boolean fitToScreen = false;
	public boolean zoomIn = false;
	public boolean zoomOut = false;
	private float zoomFactor = 1.0F;

	private ImageIcon cursorImage;
	private int cursorX;
	private int cursorY;

	public DisplayComponent(Logger logger, URL cursorPath)
	{
		this.LOGGER = logger;
		this.cursorImage = new ImageIcon(cursorPath);
	}

	/**
	 * Replaces the whole picture with the given image, or clears it to black when the image is
	 * null.
	 */
	public void setIcon(Image image)
	{
		if (null == image)
		{
			this.bufferedImage = new BufferedImage(this.bufferedImage.getWidth(), this.bufferedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
		}
		else
		{
			this.bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			this.bufferedImage.getGraphics().drawImage(image, 0, 0, null);
		}
	}

	public void partialImage(BufferedImage image, int x, int y, int width, int height)
	{
		this.bufferedImage.getGraphics().drawImage(image, x, y, width, height, null);
	}

	/**
	 * Keeps what fits of the old picture in a buffer of the new remote screen size.
	 */
	public void resizeBufferedImage(int width, int height)
	{
		BufferedImage old = this.bufferedImage;
		this.bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		this.bufferedImage.getGraphics().drawImage(old, 0, 0, null);
	}

	public void scaleImage()
	{
		BufferedImage scaled = new BufferedImage(getZoomedWidth(), getZoomedHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(this.bufferedImage, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		g.dispose();
		this.scaledImage = scaled;
		setPreferredSize(new Dimension(scaled.getWidth(), scaled.getHeight()));
		revalidate();
	}

	public void calculateZoomFactor()
	{
		if (this.fitToScreen)
		{
			Container viewport = getParent();
			this.zoomFactor = Math.min((float) viewport.getWidth() / this.bufferedImage.getWidth(), (float) viewport.getHeight() / this.bufferedImage.getHeight());
		}
		else if (this.zoomIn)
		{
			this.zoomFactor = Math.min(this.zoomFactor + ZOOM_STEP, MAX_ZOOM_FACTOR);
		}
		else if (this.zoomOut)
		{
			this.zoomFactor = Math.max(this.zoomFactor - ZOOM_STEP, MIN_ZOOM_FACTOR);
		}
		else
		{
			this.zoomFactor = 1.0F;
		}
		this.LOGGER.log(Level.FINE, new StringBuffer().append("Zoom factor: ").append(this.zoomFactor).toString());
		scaleImage();
	}

	public float getZoomFactor()
	{
		return this.zoomFactor;
	}

	public float getMaxZoomFactor()
	{
		return MAX_ZOOM_FACTOR;
	}

	public float getMinZoomFactor()
	{
		return MIN_ZOOM_FACTOR;
	}

	public int getZoomedWidth()
	{
		return Math.max(1, (int) (this.bufferedImage.getWidth() * this.zoomFactor));
	}

	public int getZoomedHeight()
	{
		return Math.max(1, (int) (this.bufferedImage.getHeight() * this.zoomFactor));
	}

	public double getScreenWidth()
	{
		return this.bufferedImage.getWidth();
	}

	public double getScreenHeight()
	{
		return this.bufferedImage.getHeight();
	}

	public void setCursorPos(int x, int y)
	{
		this.cursorX = x;
		this.cursorY = y;
		repaint();
	}

	public void setCursorPos(int x, int y, ImageIcon cursorImage)
	{
		this.cursorImage = cursorImage;
		setCursorPos(x, y);
	}

	/**
	 * Shows the agent's cursor type, a java.awt.Cursor type, as the mouse cursor over the display.
	 */
	public void drawCursor(int cursorType)
	{
		setCursor(Cursor.getPredefinedCursor(cursorType));
	}

	public void setDefaultCursor()
	{
		setCursor(Cursor.getDefaultCursor());
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.drawImage(this.scaledImage, 0, 0, null);
		g.drawImage(this.cursorImage.getImage(), (int) (this.cursorX * this.zoomFactor), (int) (this.cursorY * this.zoomFactor), null);
	}

}
