/*
 * Callback that Node.drawBVH invokes once for each leaf inside the frustum.
 */
package game.bvh;

public interface NodeDrawer<T> {

    void drawNode(T node);
}
