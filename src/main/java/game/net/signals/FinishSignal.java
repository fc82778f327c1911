package game.net.signals;

/** Signal to send to Racehost if you have finished the race
 *
 */
public class FinishSignal extends Signal {
	/**
	 * Stored as passed in; unlike arrive_time in Signal, this field is serialized with the signal.
	 */
	private long race_time_millis;
	
	public FinishSignal(String playerName, long race_time_millis) {
		super(playerName);
		this.race_time_millis = race_time_millis;
	}

	public long getRaceTimeMillis() {
		return race_time_millis;
	}
	

}
