/*
 * Quadtree node holding a square area of world space. Its x and z give the minimum corner, and its
 * box starts at y 0 and rises by the given height.
 */
package game.bvh;

import game.vecmath.AABox;
import game.vecmath.Vec3;

public class SpaceNode<T> extends Node {
    private final float x, z;
    private final float size;
    private final float height;

    public SpaceNode(float x, float z, float size, float height) {
        this.x = x;
        this.z = z;
        this.size = size;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getZ() {
        return z;
    }

    public float getSize() {
        return size;
    }

    public float getHeight() {
        return height;
    }

    @Override
    protected void calcBox() {
        Vec3 corner = new Vec3(x, 0, z);
        bv = new AABox(corner, size, height, size);
    }

}
