package game.net;

/** Thrown by Client.join when the server does not answer in time. */
public class TimeoutException extends Exception {
    public TimeoutException(String message) {
        super(message);
    }
}
