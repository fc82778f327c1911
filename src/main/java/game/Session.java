/*
 * Holds one process-wide session: the network client and server, the current race, the selected
 * map name, a lobby and an in-game message store, and flags for sailing and server state. The
 * GameStateListener callbacks update those flags and turn finish, turn and join or leave events
 * into text messages. Each message is printed, then put in the in-game store once one has been
 * set. Incoming TextMessages also go to the lobby store. A map change marks a reload as pending
 * until setMapLoaded clears it. Restarting the client or server shuts down the old one and waits a
 * second before creating the new one.
 */
package game;

import game.net.Client;
import game.net.GameStateListener;
import game.net.MultiplayerClient;
import game.net.MultiplayerServer;
import game.net.Server;
import game.net.signals.FinishSignal;
import game.net.signals.TextMessage;
import game.net.signals.TurnDoneSignal;

import java.io.Serializable;

/** Singleton object of active server-client session holding global data structures */

public class Session implements GameStateListener {
    /**
     * Only this signal type is examined by signalReceived; a signal with any other type is only
     * printed.
     */
    public static final int SIGNAL_SERIALIZABLE = 0;

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach the
     * session.
     */
    private static final Session    instance = new Session();
    private              boolean    sailing = false;
    /**
     * Starts true and is set back to true by resetClient and startServer; only serverTerminates
     * clears it.
     */
    private              boolean    serverUp = true;
    private              Race       race;
    private              String     map_name;
    /**
     * Gets every incoming TextMessage, even before an in-game message store has been set.
     */
    private              MessageStore lobby_messages = new MessageStore(0, 10);

    /**
     * A client exists from construction, while net_server stays null until startServer is first
     * called.
     */
    private Client                   net_client = new MultiplayerClient();
    private Server                   net_server;

    /**
     * Null until setMessageStore is called; every write to it is guarded, so earlier events are
     * only printed.
     */
    private MessageStore  message_store;
    /**
     * True at start so that the first selected map is always loaded.
     */
    private boolean map_load_pending = true;

    private Session() {
    }

    public static Session getInstance() {
        return instance;
    }

    public void setMessageStore(MessageStore message_store) {
        this.message_store = message_store;
    }

    public Client getNetClient() {
        return net_client;
    }

    public Server getNetServer() {
        return net_server;
    }

    /**
     * The old client is exited and given one second before it is replaced, and an interrupted
     * sleep is ignored. serverUp is also reset, so an earlier serverTerminates no longer reports
     * the server as down.
     */
    public void resetClient() {
        if (net_client != null) {
            net_client.exit();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                /* NOP */
            }
        }

        serverUp = true;
        net_client = new MultiplayerClient();
    }

    /**
     * Any running server is terminated, then a one-second pause follows before the new server is
     * started; serverUp is true only after startServer returns.
     */
    public void startServer() {
        if (net_server != null) {
            net_server.terminateServer();
            try {
                Thread.sleep(1000);
            }
            catch(Exception e) {}
        }
        net_server = new MultiplayerServer();
        net_server.startServer();
        serverUp = true;
    }

    public MessageStore getLobbyMessages() {
        return lobby_messages;
    }

    public void setRace(Race race) {
        this.race = race;
    }

    public Race getRace() {
        return race;
    }

    public void mapNameChanged(String map_name) {
        // The pending flag is raised only when the name differs from the stored one or none was
        // stored yet, so choosing the same map again keeps it loaded. MapLoader is still asked to
        // select it either way, and a failure there is printed, not thrown.
        if (this.map_name == null ||
            !map_name.equals(this.map_name)) {
            map_load_pending = true;
        }

        this.map_name = map_name;
        try {
            MapLoader.getInstance().selectMap(map_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean mapLoadPending() {
        return map_load_pending;
    }

    public void setMapLoaded() {
        map_load_pending = false;
    }

    public boolean isSailing() {
        return sailing;
    }

    public boolean isServerUp() {
        return serverUp;
    }

    public void sailingStarts() {
        System.out.println("Sailing starts");
        sailing = true;
    }

    public void sailingEnds() {
        System.out.println("Sailing ends");
        sailing = false;
    }

    public void serverTerminates() {
        System.out.println("Server terminated");
        // Losing the server also ends any sailing in progress.
        sailing = false;
        serverUp = false;
    }

    // Server signals
    public void signalReceived(int signal_type, Serializable serializable) {
        // Any exception while handling a signal, including one raised from the race, is printed
        // and swallowed here, so it never reaches the caller.
        try {
            if (signal_type == SIGNAL_SERIALIZABLE) {
                if (serializable instanceof FinishSignal) {
                    FinishSignal signal = (FinishSignal) serializable;
                    // The race records the finish before the announcement is built.
                    race.finishSignal(signal);
                    String text = "Player '" + signal.getPlayerName() + "' finished";
                    System.out.println(text);
                    if (message_store != null) {
                        message_store.put(new TextMessage(null, text));
                    }
                } else if (serializable instanceof TextMessage) {
                    TextMessage text_message = (TextMessage) serializable;
                    System.out.println(text_message.getMessage());
                    if (message_store != null) {
                        message_store.put(text_message);
                    }
                    // The lobby store receives the message whether or not an in-game store exists.
                    lobby_messages.put(text_message);
                } else if (serializable instanceof TurnDoneSignal) {
                    TurnDoneSignal signal = (TurnDoneSignal) serializable;
                    // The turn number is shown one-based: a signal with turn number 2 in a race of
                    // 5 turns reads "did turn 3/5".
                    String text = "Player '" + signal.getPlayerName() + "' did turn " + (signal.getTurnNumber() + 1L) + "/" + race.getTotalTurns();
                    System.out.println(text);
                    if (message_store != null) {
                        message_store.put(new TextMessage(null, text));
                    }
                } else {
                    System.out.println("Unknown signal received: type=" + signal_type + " object=" + serializable);
                }
            } else {
                System.out.println("Unknown signal received: type=" + signal_type + " object=" + serializable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Join and leave announcements follow the same path as other events: printed, then stored if a
     * message store is set.
     */
    public void playerJoins(String name) {
        String text = "Player '" + name + "' joins";
        System.out.println(text);
        if (message_store != null) {
            message_store.put(new TextMessage(null, text));
        }
    }

    public void playerLeaves(String name) {
        String text = "Player '" + name + "' leaves";
        System.out.println(text);
        if (message_store != null) {
            message_store.put(new TextMessage(null, text));
        }
    }
}
