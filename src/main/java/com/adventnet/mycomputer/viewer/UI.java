/*
 * Builds and drives a remote-screen viewer inside a JApplet's content pane: a top toolbar of icon
 * buttons and a card panel that switches between an HTML notice pane and a scrollable
 * DisplayComponent showing the remote desktop. Decoded image pieces arrive through newImage, which
 * draws them and queues their rectangles; imageBatchComplete then scales, repaints and clears that
 * queue under the same lock. Session-state methods swap cards, set the status label and register
 * or deregister EventHandler's input listeners. Toolbar handlers send newline-terminated text
 * commands through SocketUtility or call OutputServicer. Closing the window stops the servicer,
 * joins its thread and destroys the Viewer.
 */
package com.adventnet.mycomputer.viewer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

public class UI
{

	/**
	 * Replaced by setVar along with the other session objects; every handler and loader failure
	 * here is reported through it.
	 */
	public Logger LOGGER;
	private JApplet applet;

	private JFrame monitorFrame;

	private JPanel monitorPanel;
	/**
	 * Session objects. The first constructor leaves these three null until setVar supplies them,
	 * and every handler that sends a socket command needs socketUtility set by then.
	 */
	private SocketUtility socketUtility;
	private OutputServicer outputServicer;
	private Thread outputServicerThread;
	private String agentName;
	private String agentIP;

	private URL agentNotConnectedPage;

	private URL cursorPath;
	private URL talkbackPage;
	/**
	 * Applet size captured at construction and used only for the talkback popup geometry; unlike
	 * getScreenWidth, it never follows the remote screen.
	 */
	private double screenWidth;
	private double screenHeight;

	private DisplayComponent displayComponent;

	/**
	 * Rectangles updated since the last batch ended. newImage adds to it, imageBatchComplete
	 * clears it, and both synchronize on this list itself.
	 */
	private ArrayList changedRectangles;
	private boolean enableDebugging;

	public Viewer viewer;
	public ViewerUtil viewerObj;

	public Locale dc_locale;

	/**
	 * Owns the input listeners on displayComponent; setVar rebuilds it so that it works with the
	 * current OutputServicer.
	 */
	private EventHandler eventHandler;

	public String chatURL;
	private String productInfo;

	private GraphicsDevice device;
	/**
	 * Set by the full constructor from GraphicsDevice.isFullScreenSupported; there it only decides
	 * whether a line is printed.
	 */
	private boolean isFullScreen = false;

	/**
	 * Local toggle for the blank command. It starts false, flips only after a successful send in
	 * MeetingDetailsButtonActionPerformed, and picks the next dialog text and tooltip.
	 */
	boolean blankScreenStatus = false;

	/**
	 * Same toggle pattern for the lock command in chatButtonActionPerformed, which also uses it to
	 * choose the chat button's icon.
	 */
	boolean lockingStatus = false;

	/**
	 * Chooses between the command-sending branch of several toolbar handlers and their
	 * page-opening alternatives. It also gates the MeetingDetails listener when the toolbar is
	 * built, so changing it after initComponents adds no listener.
	 */
	boolean isDesktopCentral = true;
	/**
	 * One-based number of the shared monitor, and the monitor total. The chooser builds
	 * monitorCount buttons and indexes buttons[currentMonitor - 1], so currentMonitor must lie in
	 * 1..monitorCount before a button is clicked.
	 */
	int monitorCount;
	int currentMonitor;
	/**
	 * True while the monitor chooser frame exists; the frame's windowClosing handler resets it, so
	 * the next click builds a fresh frame.
	 */
	boolean switchWindowAlive = false;

	private JButton ActualSizeButton;
	private JButton MaxButton;
	public JButton MeetingDetailsButton;
	public JButton ParticipantList;
	private JButton ViewPPT;
	private JButton zoomInButton;
	private JButton zoomOutButton;
	public JButton chatButton;
	private JPanel desktopControlsPanel;
	private JPanel desktopSharingPanel;
	private JPanel displayPanel;
	private JButton fitButton;
	/**
	 * Static, so one pane is shared by all UI instances and each initComponents call replaces it;
	 * the instance methods that reach it through this still resolve to this static field.
	 */
	public static JEditorPane infoArea;
	private JPanel infoPanel;
	private JComboBox viewComboBox;
	private JLabel viewLabel;
	private JScrollPane displayScrollPane;
	public JButton multiMonitorButton;
	private JButton refreshButton;
	public JButton requestcontrolButton;
	private JButton settingsButton;

	private JLabel statusLabel;
	public JButton talkbackButton;
	JPanel topPanel;
	private JLabel welcomeLabel;
	private JButton ftButton;
	private JButton initiateChatButton;

	/**
	 * Builds the viewer before a session exists. There is no socket or servicer yet, so the
	 * EventHandler is created with the still-null outputServicer field and is not registered;
	 * setVar later supplies the real objects.
	 */
	public UI(JApplet applet, String agentName, String agentIP, URL agentNotConnectedPage, URL talkbackPage, URL cursorPath, Logger logger, GraphicsDevice gd, Viewer viewer)
	{

		this.applet = applet;
		this.agentName = agentName;
		this.agentIP = agentIP;
		this.talkbackPage = talkbackPage;
		this.cursorPath = cursorPath;
		this.LOGGER = logger;
		this.viewer = viewer;
		this.dc_locale = viewer.dc_locale;

		viewerObj = ViewerUtil.getInstance();
		// Localized title used by the blank and lock notice dialogs.
		this.productInfo = ViewerUtil.getString("dc.rds.javaviewer.dc_info", dc_locale);
		this.displayComponent = new DisplayComponent(logger, cursorPath);

		displayComponent.setHorizontalAlignment(SwingConstants.LEFT);

		displayComponent.setVerticalAlignment(SwingConstants.TOP);

		displayComponent.setAlignmentX(0.5F);

		displayComponent.setBorder(new LineBorder(new Color(0, 0, 0)));

		displayComponent.setHorizontalTextPosition(SwingConstants.CENTER);

		displayComponent.setPreferredSize(new Dimension(500, 600));
		// This variant paints a blue backdrop behind the not-yet-shared screen; the full
		// constructor uses black.
		displayComponent.setBackground(Color.decode("#005899"));
		displayComponent.setOpaque(true);
		this.changedRectangles = new ArrayList(10);
		this.enableDebugging = true;

		this.eventHandler = new EventHandler(this.applet, this.displayComponent, outputServicer, logger);

		System.out.println("before calling initComponents");
		// initComponents must run before any button is touched below, because it creates every
		// button, panel and infoArea. It also needs the applet to be inside a window already.
		initComponents();
		System.out.println("after calling initComponents");

		// Hidden from the start. A MONITORS message for more than one monitor shows it.
		multiMonitorButton.setVisible(false);
		// The applet size, when there is an applet, sizes the talkback popup later.
		if (null == applet)
		{
			talkbackButton.setVisible(true);
		}
		else
		{
			this.screenWidth = applet.getWidth();
			this.screenHeight = applet.getHeight();
		}
		// For an agent that is not Windows, eight toolbar buttons are hidden; request control, the
		// two zoom buttons, fit, actual size and Max stay.
		if( !Viewer.isWindowsAgent )
		{
			chatButton.setVisible(false);
			ftButton.setVisible(false);
			refreshButton.setVisible(false);
			MeetingDetailsButton.setVisible(false);
			ParticipantList.setVisible(false);
			talkbackButton.setVisible(false);
			multiMonitorButton.setVisible(false);
			initiateChatButton.setVisible(false);
		}

		// The agent name, or "not connected" when it is null, is appended to the label's current
		// text.
		String welcomeText = new StringBuffer().append(this.welcomeLabel.getText()).append(null != agentName ? agentName : "not connected").toString();
		this.welcomeLabel.setText(welcomeText);

		try
		{
			// A missing resource gives a null URL. JEditorPane.setPage rejects it with an
			// IOException, which ends up in the log. The pane is made read-only first: after the
			// call, that would rebuild its views while the page loads in the background.
			this.infoArea.setEditable(false);
			this.infoArea.setPage(agentNotConnectedPage);
		}
		catch (IOException ioe)
		{

			LOGGER.log(Level.SEVERE, "Agent not connected page could not be loaded!", ioe);
		}

	}

