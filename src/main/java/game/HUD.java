/*
 * Draws the 2D overlay on top of the 3D sailing scene: force bars, frame rate, compass, speed,
 * chat lines and the line being typed, a debug panel, finish statistics and a minimap. draw
 * switches to a pixel-aligned orthographic projection, renders each part in turn, and then
 * restores the projection, lighting and depth test it changed. drawFpsOnly is a reduced version of
 * the same frame. The minimap texture is built once in the constructor from the terrain height
 * grid, while marker textures are loaded on first use and cached by resource name. setRace must be
 * called before draw, which queries the race every frame, and player data comes from the session's
 * network client.
 */
package game;

import com.sun.opengl.util.GLUT;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import game.net.Client;
import game.net.Player;
import game.net.SpatialInfo;
import game.net.signals.FinishSignal;
import game.net.signals.TextMessage;
import game.utils.FpsCounter;
import game.utils.Settings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

public class HUD
{
    private int windowWidth;
    private int windowHeight;

    /**
     * Counts frames. draw and drawFpsOnly each call count once, so only one of them should run per
     * frame or the reported rate is inflated.
     */
    private FpsCounter fpsCounter = new FpsCounter(50);
    /**
     * Shared by draw, which uses one fraction digit for speed, and drawDebug, which uses five.
     * Each sets the digit count itself just before formatting, because the other leaves it
     * changed.
     */
    private NumberFormat formatter;
    private boolean debug = false;
    private int mapTextureId;

    private float[] green = {0, 1.0f, 0};
    private float[] yellow = {1.0f, 1.0f, 0};
    private float[] gray = {0.8f, 0.8f, 0.8f};

    /**
     * Side length in pixels of the minimap square. The marker drawers also use it to scale world
     * coordinates into map pixels.
     */
    private float map_quad_size = 200;
    private Race race;

    /**
     * Holds incoming chat lines; draw renders them and then calls removeOldMessages each frame.
     */
    private MessageStore messages = new MessageStore(10, 10);

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public boolean isDebug()
    {
        return debug;
    }

    /**
     * True while the player is composing a chat line; draw then shows text_message followed by a
     * blinking cursor.
     */
    private boolean typing_message = false;

    public void setTypingMessage(boolean typing_message)
    {
        this.typing_message = typing_message;
    }

    public boolean isTypingMessage()
    {
        return typing_message;
    }

    private TextBuffer text_message = new TextBuffer(false);

    public TextBuffer getTextMessageBuffer()
    {
        return text_message;
    }

    public int getFps()
    {
        return fpsCounter.getFps();
    }

    public void setRace(Race race)
    {
        this.race = race;
    }

    public MessageStore getMessageStore()
    {
        return messages;
    }

    /**
     * Needs a current GL context, because the minimap texture is uploaded here. heights[i][j]
     * becomes texel column i, row j, and heights must have at least one row, since the length of
     * its first row is read.
     */
    public HUD(int windowWidth, int windowHeight, GL gl, int[][] heights, float waterLevel) throws IOException
    {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        mapTextureId = loadMapTexture(gl, heights, waterLevel);

        formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(5);
        formatter.setMinimumFractionDigits(5);

        compass = new Compass();
    }

    /**
     * Only updates the sizes used for the projection and layout. Positions derived from them, such
     * as the minimap centre, are recomputed on the next draw.
     */
    public void setWindowSize(int windowWidth, int windowHeight)
    {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }

