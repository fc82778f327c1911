/*
 * Holds one shared instance of window size, frame-rate settings, the frame-time scale and the
 * model properties, read and written through plain getters and setters by any code that calls
 * getInstance.
 */
package game.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Game-wide settings shared by the views, the physics and the renderers.
 */
public class Settings {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final Settings instance = new Settings();

    private int width;
    private int height;
    private int fps;
    private boolean fpsLimiter;
    /** Frame-time scale, 1.0 at 60 fps; set each frame by SailingView.calcSpeed. */
    private double speedScalar = 1.0;
    private Properties modelProperties;

    public static Settings getInstance() {
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean getFpsLimiter() {
        return fpsLimiter;
    }

    public void setFpsLimiter(boolean fpsLimiter) {
        this.fpsLimiter = fpsLimiter;
    }

    public double getSpeedScalar() {
        return speedScalar;
    }

    public void setSpeedScalar(double speedScalar) {
        this.speedScalar = speedScalar;
    }

    /** Model paths, offsets, scales and rotations, loaded once from data/models/models.properties. */
    public synchronized Properties getModelProperties() throws IOException {
        // Loaded lazily on the first call; the method is synchronized so that two threads calling
        // it first still load the file once.
        if (modelProperties == null) {
            Properties p = new Properties();
            try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("data/models/models.properties")) {
                p.load(in);
            }
            // Assigned only after load returns, so if loading throws, the field stays null and the
            // next call tries again.
            modelProperties = p;
        }
        return modelProperties;
    }
}
