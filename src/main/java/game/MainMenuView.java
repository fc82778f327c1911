/*
 * Draws and drives the pre-game menus on an OpenGL canvas. The menu field picks which screen
 * display paints each frame, and keyPressed moves between screens by changing that field. Each
 * screen draws a grey quad centred on the window size stored in Settings, then bitmap text through
 * GLUT at positions counted downward from that centre. Hosting starts a server through Session and
 * then joins it as a client, while joining resolves an address and connects a fresh client. When
 * Session reports sailing, or Enter starts a free sail, the next display call hands over to the
 * sea view through ViewManager.
 */
package game;

import com.sun.opengl.util.GLUT;

import game.net.Client;
import game.net.Player;
import game.net.TimeoutException;
import game.net.signals.TextMessage;
import game.utils.Settings;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.glu.GLU;

public class MainMenuView implements GameView {
	/**
	 * Taken from the drawable in init; every draw method uses it, so init must run before reshape
	 * or display.
	 */
	private GL gl;
	
	private GLU glu = new GLU();
	private GLUT glut = new GLUT();
	private int windowWidth;
	private int windowHeight;
	/**
	 * Kept only so getGLAutoDrawable can return it.
	 */
	private GLAutoDrawable drawable;
	
	/* Menu types */
	private final static int MENU_MAIN = 0;
	private final static int MENU_LOBBY = 1;
	private final static int MENU_JOIN_SERVER = 2;
	private final static int MENU_CREDITS = 3;
	private final static int MENU_CHOOSEMAP = 4;
	
	/* Current menu */
	private int menu;
	
	/* Text */
	private TextBuffer host_name_buffer = new TextBuffer(true);
	private TextBuffer lobby_chat_buffer = new TextBuffer(false);
	
	/* For main menu */
	private int mainMenuSelection = MENU_MAIN;
	
	/* If true, will switch to sailing (world) view */
	private boolean switchView = false;
	
	/* True when hosting the game */
	private boolean isServer = false;
	/**
	 * True while 't' has opened chat input in the lobby; while set, keys edit lobby_chat_buffer
	 * instead of running lobby commands.
	 */
	private boolean lobby_typing = false;
	/**
	 * Formats each chat message's arrival time as hours:minutes:seconds in the default time zone.
	 */
	private DateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss"); 
	
	public MainMenuView() {
	}
	
	/**
	 * Sets the flat 2D state the menus draw with: a white clear colour and no texturing, lighting,
	 * depth test or blending.
	 */
	public void init(GLAutoDrawable drawable) {
		this.drawable = drawable;
		gl = drawable.getGL();
		
		gl.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
		
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glDisable(GL.GL_LIGHTING);
		gl.glDisable(GL.GL_DEPTH_TEST);
		gl.glDisable(GL.GL_BLEND);
	}
	
	/**
	 * The size is also written to Settings, because drawQuad and every display method centre on
	 * Settings rather than on these fields. The orthographic projection maps one unit to about one
	 * pixel with the origin at the lower left, so y grows upward and text lines move down by
	 * subtracting from y.
	 */
	public void reshape(GLAutoDrawable drawable, int x, int y, int windowWidth, int windowHeight) {
		Settings.getInstance().setWidth(windowWidth);
		Settings.getInstance().setHeight(windowHeight);
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		
		gl.glViewport(0, 0, this.windowWidth, this.windowHeight);

		/* Establish clipping area (left, right, bottom, top) */
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		glu.gluOrtho2D(0, this.windowWidth - 1, 0, this.windowHeight - 1);
	}
	
	/**
	 * Called for each frame. Only the screen that matches menu is drawn, and any other value draws
	 * just the cleared background. The sailing check runs after drawing, so a start signalled over
	 * the network switches views in the same call.
	 */
	public void display(GLAutoDrawable drawable) {
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		
		switch (menu) {
			case MENU_MAIN:
				displayMainMenu();
				break;
			case MENU_LOBBY:
				displayLobby(drawable);
				break;
			case MENU_JOIN_SERVER:
				displayJoinMenu();
				break;
			case MENU_CREDITS:
				displayCredits();
				break;
			case MENU_CHOOSEMAP:
				displayChooseMap(drawable);
				break;
		}
		
		if (Session.getInstance().isSailing()) {
			startSailing();
		}
		
		if (switchView) {
			switchView = false;
			System.out.println("Switching to sea view");
			ViewManager.getInstance().viewSea();
		}
		
		/* Give other threads a chance to run */
		Thread.yield();
	}
	
