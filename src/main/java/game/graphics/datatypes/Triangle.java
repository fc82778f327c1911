/*
 * Three-vertex face that registers itself with each of its vertices on construction, which is how
 * Vertex finds the faces it sums into its normal.
 */
package game.graphics.datatypes;

import game.vecmath.VecMath;

public class Triangle {
    private Vertex[] vertices;
    private float[] normal;

    public Triangle(Vertex[] vertices) {
        int length = vertices.length;
        if (length != 3)
            throw new IllegalArgumentException("Triangle must contain 3 vertices instead of " + length);

        for (int i = 0; i < vertices.length; i++)
            vertices[i].addSharedTriangle(this);
        // The array is kept rather than copied, so reverseVertices also reorders the caller's
        // array.
        this.vertices = vertices;
    }

    public Vertex[] getVertices() {
        return vertices;
    }

    public void reverseVertices() {
        Vertex v = vertices[0];
        vertices[0] = vertices[2];
        vertices[2] = v;
    }

    public float[] getNormal() {
        // Computed once from the current vertex order and then cached; a later reverseVertices
        // call or vertex data change does not update it.
        if (normal != null)
            return normal;

        // calculate triangle normal
        float[] v0 = vertices[0].getData();
        float[] v1 = vertices[1].getData();
        float[] v2 = vertices[2].getData();
        normal = new float[3];
        VecMath.calcNormal(normal, v0, v1, v2);

        return normal;
    }
}