	/**
	 * Builds the viewer with the session objects already in hand, so the EventHandler is bound to
	 * the real OutputServicer; its listeners are still registered only later, by agentActive or
	 * setVar.
	 */
	public UI(JApplet applet, SocketUtility socketUtility, OutputServicer outputServicer, Thread outputServicerThread, String agentName, String agentIP, URL agentNotConnectedPage, URL talkbackPage, URL cursorPath, Logger logger, GraphicsDevice gd, Viewer viewer)
	{
		this.applet = applet;
		this.socketUtility = socketUtility;
		this.outputServicer = outputServicer;
		this.outputServicerThread = outputServicerThread;
		this.agentName = agentName;
		this.agentIP = agentIP;
		this.talkbackPage = talkbackPage;
		this.cursorPath = cursorPath;
		this.LOGGER = logger;
		this.viewer = viewer;
		this.dc_locale = viewer.dc_locale;
		this.viewerObj = ViewerUtil.getInstance();
		// Here isFullScreen only records whether the device supports full-screen mode.
		this.isFullScreen = gd.isFullScreenSupported();
		if (isFullScreen)
		{
			System.out.println("setting FullScreen*******");
		}
		this.displayComponent = new DisplayComponent(logger, cursorPath);
		this.displayComponent.setHorizontalAlignment(SwingConstants.LEFT);
		this.displayComponent.setVerticalAlignment(SwingConstants.TOP);
		displayComponent.setAlignmentX(0.5F);

		this.displayComponent.setBorder(new LineBorder(new Color(0, 0, 0)));

		this.displayComponent.setHorizontalTextPosition(SwingConstants.CENTER);

		this.displayComponent.setPreferredSize(new Dimension(500, 600));
		this.displayComponent.setBackground(Color.BLACK);
		this.displayComponent.setOpaque(true);
		this.changedRectangles = new ArrayList(10);
		this.enableDebugging = true;

		this.eventHandler = new EventHandler(this.applet, this.displayComponent, this.outputServicer, logger);

		initComponents();

		if (null == applet)
		{
			talkbackButton.setVisible(true);
		}
		else
		{
			this.screenWidth = applet.getWidth();
			this.screenHeight = applet.getHeight();
		}

		// Unlike the first constructor, this one hides these four buttons whatever the agent
		// platform is.
		chatButton.setVisible(false);
		ftButton.setVisible(false);
		refreshButton.setVisible(false);
		MeetingDetailsButton.setVisible(false);

		String welcomeText = new StringBuffer().append(this.welcomeLabel.getText()).append(null != agentName ? agentName : "not connected").toString();
		this.welcomeLabel.setText(welcomeText);

		try
		{
			// Same not-connected page as the first constructor, shown on the info card that
			// CardLayout displays first.
			this.infoArea.setPage(agentNotConnectedPage);
			this.infoArea.setEditable(false);
		}
		catch (IOException ioe)
		{
			LOGGER.log(Level.SEVERE, "Agent not connected page could not be loaded!", ioe);
		}

	}

	/**
	 * Hands a UI built by the first constructor its live session objects. The applet,
	 * displayComponent, dc_locale and the buttons stay as they were built. A new EventHandler is
	 * bound to the given OutputServicer, and its listeners are registered at once.
	 */
	public void setVar(SocketUtility socketUtility, OutputServicer outputServicer, Thread outputServicerThread, String agentName, String agentIP, URL agentNotConnectedPage, URL talkbackPage, URL cursorPath, Logger logger, GraphicsDevice gd, Viewer viewer)
	{

		this.socketUtility = socketUtility;
		this.outputServicer = outputServicer;
		this.outputServicerThread = outputServicerThread;
		this.agentName = agentName;
		this.agentIP = agentIP;
		this.talkbackPage = talkbackPage;
		this.cursorPath = cursorPath;
		this.LOGGER = logger;
		this.viewer = viewer;
		this.eventHandler = new EventHandler(this.applet, this.displayComponent, this.outputServicer, logger);
		this.eventHandler.registerListeners();

	}

	/**
	 * These getters read the display component, so they report the remote image state and not the
	 * applet size held in screenWidth and screenHeight.
	 */
	float getZoomFactor()
	{
		return this.displayComponent.getZoomFactor();
	}

	double getScreenWidth()
	{
		return this.displayComponent.getScreenWidth();
	}

	double getScreenHeight()
	{
		return this.displayComponent.getScreenHeight();
	}

	public void deregisterListeners()
	{
		this.eventHandler.deregisterListeners();
	}

	public void setDefaultCursor()
	{
		this.displayComponent.setDefaultCursor();
	}

	/**
	 * Moves the drawn cursor without changing its image; the three-argument form also replaces the
	 * cursor image.
	 */
	public void drawCursor(int x, int y)
	{
		LOGGER.log(Level.FINE, "Image: cursor update");
		this.displayComponent.setCursorPos(x, y);
	}

	public void drawCursor(int x, int y, ImageIcon imgCur)
	{
		LOGGER.log(Level.FINE, "Image: cursor update");
		this.displayComponent.setCursorPos(x, y, imgCur);
	}

	/**
	 * Hands cursorVal straight to displayComponent.drawCursor; no mapping happens here.
	 */
	public void passCursorVal(int cursorVal)
	{
		this.displayComponent.drawCursor(cursorVal);
	}

	/**
	 * Decodes one encoded image piece with ImageIO and places it. "FS" replaces the whole picture
	 * and refreshes the scroll pane. Any other type, "CURSORNEW" included, is drawn at (x1, y1)
	 * with a size taken from the corner pair: for x1=10, y1=20, x2=110, y2=70 the piece and its
	 * queued rectangle are 100 wide and 50 high. When no registered reader accepts the bytes,
	 * ImageIO.read returns null and that null is passed on. A read error throws IOException to the
	 * caller. Nothing repaints until imageBatchComplete runs.
	 */
	public void newImage(byte[] imageBuffer, int x1, int y1, int x2, int y2, String imageType) throws IOException
	{
		InputStream in = new ByteArrayInputStream(imageBuffer);
		BufferedImage image = ImageIO.read(in);
		if ("FS".equals(imageType))
		{
			this.displayComponent.setIcon(image);
			displayScrollPane.updateUI();
		}
		else if("CURSORNEW".equals(imageType))
		{
			this.displayComponent.partialImage(image, x1, y1, x2 - x1, y2 - y1);
		}
		else
		{
			this.displayComponent.partialImage(image, x1, y1, x2 - x1, y2 - y1);
		}
		// The rectangle is queued for "FS" as well, using the given corners.
		Rectangle r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
		synchronized (this.changedRectangles)
		{
			this.changedRectangles.add(r);
		}

	}

