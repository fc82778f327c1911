package game.net.signals;

/** All signals extend from this one. All are two-way so you can send them to
 * and from the Racehost.
 *
 */

public class Signal implements java.io.Serializable, Comparable {
	private String player_name;
	/**
	 * Transient, so it is never sent; readObject restamps it with the receiver's clock when the
	 * signal is read.
	 */
	private transient long arrive_time;

	public Signal(String player_name) {
		super();
		arrive_time = System.currentTimeMillis();
		this.player_name = player_name;
	}

	public String getPlayerName(){
		return player_name;
	}

	public long getArriveTime(){
		return arrive_time;
	}

	private void readObject(java.io.ObjectInputStream is)
	throws java.io.IOException, ClassNotFoundException {
		is.defaultReadObject();
		// reset arrival time when signal is recieved
		arrive_time = System.currentTimeMillis();
	}

	/**
	 * Orders signals by arrival time, earliest first. Throws ClassCastException if o is not a
	 * Signal.
	 */
	public int compareTo(Object o){

		Signal s = (Signal)o;

		// compare least to biggest ie as long as ascending
		return new Long(arrive_time).compareTo( new Long(s.getArriveTime()) );
	}
}
