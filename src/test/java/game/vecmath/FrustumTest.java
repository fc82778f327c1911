/*
 * Builds a frustum at (10, 0, 0) looking down -z and checks points and boxes in front, behind,
 * past the far plane and far aside.
 */
package game.vecmath;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FrustumTest {
    @Test
    void keepsWhatIsInFrontWithinTheFarPlane() {
        Frustum f = new Frustum();
        f.setCamInternals(60, 4f / 3, 2, 600);
        f.setCamDef(new Vec3(10, 0, 0), new Vec3(10, 0, -10), new Vec3(0, 1, 0));
        assertNotEquals(0, f.pointInFrustum(new Vec3(10, 0, -50)));
        assertEquals(0, f.pointInFrustum(new Vec3(10, 0, 50)));
        assertEquals(0, f.pointInFrustum(new Vec3(10, 0, -700)));
        // At depth 50 the half width is 50 × tan 30° × 4/3 ≈ 38.5, so x 300 lies outside.
        assertEquals(0, f.pointInFrustum(new Vec3(300, 0, -50)));
        assertNotEquals(0, f.boxInFrustum(new AABox(new Vec3(-100, 0, -100), 200, 1, 200)));
        assertEquals(0, f.boxInFrustum(new AABox(new Vec3(0, 0, 5), 20, 1, 20)));
    }
}
