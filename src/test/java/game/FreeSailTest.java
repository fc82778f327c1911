package game;

import static org.junit.jupiter.api.Assertions.*;

import game.net.SpatialInfo;
import game.net.signals.FinishSignal;
import game.net.signals.TextMessage;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Free sail as a player starts it, with keys on the display: the menu switches to the sea view,
 * a race round the map's turnpoints reports each turn and the finish, and Esc returns to the
 * menu. Needs an X display with OpenGL (the README's test command runs under Xvfb).
 */
class FreeSailTest {
    private final Robot robot;

    FreeSailTest() throws Exception {
        robot = new Robot();
    }

    private void press(int key) {
        robot.keyPress(key);
        robot.keyRelease(key);
        robot.delay(300);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    private static boolean shown(MessageStore store, String text) {
        for (TextMessage m : store.getMessages()) {
            if (m.getMessage().equals(text)) return true;
        }
        return false;
    }

    @Test
    @Timeout(240)
    void sailRoundTheTurnpointsAndBack() throws Exception {
        // As the README advises for Mesa's llvmpipe, on which the tests run.
        System.setProperty("terrain.anisotropy", "1");
        System.setProperty("forest.anisotropy", "1");
        Session session = Session.getInstance();
        session.setRace(null);
        Main main = new Main(null);
        try {
            robot.delay(3000);
            press(KeyEvent.VK_ENTER); // Free sail
            press(KeyEvent.VK_ENTER); // start on the first map
            await(() -> session.getRace() != null);
            Race race = session.getRace();

            // After a frame's reflection and refraction passes the light is back above the sea:
            // up in eye space too, as the boat camera looks at the sea from just above it.
            final float[] light = new float[4];
            final int[] frames = new int[1];
            ViewManager.getInstance().getCanvas().addGLEventListener(new GLEventListener() {
                public void init(GLAutoDrawable drawable) {
                }

                public void display(GLAutoDrawable drawable) {
                    drawable.getGL().glGetLightfv(GL.GL_LIGHT0, GL.GL_POSITION, light, 0);
                    frames[0]++;
                }

                public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
                }

                public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
                }
            });
            await(() -> frames[0] > 2);
            assertTrue(light[1] > 0, "light from below");
            MessageStore hud_messages = new MessageStore();
            session.setMessageStore(hud_messages);

            // Held still, the boat is carried across both rays of each active turnpoint.
            SailingView.applyForces = false;
            SpatialInfo boat = session.getNetClient().getSpatialInfo();
            GameMap map = MapLoader.getInstance().getSelectedMap();
            while (!race.isFinished()) {
                for (Turnpoint tp : map.turnpoints) {
                    if (tp.isActive()) {
                        int done = race.getTurnsDone();
                        // Crossed again until it counts (the test's timeout bounds it): a slow
                        // frame may miss a position.
                        while (race.getTurnsDone() == done && !race.isFinished()) {
                            boat.boat_location[0] = tp.getLocation()[0] + 10;
                            boat.boat_location[2] = tp.getLocation()[1] + 10;
                            Thread.sleep(500);
                            boat.boat_location[0] = tp.getLocation()[0] - 10;
                            boat.boat_location[2] = tp.getLocation()[1] - 10;
                            Thread.sleep(500);
                        }
                        break;
                    }
                }
            }
            String name = session.getNetClient().getPlayerName();
            assertTrue(shown(hud_messages, "Player '" + name + "' did turn 1/" + race.getTotalTurns()));
            await(() -> race.getFinishedPlayers().length == 1);
            FinishSignal finish = race.getFinishedPlayers()[0];
            assertEquals(name, finish.getPlayerName());
            assertEquals(race.getRaceTimeMillis(), finish.getRaceTimeMillis());

            press(KeyEvent.VK_ESCAPE);
            await(() -> !session.isSailing());
            robot.delay(3000); // the menu view takes over
        } finally {
            SailingView.applyForces = true;
            ViewManager.getInstance().exit();
            main.dispose();
        }
    }
}
