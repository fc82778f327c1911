package game.net.signals;

/**
 * This signal is sent to Racehost to complete a turn in TURN_BASED simulation.
 * You have to send the Racehost the turn number you wish to complete
 *
 */
public class TurnDoneSignal extends Signal {
	/**
	 * The turn the sender wants completed; it is serialized with the signal.
	 */
	private int turn_no;

	public TurnDoneSignal(String playerName, int turn_no) {
		super(playerName);
		this.turn_no = turn_no;
	}

	/**
	 * Returns the int turn number widened to long.
	 */
	public long getTurnNumber(){
		return turn_no;
	}

	public String toString(){
		return "Turndone-signal : player = "+super.getPlayerName()+" turn no = "+turn_no;
	}
}
