package game;

import game.graphics.datatypes.Mesh;
import game.graphics.datatypes.Triangle;
import game.graphics.datatypes.Vertex;

import javax.media.opengl.GL;

/**
 * Loads a Mesh and creates opengl display list.
 * 
 * 
 */
public class MeshLoader {

    /** Compiles the mesh into a new display list and returns its id */
    public static int createDisplayList(GL gl, Mesh mesh) {
        int num = gl.glGenLists(1);
        gl.glNewList(num, GL.GL_COMPILE);
        gl.glBegin(GL.GL_TRIANGLES);
        // Always 0, so per-vertex normals are used
        int i = 0;
        for (Triangle t : mesh.getFaces()) {
            Vertex[] vertices = t.getVertices();
            // Never runs while i is 0. Each vertex is preceded by its own normal because OpenGL
            // attaches the current normal when glVertex is called.
            if (i != 0) gl.glNormal3fv(t.getNormal(), 0);
            if (i == 0) gl.glNormal3fv(vertices[0].getNormal(), 0);
            gl.glVertex3fv(vertices[0].getData(), 0);
            if (i == 0) gl.glNormal3fv(vertices[1].getNormal(), 0);
            gl.glVertex3fv(vertices[1].getData(), 0);
            if (i == 0) gl.glNormal3fv(vertices[2].getNormal(), 0);
            gl.glVertex3fv(vertices[2].getData(), 0);
        }
        gl.glEnd();
        gl.glEndList();
        // The caller owns this list id and must delete it when it is no longer needed.
        return num;
    }
}
