/*
 * Quadtree node addressed in grid cells that turns its cell range into a one-unit-tall world-space
 * box once Node needs it.
 */
package game.bvh;

import game.vecmath.AABox;
import game.vecmath.Vec3;

public class GridNode extends Node {
    private final int i_, j_;
    private final int size;
    private final int gridsize;
    private final float worldsize;

    public GridNode(int i, int j, int size, int gridsize, float worldsize) {
        this.i_ = i;
        this.j_ = j;
        this.size = size;
        this.gridsize = gridsize;
        this.worldsize = worldsize;
    }

    public int getI() {
        return i_;
    }

    public int getJ() {
        return j_;
    }

    public int getSize() {
        return size;
    }

    @Override
    protected void calcBox() {
        Vec3 corner = new Vec3(toWorldCoord(i_), 0, toWorldCoord(j_));
        float s = ((float) size / (float) gridsize) * worldsize;
        bv = new AABox(corner, s, 1f, s);
    }

    private float toWorldCoord(int i) {
        // Maps a cell index so the grid is centred on the origin: with gridsize 64 and worldsize
        // 1000, index 0 gives -500 and 32 gives 0.
        return (float) ((float) i / gridsize - 0.5) * worldsize;
    }

}