	/**
	 * Ends a batch: one scale and one repaint cover every piece drawn since the last call, and
	 * then the queue empties. newImage takes the same lock, so no rectangle is added while the
	 * queue is being cleared.
	 */
	public void imageBatchComplete()
	{
		synchronized (this.changedRectangles)
		{
			Iterator i = this.changedRectangles.iterator();
			while (i.hasNext())
			{
				Rectangle changedRectangle = (Rectangle) i.next();

			}
			this.displayComponent.scaleImage();
			this.displayComponent.repaint();
			this.changedRectangles.clear();
		}
	}

	/**
	 * Resets the picture and shows the screen card; unlike agentActive, it leaves the input
	 * listeners as they are.
	 */
	public void startShare()
	{
		// The typed local fixes which setIcon overload receives the null, which clears the
		// previous picture before new pieces arrive.
		Image image = null;
		this.displayComponent.setIcon(image);

		CardLayout cardLayout = (CardLayout) this.displayPanel.getLayout();
		// The card names must match those given when the cards were added in initComponents;
		// CardLayout.show does nothing for an unknown name.
		cardLayout.show(this.displayPanel, "displayAreaCard");

		setStatus("Session in progress");

	}

	/**
	 * Switches to the info card with the sharing-disabled page and leaves the listeners
	 * registered. getClassLoader().getResource takes the path without a leading slash and reaches
	 * the same classpath root that getClass().getResource reaches with "/resources/...".
	 */
	public void stopShare()
	{
		CardLayout cardLayout = (CardLayout) this.displayPanel.getLayout();
		URL shareDisable = getClass().getClassLoader().getResource("resources/sharing_disabled.html");
		try
		{
			this.infoArea.setPage(shareDisable);
			this.infoArea.setEditable(false);
		}
		catch (IOException ioe)
		{
			LOGGER.log(Level.SEVERE, "shareDisable page could not be loaded!", ioe);
		}

		cardLayout.show(this.displayPanel, "infoPanelCard");

		setStatus("Sharing disabled");

	}

	/**
	 * Shows the presenter page on the info card without changing the status text or the listeners.
	 */
	public void convertToPresenter()
	{
		CardLayout cardLayout = (CardLayout) this.displayPanel.getLayout();
		URL presenterPage = getClass().getClassLoader().getResource("resources/presenter_conversion.html");
		try
		{
			this.infoArea.setPage(presenterPage);
			this.infoArea.setEditable(false);
		}
		catch (IOException ioe)
		{
			LOGGER.log(Level.SEVERE, "shareDisable page could not be loaded!", ioe);
		}
		cardLayout.show(this.displayPanel, "infoPanelCard");

	}

	/**
	 * Counterpart of agentInactive: clears the old picture, shows the screen card, then registers
	 * the input listeners so that input is handled only while the session is active.
	 */
	public void agentActive()
	{
		Image image = null;
		this.displayComponent.setIcon(image);
		CardLayout cardLayout = (CardLayout) this.displayPanel.getLayout();

		cardLayout.show(this.displayPanel, "displayAreaCard");

		setStatus("Session in progress");
		this.eventHandler.registerListeners();
	}

	/**
	 * Shows the meeting-stopped page, sets the ended status and deregisters the input listeners
	 * that agentActive registered.
	 */
	public void agentInactive()
	{
		CardLayout cardLayout = (CardLayout) this.displayPanel.getLayout();

		try
		{
			URL meetingStoppedPage = getClass().getClassLoader().getResource("resources/meeting_stopped.html");
			
			this.infoArea.setPage(meetingStoppedPage);
			this.infoArea.setEditable(false);
		}
		catch (IOException ioe)
		{
			LOGGER.log(Level.SEVERE, "notConnected page could not be loaded!", ioe);
		}
		cardLayout.show(this.displayPanel, "infoPanelCard");

		setStatus("Session ended");
		this.eventHandler.deregisterListeners();
	}

	/**
	 * Leaves the listeners registered; only the card, the page and the status change.
	 */
	public void gatewayConnectionBroken()
	{
		CardLayout cardLayout = (CardLayout) this.displayPanel.getLayout();
		URL gatewayPage = getClass().getClassLoader().getResource("resources/gateway_connection.html");
		try
		{
			this.infoArea.setPage(gatewayPage);
			this.infoArea.setEditable(false);
		}
		catch (IOException ioe)
		{
			this.LOGGER.log(Level.SEVERE, "gateway_connection page could not be loaded!", ioe);
		}
		cardLayout.show(this.displayPanel, "infoPanelCard");

		setStatus("Connection to Gateway server broken");

	}

	/**
	 * Only resizes the display component's backing image; ActualSizeButtonActionPerformed later
	 * sizes the view from that image.
	 */
	public void newResolution(int width, int height)
	{
		this.displayComponent.resizeBufferedImage(width, height);

	}

	public void setStatus(String message)
	{
		this.statusLabel.setText(message);

	}

	/**
	 * Creates every widget, wires each button to its handler and lays out the content pane, with
	 * the toolbar in the North and the card panel in the Center. Each toolbar button gets fresh
	 * GridBagConstraints with the default RELATIVE grid position, so the buttons line up in one
	 * row in the order they are added. A listener is also attached to the applet's window, so the
	 * applet must already sit in one.
	 */
	private void initComponents()
	{
		// Top strip with a background image and an optional product logo
		this.topPanel = new JPanel()
		{
			// The panel is non-opaque, so super.paintComponent paints no background over the strip
			// image drawn first. The logo goes on top at the left edge, and its size depends on
			// the viewer mode. The images are reloaded on every paint.
			public void paintComponent(Graphics g)
			{
				URL fileName = getClass().getResource("/resources/images/TopStrip_nologo.png");
				ImageIcon img = new ImageIcon(fileName);
				g.drawImage(img.getImage(), 0, 0, topPanel.getSize().width, topPanel.getSize().height, null);
				if (viewer.isEmbedTrue())
				{
					fileName = getClass().getResource("/resources/images/meeting-logo.png");
					img = new ImageIcon(fileName);
					g.drawImage(img.getImage(), 2, 0, 40, 35, null);
				}
				else if (viewer.ProductName.equals("Zoho Meeting"))	
				{	
					fileName = getClass().getResource("/resources/images/meeting-logo2.png");	
					img = new ImageIcon(fileName);	
					g.drawImage(img.getImage(), 2, 0, 120, 35, null);
				}
				super.paintComponent(g);
			}
		};
		topPanel.setOpaque(false);
		this.welcomeLabel = new JLabel();
		this.talkbackButton = new JButton();
		this.refreshButton = new JButton();
		this.ParticipantList = new JButton();
		this.MeetingDetailsButton = new JButton();
		this.chatButton = new JButton();
		this.requestcontrolButton = new JButton();
		this.ViewPPT = new JButton();
		this.settingsButton = new JButton();
		this.zoomOutButton = new JButton();
		this.zoomInButton = new JButton();
		this.fitButton = new JButton();
		this.ActualSizeButton = new JButton();
		this.MaxButton = new JButton();
		this.ftButton = new JButton();
		this.multiMonitorButton = new JButton();
		this.initiateChatButton = new JButton();
		this.desktopSharingPanel = new JPanel();
		this.desktopControlsPanel = new JPanel();
		this.viewLabel = new JLabel();
		this.viewComboBox = new JComboBox();
		this.statusLabel = new JLabel();
		this.displayPanel = new JPanel();
		this.infoPanel = new JPanel();
		infoArea = new JEditorPane();
		this.displayScrollPane = new JScrollPane();

		// The applet must already be inside a window: its ancestor receives the listener whose
		// windowClosing runs the logout sequence in formWindowClosing.
		this.applet.setName("mainFrame");
		SwingUtilities.getWindowAncestor(this.applet).addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent evt)
			{
				UI.this.formWindowOpened(evt);
			}

