/*
 * Joins the host's server with a handshake: it connects, sends JOIN with this player's name, and
 * reads back the WELCOME array holding the map name and the players already present. After that,
 * it keeps a local list of the other players in step with what the reader thread receives: JOIN
 * and LEAVE add and remove entries, START and END set every entry's state, and SPATIAL copies a
 * boat state into the named player's SpatialInfo. The running and sailing flags are volatile
 * because the game thread, the reader thread and the sender thread all read them. A listener has
 * to be registered before join, since join already passes the map name to it.
 */
package game.net;

import static game.net.MultiplayerServer.END;
import static game.net.MultiplayerServer.JOIN;
import static game.net.MultiplayerServer.LEAVE;
import static game.net.MultiplayerServer.MAP;
import static game.net.MultiplayerServer.PORT;
import static game.net.MultiplayerServer.SIGNAL;
import static game.net.MultiplayerServer.SPATIAL;
import static game.net.MultiplayerServer.START;
import static game.net.MultiplayerServer.TERMINATE;
import static game.net.MultiplayerServer.startDaemon;
import static game.net.MultiplayerServer.write;

import game.Session;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player's connection to a MultiplayerServer. It does no networking until join; then one reader
 * thread hands what the server sends to the listener, and while sailing another thread sends this
 * player's SpatialInfo ten times a second.
 */
public class MultiplayerClient implements Client {
    /** How long join waits for the server, in milliseconds. */
    private static final int TIMEOUT = 5000;

    /**
     * Sent in JOIN; the server then uses this same name for the player in LEAVE and in relayed
     * SPATIAL messages.
     */
    private final String player_name = System.getProperty("user.name");
    private final SpatialInfo spatial_info = new SpatialInfo();
    /**
     * Copy-on-write, so the reader thread can add and remove entries while getPlayers and
     * setStates iterate without locking.
     */
    private final List<Player> players = new CopyOnWriteArrayList<Player>();
    private GameStateListener listener;
    private Socket socket;
    private ObjectOutputStream out;
    private volatile boolean running = false;
    private volatile boolean sailing = false;

