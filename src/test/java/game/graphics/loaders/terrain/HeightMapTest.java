/*
 * Checks height lookups on a tiny grid: exact at grid points, blended between them, and clamped
 * outside.
 */
package game.graphics.loaders.terrain;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HeightMapTest {
    // 3x2 grid over 30x20 world units: grid x at -15, -5, 5 and z at -10, 0 (Terrain's layout)
    final HeightMap map = new HeightMap(new int[][]{{0, 10}, {20, 30}, {40, 50}}, 30, 20, 2);

    @Test
    void gridPointsAndBetween() {
        assertEquals(0, map.getHeight(-15, -10), 1e-4);
        assertEquals(60, map.getHeight(-5, 0), 1e-4);
        assertEquals(20, map.getHeight(-10, -10), 1e-4);
        // Midway between 0, 10, 20 and 30 gives 15, doubled to 30.
        assertEquals(30, map.getHeight(-10, -5), 1e-4);
    }

    @Test
    void heldToTheEdgeOutside() {
        // Clamped to grid x 5 and z -10: 40 doubled is 80.
        assertEquals(80, map.getHeight(100, -100), 1e-4);
        assertEquals(100, map.getHeight(10, 10), 1e-4);
    }
}
