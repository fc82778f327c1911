package game.net.signals;

/** A chat line sent to every player. Session's own notices carry no player name.
 *
 */
public class TextMessage extends Signal {
	private String message;

	public TextMessage(String playerName, String message) {
		super(playerName);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
