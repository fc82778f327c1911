/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: JOGL 2's GLUT, working on the GL current on the calling
 * thread.
 */
package com.sun.opengl.util;

public class GLUT extends com.jogamp.opengl.util.gl2.GLUT {
}
