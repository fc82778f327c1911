/*
 * A mutable pair of float coordinates, assigned together through set.
 */
package game.vecmath;

public class Vec2 {
    public float x, y;

    public Vec2() {
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
