package game.vecmath;

public class VecMath {

    /** @return the same angle in [0, 360) */
    public static float normalizeAngle(float degrees) {
        return ((degrees % 360) + 360) % 360;
    }

    /**
     * Unit normal of the triangle v0, v1, v2: (v2 - v0) x (v1 - v0). A grid vertex with its next
     * column (+x) and next row (+z), as Terrain passes them, gets a normal pointing up (+y).
     */
    public static void calcNormal(float[] out, float[] v0, float[] v1, float[] v2) {
        calcNormal(out, v0, 0, v1, 0, v2, 0);
    }

    /** As above, for the points at offsets p1, p2, p3 of a flat x,y,z array. */
    public static void calcNormal(float[] out, float[] vertices, int p1, int p2, int p3) {
        calcNormal(out, vertices, p1, vertices, p2, vertices, p3);
    }

    private static void calcNormal(float[] out, float[] a, int i, float[] b, int j, float[] c, int k) {
        float ux = c[k] - a[i], uy = c[k + 1] - a[i + 1], uz = c[k + 2] - a[i + 2];
        float vx = b[j] - a[i], vy = b[j + 1] - a[i + 1], vz = b[j + 2] - a[i + 2];
        out[0] = uy * vz - uz * vy;
        out[1] = uz * vx - ux * vz;
        out[2] = ux * vy - uy * vx;
        normalize(out);
    }

    /** Scales v to unit length in place; a zero vector stays zero. */
    public static void normalize(float[] v) {
        float len = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (len > 0) {
            v[0] /= len;
            v[1] /= len;
            v[2] /= len;
        }
    }

    /**
     * On the xz-plane: false exactly when the move from p2 to p1 crosses the segment a-b.
     * A point on the line through a and b counts as lying on its positive side.
     */
    public static boolean sameSide(float[] p1, float[] p2, float[] a, float[] b) {
        boolean crossesLine = (side(a, b, p1) >= 0) != (side(a, b, p2) >= 0);
        boolean withinSegment = side(p2, p1, a) * side(p2, p1, b) <= 0;
        return !(crossesLine && withinSegment);
    }

    /** z-component sign of (b - a) x (p - a) on the xz-plane. */
    private static float side(float[] a, float[] b, float[] p) {
        return (b[0] - a[0]) * (p[2] - a[2]) - (b[2] - a[2]) * (p[0] - a[0]);
    }
}