    public void drawFpsOnly(GL gl)
    {
        // Resets the current matrix so the 3D camera transform does not move HUD vertices. The
        // method itself leaves modelview current on exit.
        gl.glLoadIdentity();
        gl.glMatrixMode(GL.GL_PROJECTION);
        // Saves the 3D projection so the pop at the end restores it. This push must be matched by
        // that pop before returning.
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // Maps one unit to one pixel with the origin at the bottom-left. Because y grows upward,
        // text near the top is placed at windowHeight minus an offset.
        glu.gluOrtho2D(0.0, windowWidth - 1, 0.0, windowHeight - 1);

        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glDisable(GL.GL_LIGHTING);
        gl.glDisable(GL.GL_TEXTURE_2D);

        print(10, windowHeight - 25, "" + fpsCounter.getFps(), gl, glut);
        // Counts this frame after the rate has been printed, so the number shown lags by one
        // frame.
        fpsCounter.count();

        gl.glPopMatrix();
        gl.glMatrixMode(GL.GL_MODELVIEW);
    }

    public void draw(GL gl, Boat boat, GameMap map)
    {
        gl.glLoadIdentity();
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        glu.gluOrtho2D(0.0, windowWidth - 1, 0.0, windowHeight - 1);


        gl.glDisable(GL.GL_LIGHTING);
        gl.glDisable(GL.GL_TEXTURE_2D);
        gl.glDisable(GL.GL_DEPTH_TEST);

        // Alpha blending for the translucent force bars. It only takes effect when GL_BLEND is on,
        // which drawMap enables and the shown code never turns off.
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

        gl.glColor4f(0.0f, 1.0f, 0.0f, 0.75f);
        gl.glBegin(GL.GL_QUADS);
        // Vertical bar from y = 20 up to Fi times 50000. For example, Fi = 0.001 puts the top at
        // 50. A negative Fi draws the bar downward from y = 20.
        double fiBar = boat.Fi * 50000;
        gl.glVertex2d(10, 20);
        gl.glVertex2d(20, 20);
        gl.glVertex2d(20, fiBar);
        gl.glVertex2d(10, fiBar);
        gl.glEnd();

        gl.glBegin(GL.GL_QUADS);
        // Horizontal bar from x = 20 to |Fj| times 50000, so both sideways directions extend to
        // the right. For example, Fj = -0.002 reaches x = 100.
        double fjBar = Math.abs(boat.Fj * 50000);
        gl.glVertex2d(20, 10);
        gl.glVertex2d(fjBar, 10);
        gl.glVertex2d(fjBar, 20);
        gl.glVertex2d(20, 20);
        gl.glEnd();

        // Switches back to plain replacement so the bitmap text is drawn opaque.
        gl.glBlendFunc(GL.GL_ONE, GL.GL_ZERO);
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        print(25, 25, "forces", gl, glut);

        print(10, windowHeight - 25, "" + fpsCounter.getFps(), gl, glut);
        fpsCounter.count();
        SpatialInfo location = boat.getLocation();

        // The compass is drawn after the force bars and before the speed readout, using the boat
        // heading from the same SpatialInfo snapshot.
        compass.setAngle(location.boat_angle);
        compass.display(gl, windowWidth, windowHeight);

        gl.glDisable(GL.GL_TEXTURE_2D);

        // Speed is multiplied by 100 and shown with one decimal next to the knots label. For
        // example, boat_speed 0.0523 prints 5.2.
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);
        print(windowWidth - 100, 20, formatter.format(location.boat_speed * 100), gl, glut, GLUT.BITMAP_TIMES_ROMAN_24);
        print(windowWidth - 60, 20, "knots", gl, glut);

        if (debug)
            drawDebug(location, boat, map, gl, glut);

        if (typing_message)
        {
            String cursor = "_";
            // Blinks with a 500 ms period: the underscore shows while the remainder is 0 to 250
            // and is hidden from 251 to 499.
            if ((System.currentTimeMillis() % 500) > 250)
                cursor = "";
            print(20, 100, text_message.toString() + cursor, gl, glut);
        }

        drawMessages(gl, glut);
        // Pruning runs after the messages are drawn, so it only affects what later frames show.
        messages.removeOldMessages();

        if (race.isFinished())
        {
            drawPlayerStats(gl, glut, race);
        }

