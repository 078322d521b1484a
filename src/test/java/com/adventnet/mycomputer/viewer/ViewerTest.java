/*
 * Each test builds the applet with parameters from a map, runs init and start in a frame, and
 * reads the UI's private fields through reflection. The test plays the agent on one accepted
 * loopback connection. It writes lines, with optional byte payloads, and reads the viewer's lines
 * with a five-second timeout. The reader and the event dispatch thread run on their own, so each
 * check of the UI polls through waitFor until the state arrives or five seconds pass. tearDown
 * closes the agent and waits for the broken-connection page, so that no test's reader outlives it.
 */
package com.adventnet.mycomputer.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.junit.After;
import org.junit.Test;

/**
 * Each test starts the viewer as the applet host does, in a window, and plays the agent on a
 * loopback socket.
 */
public class ViewerTest
{

	private ServerSocket server;
	private Socket agent;
	private BufferedReader fromViewer;
	private JFrame frame;
	private UI ui;
	private DisplayComponent display;

	private void startViewer(boolean agentListening, String... parameters) throws Exception
	{
		// Port 0 picks a free port, and the socket listens on the loopback address only with a
		// backlog of one.
		this.server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final HashMap values = new HashMap();
		values.put("host", "127.0.0.1");
		values.put("port", Integer.toString(this.server.getLocalPort()));
		values.put("agentName", "remote-pc");
		// The extra arguments are name and value pairs that add to or override the three defaults,
		// as in "windowsAgent", "false".
		for (int i = 0; i < parameters.length; i += 2)
		{
			values.put(parameters[i], parameters[i + 1]);
		}
		if (!agentListening)
		{
			// Closing the socket after noting its port makes the viewer's connect fail, which
			// exercises the unreachable-agent path.
			this.server.close();
		}
		// Parameters come from the map, with null for names that are not set, as an applet host
		// would give them.
		Viewer viewer = new Viewer()
		{
			public String getParameter(String name)
			{
				return (String) values.get(name);
			}
		};
		this.frame = new JFrame();
		this.frame.add(viewer);
		viewer.init();
		// The frame size gives the display a viewport, which fit-to-screen measures.
		this.frame.setSize(800, 600);
		this.frame.setVisible(true);
		viewer.start();
		this.ui = (UI) field(viewer, Viewer.class, "ui");
		this.display = (DisplayComponent) field(this.ui, UI.class, "displayComponent");
		if (agentListening)
		{
			// The viewer's connect completes against the backlog during start, so this accept
			// returns the connection that is already queued.
			this.agent = this.server.accept();
			// With the timeout, a readLine that waits for a line never sent fails instead of
			// hanging the test.
			this.agent.setSoTimeout(5000);
			this.fromViewer = new BufferedReader(new InputStreamReader(this.agent.getInputStream(), "UTF-8"));
		}
	}

	/** Waits for the reader to end, so that it touches no later test's page. */
	@After
	public void tearDown() throws Exception
	{
		if (null != this.agent)
		{
			this.agent.close();
			// Closing from the agent's side makes the viewer read end of stream and show
			// gateway_connection.html.
			waitForPage("gateway_connection.html");
		}
		this.frame.dispose();
		this.server.close();
	}

