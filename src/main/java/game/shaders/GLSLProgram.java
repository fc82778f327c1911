package game.shaders;

import game.utils.GLUtils;

import java.io.IOException;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

/**
 * Encapsulates a GLSL program. A GLSL program is composed of one or more
 * GLSL shaders.
 * 
 */
public class GLSLProgram {

	/** The GLSL Program ID. */
	private final int program;
	
	/** The vertex shader. */
	private GLSLShader vs;
		
	/** The fragment shader. */
	private GLSLShader fs;

	/**
	 * Create a shader program from a vertex and a fragment shader. 
	 * 
	 * @param vspath - the vertex shader filename
	 * @param fspath - the fragment program filename
	 * @throws GLException 
	 * @throws ProgramException 
	 */
	public GLSLProgram(GL gl, String vspath, String fspath) 
	throws IOException, GLException, ProgramException
	{
        // Any GL error still pending from earlier calls makes this throw before any shader or
        // program object is created.
        checkGLError(gl);
        checkExtensions(gl);
        
		if (vspath != null) {
			String source = GLUtils.getTextFile(vspath);
			vs = new GLSLShader(gl, GL.GL_VERTEX_SHADER, source);
        }

        if (fspath != null) {
        	String source = GLUtils.getTextFile(fspath);
        	try {
				fs = new GLSLShader(gl, GL.GL_FRAGMENT_SHADER, source);
        	} catch (ProgramException e) {
        		// The vertex shader, not yet attached, would be left behind.
        		if (vs != null) vs.delete(gl);
        		throw e;
        	}
        }
                
        // The program is created only after both shaders compile, so a compile failure leaves no
        // program object behind.
        program = gl.glCreateProgram();

        // Either shader may be absent when its path is null. attach also flags the shader for
        // deletion; GL keeps it while the program holds it.
        if (vs != null) vs.attach(gl, program);
        if (fs != null) fs.attach(gl, program);

        gl.glLinkProgram(program);
        try {
        	checkGLError(gl);
        } catch (GLException e) {
        	delete(gl);
        	throw e;
        }

        int linkStatus = GLUtils.getProgramInfo(gl, program, GL.GL_LINK_STATUS);
        // The log is read before the status check so a link failure can carry it in the exception.
        // On success, any non-empty log is printed as a warning. A failed program is deleted, and
        // with it the shaders flagged for deletion when attached.
        String log = GLUtils.getProgramInfoLog(gl, program);
        if (linkStatus == GL.GL_FALSE) {
        	delete(gl);
        	throw new ProgramException("Link error: "+log);
        }
        if (log != null) System.out.println(log);
    }
	
	/**
	 * Enables the program.
	 * Installs the program as part of the current rendering state.
	 * 
	 * @param gl
	 */
	public void enable(GL gl) {
		gl.glUseProgram(program);
	}

	/**
	 * Disables the current program object.
	 * @param gl
	 */
	public void disable(GL gl) {
		gl.glUseProgram(0);
	}
	
	/**
	 * Deletes this GLSL Program.
	 * @param gl
	 */
	public void delete(GL gl) {
		gl.glDeleteProgram(program);
	}
	
	/**
	 * @return the handle of this program
	 */
	public int getHandle() {
		return program;
	}
	
	/**
	 * Fetch and check OpenGL errors.
	 * @param gl
	 * @throws GLException
	 */
	private void checkGLError(GL gl) throws GLException {
		String errorString = GLUtils.getOpenGLError(gl);
        if (errorString != null) throw new GLException("OpenGL Error: "+errorString);
	}
	
	/**
	 * Check for required extensions.
	 * These are required to run programs using the GL Shading Language.
	 * @throws GLException
	 */
	public static void checkExtensions(GL gl) throws GLException {
		String extensions = gl.glGetString(GL.GL_EXTENSIONS);
		String[] required = {
			"GL_ARB_fragment_shader",
			"GL_ARB_vertex_shader",
			"GL_ARB_shader_object",
			"GL_ARB_shading_language_100"
		};
		for (String req : required) {
			// This is a plain substring search of the space-separated extension list.
			if (extensions.indexOf(req) == -1)
				throw new GLException("Non-supported extension "+req+" required to run GLSL programs");
		}
	}

}