        // Centres the minimap 10 px from the top-right corner. In a 1024x768 window, mapX = 1024 -
        // 110 = 914 and mapY = 768 - 110 = 658.
        int mapX = (int) (windowWidth - (map_quad_size / 2.0f + 10));
        int mapY = (int) (windowHeight - (map_quad_size / 2.0f + 10));
        drawMap(gl, glut, boat, map, mapX, mapY);

        // Restores the blend function, colour, lighting and depth test that the 3D scene relies
        // on. Texturing and blending are left as drawMap set them.
        gl.glBlendFunc(GL.GL_ONE, GL.GL_ZERO);
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glEnable(GL.GL_LIGHTING);
        gl.glEnable(GL.GL_DEPTH_TEST);

        gl.glPopMatrix();
        gl.glMatrixMode(GL.GL_MODELVIEW);
    }

    /**
     * HH:mm:ss on a 24-hour clock in the default time zone, used to stamp each message with its
     * arrival time.
     */
    private DateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");

    private void drawMessages(GL gl, GLUT glut)
    {
        int x = 10;
        int y = windowHeight - 10;

        TextMessage[] messages = this.messages.getMessages();

        for (int i = 0; i < messages.length; i++)
        {
            TextMessage message = messages[i];
            String time = dateFormatter.format(new Date(message.getArriveTime()));
            String playerName = message.getPlayerName();
            String player;
            if (playerName == null)
            {
                player = "";
                gl.glColor4f(0.0f, 0.5f, 0.0f, 0);
            } else
            {
                // Lobby status is looked up by name on the network client. If the name is unknown,
                // the result is null and the plain prefix is used.
                Player p = getPlayer(playerName);
                if (p != null && p.getState() == Player.STATE_LOBBY)
                {
                    player = "(LOBBY) <" + playerName + "> ";
                } else
                {
                    player = "<" + playerName + "> ";
                }
                gl.glColor4f(0, 0, 0, 0);
            }
            String messageLine = time + " " + player + message.getMessage();
            y -= 15;
            print(x, y, messageLine, gl, glut);
        }
    }


    /**
     * Linear search by exact, case-sensitive name over the client's current player list. Returns
     * null when no player matches.
     */
    private Player getPlayer(String playerName)
    {
        Player[] players = Session.getInstance().getNetClient().getPlayers();
        for (int i = 0; i < players.length; i++)
        {
            if (players[i].getName().equals(playerName))
                return players[i];
        }
        return null;
    }

    /**
     * Fills a translucent 340 by 340 px grey panel at the top-left, then prints values in 13 px
     * rows starting at windowHeight - 30. Because scale is 1.0, forces are shown unscaled.
     */
    private void drawDebug(SpatialInfo info, Boat boat, GameMap map, GL gl, GLUT glut)
    {
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);
        gl.glBegin(GL.GL_QUADS);
        gl.glVertex2f(10, windowHeight - 10);
        gl.glVertex2f(10, windowHeight - 350);
        gl.glVertex2f(350, windowHeight - 350);
        gl.glVertex2f(350, windowHeight - 10);
        gl.glEnd();

        gl.glBlendFunc(GL.GL_ONE, GL.GL_ZERO);
        gl.glColor3f(1.0f, 1.0f, 1.0f);

        int x = 20;
        int dy = 13;
        int y = windowHeight - 30;
        double scale = 1.0;
        // Restores five fraction digits, since draw left the shared formatter at one.
        formatter.setMaximumFractionDigits(5);
        formatter.setMinimumFractionDigits(5);

        print(x, y, "*** Debug (press d to close) ***", gl, glut);
        y -= dy;
        print(x, y, "", gl, glut);
        y -= dy;
        print(x, y, "fps:        " + fpsCounter.getFps(), gl, glut);
        y -= dy;
        print(x, y, "loc:        "
                + formatter.format(info.boat_location[0])
                + " " + formatter.format(info.boat_location[1])
                + " " + formatter.format(info.boat_location[2]),
                gl, glut);
        y -= dy;
        print(x, y, "speed:      " + formatter.format(info.boat_speed), gl, glut);
        y -= dy;
        print(x, y, "angle:      " + formatter.format(info.boat_angle), gl, glut);
        y -= dy;
        print(x, y, "heel:       " + formatter.format(info.boat_heel), gl, glut);
        y -= dy;
        print(x, y, "sail max:   " + formatter.format(info.sail_max_angle), gl, glut);
        y -= dy;
        print(x, y, "sail curr:  " + formatter.format(info.sail_current_angle), gl, glut);
        y -= dy;
        print(x, y, "rudder:     " + formatter.format(info.rudder_angle), gl, glut);

        y -= dy;
        print(x, y, "", gl, glut);
        y -= dy;
        print(x, y, "Physics", gl, glut);
        y -= dy;
        print(x, y, "Fsail: " + formatter.format(scale * boat.Fsail), gl, glut);
        y -= dy;
        print(x, y, "Fi:    " + formatter.format(scale * boat.Fi), gl, glut);
        y -= dy;
        print(x, y, "Fj:    " + formatter.format(scale * boat.Fj), gl, glut);
        y -= dy;
        print(x, y, "Fk:    " + formatter.format(scale * boat.Fk), gl, glut);
        y -= dy;
        print(x, y, "F:     " + formatter.format(scale * boat.F), gl, glut);
        y -= dy;
        print(x, y, "wind angle: " + formatter.format(map.wind_angle), gl, glut);
        y -= dy;
        print(x, y, "wind speed: " + formatter.format(map.wind_speed), gl, glut);
        y -= dy;
        print(x, y, "sail/wind angle: " + formatter.format(boat.angle_sail_wind), gl, glut);

        y -= dy;
        print(x, y, "", gl, glut);
        // The label names the state the key would switch to, so it reads "off" while forcedDrive
        // is currently true.
        String forcedState = SailingView.forcedDrive ? "off" : "on";
        y -= dy;
        print(x, y, "Press F3 to switch forced drive " + forcedState, gl, glut);
        String forcesState = SailingView.applyForces ? "off" : "on";
        y -= dy;
        print(x, y, "Press F4 to switch forces " + forcesState, gl, glut);
    }

    /**
     * Places text at (x, y) with the 8x13 bitmap font. The raster position goes through the
     * current modelview, which is how the names printed in drawBoatSymbol follow their marker.
     */
    private void print(int x, int y, String text, GL gl, GLUT glut)
    {
        gl.glRasterPos2f(x, y);
        glut.glutBitmapString(GLUT.BITMAP_8_BY_13, text);
    }

    private void print(int x, int y, String text, GL gl, GLUT glut, int font)
    {
        gl.glRasterPos2f(x, y);
        glut.glutBitmapString(font, text);
    }

    boolean loaded = false;


    /**
     * Builds an RGB texture one texel smaller than the height grid in each direction. A texel
     * above waterLevel is grey, with the height as its brightness; every other texel is pure blue.
     */
    private int loadMapTexture(GL gl, int[][] heights, float waterLevel)
    {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        int id = textures[0];

        gl.glBindTexture(GL.GL_TEXTURE_2D, id);

        // For example, a 257 by 257 grid gives a 256 by 256 texture, which needs 3 * 256 * 256 =
        // 196608 bytes.
        int width = heights.length - 1;
        int height = heights[0].length - 1;

        ByteBuffer bb = ByteBuffer.allocateDirect(3 * width * height);

        // j is the outer loop, so texels are written row by row with i running across each row,
        // which is the order glTexImage2D reads the buffer.
        for (int j = 0; j < height; j++)
        {
            for (int i = 0; i < width; i++)
            {
                if (heights[i][j] > waterLevel)
                {
                    // The cast keeps only the low 8 bits, which GL reads as unsigned, so a height
                    // of 300 is drawn with brightness 44.
                    byte h = (byte) heights[i][j];
                    bb.put(h);
                    bb.put(h);
                    bb.put(h);
                } else
                {
                    bb.put((byte) 0);
                    bb.put((byte) 0);
                    bb.put((byte) 255);
                }
            }
        }
        // The puts left the buffer position at the end; rewinding makes glTexImage2D read from the
        // first byte.
        bb.rewind();

        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);

        gl.glTexImage2D(GL.GL_TEXTURE_2D,
                        0,
                        GL.GL_RGB,
                        width,
                        height,
                        0,
                        GL.GL_RGB,
                        GL.GL_UNSIGNED_BYTE,
                        bb);

        return id;
    }

    private GLU glu = new GLU();

    private GLUT glut = new GLUT();

    private Compass compass;

    /**
     * Cache of loaded textures, keyed by classpath resource name.
     */
    private Map<String, Texture> textures = new HashMap<String, Texture>();

    /**
     * Loads a PNG from the classpath with mipmaps on first use and caches it. If loading throws
     * IOException, the stack trace is printed, null is returned and nothing is cached, so the next
     * call tries again.
     */
    private Texture getTexture(String name)
    {
        Texture texture = textures.get(name);
        if (texture == null)
        {
            try
            {
                texture = TextureIO.newTexture(getClass().getClassLoader().getResource(name), true, "png");
                textures.put(name, texture);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return texture;
    }

    /**
     * Draws a size by size quad centred on the origin. When flip is set, t = 0 is at the top edge
     * instead of t = 1, which mirrors the image vertically.
     */
    private void drawQuad(GL gl, float size, boolean flip)
    {
        float half = size / 2.0f;
        gl.glBegin(GL.GL_QUADS);

        if (flip)
            gl.glTexCoord2f(0, 0);
        else
            gl.glTexCoord2f(0, 1);
        gl.glVertex2f(-half, half);

        if (flip)
            gl.glTexCoord2f(0, 1);
        else
            gl.glTexCoord2f(0, 0);
        gl.glVertex2f(-half, -half);

        if (flip)
            gl.glTexCoord2f(1, 1);
        else
            gl.glTexCoord2f(1, 0);
        gl.glVertex2f(half, -half);

        if (flip)
            gl.glTexCoord2f(1, 0);
        else
            gl.glTexCoord2f(1, 1);
        gl.glVertex2f(half, half);

        gl.glEnd();
    }

    /**
     * Quad centred on the screen size from Settings, with x and y as half-extents, so drawQuad(gl,
     * 200, 200) covers 400 by 400 px.
     */
    private void drawQuad(GL gl, int x, int y)
    {
        int cx = Settings.getInstance().getWidth() / 2;
        int cy = Settings.getInstance().getHeight() / 2;
        gl.glBegin(GL.GL_QUADS);
        gl.glVertex2f(cx - x, cy - y);
        gl.glVertex2f(cx + x, cy - y);
        gl.glVertex2f(cx + x, cy + y);
        gl.glVertex2f(cx - x, cy + y);
        gl.glEnd();
    }

    /**
     * Draws the textured map centred at (x, y), then the turnpoint markers. When a boat is given,
     * it also draws this player's arrow in green and each sailing remote player in yellow. All
     * markers are offset from the map centre by the translation pushed here.
     */
    public void drawMap(GL gl, GLUT glut, Boat boat, GameMap map, int x, int y)
    {
        gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);
        gl.glBindTexture(GL.GL_TEXTURE_2D,
                         mapTextureId);
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);

        drawQuad(gl, map_quad_size, true);
        for (int i = 0; i < map.turnpoints.length; i++)
        {
            Turnpoint tp = map.turnpoints[i];
            float[] color;
            if (tp.isActive())
                color = green;
            else
                color = gray;

            drawTurnPoint(gl, tp.getLocation(), map, color, i);
        }
        if (boat != null)
        {
            Client netClient = Session.getInstance().getNetClient();
            drawBoatSymbol(gl, glut, boat.getLocation(), netClient.getPlayerName(), map, green);

            Player[] players = netClient.getPlayers();
            for (int i = 0; i < players.length; i++)
            {
                Player player = players[i];
                // Players in any other state, such as the lobby, get no marker.
                if (player.getState() == Player.STATE_SAILING)
                    drawBoatSymbol(gl, glut, player.getSpatialInfo(), player.getName(), map, yellow);
            }
        }
        gl.glPopMatrix();
    }

    private void drawBoatSymbol(GL gl, GLUT glut, SpatialInfo location, String playerName, GameMap map, float[] color)
    {
        float quadSize = 16.0f;

        Texture texture = getTexture("data/textures/arrow.png");

        texture.bind();

        gl.glColor4f(color[0], color[1], color[2], 0.75f);

        // The heading is negated and shifted by 90 degrees to turn the arrow texture into the
        // boat's direction in screen space.
        float angle = -location.boat_angle;
        float[] loc = location.boat_location;
        // World x and z are scaled by map_quad_size / map.size into pixels from the map centre. z
        // is negated on screen because the ortho y axis points up. For example, with map.size
        // 1000, loc[0] = 250 gives x = 50.
        float x = (float) (map_quad_size * loc[0] / map.size);
        float y = (float) (map_quad_size * loc[2] / map.size);
        gl.glPushMatrix();
        gl.glTranslatef(x, -y, 0.0f);
        gl.glRotatef(angle - 90.0f, 0, 0, 1);
        drawQuad(gl, quadSize, false);
        // Texturing is turned off while the name is printed, then turned back on for the next
        // marker.
        gl.glDisable(GL.GL_TEXTURE_2D);
        if (playerName != null)
            print(0, 0, playerName, gl, glut);
        gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    private void drawTurnPoint(GL gl, float[] location, GameMap map, float[] color, int tpNum)
    {
        float quadSize = 16.0f;

        Texture texture = getTexture("data/textures/ball.png");

        texture.bind();

        gl.glColor4f(color[0], color[1], color[2], 0.75f);

        // Turnpoint locations use index 1 as the second map axis, whereas boat locations use index
        // 2.
        float x = (float) (map_quad_size * location[0] / map.size);
        float y = (float) (map_quad_size * location[1] / map.size);
        gl.glPushMatrix();
        gl.glTranslatef(x, -y, 0.0f);

        drawQuad(gl, quadSize, true);

        gl.glColor4f(color[0], color[1], color[2], 0.75f);
        // The number label texture is chosen by turnpoint index (tp0.png, tp1.png, and so on) and
        // drawn one marker width to the right of the ball.
        texture = getTexture("data/textures/tp" + tpNum + ".png");
        texture.bind();
        gl.glTranslatef(quadSize, 0.0f, 0.0f);
        drawQuad(gl, quadSize, false);

        gl.glPopMatrix();
    }

    /**
     * Draws a 400 by 400 translucent panel at the screen centre and lists finished players in 15
     * px rows, starting 20 px in from its top-left corner.
     */
    private void drawPlayerStats(GL gl, GLUT glut, Race race)
    {
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(0.5f, 0.5f, 0.5f, 0.75f);
        drawQuad(gl, 200, 200);

        int cx = Settings.getInstance().getWidth() / 2;
        int cy = Settings.getInstance().getHeight() / 2;
        int x = cx - 180;
        int y = cy + 170;

        gl.glColor4f(1, 1, 1, 1);
        print(x, y, "Stats", gl, glut, GLUT.BITMAP_TIMES_ROMAN_24);
        y -= 10;
        FinishSignal[] fs = race.getFinishedPlayers();
        for (int i = 0; i < fs.length; i++)
        {
            String name = fs[i].getPlayerName();
            long time_millis = fs[i].getRaceTimeMillis();
            // Integer division truncates, so 83450 ms shows as 83 s.
            long time = time_millis / 1000;
            y -= 15;
            print(x, y, name + ": " + time + " s", gl, glut);
        }

    }
}
