package game.net;

/** The multiplayer server, run in the host's process. */
public interface Server {
    void startServer();

    /** Tells every client serverTerminates, then closes. */
    void terminateServer();

    boolean isRunning();

    void chooseMap(String name);

    void startSailing();

    void endSailing();
}
