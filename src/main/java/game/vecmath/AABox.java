/*
 * Holds a box as a minimum corner plus extents and draws it as a wireframe in immediate mode.
 */
package game.vecmath;

import javax.media.opengl.GL;

/**
 * Axis-aligned box: the minimum corner and the sizes along x, y and z.
 */
public class AABox {
    public Vec3 corner;
    public float x, y, z;

    public AABox(Vec3 corner, float x, float y, float z) {
        this.corner = corner;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Draws the twelve edges. */
    public void drawLines(GL gl) {
        float x0 = corner.x, y0 = corner.y, z0 = corner.z;
        float x1 = x0 + x, y1 = y0 + y, z1 = z0 + z;
        gl.glBegin(GL.GL_LINES);
        // Each pass draws one horizontal rectangle, the bottom at y0 and then the top at y1, as
        // four segments; GL_LINES joins vertices in pairs.
        for (float yy : new float[]{y0, y1}) {
            gl.glVertex3f(x0, yy, z0);
            gl.glVertex3f(x1, yy, z0);
            gl.glVertex3f(x1, yy, z0);
            gl.glVertex3f(x1, yy, z1);
            gl.glVertex3f(x1, yy, z1);
            gl.glVertex3f(x0, yy, z1);
            gl.glVertex3f(x0, yy, z1);
            gl.glVertex3f(x0, yy, z0);
        }
        // Four vertical edges join the rectangles' corners; with corner (0,0,0) and sizes 1, 2, 3
        // the first runs from (0,0,0) to (0,2,0).
        gl.glVertex3f(x0, y0, z0);
        gl.glVertex3f(x0, y1, z0);
        gl.glVertex3f(x1, y0, z0);
        gl.glVertex3f(x1, y1, z0);
        gl.glVertex3f(x1, y0, z1);
        gl.glVertex3f(x1, y1, z1);
        gl.glVertex3f(x0, y0, z1);
        gl.glVertex3f(x0, y1, z1);
        gl.glEnd();
    }
}
