package game.vecmath;

/**
 * View frustum of six planes (near, far, top, bottom, left, right) with inward normals.
 */
public class Frustum {
    public static final int OUTSIDE = 0, INTERSECT = 1, INSIDE = 2;

    /** Plane i holds a, b, c, d of a*x + b*y + c*z + d >= 0 inside. */
    private final float[][] planes = new float[6][4];
    private float nearD, farD, nh, nw;

    /** Same arguments as gluPerspective: vertical field of view in degrees, aspect, near, far. */
    public void setCamInternals(float fov, float ratio, float nearD, float farD) {
        this.nearD = nearD;
        this.farD = farD;
        nh = nearD * (float) Math.tan(Math.toRadians(fov) * 0.5);
        nw = nh * ratio;
    }

    /** Same arguments as gluLookAt: the eye, the point looked at and the up vector. */
    public void setCamDef(Vec3 p, Vec3 l, Vec3 u) {
        Vec3 Z = p.sub(l); // points backwards
        Z.normalize();
        Vec3 X = u.mul(Z);
        X.normalize();
        Vec3 Y = Z.mul(X);

        Vec3 nc = new Vec3(p.x - Z.x * nearD, p.y - Z.y * nearD, p.z - Z.z * nearD);
        Vec3 fc = new Vec3(p.x - Z.x * farD, p.y - Z.y * farD, p.z - Z.z * farD);
        setPlane(0, new Vec3(-Z.x, -Z.y, -Z.z), nc);
        setPlane(1, Z, fc);
        // Side planes pass through the eye; aux is the direction to the middle of a near edge.
        Vec3 aux = new Vec3(Y.x * nh - Z.x * nearD, Y.y * nh - Z.y * nearD, Y.z * nh - Z.z * nearD);
        setPlane(2, aux.mul(X), p);
        aux = new Vec3(-Y.x * nh - Z.x * nearD, -Y.y * nh - Z.y * nearD, -Y.z * nh - Z.z * nearD);
        setPlane(3, X.mul(aux), p);
        aux = new Vec3(-X.x * nw - Z.x * nearD, -X.y * nw - Z.y * nearD, -X.z * nw - Z.z * nearD);
        setPlane(4, aux.mul(Y), p);
        aux = new Vec3(X.x * nw - Z.x * nearD, X.y * nw - Z.y * nearD, X.z * nw - Z.z * nearD);
        setPlane(5, Y.mul(aux), p);
    }

    private void setPlane(int i, Vec3 n, Vec3 point) {
        float[] pl = planes[i];
        pl[0] = n.x;
        pl[1] = n.y;
        pl[2] = n.z;
        pl[3] = -(n.x * point.x + n.y * point.y + n.z * point.z);
    }

    private float distance(float[] pl, float x, float y, float z) {
        return pl[0] * x + pl[1] * y + pl[2] * z + pl[3];
    }

    /** @return OUTSIDE (0) or INSIDE */
    public int pointInFrustum(Vec3 v) {
        for (float[] pl : planes)
            if (distance(pl, v.x, v.y, v.z) < 0)
                return OUTSIDE;
        return INSIDE;
    }

    /** @return OUTSIDE (0), INTERSECT or INSIDE; a box near a frustum corner may report INTERSECT. */
    public int boxInFrustum(AABox b) {
        int result = INSIDE;
        for (float[] pl : planes) {
            // p: the box corner furthest along the normal, n: the nearest
            float px = pl[0] >= 0 ? b.corner.x + b.x : b.corner.x;
            float py = pl[1] >= 0 ? b.corner.y + b.y : b.corner.y;
            float pz = pl[2] >= 0 ? b.corner.z + b.z : b.corner.z;
            if (distance(pl, px, py, pz) < 0)
                return OUTSIDE;
            float nx = pl[0] >= 0 ? b.corner.x : b.corner.x + b.x;
            float ny = pl[1] >= 0 ? b.corner.y : b.corner.y + b.y;
            float nz = pl[2] >= 0 ? b.corner.z : b.corner.z + b.z;
            if (distance(pl, nx, ny, nz) < 0)
                result = INTERSECT;
        }
        return result;
    }
}
