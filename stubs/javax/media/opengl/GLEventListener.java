/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: the rendering callbacks of a GLCanvas.
 */
package javax.media.opengl;

public interface GLEventListener extends java.util.EventListener {
    void init(GLAutoDrawable drawable);

    void display(GLAutoDrawable drawable);

    void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
