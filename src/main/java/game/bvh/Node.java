/*
 * Abstract quadtree node whose subclasses supply the bounding box through calcBox, which runs the
 * first time a frustum test or containment check needs it. Non-leaf nodes must hold four children,
 * and both traversals descend into all four only while the box is not fully outside the frustum.
 * drawBVH hands each visible leaf to a NodeDrawer, while drawBVOrtho outlines visible leaves in a
 * flat overlay.
 */
package game.bvh;

import com.sun.opengl.util.GLUT;

import game.vecmath.AABox;
import game.vecmath.Frustum;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

public abstract class Node {
    protected AABox bv;
    public final Node[] children = new Node[4];
    boolean isLeaf = false;
    /**
     * Only the root gets this count from BVHBuilder; other nodes keep zero.
     */
    int leaf_count_total;
    private Object data;
	/**
	 * Static, so every tree shares this one count, and each public drawBVOrtho call resets it.
	 */
	private static int leafs_in_frustum;

    protected abstract void calcBox();

    private final boolean isInFrustum(Frustum frustum) {
        if (bv == null)
            calcBox();
        // INTERSECT counts as visible too, so partly covered boxes are descended.
        return frustum.boxInFrustum(bv) != Frustum.OUTSIDE;
    }

    /**
     * bv stays null until a frustum test or contains has run calcBox on this node.
     */
    public final void drawBV(GL gl) {
        bv.drawLines(gl);
    }

    public final void drawBVH(Frustum frustum, NodeDrawer drawer) {

        if (isInFrustum(frustum)) {
            if (isLeaf) {
                drawer.drawNode(this);
            } else {
                children[0].drawBVH(frustum, drawer);
                children[1].drawBVH(frustum, drawer);
                children[2].drawBVH(frustum, drawer);
                children[3].drawBVH(frustum, drawer);
            }
        }
    }

    public boolean contains(float x, float y, float z) {
        if (bv == null)
            calcBox();
        // All six bounds are inclusive, so a point on a face shared by two siblings lies inside
        // both.
        if (x >= bv.corner.x && x <= bv.corner.x + bv.x && y >= bv.corner.y && y <= bv.corner.y + bv.y
                && z >= bv.corner.z && z <= bv.corner.z + bv.z)
            return true;
        return false;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**************** DEBUG RENDER *****************/

    public void drawBVOrtho(Frustum frustum, GL gl, GLU glu, GLUT glut, int width, int height, String name) {
        gl.glPushAttrib(GL.GL_ALL_ATTRIB_BITS);

        gl.glDisable(GL.GL_LIGHTING);
        gl.glDisable(GL.GL_TEXTURE_2D);
        gl.glDisable(GL.GL_DEPTH_TEST);

        gl.glColor3f(1f, 1f, 1f);
        // This push acts on the matrix mode current on entry, and the projection is then replaced
        // by a pixel-space ortho. The pops undo both in reverse order and leave modelview
        // selected.
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        glu.gluOrtho2D(0, width - 1, 0, height - 1);

        leafs_in_frustum = 0;
        // The root box's x extent is the scale, so the whole tree maps onto a 500-pixel square
        // centred on screen.
        drawBVOrtho(frustum, gl, width, height, bv.x);

        // The text sits below that square, whose lower edge is at height/2 - 250.
        gl.glRasterPos2f(width / 2 - 250, height / 2 - 270);
        glut.glutBitmapString(GLUT.BITMAP_8_BY_13, "BVH stats for " + name);
        final int usage = Math.round(100f * leafs_in_frustum / leaf_count_total);
        gl.glRasterPos2f(width / 2 - 250, height / 2 - 290);
        glut.glutBitmapString(GLUT.BITMAP_8_BY_13, "leafs_in_frustum: " + leafs_in_frustum + " (" + usage + "%)");
        gl.glRasterPos2f(width / 2 - 250, height / 2 - 310);
        glut.glutBitmapString(GLUT.BITMAP_8_BY_13, "leafs_total: " + leaf_count_total);

        gl.glPopMatrix();
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPopMatrix();

        gl.glPopAttrib();

    }

    private void drawBVOrtho(Frustum frustum, GL gl, int width, int height, double regionsize) {

        if (!isInFrustum(frustum))
            return;

        if (isLeaf) {
            leafs_in_frustum++;

            double ox = bv.corner.x;
            double oz = bv.corner.z;
            double bx = bv.x;
            double res = 500;

            // Example: regionsize 1000 and corner x -500 give -250, and adding width/2 puts the
            // left edge 250 pixels left of centre. Only bv.x sets the side, so each leaf is drawn
            // as a square.
            ox = (ox / regionsize) * res;
            oz = (oz / regionsize) * res;
            bx = (bx / regionsize) * res;

            double fx = ox + width / 2;
            double fy = oz + height / 2;

            gl.glBegin(GL.GL_LINE_LOOP);
            gl.glVertex2d(fx, fy);
            gl.glVertex2d(fx + bx, fy);
            gl.glVertex2d(fx + bx, fy + bx);
            gl.glVertex2d(fx, fy + bx);
            gl.glEnd();

        } else {
            children[0].drawBVOrtho(frustum, gl, width, height, regionsize);
            children[1].drawBVOrtho(frustum, gl, width, height, regionsize);
            children[2].drawBVOrtho(frustum, gl, width, height, regionsize);
            children[3].drawBVOrtho(frustum, gl, width, height, regionsize);
        }
    }
}
