/*
 * Runs a whole lobby round on loopback: the Session starts a server, its own client joins as anna,
 * a second client joins as bob and records what it hears. The test then drives chat, map choice,
 * the start and end of sailing, a leave and the server's shutdown, checking both sides each time.
 * Most checks poll through await, because each side learns of a change only when the server's
 * messages arrive.
 */
package game.net;

import static org.junit.jupiter.api.Assertions.*;

import game.MessageStore;
import game.Session;
import game.net.signals.TextMessage;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Host and joiner over loopback, the host's side being the game's own Session. */
@Timeout(60)
class MultiplayerTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /** Records what a client hears. */
    static class Recorder implements GameStateListener {
        /**
         * Copy-on-write, so the test can read the list while callbacks add to it.
         */
        final List<String> heard = new CopyOnWriteArrayList<String>();
        /**
         * Only text messages are signalled in this test, so the payload is cast without a check.
         */
        public void signalReceived(int type, Serializable o) { heard.add("says " + ((TextMessage) o).getMessage()); }
        public void playerJoins(String name) { heard.add("joins " + name); }
        public void playerLeaves(String name) { heard.add("leaves " + name); }
        public void mapNameChanged(String name) { heard.add("map " + name); }
        public void sailingStarts() { heard.add("starts"); }
        public void sailingEnds() { heard.add("ends"); }
        public void serverTerminates() { heard.add("terminates"); }
    }

    /** Waits up to 5 s for the condition. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Past the deadline a false condition fails the test with timed out instead of hanging
            // until the class timeout.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    static boolean holds(MessageStore store, String text) {
        for (TextMessage m : store.getMessages()) {
            if (m.getMessage().equals(text)) return true;
        }
        return false;
    }

    @Test
    void hostAndJoinerPlayTogether() throws Exception {
        Session session = Session.getInstance();
        MessageStore notices = new MessageStore();
        session.setMessageStore(notices);
        // Kept so the finally block can restore it; the player names checked below follow the
        // user.name set before each client is made.
        String user = System.getProperty("user.name");
        session.startServer();
        Server server = session.getNetServer();
        try {
            // as MainMenuView.hostGame and join do
            server.chooseMap("bay");
            System.setProperty("user.name", "anna");
            session.resetClient();
            Client host = session.getNetClient();
            // With the Session as its listener, what the host hears lands in the notices store and
            // the lobby messages checked below.
            host.registerGameStateListener(session);
            host.join(LOOPBACK);

            System.setProperty("user.name", "bob");
            Client bob = new MultiplayerClient();
            Recorder bobHears = new Recorder();
            bob.registerGameStateListener(bobHears);
            bob.join(LOOPBACK);
            // At join bob hears only the map already chosen; anna shows up in his player list
            // rather than as a joins event.
            assertEquals(List.of("map bay"), bobHears.heard);
            // A client's player list holds the others only, so bob sees anna at index 0 and anna's
            // list empties once bob leaves.
            assertEquals("anna", bob.getPlayers()[0].getName());
            await(() -> holds(notices, "Player 'bob' joins"));
            assertEquals("bob", host.getPlayers()[0].getName());

            // Sent to all, the message comes back to bob too and reaches the host's lobby
            // messages.
            bob.signalToAll(Session.SIGNAL_SERIALIZABLE, new TextMessage("bob", "ahoy"));
            await(() -> bobHears.heard.contains("says ahoy"));
            await(() -> holds(session.getLobbyMessages(), "ahoy"));

            server.chooseMap("cove");
            // A map change in the lobby reaches bob as a second map event.
            await(() -> bobHears.heard.contains("map cove"));

            server.startSailing();
            await(() -> bobHears.heard.contains("starts") && session.isSailing());
            assertEquals(Player.STATE_SAILING, bob.getPlayers()[0].getState());
            assertTrue(server.isRunning());
            host.getSpatialInfo().boat_location[0] = 7;
            // A position written into the host's spatial info reaches bob's copy of anna with no
            // further call from the test.
            await(() -> bob.getPlayers()[0].getSpatialInfo().boat_location[0] == 7);

            server.endSailing();
            await(() -> bobHears.heard.contains("ends") && !session.isSailing());
            // Ending sailing puts bob's view of anna back in the lobby state.
            assertEquals(Player.STATE_LOBBY, bob.getPlayers()[0].getState());
            // a race no longer on: leaving a later sea ends only this player's sailing
            assertFalse(server.isRunning());

            bob.exit();
            await(() -> holds(notices, "Player 'bob' leaves"));
            assertEquals(0, host.getPlayers().length);

            server.terminateServer();
            // Terminating clears the Session's server flag and stops the host client as well.
            await(() -> !session.isServerUp() && !host.isRunning());
            assertFalse(server.isRunning());
        } finally {
            // Restored and terminated again here, so a failed check leaves neither the name nor
            // the server behind.
            System.setProperty("user.name", user);
            server.terminateServer();
        }
    }

    @Test
    void joinWithoutServerFails() {
        // With no server started for this client, join must end in an IOException.
        assertThrows(IOException.class, () -> new MultiplayerClient().join(LOOPBACK));
    }
}