	private static Object field(Object target, Class type, String name) throws Exception
	{
		// Looks the field up on the class that declares it, because these fields are private.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private JButton button(String name) throws Exception
	{
		return (JButton) field(this.ui, UI.class, name);
	}

	private void click(String name) throws Exception
	{
		final JButton b = button(name);
		// Waiting for the click means the action's effects, and any line it queues, exist before
		// the test goes on.
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	/** Clicks a button whose action shows a notice, closes the notice and returns its text. */
	private Object clickForNotice(String name) throws Exception
	{
		final JButton b = button(name);
		// The click is queued rather than waited for, because the action opens a modal notice that
		// blocks it until the notice closes.
		SwingUtilities.invokeLater(() -> b.doClick());
		final JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing())
				{
					dialog[0] = (JDialog) w;
				}
			}
			return null != dialog[0];
		});
		// The notice's content pane holds the JOptionPane as its first component.
		Object message = ((JOptionPane) dialog[0].getContentPane().getComponent(0)).getMessage();
		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
		return message;
	}

	private void send(String line) throws Exception
	{
		send(line, new byte[0]);
	}

	private void send(String line, byte[] data) throws Exception
	{
		OutputStream out = this.agent.getOutputStream();
		// The payload follows the line directly, which is how the reader expects an announced byte
		// count.
		out.write((line + "\n").getBytes("UTF-8"));
		out.write(data);
		out.flush();
	}

	private static byte[] png(int width, int height, Color color) throws Exception
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void sendImage(int x1, int y1, int x2, int y2, String type, Color color) throws Exception
	{
		// The image covers the rectangle's size. For example, sendImage(20, 10, 30, 20, "TILE",
		// Color.BLUE) sends a 10 by 10 PNG whose byte count ends the line.
		byte[] data = png(x2 - x1, y2 - y1, color);
		send("IMAGE " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + type + " " + data.length, data);
	}

	/** The colour painted on screen at (x, y) of the display. */
	private Color shown(int x, int y) throws Exception
	{
		// Paints the display into an offscreen image of its current size, so the colour reflects
		// the scaled picture and the cursor rather than bufferedImage.
		final BufferedImage image = new BufferedImage(this.display.getWidth(), this.display.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> this.display.paint(image.getGraphics()));
		return new Color(image.getRGB(x, y));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls every 20 ms and fails once five seconds have passed without the condition holding.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private void waitForPage(String page) throws Exception
	{
		// The page must end with the given name and the info panel must also be visible.
		waitFor(() -> null != UI.infoArea.getPage() && UI.infoArea.getPage().toString().endsWith(page));
		waitFor(() -> ((Component) field(this.ui, UI.class, "infoPanel")).isVisible());
	}

	private void waitForScreen() throws Exception
	{
		waitFor(() -> ((Component) field(this.ui, UI.class, "displayScrollPane")).isVisible());
	}

	private int visibleButtons()
	{
		int count = 0;
		for (Component c : this.ui.topPanel.getComponents())
		{
			count += c.isVisible() ? 1 : 0;
		}
		return count;
	}

	private void press(int x, int y) throws Exception
	{
		// The coordinates are display pixels, and button 1 appears as the last field of a
		// forwarded "MOUSE PRESS" line.
		SwingUtilities.invokeAndWait(() -> this.display.dispatchEvent(new MouseEvent(this.display, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	private void key(int id, int keyCode) throws Exception
	{
		// Dispatching to the display directly delivers the key without needing keyboard focus.
		SwingUtilities.invokeAndWait(() -> this.display.dispatchEvent(new KeyEvent(this.display, id, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void startConnectsAndShowsTheNotConnectedPage() throws Exception
	{
		startViewer(true);
		waitForPage("agent_not_connected.html");
		// With a Windows agent, 13 components in the top panel are visible.
		assertEquals(13, visibleButtons());
		click("refreshButton");
		assertEquals("REFRESH", this.fromViewer.readLine());
	}

	@Test
	public void startWithAnAgentNotOnWindowsOrNotReachable() throws Exception
	{
		startViewer(false, "windowsAgent", "false");
		// An agent that is not on Windows leaves only 6 components visible, and the refresh button
		// is hidden.
		assertEquals(6, visibleButtons());
		assertFalse(button("refreshButton").isVisible());
		waitForPage("agent_not_connected.html");
	}

	@Test
	public void toolbarCommandsReachTheAgent() throws Exception
	{
		startViewer(true);
		click("talkbackButton");
		assertEquals("CMD CAD", this.fromViewer.readLine());
		click("ParticipantList");
		assertEquals("CMD AltTab", this.fromViewer.readLine());
		// No transfer helper can start here, so no transfer is initiated.
		click("ftButton");
		click("initiateChatButton");
		assertEquals("INITIATE_CHAT", this.fromViewer.readLine());
	}

	@Test
	public void blankScreenTogglesWithItsNotice() throws Exception
	{
		startViewer(true);
		// The notice appears before the command is read, and the tooltip then switches to unblank.
		assertEquals("The remote screen has been blanked.", clickForNotice("MeetingDetailsButton"));
		assertEquals("CMD Blank", this.fromViewer.readLine());
		waitFor(() -> "Unblank the remote screen".equals(this.ui.MeetingDetailsButton.getToolTipText()));
		assertEquals("The remote screen has been unblanked.", clickForNotice("MeetingDetailsButton"));
		assertEquals("CMD Blank", this.fromViewer.readLine());
		waitFor(() -> "Blank the remote screen".equals(this.ui.MeetingDetailsButton.getToolTipText()));
	}

	@Test
	public void lockKeyboardAndMouseTogglesWithItsNotice() throws Exception
	{
		startViewer(true);
		assertEquals("The remote keyboard and mouse have been locked.", clickForNotice("chatButton"));
		assertEquals("CMD LockKeyMouse", this.fromViewer.readLine());
		waitFor(() -> ((ImageIcon) this.ui.chatButton.getIcon()).getDescription().endsWith("/Chat.png"));
		assertEquals("Unlock the remote keyboard and mouse", this.ui.chatButton.getToolTipText());
		assertEquals("The remote keyboard and mouse have been unlocked.", clickForNotice("chatButton"));
		assertEquals("CMD LockKeyMouse", this.fromViewer.readLine());
		waitFor(() -> ((ImageIcon) this.ui.chatButton.getIcon()).getDescription().endsWith("/Chat_D.png"));
	}

	@Test
	public void controlIsAskedGrantedGivenUpAndRevoked() throws Exception
	{
		startViewer(true);
		click("requestcontrolButton");
		assertEquals("CONTROL ASK", this.fromViewer.readLine());
		send("CONTROL GRANTED");
		waitFor(() -> "Give up control".equals(this.ui.requestcontrolButton.getToolTipText()));
		click("requestcontrolButton");
		// Giving up control resets the tooltip at once, with no reply needed from the agent.
		assertEquals("CONTROL GIVEUP", this.fromViewer.readLine());
		assertEquals("Request control", this.ui.requestcontrolButton.getToolTipText());
		send("CONTROL GRANTED");
		waitFor(() -> "Give up control".equals(this.ui.requestcontrolButton.getToolTipText()));
		send("CONTROL REVOKED");
		waitFor(() -> "Request control".equals(this.ui.requestcontrolButton.getToolTipText()));
	}

	@Test
	public void inputIsForwardedOnlyWhileControlIsHeldInRemotePixels() throws Exception
	{
		startViewer(true);
		send("AGENT ACTIVE");
		waitForScreen();
		// This press comes before control is granted, so it must not be forwarded. The first line
		// read later is the zoomed press.
		press(10, 10);
		send("CONTROL GRANTED");
		waitFor(() -> "Give up control".equals(this.ui.requestcontrolButton.getToolTipText()));
		for (int i = 0; i < 4; i++)
		{
			// Four steps of 0.25 take the zoom from 1.0 to 2.0.
			click("zoomInButton");
		}
		// At zoom 2.0, display point (100, 60) maps to remote (50, 30).
		press(100, 60);
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A);
		// The servicer sends in queue order, so reading REFRESH third shows that nothing else was
		// sent between these lines.
		click("refreshButton");
		assertEquals("MOUSE PRESS 50 30 1", this.fromViewer.readLine());
		assertEquals("KEY PRESS 65", this.fromViewer.readLine());
		assertEquals("REFRESH", this.fromViewer.readLine());
		send("CONTROL REVOKED");
		waitFor(() -> "Request control".equals(this.ui.requestcontrolButton.getToolTipText()));
		// Control has been revoked, so this press is not forwarded.
		press(100, 60);
		send("CONTROL GRANTED");
		send("AGENT INACTIVE");
		waitForPage("meeting_stopped.html");
		press(100, 60);
		click("refreshButton");
		// REFRESH being the next line shows that neither earlier press reached the agent.
		assertEquals("REFRESH", this.fromViewer.readLine());
	}

	@Test
	public void sessionMessagesShowTheirPages() throws Exception
	{
		startViewer(true);
		send("AGENT ACTIVE");
		waitForScreen();
		send("AGENT INACTIVE");
		waitForPage("meeting_stopped.html");
		send("SHARE START");
		waitForScreen();
		send("SHARE STOP");
		waitForPage("sharing_disabled.html");
		send("PRESENTER");
		waitForPage("presenter_conversion.html");
		this.agent.close();
		waitForPage("gateway_connection.html");
	}

	@Test
	public void screenImagesShowAtBatchEndAndFollowTheResolution() throws Exception
	{
		startViewer(true);
		send("AGENT ACTIVE");
		sendImage(0, 0, 40, 30, "FS", Color.RED);
		send("BATCHEND");
		waitFor(() -> Color.RED.equals(shown(30, 20)));
		sendImage(20, 10, 30, 20, "TILE", Color.BLUE);
		// The tile lands in bufferedImage at once, but the painted picture stays red until the
		// next BATCHEND.
		waitFor(() -> Color.BLUE.getRGB() == this.display.bufferedImage.getRGB(25, 15));
		assertEquals(Color.RED, shown(25, 15));
		send("BATCHEND");
		waitFor(() -> Color.BLUE.equals(shown(25, 15)));
		assertEquals(Color.RED, shown(35, 25));
		// The buffer grows to 60 by 40 and keeps the old picture, so blue stays at (25, 15) while
		// the green tile fills 50 to 60 by 30 to 40.
		send("RESOLUTION 60 40");
		sendImage(50, 30, 60, 40, "TILE", Color.GREEN);
		send("BATCHEND");
		waitFor(() -> Color.GREEN.equals(shown(55, 35)));
		assertEquals(60, this.display.bufferedImage.getWidth());
		assertEquals(Color.BLUE, shown(25, 15));
	}

	@Test
	public void remoteCursorMovesChangesImageAndType() throws Exception
	{
		startViewer(true);
		send("AGENT ACTIVE");
		sendImage(0, 0, 40, 30, "FS", Color.BLACK);
		send("BATCHEND");
		send("CURSOR 20 10");
		// The built-in cursor image is drawn at (20, 10) over the black screen. The pixel two in
		// from that position shows white.
		waitFor(() -> Color.WHITE.equals(shown(22, 12)));
		assertEquals(Color.BLACK, shown(2, 2));
		byte[] data = png(4, 4, Color.GREEN);
		// The 4 by 4 green image replaces the cursor at (30, 20), and its old place shows black
		// again.
		send("CURSORIMAGE 30 20 " + data.length, data);
		waitFor(() -> Color.GREEN.equals(shown(31, 21)));
		assertEquals(Color.BLACK, shown(22, 12));
		send("CURSORTYPE " + Cursor.HAND_CURSOR);
		waitFor(() -> Cursor.HAND_CURSOR == this.display.getCursor().getType());
		send("DEFAULTCURSOR");
		waitFor(() -> Cursor.DEFAULT_CURSOR == this.display.getCursor().getType());
	}

	@Test
	public void zoomStepsBetweenItsLimitsFitsAndReturnsToActualSize() throws Exception
	{
		startViewer(true);
		click("ActualSizeButton");
		// Before any image arrives the buffer is 1 by 1, so actual size gives a preferred width of
		// 1.
		assertEquals(1, this.display.getPreferredSize().width);
		send("AGENT ACTIVE");
		sendImage(0, 0, 40, 30, "FS", Color.RED);
		send("BATCHEND");
		waitFor(() -> 40 == this.display.bufferedImage.getWidth());
		for (int i = 0; i < 4; i++)
		{
			assertTrue(button("zoomInButton").isEnabled());
			click("zoomInButton");
		}
		assertEquals(2.0F, this.display.getZoomFactor(), 0.0F);
		assertFalse(button("zoomInButton").isEnabled());
		// A 40-pixel screen at zoom 2.0 is 80 pixels wide.
		assertEquals(80, this.display.getPreferredSize().width);
		// Seven steps of 0.25 take the zoom from 2.0 down to the 0.25 minimum, where zooming out
		// is disabled.
		for (int i = 0; i < 7; i++)
		{
			assertTrue(button("zoomOutButton").isEnabled());
			click("zoomOutButton");
		}
		assertEquals(0.25F, this.display.getZoomFactor(), 0.0F);
		assertFalse(button("zoomOutButton").isEnabled());
		assertTrue(button("zoomInButton").isEnabled());
		click("fitButton");
		Component viewport = this.display.getParent();
		// Fit takes the smaller of the viewport's width over 40 and its height over 30.
		assertEquals(Math.min(viewport.getWidth() / 40.0F, viewport.getHeight() / 30.0F), this.display.getZoomFactor(), 0.0001F);
		assertTrue(button("zoomOutButton").isEnabled());
		click("ActualSizeButton");
		assertEquals(1.0F, this.display.getZoomFactor(), 0.0F);
		assertEquals(40, this.display.getPreferredSize().width);
	}

	@Test
	public void monitorPickerSwitchesTheSharedMonitor() throws Exception
	{
		startViewer(true);
		// Three monitors, with the second one current, so the second button carries the outline.
		send("MONITORS 3 2");
		waitFor(() -> this.ui.multiMonitorButton.isVisible());
		click("multiMonitorButton");
		JFrame picker = (JFrame) field(this.ui, UI.class, "monitorFrame");
		JPanel panel = (JPanel) field(this.ui, UI.class, "monitorPanel");
		assertEquals(3, panel.getComponentCount());
		final JButton[] buttons = new JButton[3];
		for (int i = 0; i < 3; i++)
		{
			buttons[i] = (JButton) panel.getComponent(i);
			assertEquals(Integer.toString(i + 1), buttons[i].getText());
		}
		Color outline = new Color(67, 99, 202);
		assertEquals(outline, ((LineBorder) buttons[1].getBorder()).getLineColor());
		SwingUtilities.invokeAndWait(() -> buttons[2].doClick());
		// Clicking the third button asks for monitor 3, numbered from 1.
		assertEquals("SHARE_MONITOR 3", this.fromViewer.readLine());
		assertEquals(outline, ((LineBorder) buttons[2].getBorder()).getLineColor());
		assertEquals(Color.WHITE, ((LineBorder) buttons[1].getBorder()).getLineColor());
		click("multiMonitorButton");
		// A second click reuses the same picker window instead of building a new one.
		assertTrue(picker == field(this.ui, UI.class, "monitorFrame"));
		picker.dispose();
	}

	@Test
	public void closingTheWindowReleasesAltAndEndsTheConnection() throws Exception
	{
		startViewer(true);
		send("AGENT ACTIVE");
		send("CONTROL GRANTED");
		waitFor(() -> "Give up control".equals(this.ui.requestcontrolButton.getToolTipText()));
		// With control held, the Alt press is forwarded as key code 18.
		key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT);
		Thread servicer = (Thread) field(this.ui, UI.class, "outputServicerThread");
		// Closing the window sends the Alt release that was missing, then ends the connection. The
		// agent reads end of stream, and the servicer thread has finished.
		SwingUtilities.invokeAndWait(() -> this.frame.dispatchEvent(new WindowEvent(this.frame, WindowEvent.WINDOW_CLOSING)));
		assertEquals("KEY PRESS 18", this.fromViewer.readLine());
		assertEquals("KEY RELEASE 18", this.fromViewer.readLine());
		assertNull(this.fromViewer.readLine());
		assertFalse(servicer.isAlive());
	}

}
