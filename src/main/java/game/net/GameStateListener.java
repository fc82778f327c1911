package game.net;

import java.io.Serializable;

/** What a client hears from the server (Session is the game's listener). */
public interface GameStateListener {
    /** A signal some player sent to all players, this one included. */
    void signalReceived(int signal_type, Serializable object);

    void playerJoins(String name);

    void playerLeaves(String name);

    /** The host chose a map; also called on join with the server's current map. */
    void mapNameChanged(String name);

    void sailingStarts();

    void sailingEnds();

    void serverTerminates();
}
