package game.vecmath;

public class Vec3 {
    public float x, y, z;

    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** @return a new vector this - v */
    public Vec3 sub(Vec3 v) {
        return new Vec3(x - v.x, y - v.y, z - v.z);
    }

    /** @return a new vector, the cross product this x v */
    public Vec3 mul(Vec3 v) {
        return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    /** Scales this vector to unit length in place. */
    public void normalize() {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        if (len > 0)
            set(x / len, y / len, z / len);
    }
}
