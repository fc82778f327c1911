/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: the OpenGL context of a GLCanvas.
 */
package javax.media.opengl;

public class GLContext {
    private final GLCanvas canvas;

    GLContext(GLCanvas canvas) {
        this.canvas = canvas;
    }

    /** Makes the context current on this thread; a canvas that can't draw yet is left as it is. */
    public int makeCurrent() {
        return canvas.makeCurrent();
    }

    public void destroy() {
        canvas.destroy();
    }
}
