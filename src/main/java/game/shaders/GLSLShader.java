package game.shaders;

import game.utils.GLUtils;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

/**
 * Encapsulates a single GLSL shader; either a vertex or a fragment shader.
 * 
 */
public class GLSLShader {

	/** The shader ID. */
	private final int handle;
	
	/** The shader type; either GL.GL_VERTEX_SHADER or GL.GL_FRAGMENT_SHADER. */
	private final int type;

	/**
	 * Create and compile a shader from its source.
	 * @param gl
	 * @param type - either GL.GL_VERTEX_SHADER or GL.GL_FRAGMENT_SHADER
	 * @param source - the shader program source string
	 * @throws ProgramException 
	 * @throws GLException 
	 */
	public GLSLShader(GL gl, int type, String source) throws ProgramException, GLException {
		this.type = type;
		// The shader object exists from here on; a failed compilation deletes it again.
		handle = gl.glCreateShader(type);
        
        // The number of source strings
        int strcount = 1;
        String[] strings = new String[strcount];
        strings[0] = source;
                
        int[] lengths = new int[strcount];
        // One source string with an explicit length in chars; the trailing 0 below is the offset
        // into lengths.
        lengths[0] = source.length();
        
        gl.glShaderSource(handle, strcount, strings, lengths, 0);
        gl.glCompileShader(handle);
        // A pending GL error here throws GLException before the compile status is read.
        checkGLError(gl);

        int result = GLUtils.getShaderInfo(gl, handle, GL.GL_COMPILE_STATUS);
        String log = GLUtils.getShaderInfoLog(gl, handle);
        // The info log goes into the exception. On success, a non-null log is still printed.
        if (result == GL.GL_FALSE) {
        	delete(gl);
        	throw new ProgramException("Could not compile: "+log);
        }
        if (log != null) System.out.println(log);
	}
		
	/**
	 * The handle of the shaderprogram.
	 * @return
	 */
	public int getHandle() {
		return handle;
	}

	/**
	 * The shader types
	 * @return
	 */
	public int getType() {
		return type;
	}

	/**
	 * Attaches this shader to the program id and then flags the shader
	 * for deletion.
	 * 
	 * @param gl
	 * @param program
	 */
	public void attach(GL gl, int program) {
		gl.glAttachShader(program, handle);
		// Attach must come before delete. A flagged shader stays alive until no program holds it,
		// so the program keeps it after this call.
		delete(gl);
	}

	/**
	 * Delete this GLSLShader.
	 * @param gl
	 */
	public void delete(GL gl) {
		gl.glDeleteShader(handle);
	}
	
	/**
	 * @param gl
	 * @throws GLException
	 */
	private void checkGLError(GL gl) throws GLException {
		String errorString = GLUtils.getOpenGLError(gl);
        if (errorString != null) throw new GLException("OpenGL Error: "+errorString);
	}

}