	/**
	 * Draws a rectangle centred in the window in the current colour. For example, an 800x600
	 * window with half sizes of 100 gives corners (300,200) and (500,400).
	 */
	private void drawQuad(GL gl, int halfWidth, int halfHeight) {
		int cx = Settings.getInstance().getWidth() / 2;
		int cy = Settings.getInstance().getHeight() / 2;

		gl.glBegin(GL.GL_QUADS);
			gl.glVertex2f(cx - halfWidth, cy - halfHeight);
			gl.glVertex2f(cx + halfWidth, cy - halfHeight);
			gl.glVertex2f(cx + halfWidth, cy + halfHeight);
			gl.glVertex2f(cx - halfWidth, cy + halfHeight);
		gl.glEnd();
	}

	/**
	 * Lists the five choices from top to bottom, 20 pixels apart, with "* " marking the entry
	 * whose position equals mainMenuSelection. The order here must match the cases in
	 * evaluateMainSelection.
	 */
	private void displayMainMenu() {
		// ------ BACKGROUND
		
		gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);
		
		/* Quad parameters */
		int halfWidth = 100;
		int halfHeight = 100;
		
		drawQuad(gl, halfWidth, halfHeight);
		
		// ------ TEXT
		
		/* Set text color */
		gl.glColor3f(1.0f, 1.0f, 1.0f);
		
		int cx = Settings.getInstance().getWidth() / 2;
		int cy = Settings.getInstance().getHeight() / 2;
		
		int x = cx - 80;
		int y = cy + 60;
		
		gl.glRasterPos2f(x, y);
		glut.glutBitmapString(GLUT.BITMAP_TIMES_ROMAN_24, "Main menu");
		
		// This step, plus the one before each entry, leaves a 40-pixel gap under the title.
		y -= 20;
		
		int text_font = GLUT.BITMAP_8_BY_13;
		
		String freeSailCursor = mainMenuSelection == 0 ? "* " : "  ";
		y -= 20;
		print(x, y, freeSailCursor + "Free sail", gl, glut, text_font);
		
		String createServerCursor = mainMenuSelection == 1 ? "* " : "  ";
		y -= 20;
		print(x, y, createServerCursor + "Create server", gl, glut, text_font);
		
		String joinServerCursor = mainMenuSelection == 2 ? "* " : "  ";
		y -= 20;
		print(x, y, joinServerCursor + "Join server", gl, glut, text_font);
		
		String creditsCursor = mainMenuSelection == 3 ? "* " : "  ";
		y -= 20;
		print(x, y, creditsCursor + "Credits", gl, glut, text_font);
		