			public void windowClosing(WindowEvent evt)
			{
				UI.this.formWindowClosing(evt);
			}
		});
		this.topPanel.setLayout(new GridBagLayout());

		this.topPanel.setBackground(new Color(236, 237, 237));
		this.topPanel.setMinimumSize(new Dimension(457, 35));
		this.topPanel.setPreferredSize(new Dimension(31, 35));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(4, 2, 4, 2);

		
		// When isDesktopCentral is true, this button's tooltip and handler belong to the CAD
		// command; otherwise the handler opens a feedback page.
		this.talkbackButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.talkbackButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/FeedBack.png")));

		this.talkbackButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.ctrl_alt_del", this.dc_locale));
		this.talkbackButton.setBorderPainted(false);
		this.talkbackButton.setContentAreaFilled(false);
		this.talkbackButton.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/FeedBack_D.png")));
		this.talkbackButton.setEnabled(true);
		this.talkbackButton.setMargin(new Insets(0, 0, 0, 0));
		this.talkbackButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/FeedBack_C.png")));
		this.talkbackButton.setRequestFocusEnabled(false);
		this.talkbackButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.talkbackButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.talkbackButton, gridBagConstraints);
		this.refreshButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.refreshButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/Refresh.png")));
		this.refreshButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.refresh", this.dc_locale));
		this.refreshButton.setBorderPainted(false);
		this.refreshButton.setContentAreaFilled(false);
		this.refreshButton.setMargin(new Insets(0, 0, 0, 0));
		this.refreshButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/Refresh_C.png")));
		this.refreshButton.setRequestFocusEnabled(false);
		this.refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.refreshButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.refreshButton, gridBagConstraints);
		
		this.ParticipantList.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.ParticipantList.setIcon(new ImageIcon(getClass().getResource("/resources/images/Participants.png")));
		
		this.ParticipantList.setBorderPainted(false);
		this.ParticipantList.setContentAreaFilled(false);
		this.ParticipantList.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/Participants_D.png")));
		// Both branches set the same tooltip; only the enabled state depends on isDesktopCentral.
		if (this.isDesktopCentral)
		{
			this.ParticipantList.setEnabled(true);
			this.ParticipantList.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.alttab", this.dc_locale));
		}
		else
		{
			this.ParticipantList.setEnabled(false);
			this.ParticipantList.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.alttab", this.dc_locale));
		}
		this.ParticipantList.setMargin(new Insets(0, 0, 0, 0));
		this.ParticipantList.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/Participants_C.png")));
		this.ParticipantList.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				UI.this.ParticipantListActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.ParticipantList, gridBagConstraints);
		
		
		
		this.MeetingDetailsButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/MeetingDetails.png")));
		this.MeetingDetailsButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.blank_screen", this.dc_locale));
		this.MeetingDetailsButton.setBorderPainted(false);
		this.MeetingDetailsButton.setContentAreaFilled(false);
		this.MeetingDetailsButton.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/MeetingDetails_D.png")));
		this.MeetingDetailsButton.setDoubleBuffered(true);

		if (this.isDesktopCentral)
		{
			this.MeetingDetailsButton.setEnabled(true);
		}
		else
		{
			this.MeetingDetailsButton.setEnabled(false);
		}
		this.MeetingDetailsButton.setMargin(new Insets(0, 0, 0, 0));
		this.MeetingDetailsButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/MeetingDetails_C.png")));
		this.MeetingDetailsButton.setRequestFocusEnabled(false);
		this.MeetingDetailsButton.setRolloverEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.MeetingDetailsButton, gridBagConstraints);
		this.MeetingDetailsButton.getAccessibleContext().setAccessibleName("MeetingDetails");
		// The listener is attached only when isDesktopCentral is true at build time, so in the
		// other mode clicks do nothing even if the button is enabled later.
		if (this.isDesktopCentral)
		{
			this.MeetingDetailsButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					UI.this.MeetingDetailsButtonActionPerformed(evt);
				}
			});
		}
		
		
		this.chatButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		// Chat_D is the resting icon; chatButtonActionPerformed swaps in Chat.png while the lock
		// is on and restores this one afterwards.
		this.chatButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/Chat_D.png")));
		if (this.isDesktopCentral)
		{
			this.chatButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.lock_keyboard", this.dc_locale));
		}
		else
		{
			this.chatButton.setToolTipText("Chat");
		}

		this.chatButton.setBorderPainted(false);
		this.chatButton.setContentAreaFilled(false);
		this.chatButton.setEnabled(true);
		this.chatButton.setDefaultCapable(false);
		this.chatButton.setMargin(new Insets(0, 0, 0, 0));
		this.chatButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/Chat_C.png")));
		// Only this check decides whether the chat button enters the toolbar. When it fails, the
		// button still gets its listener but is never shown.
		if( !this.viewer.ProductName.equals("OPMSP") && !viewer.chat.equals("0") )
			this.topPanel.add(this.chatButton, new GridBagConstraints());
		this.chatButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.chatButtonActionPerformed(evt);
			}

		});
		// In embed mode chat and request control are disabled, and the top strip paints the embed
		// logo.
		if (viewer.isEmbedTrue())
		{
			this.chatButton.setEnabled(false);
		}
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;

		this.requestcontrolButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.requestcontrolButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/ReqCtrl.png")));
		this.requestcontrolButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.request-control", this.dc_locale));
		this.requestcontrolButton.setBorderPainted(false);
		this.requestcontrolButton.setContentAreaFilled(false);
		this.requestcontrolButton.setMargin(new Insets(0, 0, 0, 0));
		this.requestcontrolButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/ReqCtrl_C.png")));
		this.requestcontrolButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.requestcontrolButtonActionPerformed(evt);
			}
		});
		if (viewer.isEmbedTrue())
		{
			this.requestcontrolButton.setEnabled(false);
		}
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.requestcontrolButton, gridBagConstraints);

		this.ftButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/FileTransfer.png")));
		this.ftButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.file_transfer", this.dc_locale));

		this.ftButton.setBorderPainted(false);
		this.ftButton.setContentAreaFilled(false);
		this.ftButton.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/FileTransfer_C.png")));
		this.ftButton.setDoubleBuffered(true);
		this.ftButton.setEnabled(true);
		this.ftButton.setMargin(new Insets(0, 0, 0, 0));
		this.ftButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/FileTransfer_C.png")));
		this.ftButton.setRequestFocusEnabled(false);
		this.ftButton.setRolloverEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.ftButton, gridBagConstraints);
		this.ftButton.getAccessibleContext().setAccessibleName("File Transfer");
		this.ftButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.FileTransferButtonActionPerformed(evt);
			}

		});
		
		
		this.initiateChatButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/initiateChat.png")));
		this.initiateChatButton.setToolTipText("Initiate Chat");
		this.initiateChatButton.setBorderPainted(false);
		this.initiateChatButton.setContentAreaFilled(false);
		this.initiateChatButton.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/initiateChat_c.png")));
		this.initiateChatButton.setMargin(new Insets(0, 0, 0, 0));
		this.initiateChatButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/initiateChat_c.png")));
		this.initiateChatButton.setRequestFocusEnabled(false);
		this.initiateChatButton.setRolloverEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.initiateChatButton, gridBagConstraints);
		this.initiateChatButton.getAccessibleContext().setAccessibleName("Initiate Chat");
		this.initiateChatButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				UI.this.initiateChatActionPerformed(evt);
			}
		});

		this.ViewPPT.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.ViewPPT.setText("PPT");

		this.ViewPPT.setBorderPainted(false);
		this.ViewPPT.setMargin(new Insets(0, 0, 0, 0));
		this.ViewPPT.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.ViewPPTActionPerformed(evt);
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		

		this.settingsButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.settingsButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/settings.png")));
		this.settingsButton.setToolTipText("Settings");
		this.settingsButton.setBorderPainted(false);
		this.settingsButton.setContentAreaFilled(false);
		this.settingsButton.setMargin(new Insets(0, 0, 0, 0));
		this.settingsButton.setMaximumSize(new Dimension(31, 27));
		this.settingsButton.setMinimumSize(new Dimension(31, 27));
		this.settingsButton.setPreferredSize(new Dimension(31, 27));
		this.settingsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{

			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		
		this.zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/ZoomOut.gif")));
		this.zoomOutButton.setToolTipText("Zoom Out");
		this.zoomOutButton.setBorderPainted(false);
		this.zoomOutButton.setContentAreaFilled(false);
		this.zoomOutButton.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/ZoomOut_D.gif")));
		this.zoomOutButton.setEnabled(true);
		this.zoomOutButton.setMargin(new Insets(0, 0, 0, 0));
		this.zoomOutButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/ZoomOut_C.gif")));
		this.zoomOutButton.setRequestFocusEnabled(false);
		this.zoomOutButton.setRolloverEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		
		this.topPanel.add(this.zoomOutButton, gridBagConstraints);
		this.zoomOutButton.getAccessibleContext().setAccessibleName("Zoom Out");
		this.zoomOutButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.zoomOutButtonActionPerformed(evt);
			}
		});

		this.zoomInButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/ZoomIn.gif")));
		this.zoomInButton.setToolTipText("Zoom In");
		this.zoomInButton.setBorderPainted(false);
		this.zoomInButton.setContentAreaFilled(false);
		this.zoomInButton.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/ZoomIn_D.gif")));
		this.zoomInButton.setEnabled(true);
		this.zoomInButton.setMargin(new Insets(0, 0, 0, 0));
		this.zoomInButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/ZoomIn_C.gif")));
		this.zoomInButton.setRequestFocusEnabled(false);
		this.zoomInButton.setRolloverEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.zoomInButton, gridBagConstraints);
		this.zoomInButton.getAccessibleContext().setAccessibleName("Zoom In");
		this.zoomInButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.zoomInButtonActionPerformed(evt);
			}
		});

		this.fitButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.fitButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/BestFit.png")));
		this.fitButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.best_fit", this.dc_locale));
		this.fitButton.setBorderPainted(false);
		this.fitButton.setContentAreaFilled(false);
		this.fitButton.setMargin(new Insets(0, 0, 0, 0));
		this.fitButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/BestFit_C.png")));
		this.fitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.fitButtonActionPerformed(evt);
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.fitButton, gridBagConstraints);

		this.ActualSizeButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/NormalFit.png")));
		this.ActualSizeButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.actual_size", this.dc_locale));
		this.ActualSizeButton.setBorderPainted(false);
		this.ActualSizeButton.setContentAreaFilled(false);
		this.ActualSizeButton.setMargin(new Insets(0, 0, 0, 0));
		this.ActualSizeButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/NormalFit_C.png")));
		this.ActualSizeButton.setRequestFocusEnabled(false);
		this.ActualSizeButton.setRolloverEnabled(false);
		this.ActualSizeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.ActualSizeButtonActionPerformed(evt);
			}

		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.ActualSizeButton, gridBagConstraints);
		this.ActualSizeButton.getAccessibleContext().setAccessibleName("Actual Size");

		this.MaxButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/Max.png")));
		this.MaxButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.max_window", this.dc_locale));
		this.MaxButton.setBorderPainted(false);
		this.MaxButton.setContentAreaFilled(false);
		this.MaxButton.setDisabledIcon(new ImageIcon(getClass().getResource("/resources/images/Max_D.png")));
		this.MaxButton.setEnabled(false);
		this.MaxButton.setMargin(new Insets(0, 0, 0, 0));
		this.MaxButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/Max_C.png")));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		this.topPanel.add(this.MaxButton, gridBagConstraints);
		this.MaxButton.getAccessibleContext().setAccessibleDescription("Max");
		
		this.multiMonitorButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/mmonitor.png")));
		this.multiMonitorButton.setToolTipText("Switch Monitor");
		this.multiMonitorButton.setBorderPainted(false);
		this.multiMonitorButton.setContentAreaFilled(false);
		this.multiMonitorButton.setDefaultCapable(false);
		this.multiMonitorButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/mmonitor_c.png")));
		this.multiMonitorButton.setSelectedIcon(new ImageIcon(getClass().getResource("/resources/images/mmonitor_c.png")));
		multiMonitorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				UI.this.multiMonitorButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		// This button is added with default constraints, so it sits centred in its cell instead of
		// being anchored SOUTH like the others.
		this.topPanel.add(this.multiMonitorButton, new GridBagConstraints());

		// The content pane's BorderLayout accepts the "North" and "Center" strings used here.
		this.applet.getContentPane().add(this.topPanel, "North");

		this.desktopSharingPanel.setLayout(new BorderLayout());

		this.desktopControlsPanel.setLayout(new GridBagLayout());

		this.viewLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.viewLabel.setText("View:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1D;
		gridBagConstraints.insets = new Insets(4, 0, 4, 0);
		this.desktopControlsPanel.add(this.viewLabel, gridBagConstraints);

		this.viewComboBox.setFont(new Font("Dialog", Font.PLAIN, 12));
		// The list is filled but the combo box stays disabled; view changes go through the fit,
		// actual-size and zoom buttons.
		this.viewComboBox.setModel(new DefaultComboBoxModel(new String[] { "Actual size", "Fit to screen", "Maximize - actual", "Maximize - fit to screen" }));
		this.viewComboBox.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		this.desktopControlsPanel.add(this.viewComboBox, gridBagConstraints);

		this.statusLabel.setFont(new Font("SansSerif", Font.ITALIC, 12));
		this.statusLabel.setText("Session status");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(4, 5, 4, 0);
		this.desktopControlsPanel.add(this.statusLabel, gridBagConstraints);

		// The first card added, infoPanelCard, is the one CardLayout shows at start, so the
		// not-connected page stays visible until startShare or agentActive switches cards.
		this.displayPanel.setLayout(new CardLayout());

		this.infoPanel.setLayout(new BorderLayout());

		this.infoPanel.setBackground(new Color(204, 204, 255));

		infoArea.setBackground(new Color(204, 204, 255));
		infoArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.lightGray, null, null), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		infoArea.setFont(new Font("SansSerif", Font.PLAIN, 12));
		this.infoPanel.add(infoArea, "Center");

		this.displayPanel.add(this.infoPanel, "infoPanelCard");

		// The display component is the scroll pane's view, so each preferred-size change plus
		// revalidate in the zoom handlers resizes the scrollable area.
		this.displayScrollPane.setViewportView(this.displayComponent);

		this.displayPanel.add(this.displayScrollPane, "displayAreaCard");

		this.desktopSharingPanel.add(this.displayPanel, "Center");

		this.applet.getContentPane().add(this.desktopSharingPanel, "Center");

	}

	/**
	 * Returns to 1:1. All three mode flags are cleared before calculateZoomFactor reads them, and
	 * a preferred size equal to the backing image gives scroll bars when the image is larger than
	 * the viewport. Both zoom buttons are re-enabled, since a limit reached earlier no longer
	 * applies.
	 */
	private void ActualSizeButtonActionPerformed(ActionEvent evt)
	{

		this.LOGGER.log(Level.SEVERE, "Action Performing for ActualSize.");
		this.displayComponent.fitToScreen = false;
		this.displayComponent.zoomIn = false;
		this.displayComponent.zoomOut = false;
		this.displayComponent.calculateZoomFactor();
		this.displayComponent.setPreferredSize(new Dimension(this.displayComponent.bufferedImage.getWidth(), this.displayComponent.bufferedImage.getHeight()));
		this.displayComponent.revalidate();
		if (!this.zoomInButton.isEnabled())
		{
			this.zoomInButton.setEnabled(true);
		}
		if (!this.zoomOutButton.isEnabled())
		{
			this.zoomOutButton.setEnabled(true);
		}
		this.LOGGER.log(Level.SEVERE, "Action Completed for ActualSize.");

	}

	/**
	 * fitToScreen is the only flag set when calculateZoomFactor runs. The small 300 by 300
	 * preferred size keeps the scroll pane from showing scroll bars as long as the viewport is
	 * larger than that.
	 */
	private void fitButtonActionPerformed(ActionEvent evt)
	{
		this.LOGGER.log(Level.SEVERE, "Action Performing for FitToScreen.");

		this.displayComponent.fitToScreen = true;
		this.displayComponent.zoomIn = false;
		this.displayComponent.zoomOut = false;
		this.displayComponent.calculateZoomFactor();
		this.displayComponent.setPreferredSize(new Dimension(300, 300));
		this.displayComponent.revalidate();

		if (!this.zoomInButton.isEnabled())
		{
			this.zoomInButton.setEnabled(true);
		}
		if (!this.zoomOutButton.isEnabled())
		{
			this.zoomOutButton.setEnabled(true);
		}
		this.LOGGER.log(Level.SEVERE, "Action completed for FitToScreen.");

	}

	/**
	 * zoomIn is the only mode flag set when calculateZoomFactor runs. The new preferred size is
	 * the zoomed image size, and revalidate lets the scroll pane pick it up. Zoom in is disabled
	 * once the factor reaches getMaxZoomFactor, and zoom out is always made available again.
	 */
	private void zoomInButtonActionPerformed(ActionEvent evt)
	{

		this.LOGGER.log(Level.SEVERE, "Action Performing for ZoomIn.");
		this.displayComponent.fitToScreen = false;
		this.displayComponent.zoomOut = false;
		this.displayComponent.zoomIn = true;
		this.displayComponent.calculateZoomFactor();
		this.displayComponent.setPreferredSize(new Dimension(this.displayComponent.getZoomedWidth(), this.displayComponent.getZoomedHeight()));
		this.displayComponent.revalidate();
		this.displayComponent.repaint();

		if (this.displayComponent.getZoomFactor() >= this.displayComponent.getMaxZoomFactor())
		{
			this.zoomInButton.setEnabled(false);
		}
		if (!this.zoomOutButton.isEnabled())
		{
			this.zoomOutButton.setEnabled(true);
		}
		this.LOGGER.log(Level.SEVERE, "Action Completed for ZoomIn.");

	}

	/**
	 * Mirror of zoom in: zoomOut is the only flag set, and zoom out is disabled once the factor is
	 * at or below getMinZoomFactor.
	 */
	private void zoomOutButtonActionPerformed(ActionEvent evt)
	{

		this.LOGGER.log(Level.SEVERE, "Action Performing for ZoomOut.");
		this.displayComponent.fitToScreen = false;
		this.displayComponent.zoomIn = false;
		this.displayComponent.zoomOut = true;
		this.displayComponent.calculateZoomFactor();
		this.displayComponent.setPreferredSize(new Dimension(this.displayComponent.getZoomedWidth(), this.displayComponent.getZoomedHeight()));
		this.displayComponent.revalidate();
		this.displayComponent.repaint();

		if (this.displayComponent.getZoomFactor() <= this.displayComponent.getMinZoomFactor())
		{
			this.zoomOutButton.setEnabled(false);
		}
		if (!this.zoomInButton.isEnabled())
		{
			this.zoomInButton.setEnabled(true);
		}
		this.LOGGER.log(Level.SEVERE, "Action Completed for ZoomOut.");

	}

	/**
	 * The tooltip doubles as the control state. While it reads the localized request-control text,
	 * a click sends ASK. Any other tooltip text makes the click a release: the button is reset,
	 * GIVEUP is sent and keyMouseControl is cleared.
	 */
	private void requestcontrolButtonActionPerformed(ActionEvent evt)
	{
		String toolTipText = this.requestcontrolButton.getToolTipText();
		if (toolTipText.equals(this.viewerObj.getString("dc.rds.javaviewer.request-control", this.dc_locale)))
		{
			System.out.println("Requesting mouse/keyboard controls ...");
			this.outputServicer.requestControl("ASK");
		}
		else
		{
			setDefaultReqCtrlButton();
			System.out.println("Requesting mouse/keyboard controls ...");
			this.outputServicer.requestControl("GIVEUP");
			this.outputServicer.keyMouseControl = false;
		}
	}

	/**
	 * Runs only inside an applet. It starts the local transfer helper with "-get" from a folder
	 * under USERPROFILE, using Windows path separators. An unset variable turns into the literal
	 * text "null" in the path. The socket command is sent only when the helper started.
	 */
	private void FileTransferButtonActionPerformed(ActionEvent evt)
	{

		if (this.applet != null)
		{
		   Process proc = null;
		   Runtime runtime = Runtime.getRuntime();
		   try
		   {
		      String userDir = System.getenv("USERPROFILE");
		      // Runtime.exec with a single string splits it at whitespace, so " -get" reaches the
		      // helper as its argument; the helper runs with its parent viewer folder as the
		      // working directory.
		      String dirPath = new StringBuffer().append(userDir).append("\\DesktopCentral_Viewer\\FileTransfer\\FileTransfer.exe")
		            .append(" -get").toString();
		      String fileDirPath = new StringBuffer().append(userDir).append("\\DesktopCentral_Viewer").toString();
		      File fileDir = new File(fileDirPath);
		      proc = runtime.exec(dirPath, null, fileDir);
		   }
		   catch(Exception e)
		   {
		      System.out.println(new StringBuffer().append("Unable to send File trnasfer command").append(e).toString());
		      return;
		   }
		   // exec does not wait for the helper to finish; the command is sent as soon as exec
		   // returns.
		   StringBuffer sb = new StringBuffer();
		   sb.append("FILETRANSFER INITIATE").append('\n');
		   System.out.println(new StringBuffer().append("File Transfer ->").append(sb.toString()).toString());

		   try
		   {
		      this.socketUtility.send(sb.toString());
		   }
		   catch(Exception e)
		   {
		      this.LOGGER.log(Level.SEVERE, "Unable to send File trnasfer command");
		   }
		}

	}
	
	private void ParticipantListActionPerformed(ActionEvent evt){
		
		
		// In this mode a click only sends "CMD AltTab\n"; a send failure is logged and nothing
		// else changes.
		if (isDesktopCentral)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("CMD AltTab").append('\n');
			System.out.println(new StringBuffer().append("sb ->").append(sb.toString()).toString());
			
			try{
				this.socketUtility.send(sb.toString());
			}
			catch(Exception e)
			{
				this.LOGGER.log(Level.SEVERE, "Unable to send CMD AltTab");
			}
		}
		else
		{
			// The other mode looks up a participant page on the classpath and returns quietly when
			// it is absent.
			URL partiListURL = getClass().getClassLoader().getResource("resources/participant_list.jsp");
			this.LOGGER.log(Level.SEVERE, new StringBuffer().append("'Agent not connected' page URL is: ").append(partiListURL).toString());
			if (partiListURL == null) 
			{
				return;
			}
			
			JEditorPane partiArea = new JEditorPane();
			try
			{
				partiArea.setPage(partiListURL);
			}
			catch(IOException ioe)
			{
				this.LOGGER.log(Level.SEVERE, "partiList could not be loaded!", ioe);
			}
			
			JPanel partiPanel = new JPanel();
			partiPanel.setSize(300, 500);
			partiPanel.add(partiArea, "Center");
		}
		
   }
	
	/**
	 * Sends the blank command, then shows the host notice and flips the tooltip and
	 * blankScreenStatus. A failed send is only logged, and changes nothing.
	 */
	private void MeetingDetailsButtonActionPerformed(ActionEvent evt)
	{

		StringBuffer sb = new StringBuffer();
		sb.append("CMD Blank").append('\n');
		System.out.println(new StringBuffer().append("sb ->").append(sb.toString()).toString());

		try
		{
			this.socketUtility.send(sb.toString());
		}
		catch (Exception e)
		{
			this.LOGGER.log(Level.SEVERE, "Unable to send CMD Blank");
			return;
		}
		// The dialog appears only after the send has succeeded, and its text describes the state
		// the flag is about to enter.
		if (!blankScreenStatus)
		{

			JOptionPane.showMessageDialog(null, this.viewerObj.getString("dc.rds.javaviewer.host_blank_msg", this.dc_locale), this.productInfo, JOptionPane.INFORMATION_MESSAGE);
			this.MeetingDetailsButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.unblank_screen", this.dc_locale));

			blankScreenStatus = true;

		}
		else
		{

			JOptionPane.showMessageDialog(null, this.viewerObj.getString("dc.rds.javaviewer.host_unblank_msg", this.dc_locale), this.productInfo, JOptionPane.INFORMATION_MESSAGE);
			this.MeetingDetailsButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.blank_screen", this.dc_locale));

			blankScreenStatus = false;
		}
	}

	private void ViewPPTActionPerformed(ActionEvent evt)
	{
		// Only an applet has an AppletContext. "_blank" asks the browser for a new window, and a
		// malformed address disables the button.
		if (this.applet != null)
		{
			this.LOGGER.log(Level.SEVERE, "Showing PPT page: ");
			String pptURL = "http://show.zoho.com/sharing/view.sas?sd=zx670m0x67020x67021&sc=G00x7c0x67020x67021";
			this.LOGGER.log(Level.SEVERE, new StringBuffer().append("pptURL is ").append(pptURL).toString());
			try
			{
				URL ppt = new URL(pptURL);
				this.applet.getAppletContext().showDocument(ppt, "_blank");
			}
			catch (MalformedURLException murle)
			{
				this.LOGGER.log(Level.SEVERE, "Unable to show PPT page!", murle);
				this.ViewPPT.setEnabled(false);
			}
		}
	}

	private void chatButtonActionPerformed(ActionEvent evt)
	{
		// Lock mode follows the blank handler: send first, then on success show the localized
		// notice, switch the tooltip and icon, and flip lockingStatus.
		if (this.isDesktopCentral)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("CMD LockKeyMouse").append('\n');
			System.out.println(new StringBuffer().append("sb ->").append(sb.toString()).toString());

			try
			{
				this.socketUtility.send(sb.toString());
			}
			catch (Exception e)
			{
				this.LOGGER.log(Level.SEVERE, "Unable to send CMD LockKeyMouse");
				return;
			}

			if (!this.lockingStatus)
			{
				JOptionPane.showMessageDialog(null, this.viewerObj.getString("dc.rds.javaviewer.mouse_key_locked_msg", this.dc_locale), this.productInfo, JOptionPane.INFORMATION_MESSAGE);
				this.chatButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.unlock_keyboard", this.dc_locale));
				this.chatButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/Chat.png")));
				this.lockingStatus = true;
			}
			else
			{

				JOptionPane.showMessageDialog(null, this.viewerObj.getString("dc.rds.javaviewer.mouse_key_unlock_msg", this.dc_locale), this.productInfo, JOptionPane.INFORMATION_MESSAGE);
				this.chatButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.lock_keyboard", this.dc_locale));
				this.chatButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/Chat_D.png")));
				this.lockingStatus = false;

			}
		}
		else
		{
			// Outside lock mode the chat page opens in a browser. chatURL gets "&myname=" plus the
			// viewer's email, and every %27, the percent-encoded apostrophe, is stripped from the
			// whole string. When chatURL is null the string stays empty and is still passed on.
			// Any exception from BrowserLaunch.openURL disables the button.
			String chatString = "";
			if (this.applet != null)
			{
				LOGGER.log(Level.SEVERE, "Showing chat page: ");
				LOGGER.log(Level.SEVERE, new StringBuffer().append("chatURL is ").append(chatURL).toString());
				if(chatURL != null)
					chatString = new StringBuffer().append(chatURL).append("&myname=").append(this.outputServicer.viewerEmail).toString();
				chatString = chatString.replaceAll("%27", "");
				LOGGER.log(Level.SEVERE, new StringBuffer().append("chatString after replace is ").append(chatString).toString());
				try {
					LOGGER.log(Level.FINEST, "BUTTON: Chat window has been created");
					BrowserLaunch.openURL(chatString);
				} catch (Exception e) 
				{
					this.LOGGER.log(Level.SEVERE, "Unable to show chat page!", e);
					this.chatButton.setEnabled(false);
				}
			}
		}
	}

	private void refreshButtonActionPerformed(ActionEvent evt)
	{

		System.out.println("Requesting image refresh ...");
		this.outputServicer.requestRefresh();
	}

	/**
	 * Only handlers attached directly to LOGGER change, because getHandlers does not include those
	 * of parent loggers; the logger's own level stays as it was.
	 */
	private void setLogLevelOnHandlers(Level level)
	{

		Handler[] handlers = this.LOGGER.getHandlers();
		for (int i = 0; i < handlers.length; i++)
		{
			System.out.println(new StringBuffer().append("Handler b4: ").append(handlers[i].getLevel()).toString());
			handlers[i].setLevel(level);
			System.out.println(new StringBuffer().append("Handler after: ").append(handlers[i].getLevel()).toString());
		}
	}

	private void formWindowOpened(WindowEvent evt)
	{

		System.out.println("formWindowOpened");
	}

	private void talkbackButtonActionPerformed(ActionEvent evt)
	{
		// In isDesktopCentral mode, and only with an applet, a click sends "CMD CAD\n"; a send
		// failure is only logged.
		if( this.isDesktopCentral )
		{
			if( null != this.applet )
			{
				StringBuffer sb = new StringBuffer();
				sb.append("CMD CAD").append('\n');
				System.out.println(new StringBuffer().append("sb ->").append(sb.toString()).toString());

				try
				{
					this.socketUtility.send(sb.toString());
				}
				catch (Exception e)
				{
					this.LOGGER.log(Level.SEVERE, "Unable to send CMD CAD");
				}
			}
		}
		else
		{
			if (null != this.applet)
			{
				LOGGER.log(Level.SEVERE, new StringBuffer().append("Showing talkback page: ").append(this.talkbackPage).toString());
				String baseURL = new StringBuffer().append(this.applet.getCodeBase()).append("feedback.jsp").toString();
				// The feedback window is a third of the applet's size and centred in it. For a
				// 1200 by 900 applet the window is 400.0 by 300.0, placed at top (900 - 300) / 2 =
				// 300.0 and left (1200 - 400) / 2 = 400.0; the doubles enter the script text with
				// their decimal point.
				double windowWidth = this.screenWidth / 3.0D;
				double windowHeight = this.screenHeight / 3.0D;
				double topPosition = (this.screenHeight - windowHeight) / 2.0D;
				double leftPosition = (this.screenWidth - windowWidth) / 2.0D;
				String talkbackString = new StringBuffer().append("javascript:window.open(\"").append(baseURL).append("?client=java").append("\", \"JavaTalkback\", \"scrollbars=no, toolbar=no, location=no, directories=no, status=no, menubar=no,  resizable=yes, copyhistory=no, width=").append(windowWidth).append(", height=").append(windowHeight).append(", top=").append(topPosition).append(", left=").append(leftPosition).append("\")").toString();
				try
				{
					URL talkbackURL = new URL(talkbackString);
					LOGGER.log(Level.SEVERE, new StringBuffer().append("talkbackURL is ").append(talkbackURL).toString());
					this.applet.getAppletContext().showDocument(talkbackURL, "invisibleFrame");
				}
				catch (MalformedURLException murle)
				{
					this.LOGGER.log(Level.SEVERE, "Unable to show Talkback page!", murle);
					this.talkbackButton.setEnabled(false);
				}
			}	
		} 
	}

	private void handleAltKeyLocking(Component source)
	{
		this.eventHandler.handleAltKeyLocking(source);
	}
	
	/**
	 * Restores the exact tooltip text that requestcontrolButtonActionPerformed compares against,
	 * so the next click sends ASK again; the icons return to their request state.
	 */
	public void setDefaultReqCtrlButton() {
		
		this.requestcontrolButton.setToolTipText(this.viewerObj.getString("dc.rds.javaviewer.request-control", this.dc_locale));
		this.requestcontrolButton.setIcon(new ImageIcon(getClass().getResource("/resources/images/ReqCtrl.png")));
		this.requestcontrolButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/images/ReqCtrl_C.png")));
	}

	/**
	 * The logout order matters. The alt-key handling runs first, then the servicer is told to stop
	 * and its thread is joined, so nothing is still sending when Viewer.destroy runs. join has no
	 * timeout, so the event thread waits until the servicer thread ends. An interrupt is only
	 * logged, and destroy still runs.
	 */
	private void formWindowClosing(WindowEvent evt)
	{
		this.LOGGER.log(Level.SEVERE, "Logging off ...");
		handleAltKeyLocking(evt.getComponent());
		if (null != this.outputServicer)
		{
			this.outputServicer.stop();
		}
		if (null != this.outputServicerThread)
		{
			try
			{
				this.outputServicerThread.join();
			}
			catch (InterruptedException ie)
			{
				this.LOGGER.log(Level.INFO, "Exception while waiting for output servicer to stop", ie);
			}
		}
		
		this.viewer.destroy();
	}
	
	/**
	 * Sends "INITIATE_CHAT\n". Unlike the blank and lock handlers, it changes no local state, and
	 * a failure is only logged.
	 */
	private void initiateChatActionPerformed(ActionEvent evt){
		StringBuffer sb = new StringBuffer();
		sb.append("INITIATE_CHAT").append('\n');
		
		this.LOGGER.log(Level.SEVERE, "Initiating Chat from this viewer");
		
		try
		{
			this.socketUtility.send(sb.toString());
		}
		catch (Exception e)
		{					
			this.LOGGER.log(Level.SEVERE, "Unable to send CMD INITIATE_CHAT");
		}
		
	}

	/**
	 * The wire format is "SHARE_MONITOR " plus the one-based number and a newline, for example
	 * "SHARE_MONITOR 2\n". A failure is logged and its stack trace printed; by then the caller has
	 * already changed currentMonitor.
	 */
	private void sendMonitorSwitchCommand(int monitorNumber) {

		StringBuffer sb = new StringBuffer();
		sb.append("SHARE_MONITOR ").append(monitorNumber).append('\n');

		try {
			this.socketUtility.send(sb.toString());
		} 
		catch (Exception e) {
			this.LOGGER.log(Level.SEVERE, "Unable to send CMD SHARE_MONITOR");
		e.printStackTrace();
		}

	}

	/**
	 * The first click builds a chooser frame with one large numbered button per monitor, with the
	 * current one outlined in blue. While switchWindowAlive is true, later clicks only restore an
	 * iconified frame and never build a second one.
	 */
	private void multiMonitorButtonActionPerformed(ActionEvent evt)
	{
		if(!switchWindowAlive)
		{
			monitorFrame = new JFrame();
			monitorPanel = new javax.swing.JPanel();

			final Font buttonFont = new Font("ButtonFont", Font.PLAIN, 100);
			final LineBorder curMonitorBorder = new LineBorder( new Color(67, 99, 202), 8);
			final LineBorder normalBorder = new LineBorder( Color.white, 8);

			final JButton buttons[]=new JButton[monitorCount];

			for(int buttonCount=0; buttonCount<monitorCount; buttonCount++)
			{
				// Labels are one-based, so the label text parsed back on a click is the monitor
				// number itself.
				buttons[buttonCount] = new JButton(Integer.toString(buttonCount+1));
				buttons[buttonCount].setPreferredSize(new Dimension(150, 150));
				buttons[buttonCount].setFocusPainted(false);
				buttons[buttonCount].setFont(buttonFont);
				buttons[buttonCount].setForeground(new Color(67, 99, 202));

				if( currentMonitor == buttonCount + 1 )
					buttons[buttonCount].setBorder(curMonitorBorder);
				else
					buttons[buttonCount].setBorder(normalBorder);

				buttons[buttonCount].addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Trace with monitorCount 3 and currentMonitor 2: clicking "3" resets the
						// border of buttons[1], sets currentMonitor to 3, outlines buttons[2] and
						// sends SHARE_MONITOR 3. Clicking the current monitor resends its own
						// number.
						if(e.getSource() instanceof JButton)
						{
							buttons[currentMonitor -1 ].setBorder(normalBorder);
							String text = ((JButton)e.getSource()).getText();
							currentMonitor=Integer.parseInt(text);
							buttons[currentMonitor -1 ].setBorder(curMonitorBorder);
							sendMonitorSwitchCommand(currentMonitor);
						}
					}
				});

				monitorPanel.add(buttons[buttonCount]);
			}

			monitorFrame.addWindowListener( new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					switchWindowAlive = false;
				}
			}
			  );
			monitorFrame.setTitle("Switch Monitor");
			monitorFrame.add(monitorPanel, BorderLayout.CENTER);
			monitorFrame.pack();
			monitorFrame.setVisible(true);
			switchWindowAlive = true;

			monitorFrame.setLocationRelativeTo(null);
			// Set after setVisible, it still governs the next close: the frame is disposed, and
			// the listener above clears switchWindowAlive so that a later click rebuilds it.
			monitorFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		else
		{
			// A frame that is open but not iconified is left as it is and is not brought to the
			// front.
			if( monitorFrame.getState() == JFrame.ICONIFIED)
				monitorFrame.setState(JFrame.NORMAL);					
		}
	}

}
