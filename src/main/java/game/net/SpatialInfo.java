package game.net;

import java.io.Serializable;

/** A boat's state: what Boat's physics moves and what the clients send each other while sailing. */
public class SpatialInfo implements Serializable {
    /** x, y (height), z */
    public float[] boat_location = new float[3];
    /** Heading in degrees. */
    public float boat_angle;
    public float boat_heel;
    public float boat_pitch;
    public float sail_current_angle;
    /** How far the sail may swing out, 10..90 degrees. */
    public float sail_max_angle;
    public float rudder_angle;
    public float boat_speed;

    public SpatialInfo() {
        reset();
    }

    /** Back to the starting state: at the origin, upright and still, sail at 45 degrees, rudder straight. */
    public void reset() {
        boat_location[0] = 0;
        boat_location[1] = 0;
        boat_location[2] = 0;
        boat_angle = 0;
        boat_heel = 0;
        boat_pitch = 0;
        sail_current_angle = 0;
        sail_max_angle = 45;
        rudder_angle = 0;
        boat_speed = 0;
    }
}