		String exitCursor = mainMenuSelection == 4 ? "* " : "  ";
		y -= 20;
		print(x, y, exitCursor + "Exit", gl, glut, text_font);
		
		
	}
	
	/**
	 * Shows the host name typed so far. keyPressed fills the buffer while this screen is active
	 * and reads it again when Enter calls join.
	 */
	private void displayJoinMenu() {
		// ------ BACKGROUND
		
		gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);

		int cx = Settings.getInstance().getWidth() / 2;
		int cy = Settings.getInstance().getHeight() / 2;
		
		/* Quad parameters */
		int halfWidth = 150;
		int halfHeight = 70;
		
		drawQuad(gl, halfWidth, halfHeight);

		// ------ TEXT
		
		/* Set text color */
		gl.glColor3f(1.0f, 1.0f, 1.0f);

		int x = cx - 140;
		// Text starts 30 pixels below the quad's top edge; for a 600-high window that is 300 + 70
		// - 30 = 340.
		int y = cy + halfHeight - 30;
		
		print(x, y, "Join server", gl, glut, GLUT.BITMAP_TIMES_ROMAN_24);
		y -= 20;
		
		int text_font = GLUT.BITMAP_8_BY_13;
		print(x, y, "(press ESC to exit, Enter to join)", gl, glut, text_font);
		y -= 50;
		
		print(x, y, "Server name/ip:", gl, glut, text_font);
		y -= 20;
		
		print(x, y, host_name_buffer.toString(), gl, glut, text_font);
	}
	
	/**
	 * Draws the lobby for both host and clients, with isServer choosing the instructions and
	 * whether map arrows are offered. Besides drawing, it carries out a map load that Session
	 * flags as pending, so a map chosen over the network is prepared here.
	 */
	private void displayLobby(GLAutoDrawable drawable) {
		// ------ DATA VALIDATION & INITIALISATION
		
		/* Validate connection to server */
		if (!isServer) {
			// A client whose server is down, or whose net client has stopped, is shut down and
			// sent back to the main menu. The rest of the lobby still draws this frame.
			if ((!Session.getInstance().isServerUp()) || (!Session.getInstance().getNetClient().isRunning())) {
				Session.getInstance().getNetClient().exit();
				menu = MENU_MAIN;
			}
		}
		
		// ------ BACKGROUND
		
		gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);
		
		/* Quad parameters */
		int cx = Settings.getInstance().getWidth() / 2;
		int cy = Settings.getInstance().getHeight() / 2;
		int halfWidth = 300;
		int halfHeight = 300;
		
		drawQuad(gl, halfWidth, halfHeight);
		
		// ------ TEXT STUFF
		
		/* Set text color */
		gl.glColor3f(1.0f, 1.0f, 1.0f);
		
		/* Draw title */
		int x = cx - 280;
		int y = cy + 270;
		print(x, y, "Lobby", gl, glut, GLUT.BITMAP_TIMES_ROMAN_24);
		
		/* Draw instructions */
		String infoLine = isServer ? "(press Enter to start game, ESC to exit)" : "(waiting for server, press ESC to exit)";
		int text_font = GLUT.BITMAP_8_BY_13;
		y -= 20;
		print(x, y, infoLine, gl, glut, text_font);

		// ------ MAPS

		MapLoader mapLoader = MapLoader.getInstance();
		GameMap selectedMap = mapLoader.getSelectedMap();
		
		/* Load selected map if necessary */
		if (Session.getInstance().mapLoadPending()) {
			try {
				// A failed load is only printed, and the following setMapLoaded call is skipped.
				loadMap(selectedMap);
				Session.getInstance().setMapLoaded();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Shows a 1-based position, so index 0 of 3 maps reads "1/3".
		String mapIndexDesc = (mapLoader.getSelectionIndex() + 1) + "/" + mapLoader.getMapCount(); 
		
		/* Draw title */
		if (selectedMap != null) {
			y -= 50;
			print(x, y, "Map " + mapIndexDesc + ": " + selectedMap.name, gl, glut, text_font);
		}
		
		if (isServer) {
			y -= 20;
			print(x, y, "(use left/right arrows to change)", gl, glut, text_font);
		} else {
			y -= 20;
			print(x, y, "(chosen by server)", gl, glut, text_font);
		}
		
		// ------ PLAYER LIST (upper right)

		/* Draw player names */
		x = cx + 20;
		y = cy + 230;
		
		y -= 30;
		print(x, y, "Players:", gl, glut, text_font);
		// Lists each player the net client knows as "name: address", 20 pixels apart, in the right
		// half of the panel.
		Player[] players = Session.getInstance().getNetClient().getPlayers();
		for (int i = 0; i < players.length; i++) {
			y -= 20;
			print(x, y, players[i].getName() + ": " + players[i].getAddress(), gl, glut, text_font);
		}

		// ------ CHAT

		drawLobbyChat(gl);
		
		// ------ MINI MAP

		/* Minimap position */
		x = cx - 180;
		y = cy + 50;
		if (selectedMap != null) {
			/* Save all attributes */
			gl.glPushAttrib(GL.GL_ALL_ATTRIB_BITS);
			
			/* Restore attributes */
			gl.glPopAttrib();
		}
	}

	/**
	 * Draws two white boxes near the bottom of the lobby panel: a one-line input box, and above it
	 * a 155-pixel message area. The typed text and the stored messages are then drawn over them.
	 */
	private void drawLobbyChat(GL gl) {
		// ------ HEADER

		/* xy is lower left corner of chat area */
		int cx = Settings.getInstance().getWidth() / 2;
		int cy = Settings.getInstance().getHeight() / 2;
		int x = cx - 280;
		int y = cy - 280;
		int text_font = GLUT.BITMAP_8_BY_13;
		
		/* Chat header */
		print(x, y + 195, "Chat (press 't' to start typing)", gl, glut, text_font);
		
		/* Chat input area */
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glBegin(GL.GL_QUADS);
			gl.glVertex2f(x, y);
			gl.glVertex2f(x + 560, y);
			gl.glVertex2f(x + 560, y + 20);
			gl.glVertex2f(x, y + 20);
		gl.glEnd();
		
		/* Chat message area */
		y = cy - 255;
		gl.glBegin(GL.GL_QUADS);
			gl.glVertex2f(x, y);
			gl.glVertex2f(x + 560, y);
			gl.glVertex2f(x + 560, y + 155);
			gl.glVertex2f(x, y + 155);
		gl.glEnd();
		
		/* Chat input text */
		y = cy - 275;
		x += 5;
		gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
		
		if (lobby_typing) {
			String cursor = "_";
			// Blinks the cursor, which shows for the first 250 ms of each 500 ms period of the
			// clock.
			if (System.currentTimeMillis() % 500 > 250) {
				cursor = "";
			}
			print(x, y, lobby_chat_buffer.toString() + cursor, gl, glut, text_font);
		}
		
		// ------ CHAT MESSAGES
		
		TextMessage[] messages = Session.getInstance().getLobbyMessages().getMessages();
		// Messages are written downward, starting 15 pixels below this line and 15 pixels apart,
		// so ten lines fit inside the message area.
		y = cy - 100;
		text_font = GLUT.BITMAP_HELVETICA_12;
		
		for (int i = 0; i < messages.length; i++) {
			TextMessage msg = messages[i];
			
			String arrivedString = dateFormatter.format(new Date(msg.getArriveTime()));
			String senderString;
			
			String playerName = msg.getPlayerName();
			// A message with no player name is drawn in yellow with no sender.
			if (playerName == null) {
				senderString = "";
				gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f);
			} else {
				Player p = getPlayer(playerName);
				// A sender whose player is currently sailing is tagged as playing; a name missing
				// from the player list is shown plainly.
				if (p != null && p.getState() == Player.STATE_SAILING) {
					senderString = "(PLAYING) <" + playerName + "> ";
				} else {
					senderString = "<" + playerName + "> ";
				}
				gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
			}
			
			/* Format chat message */
			String str = arrivedString + " " + senderString + msg.getMessage();
			
			y -= 15;
			print(x, y, str, gl, glut, text_font);
		}
	}
	
	/**
	 * Searches the net client's current players in order for an exact name. It returns the first
	 * match, or null when none matches.
	 */
	private Player getPlayer(String name) {
		Player[] players = Session.getInstance().getNetClient().getPlayers();
		for (int i = 0; i < players.length; i++) {
			if (players[i].getName().equals(name)) {
				return players[i];
			}
		}
		return null;
	}
	
	/**
	 * The free-sail screen. It shows the selected map and its position in the list and, like the
	 * lobby, carries out a map load that Session marks as pending.
	 */
	private void displayChooseMap(GLAutoDrawable drawable) {
		// ------ BACKGROUND
		
		gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);
		
		/* Quad parameters */
		int cx = Settings.getInstance().getWidth() / 2;
		int cy = Settings.getInstance().getHeight() / 2;
		int halfWidth = 200;
		int halfHeight = 200;
		
		drawQuad(gl, halfWidth, halfHeight);
		
		// ------ TEXT STUFF
		
		/* Set text color */
		gl.glColor3f(1.0f, 1.0f, 1.0f);
		
		/* Draw title */
		int x = cx - 180;
		int y = cy + 170;
		print(x, y, "Choose map", gl, glut, GLUT.BITMAP_TIMES_ROMAN_24);
		
		/* Draw instructions */
		int text_font = GLUT.BITMAP_8_BY_13;
		y -= 20;
		print(x, y, "(press Enter to start game, ESC to exit)", gl, glut, text_font);

		// ------ MAPS

		MapLoader mapLoader = MapLoader.getInstance();
		GameMap selectedMap = mapLoader.getSelectedMap();
		
		String mapIndexDesc = (mapLoader.getSelectionIndex() + 1) + "/" + mapLoader.getMapCount(); 
		
		/* Draw title */
		y -= 50;
		print(x, y, "Map " + mapIndexDesc + ": " + selectedMap.name, gl, glut, text_font);
		
		y -= 20;
		print(x, y, "(use left/right arrows to change)", gl, glut, text_font);
		
		/* Load selected map if necessary */
		if (Session.getInstance().mapLoadPending()) {
			try {
				loadMap(selectedMap);
				Session.getInstance().setMapLoaded();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/* Minimap position */
		x = cx - 80;
		y = cy - 80;
		if (selectedMap != null) {
			/* Save all attributes */
			gl.glPushAttrib(GL.GL_ALL_ATTRIB_BITS);
			
			/* Restore attributes */
			gl.glPopAttrib();
		}
	}
	
	/**
	 * Prepares a map by marking every turnpoint inactive, then tells Session the map is loaded.
	 */
	private void loadMap(GameMap map) throws Exception {
		Turnpoint[] turnpoints = map.turnpoints;
		for (int i = 0; i < turnpoints.length; i++) {
			turnpoints[i].setActive(false);
		}
		
		Session.getInstance().setMapLoaded();
	}
	
	/**
	 * Sets the raster position in window coordinates, then draws s as a bitmap string from there.
	 */
	private void print(int x, int y, String s, GL gl, GLUT glut, int font) {
		gl.glRasterPos2f(x, y);
		glut.glutBitmapString(font, s);
	}
	
	/**
	 * Draws a fixed credits list. Each heading sits lh (30) below the previous entry, and its name
	 * line sits lh - 10 (20) below the heading.
	 */
	private void displayCredits() {
		// ------ BACKGROUND
		
		gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);

		int cx = Settings.getInstance().getWidth() / 2;
		int cy = Settings.getInstance().getHeight() / 2;
		
		/* Quad parameters */
		int halfWidth = 200;
		int halfHeight = 160;
		
		drawQuad(gl, halfWidth, halfHeight);

		// ------ TEXT
		
		int lh = 30;
		int x = cx - halfWidth + 20;
		int y = cy + halfHeight - 30;
		
		gl.glColor3f(1.0f, 1.0f, 1.0f);
		print(x, y, "Credits", gl, glut, GLUT.BITMAP_TIMES_ROMAN_24);

		int text_font = GLUT.BITMAP_8_BY_13;
		y -= lh;
		print(x, y, "Project manager", gl, glut, text_font);
		y -= lh - 10;
		print(x, y, "  Alex Example", gl, glut, text_font);
		y -= lh;
		print(x, y, "Artist", gl, glut, text_font);
		y -= lh - 10;
		print(x, y, "  Pat Sample", gl, glut, text_font);
		y -= lh;
		print(x, y, "Code", gl, glut, text_font);
		y -= lh - 10;
		print(x, y, "  Sam Placeholder (graphics & physics)", gl, glut, text_font);
		y -= 20;
		print(x, y, "  Robin Tester (network)", gl, glut, text_font);
		y -= lh;
		print(x, y, "Testing", gl, glut, text_font);
		y -= lh - 10;
		print(x, y, "  All you friends", gl, glut, text_font);
		
		y -= lh;
		print(x, y, "More info:", gl, glut, text_font);
		y -= lh - 10;
		print(x, y, "http://project.example/", gl, glut, text_font);
	}
	
	/**
	 * Routes each key by the current screen: the cursor and actions on the main menu, map choice
	 * and start in free sail, host-name typing when joining, commands or chat typing in the lobby.
	 * Any key returns from credits.
	 */
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		
		if (menu == MENU_MAIN) {
			switch (key) {
				case KeyEvent.VK_UP:
					mainMenuSelection--;
					// The selection is clamped to 0..4 to match the five entries and does not
					// wrap.
					if (mainMenuSelection < 0) mainMenuSelection = 0;
					break;
				case KeyEvent.VK_DOWN:
					mainMenuSelection++;
					if (mainMenuSelection > 4) mainMenuSelection = 4;
					break;
				case KeyEvent.VK_ENTER:
					evaluateMainSelection();
					break;
				case KeyEvent.VK_ESCAPE:
					Main.getInstance().exit();
					break;
			}
		} else if (menu == MENU_CHOOSEMAP) {
			if (key == KeyEvent.VK_ESCAPE) {
				menu = MENU_MAIN;
				return;
			} else if (key == KeyEvent.VK_ENTER) {
				// Marks sailing as started in Session, then sets switchView so the next display
				// call opens the sea view.
				Session.getInstance().sailingStarts();
				startSailing();
			} else if (key == KeyEvent.VK_RIGHT) {
				MapLoader.getInstance().increaseSelection();
				GameMap selectedMap = MapLoader.getInstance().getSelectedMap();
				// Each map change is reported to Session by name.
				Session.getInstance().mapNameChanged(selectedMap.name);
			} else if (key == KeyEvent.VK_LEFT) {
				MapLoader.getInstance().decreaseSelection();
				GameMap selectedMap = MapLoader.getInstance().getSelectedMap();
				Session.getInstance().mapNameChanged(selectedMap.name);
			}
		} else if (menu == MENU_JOIN_SERVER) {
			if (key == KeyEvent.VK_ESCAPE) {
				// ESC also shuts down the session's net client before returning to the main menu.
				Session.getInstance().getNetClient().exit();
				menu = MENU_MAIN;
			} else if (key == KeyEvent.VK_ENTER) {
				/* Join server */
				if (join(host_name_buffer.toString())) {
					System.out.println("Join complete");
					menu = MENU_LOBBY;
				} else {
					System.out.println("Join failed");
					menu = MENU_MAIN;
				}
			} else {
				// Any other key edits the host name.
				host_name_buffer.keyPressed(e);
			}
		} else if (menu == MENU_LOBBY) {
			if (!lobby_typing) {
				if (key == KeyEvent.VK_ESCAPE) {
					// The host first leaves as a client and then terminates its server. isServer
					// is cleared so that a later lobby visit starts as a client.
					Session.getInstance().getNetClient().exit();
					if (isServer) {
						/* Hard exit */
						Session.getInstance().getNetServer().terminateServer();
					}
					menu = MENU_MAIN;
					isServer = false;
				} else if (key == KeyEvent.VK_ENTER) {
					if (isServer) {
						// Only the host can start; clients wait until Session reports sailing,
						// which display checks.
						Session.getInstance().getNetServer().startSailing();
					}
				} else if (key == KeyEvent.VK_RIGHT) {
					if (isServer) {
						MapLoader.getInstance().increaseSelection();
						GameMap selectedMap = MapLoader.getInstance().getSelectedMap();
						// The host's map change goes out through the server by name, not through
						// Session.
						Session.getInstance().getNetServer().chooseMap(selectedMap.name);
					}
				} else if (key == KeyEvent.VK_LEFT) {
					if (isServer) {
						MapLoader.getInstance().decreaseSelection();
						GameMap selectedMap = MapLoader.getInstance().getSelectedMap();
						Session.getInstance().getNetServer().chooseMap(selectedMap.name);
					}
				} else if (e.getKeyChar() == 't') {
					/* Start typing */
					lobby_typing = true;
				}
			} else {
				if (key == KeyEvent.VK_ESCAPE) {
					/* Stop typing */
					lobby_chat_buffer.reset();
					lobby_typing = false;
				} else if (key == KeyEvent.VK_ENTER) {
					/* Send message to all players */
					Client client = Session.getInstance().getNetClient();
					String text = lobby_chat_buffer.toString();
					// Empty input sends nothing but still closes the input line.
					if (text.length() > 0) {
						// The message carries this player's name and goes to every player as a
						// serializable signal.
						client.signalToAll(Session.SIGNAL_SERIALIZABLE, new TextMessage(client.getPlayerName(), text));
					}
					lobby_chat_buffer.reset();
					lobby_typing = false;
				} else {
					lobby_chat_buffer.keyPressed(e);
				}
			}
		} else if (menu == MENU_CREDITS) {
			menu = MENU_MAIN;
		}
	}
	
	/**
	 * Resolves serverName, replaces the session's client with a new one, registers Session for
	 * game-state events and connects, returning true on success. "localhost" resolves through
	 * getLocalHost, so it targets this machine's own address. An unknown host returns false at
	 * once, and any failure while connecting exits the client and returns false.
	 */
	private boolean join(String serverName) {
		System.out.println("Joining to " + serverName);
		
		InetAddress address = null;
		
		try {
			if (serverName.equals("localhost")) {
				address = InetAddress.getLocalHost();
			} else {
				address = InetAddress.getByName(serverName);
			}
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return false;
		}
		
		/* Create client for communicating with server */
		Session.getInstance().resetClient();
		Client client = Session.getInstance().getNetClient();
		try {
			client.registerGameStateListener(Session.getInstance());
			if (address != null) {
				client.join(address);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			client.exit();
		} catch (TimeoutException e) {
			e.printStackTrace();
			client.exit();
		} catch (Exception e) {
			e.printStackTrace();
			client.exit();
		}

		return false;
	}
	
	/**
	 * The order matters here: mark as host, flush old lobby chat, start the server, announce the
	 * initial map, then join it as a client. If the join fails, the server stops and the menu stays
	 * on the main screen.
	 */
	private void hostGame() {
		try {
			/* Create server */
			isServer = true;
			
			/* Flush messages (from previous session) */
			Session.getInstance().getLobbyMessages().reset();
			
			// The server must exist before getNetServer is used to announce the map.
			Session.getInstance().startServer();
			
			/* Choose initial map */
			Session.getInstance().getNetServer().chooseMap(MapLoader.getInstance().getSelectedMap().name);
			
			/* Join our own server */
			if (join("localhost")) {
				menu = MENU_LOBBY;
			} else {
				System.out.println("could not join local game");
				Session.getInstance().getNetServer().terminateServer();
				isServer = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only sets a flag; the switch itself happens at the end of the next display call.
	 */
	private void startSailing() {
		switchView = true;
	}
	
	/**
	 * Maps cursor positions 0..4 to Free sail, Create server, Join server, Credits and Exit, in
	 * the order displayMainMenu draws them.
	 */
	private void evaluateMainSelection() {
		switch (mainMenuSelection) {
			case 0:
				menu = MENU_CHOOSEMAP;
				break;
			case 1:
				/* Start (create) server */
				hostGame();
				break;
			case 2:
				/* Join server */
				menu = MENU_JOIN_SERVER;
				break;
			case 3:
				menu = MENU_CREDITS;
				break;
			case 4:
				/* Exit */
				Main.getInstance().exit();
				break;
		}
	}
	
	/**
	 * Returns the drawable given to init, or null before init.
	 */
	public GLAutoDrawable getGLAutoDrawable() {
		return drawable;
	}
	
	public void displayChanged(GLAutoDrawable drawable,
			boolean modeChanged,
			boolean deviceChanged) {
	}
	
	public void keyTyped(KeyEvent e) {
	}
	
	public void keyReleased(KeyEvent e) {
	}
	
	public void mouseDragged(MouseEvent e) {
	}
	
	public void mouseMoved(MouseEvent e) {
	}
	
	public void mouseWheelMoved(MouseWheelEvent e) {
	}
	
}
