/*
 * Starts the game. main reads the -fpslimit option into Settings and builds a Main frame with the
 * -mode option. The constructor loads maps, checks the requested display mode against the device,
 * shows the main menu view, then opens the display. The display is full screen when the device
 * supports it, otherwise a 1024x768 window. An invalid mode logs the available modes and rethrows
 * before any view is shown. Closing the window goes through exit, which calls ViewManager.exit
 * before the JVM stops.
 */
package game;

import game.utils.Args;
import game.utils.Settings;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class Main extends Frame
{
    /**
     * Set in the constructor; getInstance returns null until a Main has been built.
     */
    static Main instance;

    Logger log = Logger.getLogger(getClass().getName());

    public Main(String displayMode) throws Exception
    {
        instance = this;

        setLayout(new BorderLayout());

        MapLoader.getInstance().loadMaps();
        ViewManager.getInstance().setFrame(this);

        DisplayMode newDisplayMode = null;
        try
        {
            newDisplayMode = getDisplayMode(displayMode);
        }
        catch (Exception ex)
        {
            log.warning("Invalid display mode expression " + displayMode);
            printAvailableModes();
            throw ex;
        }

        ViewManager.getInstance().viewMainMenu();

        openDisplay(newDisplayMode);

        // Runs after openDisplay, once the frame is visible, so the canvas can take keyboard
        // focus.
        ViewManager.getInstance().getCanvas().requestFocus();

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent ev)
            {
                exit();
            }
        });
    }

    public static Main getInstance()
    {
        return instance;
    }

    public void exit()
    {
        ViewManager.getInstance().exit();
        // Ends the JVM even if non-daemon threads are still running.
        System.exit(0);
    }

    private void openDisplay(DisplayMode mode)
    {
        GraphicsDevice gd = getGraphicsConfiguration().getDevice();

        System.out.println("Using display mode " + getDisplayModeString(mode));

        boolean fullScreenAvailable = gd.isFullScreenSupported();

        // Must run before pack and setVisible, because AWT only allows setUndecorated while the
        // frame is not yet displayable.
        if (fullScreenAvailable)
        {
            setUndecorated(true);
            enableInputMethods(false);
            // hide cursor
            Toolkit toolkit = getToolkit();
            // A fully transparent 1x1 image used as a custom cursor hides the mouse pointer.
            Cursor cursor = toolkit.createCustomCursor(
                    new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB),
                    new Point(0, 0),
                    "none");
            setCursor(cursor);
        }
        else
            System.out.println("Fullscreen not supported - running in window");

        pack();
        setVisible(true);

        if (fullScreenAvailable)
        {
            // The requested mode is applied only after the frame has become the full-screen
            // window. If the device cannot change modes, the current resolution stays.
            gd.setFullScreenWindow(this);

            if (gd.isDisplayChangeSupported())
                gd.setDisplayMode(mode);
            else
                System.out.println("Display mode change not supported, using current mode");
        }
    }

    private String getDisplayModeString(DisplayMode mode)
    {
        return mode.getWidth() + "x" + mode.getHeight() + "x" + mode.getBitDepth() + "@" + mode.getRefreshRate();
    }

    private void printAvailableModes()
    {
        GraphicsDevice gd = getGraphicsConfiguration().getDevice();
        System.out.println("Available modes for device " + gd.getIDstring());
        DisplayMode[] dms = gd.getDisplayModes();
        for (int i = 0; i < dms.length; i++)
        {
            log.info(getDisplayModeString(dms[i]));
        }
    }

    private Set<DisplayMode> getAvailableModes(GraphicsDevice gd)
    {
        Set<DisplayMode> displayModes = new HashSet<DisplayMode>();
        DisplayMode[] dms = gd.getDisplayModes();
        for (int i = 0; i < dms.length; i++)
        {
            displayModes.add(dms[i]);
        }
        return displayModes;
    }

    private DisplayMode getDisplayMode(String expression)
    {
        GraphicsDevice gd = getGraphicsConfiguration().getDevice();
        DisplayMode current = gd.getDisplayMode();

        if (expression == null)
            return current;

        // Splits on either "x" or "@". For example, 1280x1024x16@60 gives four parts, while
        // 1280x1024x16 gives three and keeps the current refresh rate. A non-numeric part throws
        // NumberFormatException, which the constructor reports the same way.
        String[] parts = expression.split("x|@");

        if (parts.length < 3)
            throw new IllegalArgumentException("Illegal display mode expression: " + expression
                                               + ", use e.g. 1280x1024x16@60");

        int w = Integer.parseInt(parts[0]);
        int h = Integer.parseInt(parts[1]);
        int bd = Integer.parseInt(parts[2]);
        int rr = current.getRefreshRate();
        if (parts.length == 4)
            rr = Integer.parseInt(parts[3]);

        DisplayMode newMode = new DisplayMode(w, h, bd, rr);

        // Requires an exact match of width, height, bit depth and refresh rate through DisplayMode
        // equality. A mode the device does not list is rejected.
        if (getAvailableModes(gd).contains(newMode))
            return newMode;
        else
            throw new IllegalStateException("Requested mode " + getDisplayModeString(newMode) + " not supported");
    }

    /**
     * Size used by pack when running in a window.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(1024, 768);
    }


    public static void main(String[] args)
    {
        try
        {
            Args sargs = new Args(args);

            // -fpslimit 30 enables the limiter at 30 fps. A non-numeric value throws and is
            // printed by the catch below, so no frame is created.
            String f = sargs.getArg("-fpslimit");
            if (f != null)
            {
                int fps = Integer.parseInt(f);
                Settings.getInstance().setFpsLimiter(true);
                Settings.getInstance().setFps(fps);
            } else
                Settings.getInstance().setFpsLimiter(false);

            // A missing -mode gives null, which keeps the device's current display mode.
            new Main(sargs.getArg("-mode"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
