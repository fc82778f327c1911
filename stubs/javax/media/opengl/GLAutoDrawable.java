/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: the drawable handed to a GLEventListener.
 */
package javax.media.opengl;

public interface GLAutoDrawable {
    GL getGL();

    void setGL(GL gl);

    void display();

    void swapBuffers();
}
