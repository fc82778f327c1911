package game.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game server, started in the host's process. It listens on PORT on every interface of this
 * machine and keeps one connection (socket, object streams, reader thread) per player. Every
 * message either way is an Object[] whose first element names it (the constants below).
 */
public class MultiplayerServer implements Server {
    public static final int PORT = 28282;

    /* Client to server: JOIN name, SIGNAL type object, SPATIAL info.
     * Server to client: WELCOME map_name players, JOIN player, LEAVE name, MAP name, START, END,
     * TERMINATE, SIGNAL type object, SPATIAL name info. */
    static final String JOIN = "join";
    static final String WELCOME = "welcome";
    static final String LEAVE = "leave";
    static final String MAP = "map";
    static final String START = "start";
    static final String END = "end";
    static final String TERMINATE = "terminate";
    static final String SIGNAL = "signal";
    static final String SPATIAL = "spatial";

    private ServerSocket server_socket;
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private String map_name;
    private volatile boolean running = false;
    private volatile boolean sailing = false;

    public void startServer() {
        try {
            server_socket = new ServerSocket(PORT);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        running = true;
        startDaemon(new Runnable() {
            public void run() {
                acceptPlayers();
            }
        });
    }

    public synchronized void terminateServer() {
        if (!running) {
            return;
        }
        running = false;
        sailing = false;
        sendAll(new Object[] {TERMINATE}, null);
        // Each client closes its end once it has read TERMINATE; its reader thread then ends here.
        for (Connection c : connections) {
            try {
                c.socket.shutdownOutput();
            } catch (IOException e) {
                c.close();
            }
        }
        connections.clear();
        try {
            server_socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** True while a race started here is on, so that the host's leaving the sea ends it for all. */
    public boolean isRunning() {
        return sailing;
    }

    public synchronized void chooseMap(String name) {
        map_name = name;
        sendAll(new Object[] {MAP, name}, null);
    }

    public synchronized void startSailing() {
        sailing = true;
        setStates(Player.STATE_SAILING);
        sendAll(new Object[] {START}, null);
    }

    public synchronized void endSailing() {
        sailing = false;
        setStates(Player.STATE_LOBBY);
        sendAll(new Object[] {END}, null);
    }

    private void setStates(int state) {
        for (Connection c : connections) {
            c.player.setState(state);
        }
    }

    private void acceptPlayers() {
        try {
            while (true) {
                final Connection c = new Connection(server_socket.accept());
                startDaemon(new Runnable() {
                    public void run() {
                        c.read();
                    }
                });
            }
        } catch (IOException e) {
            // terminateServer closed the server socket
        }
    }

    /** Answers a new player with the map and the players already there, then tells them. */
    private synchronized void welcome(Connection c, String name) {
        List<Player> others = new ArrayList<Player>();
        for (Connection o : connections) {
            others.add(o.player);
        }
        c.player = new Player(name, c.socket.getInetAddress());
        c.send(new Object[] {WELCOME, map_name, others.toArray(new Player[0])});
        sendAll(new Object[] {JOIN, c.player}, null);
        connections.add(c);
    }

    private synchronized void leave(Connection c) {
        c.close();
        if (connections.remove(c)) {
            sendAll(new Object[] {LEAVE, c.player.getName()}, null);
        }
    }

    /** Sends msg to every player but except (which may be null). */
    private synchronized void sendAll(Object[] msg, Connection except) {
        for (Connection c : connections) {
            if (c != except) {
                c.send(msg);
            }
        }
    }

    /** Writes one message; what was sent is forgotten, so a changed object is sent whole again. */
    static void write(ObjectOutputStream out, Object[] msg) throws IOException {
        synchronized (out) {
            out.writeObject(msg);
            out.reset();
            out.flush();
        }
    }

    static void startDaemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** One player's connection. */
    private class Connection {
        final Socket socket;
        final ObjectOutputStream out;
        Player player;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
        }

        /** The reader thread: the player's name first, then signals and boat states to relay. */
        void read() {
            try {
                ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                Object[] msg = (Object[]) in.readObject();
                welcome(this, (String) msg[1]);
                while (true) {
                    msg = (Object[]) in.readObject();
                    if (msg[0].equals(SIGNAL)) {
                        sendAll(msg, null);
                    } else if (msg[0].equals(SPATIAL)) {
                        sendAll(new Object[] {SPATIAL, player.getName(), msg[1]}, this);
                    }
                }
            } catch (Exception e) {
                // the player exited or the connection dropped
            }
            leave(this);
        }

        void send(Object[] msg) {
            try {
                write(out, msg);
            } catch (IOException e) {
                // the reader thread then ends and removes the player
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
