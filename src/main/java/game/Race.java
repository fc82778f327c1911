package game;

import game.net.Client;
import game.net.signals.FinishSignal;
import game.net.signals.TurnDoneSignal;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a race.
 * 
 * 
 */
public class Race {

    private final int laps_total;

    private final int lap_turns;

    private final int turns_total;

    private Boat boat;

    private ArrayList<Turnpoint> turnpoints = new ArrayList<Turnpoint>();

    /**
     * Race time is measured from when this object is constructed.
     */
    private long start = System.currentTimeMillis();

    private int current_lap = 1;

    private int turns_done;

    private Client client;

    private boolean isFinished = false;

    private long raceTimeMillis;

    // Finished players, ordered by their finish time in milliseconds
    private Map<Long, FinishSignal> finished = new TreeMap<Long, FinishSignal>();

    /**
     * Sets the first turning point active
     */
    public Race(int laps, GameMap map, Boat boat, Client client) {
        this.client = client;
        this.laps_total = laps;
        this.lap_turns = map.turnpoints.length;
        this.turns_total = laps * lap_turns;
        this.boat = boat;

        // Deactivate all turnpoints
        for (int i = 0; i < map.turnpoints.length; i++) {
            map.turnpoints[i].setActive(false);
        }

        // Add all turnpoints to the list
        for (int lap = 0; lap < laps; lap++) {
            for (int i = 0; i < map.turnpoints.length; i++) {
                // The same Turnpoint objects repeat once per lap. For example, 3 laps over 4
                // turnpoints gives 12 entries.
                turnpoints.add(map.turnpoints[i]);
            }
        }

        // Move the starting turnpoint to the end and activate the next one
        if (turnpoints.size() > 0) {
            // The first turnpoint is the start, so it moves to the end and becomes the last one to
            // pass. Four turnpoints over 2 laps become tp1,tp2,tp3,tp0,tp1,tp2,tp3,tp0.
            turnpoints.add(turnpoints.remove(0));
            // Only the head of the list is ever active.
            turnpoints.get(0).setActive(true);
        }
    }

    /** How many turns are done */
    public int getTurnsDone() {
        return turns_done;
    }

    /** How many turns one have left */
    public int getTurnsLeft() {
        return turnpoints.size();
    }

    /** Total number of turns */
    public int getTotalTurns() {
        return turns_total;
    }

    /** The lap the player currently is on. Starts from lap 1. */
    public int getCurrentLap() {
        return current_lap;
    }

    /** The total number of laps to complete the race */
    public int getTotalLaps() {
        return laps_total;
    }

    /** Returns true if the race is finished and false if not */
    public boolean isFinished() {
        return isFinished;
    }

    /** The time it took to finish the race in milliseconds */
    public long getRaceTimeMillis() {
        return raceTimeMillis;
    }

    public void frame() {
        if (turnpoints.size() > 0) {
            Turnpoint tp = turnpoints.get(0);
            tp.checkTriggers(boat);
            // Called every frame after checkTriggers, whether or not the turnpoint triggered.
            boat.savePrevLocation();
            if (tp.isTriggered()) {
                String playername = client.getPlayerName();
                // turns_done is updated further down, so this signal carries the count from before
                // this turn.
                client.signalToAll(Session.SIGNAL_SERIALIZABLE, new TurnDoneSignal(playername, getTurnsDone()));
                // The same object comes back on later laps, so its triggers must be cleared here.
                // Otherwise it would fire again as soon as it became active.
                tp.resetTriggers();
                tp.setActive(false);
                turnpoints.remove(0);
                System.out.println("Tp " + tp.getSeqno() + " triggered on lap " + current_lap + "/" + laps_total);

                // If no more turnpoints -> stop the game
                if (turnpoints.isEmpty()) {
                    raceTimeMillis = System.currentTimeMillis() - start;
                    System.out.println("Race is over in " + raceTimeMillis / 1000 + " s");
                    client.signalToAll(Session.SIGNAL_SERIALIZABLE, new FinishSignal(playername, raceTimeMillis));
                    isFinished = true;
                }
                // Activating the next turnpoint if there is any
                else {
                    turnpoints.get(0).setActive(true);
                }

                // Update turns done and current_lap
                turns_done = turns_total - turnpoints.size();
                current_lap = turns_done / lap_turns + 1; // grows past the last
                                                            // lap when the player
                                                            // has finished
                if (current_lap > laps_total) current_lap = laps_total;
            }
        }
    }

    /**
     * Adds a new finished player.
     */
    public void finishSignal(FinishSignal signal) {
        // Keyed by race time, so two players with an identical time keep only the later signal.
        finished.put(new Long(signal.getRaceTimeMillis()), signal);
    }

    /**
     * Returns the finished players.
     */
    public FinishSignal[] getFinishedPlayers() {
        // The TreeMap keeps its values ordered by ascending time, so the fastest player comes
        // first.
        return finished.values().toArray(new FinishSignal[0]);
    }
}
