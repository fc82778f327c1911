/*
 * Each GL test hands a lambda to inDisplay, which builds a throwaway frame and canvas, keeps
 * displaying until the listener has run the lambda once with a current context, and rethrows its
 * failure on the test's own thread. The boat, sail and water tests need that context, while the
 * chat and key tests run without one. Maps are loaded before entering the display call, since the
 * boat is built from the selected map.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import game.net.SpatialInfo;
import game.net.signals.TextMessage;
import game.shaders.Water;
import game.utils.Settings;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The sea view's parts as SailingView and its HUD use them: the boat's physics, the sail, the
 * water and the chat. Needs an X display with OpenGL (the README's test command runs under Xvfb).
 */
@Timeout(60)
class SeaPartsTest {

    /**
     * Declared to throw Exception so test bodies can call checked-exception code from inside the
     * display callback.
     */
    interface GLTask {
        void run(GLAutoDrawable drawable, GL gl) throws Exception;
    }

    /** Runs the task once inside a display call of a shown canvas, and throws what it threw. */
    static void inDisplay(final GLTask task) throws Throwable {
        // One-element arrays let the anonymous listener hand its outcome back to the waiting loop
        // below.
        final Throwable[] thrown = new Throwable[1];
        final boolean[] ran = new boolean[1];
        Frame frame = new Frame();
        GLCanvas canvas = new GLCanvas();
        canvas.addGLEventListener(new GLEventListener() {
            public void init(GLAutoDrawable drawable) {
            }

            public void display(GLAutoDrawable drawable) {
                // Later display calls return at once, so the task never runs twice even if the
                // canvas is displayed again.
                if (ran[0]) return;
                ran[0] = true;
                try {
                    task.run(drawable, drawable.getGL());
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            }

            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
            }

            public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
            }
        });
        frame.add(canvas);
        frame.setSize(320, 240);
        // The canvas's context can only be made current once the canvas is in a shown frame, so
        // the frame is shown before any display call.
        frame.setVisible(true);
        try {
            // Display is retried every 50 ms until a call has reached the listener, since an early
            // call need not run it; the class-level 60 s timeout bounds this loop.
            while (!ran[0]) {
                canvas.display();
                Thread.sleep(50);
            }
        } finally {
            // Disposed even when waiting fails, so no test leaves a window open.
            frame.dispose();
        }
        // Rethrown only after disposal, so the test fails with the task's own exception.
        if (thrown[0] != null) throw thrown[0];
    }

    @Test
    void sideForceSlipsTheBoatAtRightAnglesToItsHeading() throws Throwable {
        MapLoader.getInstance().loadMaps();
        inDisplay((drawable, gl) -> {
            SpatialInfo location = new SpatialInfo();
            Boat boat = new Boat(location, gl, MapLoader.getInstance().getSelectedMap(), null);
            location.boat_angle = 90; // heading along +z
            boat.Fj = 0.01;
            boat.applyForces();
            // With heading 90 the sideways direction is -x, so one step under side force 0.01
            // moves the boat by 2 × 0.01 × the speed scalar along -x and not at all along z.
            double slip = 2 * 0.01 * Settings.getInstance().getSpeedScalar();
            assertEquals(-slip, location.boat_location[0], 1e-6);
            assertEquals(0, location.boat_location[2], 1e-6);
        });
    }

    @Test
    void sailOfTwoRowsDraws() throws Throwable {
        // Passes as long as building and drawing a two-row sail throws nothing inside the display
        // call.
        inDisplay((drawable, gl) -> new Sail(700f, 10, 2, 0.5f).display(gl));
    }

    @Test
    void disposedWaterDeletesItsTextures() throws Throwable {
        inDisplay((drawable, gl) -> {
            Water water = new Water(gl, 1000, 10, new Console(320, 240, drawable));
            int[] noise = new int[1], reflection = new int[1];
            // Right after construction the 3D binding names the noise texture, and binding the
            // reflection texture exposes its name on the 2D target.
            gl.glGetIntegerv(GL.GL_TEXTURE_BINDING_3D, noise, 0);
            water.getReflectionTexture().bind();
            gl.glGetIntegerv(GL.GL_TEXTURE_BINDING_2D, reflection, 0);
            assertTrue(gl.glIsTexture(noise[0]) && gl.glIsTexture(reflection[0]));
            water.dispose(gl);
            // Both names are live textures before dispose and are no longer textures after, which
            // shows dispose deletes them rather than only unbinding them.
            assertFalse(gl.glIsTexture(noise[0]));
            assertFalse(gl.glIsTexture(reflection[0]));
        });
    }

    @Test
    void chatMessagesLeaveAfterTheirAge() throws Exception {
        MessageStore store = new MessageStore(1, 10);
        store.put(new TextMessage("anna", "ahoy"));
        store.removeOldMessages();
        assertEquals(1, store.getMessages().length);
        // The message survives a removeOldMessages call made straight after put and is gone from
        // one made 1.1 s later.
        Thread.sleep(1100);
        store.removeOldMessages();
        assertEquals(0, store.getMessages().length);
    }

    @Test
    void keysWithoutACharacterTypeNothing() {
        Canvas source = new Canvas();
        TextBuffer chat = new TextBuffer(false);
        // Shift alone and the left arrow carry CHAR_UNDEFINED and add nothing, while shifted H and
        // plain i add their characters, so the text is exactly Hi.
        chat.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
        chat.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_H, 'H'));
        chat.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_I, 'i'));
        chat.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        assertEquals("Hi", chat.toString());
    }
}
