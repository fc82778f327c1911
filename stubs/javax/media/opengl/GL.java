/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: the GL interface of JOGL 1.1 is JOGL 2's GL2, so every
 * constant and method the program calls comes from com.jogamp.opengl.GL2.
 */
package javax.media.opengl;

public interface GL extends com.jogamp.opengl.GL2 {
}