    public void join(InetAddress address) throws IOException, TimeoutException {
        socket = new Socket();
        Object[] welcome;
        final ObjectInputStream in;
        try {
            socket.connect(new InetSocketAddress(address, PORT), TIMEOUT);
            // The same limit bounds the wait for the WELCOME reply, so a server that accepts but
            // never answers ends in TimeoutException instead of blocking join.
            socket.setSoTimeout(TIMEOUT);
            // The output stream is opened before the input stream because ObjectInputStream's
            // constructor blocks until the peer's stream header arrives, and the server writes its
            // header as soon as it accepts.
            out = new ObjectOutputStream(socket.getOutputStream());
            send(JOIN, player_name);
            in = new ObjectInputStream(socket.getInputStream());
            welcome = (Object[]) in.readObject();
            // Back to no timeout, so the reader thread can wait indefinitely between messages once
            // the handshake is done.
            socket.setSoTimeout(0);
        } catch (SocketTimeoutException e) {
            throw new TimeoutException("No answer from " + address);
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
        // WELCOME is {WELCOME, map name, players}; the map name is null while the host has not
        // chosen one, and then the listener is not called.
        if (welcome[1] != null) {
            listener.mapNameChanged((String) welcome[1]);
        }
        players.addAll(Arrays.asList((Player[]) welcome[2]));
        // Set only after the handshake succeeded and before the sender thread starts, since that
        // thread loops only while this is true.
        running = true;
        startDaemon(new Runnable() {
            public void run() {
                read(in);
            }
        });
        startDaemon(new Runnable() {
            public void run() {
                sendSpatialInfo();
            }
        });
    }

    /**
     * Clearing running stops the sender loop after its current sleep, and closing the socket makes
     * the reader's blocking readObject throw, so that thread ends and calls exit a second time.
     */
    public void exit() {
        running = false;
        sailing = false;
        players.clear();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void registerGameStateListener(GameStateListener listener) {
        this.listener = listener;
    }

    public void signalToAll(int signal_type, Serializable object) {
        if (!running) {
            // Joined to nothing (free sail), this player is every player: the signal comes
            // straight back to this process's Session, as the server's echo would.
            Session.getInstance().signalReceived(signal_type, object);
            return;
        }
        try {
            // The server echoes SIGNAL to every connection, this one included, so this player's
            // listener receives it in read like everyone else's.
            send(SIGNAL, signal_type, object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getPlayerName() {
        return player_name;
    }

    public Player[] getPlayers() {
        return players.toArray(new Player[0]);
    }

    public SpatialInfo getSpatialInfo() {
        return spatial_info;
    }

    /**
     * Both the game thread and the sender thread write to out; write locks on the stream, so their
     * messages never interleave.
     */
    private void send(Object... msg) throws IOException {
        write(out, msg);
    }

    /** The reader thread, until the connection ends. */
    private void read(ObjectInputStream in) {
        try {
            while (true) {
                Object[] msg = (Object[]) in.readObject();
                switch ((String) msg[0]) {
                    case SIGNAL:
                        listener.signalReceived((Integer) msg[1], (Serializable) msg[2]);
                        break;
                    case SPATIAL:
                        // A relayed SPATIAL is {SPATIAL, sender's name, SpatialInfo}; the sender
                        // is looked up among the other players by that name.
                        copySpatialInfo((SpatialInfo) msg[2], getPlayer((String) msg[1]));
                        break;
                    case JOIN:
                        // Unlike the JOIN this client sends, the one from the server carries a
                        // whole Player object.
                        Player p = (Player) msg[1];
                        players.add(p);
                        listener.playerJoins(p.getName());
                        break;
                    case LEAVE:
                        players.remove(getPlayer((String) msg[1]));
                        listener.playerLeaves((String) msg[1]);
                        break;
                    case MAP:
                        listener.mapNameChanged((String) msg[1]);
                        break;
                    case START:
                        // The other players' states change first, then the flag lets the sender
                        // thread start sending this boat's state on its next loop.
                        setStates(Player.STATE_SAILING);
                        sailing = true;
                        listener.sailingStarts();
                        break;
                    case END:
                        setStates(Player.STATE_LOBBY);
                        sailing = false;
                        listener.sailingEnds();
                        break;
                    case TERMINATE:
                        listener.serverTerminates();
                        break;
                }
            }
        } catch (Exception e) {
            // the server closed the connection, or exit() did
        }
        // However the loop ended, the client is shut down, which also stops the sender thread.
        exit();
    }

    /** Sends this player's boat state while sailing, until the connection ends. */
    private void sendSpatialInfo() {
        while (running) {
            try {
                if (sailing) {
                    send(SPATIAL, spatial_info);
                }
                // The sleep runs even while not sailing, so the thread idles until START sets the
                // flag or running goes false.
                Thread.sleep(100);
            } catch (Exception e) {
                // the reader thread notices a lost connection
            }
        }
    }

    /**
     * Linear search by name; the first match wins, and null comes back for a name not in the list.
     */
    private Player getPlayer(String name) {
        for (Player p : players) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    private void setStates(int state) {
        for (Player p : players) {
            p.setState(state);
        }
    }

    /** Copies the values in place, since that player's Boat holds its SpatialInfo object. */
    private static void copySpatialInfo(SpatialInfo from, Player player) {
        SpatialInfo to = player.getSpatialInfo();
        // Three elements, x, y and z, are copied into the existing array rather than replacing the
        // reference.
        System.arraycopy(from.boat_location, 0, to.boat_location, 0, 3);
        to.boat_angle = from.boat_angle;
        to.boat_heel = from.boat_heel;
        to.boat_pitch = from.boat_pitch;
        to.sail_current_angle = from.sail_current_angle;
        to.sail_max_angle = from.sail_max_angle;
        to.rudder_angle = from.rudder_angle;
        to.boat_speed = from.boat_speed;
    }
}
