package game.vecmath;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VecMathTest {
    // A turnpoint's ray along x through the buoy at (100, 50), 20 units either side.
    final float[] a = {80, 0, 50}, b = {120, 0, 50};

    @Test
    void moveCrossingTheRayIsNotSameSide() {
        assertFalse(VecMath.sameSide(new float[]{105, 0, 52}, new float[]{103, 0, 48}, a, b));
        assertFalse(VecMath.sameSide(new float[]{103, 0, 48}, new float[]{105, 0, 52}, a, b));
    }

    @Test
    void moveNotReachingOrPassingBesideTheRayIsSameSide() {
        assertTrue(VecMath.sameSide(new float[]{105, 0, 49}, new float[]{103, 0, 45}, a, b));
        assertTrue(VecMath.sameSide(new float[]{125, 0, 52}, new float[]{125, 0, 48}, a, b));
    }

    @Test
    void terrainNormalPointsUp() {
        float[] n = new float[3];
        // vertex, next column (+x), next row (+z), as Terrain passes them
        VecMath.calcNormal(n, new float[]{0, 0, 0, 1, 0, 0, 0, 0, 1}, 0, 3, 6);
        assertArrayEquals(new float[]{0, 1, 0}, n, 1e-6f);
    }
}
