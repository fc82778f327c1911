/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: JOGL 2's GLU, working on the GL current on the calling
 * thread.
 */
package javax.media.opengl.glu;

public class GLU extends com.jogamp.opengl.glu.GLU {
}
