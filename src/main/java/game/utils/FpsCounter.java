package game.utils;

/**
 * Frames per second, measured over every run of a given number of frames.
 */
public class FpsCounter {
    private final int frames;
    private int count;
    private long start = System.nanoTime();
    private int fps;

    public FpsCounter(int frames) {
        this.frames = frames;
    }

    /** Call once per drawn frame. */
    public void count() {
        if (++count < frames)
            return;
        long now = System.nanoTime();
        fps = (int) Math.round(count * 1e9 / (now - start));
        count = 0;
        start = now;
    }

    public int getFps() {
        return fps;
    }
}
