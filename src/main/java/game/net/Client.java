package game.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;

/** A player's side of a multiplayer game. */
public interface Client {
    /** Connects to the server at address and returns once it has answered. */
    void join(InetAddress address) throws IOException, TimeoutException;

    void exit();

    /** True from a successful join until exit or until the connection is lost. */
    boolean isRunning();

    void registerGameStateListener(GameStateListener listener);

    /** Sends a signal that every player, this one included, receives through signalReceived. */
    void signalToAll(int signal_type, Serializable object);

    String getPlayerName();

    /** The other players. */
    Player[] getPlayers();

    /** This player's boat state. */
    SpatialInfo getSpatialInfo();
}
