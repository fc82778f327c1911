/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: JOGL 2's DebugGL2, which checks glGetError after each
 * call and throws on an error.
 */
package javax.media.opengl;

public class DebugGL extends com.jogamp.opengl.DebugGL2 implements GL {
    public DebugGL(GL downstream) {
        super(downstream);
    }
}
