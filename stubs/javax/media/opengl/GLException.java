/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: the unchecked exception the GL classes throw.
 */
package javax.media.opengl;

public class GLException extends RuntimeException {
    public GLException(String message) {
        super(message);
    }
}
