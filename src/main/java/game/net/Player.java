package game.net;

import game.Boat;

import java.io.Serializable;
import java.net.InetAddress;

/** Another player of the game, as the server announced it. */
public class Player implements Serializable {
    public static final int STATE_LOBBY = 1;
    public static final int STATE_SAILING = 2;

    private String name;
    /** The address the player's connection comes from, as the server sees it. */
    private InetAddress address;
    private int state = STATE_LOBBY;
    private SpatialInfo spatial_info = new SpatialInfo();
    private transient Boat boat;

    Player(String name, InetAddress address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public InetAddress getAddress() {
        return address;
    }

    /** STATE_LOBBY in the lobby, STATE_SAILING while sailing. */
    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public SpatialInfo getSpatialInfo() {
        return spatial_info;
    }

    public Boat getBoat() {
        return boat;
    }

    public void setBoat(Boat boat) {
        this.boat = boat;
    }
}
