/*
 * Feeds a small OBJ text from memory through ObjFileLoader and checks the meshes, faces, texture
 * coordinates and normals that come out.
 */
package game.graphics.loaders;

import static org.junit.jupiter.api.Assertions.*;

import game.graphics.datatypes.Mesh;
import game.graphics.datatypes.Vertex;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class ObjFileLoaderTest {
    @Test
    void quadsSplitAndObjectsSeparate() throws Exception {
        // The first object's quad must become two triangles; the second object mixes the v, v/vt
        // and v//vn face forms.
        String obj = "# test\nv 0 0 0\nv 1 0 0\nv 1 0 -1\nv 0 0 -1\nvt 0 0\nvt 1 0\nvt 1 1\nvn 0 0 1\n"
                + "o first\nf 1/1/1 2/2/1 3/3/1 4/3/1\n"
                + "o second\nf 1 2/2 3\nf 1//1 3//1 4//1\n";
        Mesh[] m = new ObjFileLoader(new ByteArrayInputStream(obj.getBytes())).getMeshes();
        assertEquals(2, m.length);
        assertEquals(2, m[0].getFaces().size());
        // Four vertices for two triangles means the split triangles reuse the quad's corners
        // instead of holding six.
        assertEquals(4, m[0].getVertices().size());
        // The second triangle is corners 1, 3, 4, and its last takes vt 3 and vn 1.
        Vertex[] t = m[0].getFaces().get(1).getVertices();
        assertArrayEquals(new float[]{0, 0, 0}, t[0].getData());
        assertArrayEquals(new float[]{1, 0, -1}, t[1].getData());
        assertArrayEquals(new float[]{0, 0, -1}, t[2].getData());
        assertArrayEquals(new float[]{1, 1}, t[2].getTexCoord());
        assertArrayEquals(new float[]{0, 0, 1}, t[2].getNormal());
        assertEquals(2, m[1].getFaces().size());
        // a counter-clockwise face seen from above, without vn: its normal points up
        assertArrayEquals(new float[]{0, 1, 0}, m[1].getFaces().get(0).getVertices()[1].getNormal(), 1e-6f);
    }
}
