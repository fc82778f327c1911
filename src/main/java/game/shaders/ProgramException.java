package game.shaders;

/**
 * Exception thrown when a shader fails to compile or a program fails to link.
 */
public class ProgramException extends Exception {
	/**
	 * The message carries the GL info log from the failed compile or link.
	 */
	public ProgramException(String errorString) {
		super(errorString);
	}
}
