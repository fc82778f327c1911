/*
 * Mesh vertex holding a position array, an optional texture coordinate and a normal. The normal is
 * either set directly or built from the triangles that registered with this vertex.
 */
package game.graphics.datatypes;

import game.vecmath.VecMath;

import java.util.Vector;

public class Vertex {
    private float[] data = new float[3];
    private Vector<Triangle> sharingTriangles = new Vector<Triangle>();
    private float[] normal;
    private float[] texCoord;

    public Vertex(float[] data) {
        this.setData(data);
    }

    public float[] getData() {
        return data;
    }

    public void setData(float[] data) {
        this.data = data;
    }

    /**
     * Adds up the normal of each sharing triangle and normalizes the total.
     */
    private float[] calcNormal() {
        float[] n = { 0, 0, 0 };

        for (int i = 0; i < sharingTriangles.size(); i++) {
            Triangle t = sharingTriangles.elementAt(i);
            float[] tn = t.getNormal();
            n[0] += tn[0];
            n[1] += tn[1];
            n[2] += tn[2];
        }

        VecMath.normalize(n);
        return n;
    }

    void addSharedTriangle(Triangle t) {
        sharingTriangles.add(t);
    }

    public void setNormal(float[] normal) {
        this.normal = normal;
    }

    public float[] getNormal() {
        if (normal != null)
            return normal;
        // Cached after the first call, so triangles created later are left out; setNormal replaces
        // the value outright.
        normal = calcNormal();

        return normal;
    }

    public void setTexCoord(float[] uv) {
        texCoord = uv;
    }

    public float[] getTexCoord() {
        return texCoord;
    }
}
