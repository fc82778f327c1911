package game.utils;

import com.sun.opengl.util.texture.Texture;

import game.Console;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/**
 * OpenGL and resource helpers.
 */
public class GLUtils {

    /** @return null when glGetError reports nothing, else a readable description */
    public static String getOpenGLError(GL gl) {
        int err = gl.glGetError();
        if (err == GL.GL_NO_ERROR)
            return null;
        return "0x" + Integer.toHexString(err) + " " + new GLU().gluErrorString(err);
    }

    /** A classpath resource as bytes; a missing resource is an IOException. */
    public static byte[] getFile(String path) throws IOException {
        try (InputStream in = GLUtils.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null)
                throw new IOException("Resource not found: " + path);
            return in.readAllBytes();
        }
    }

    public static String getTextFile(String path) throws IOException {
        return new String(getFile(path), StandardCharsets.UTF_8);
    }

    public static int getShaderInfo(GL gl, int shader, int pname) {
        int[] v = new int[1];
        gl.glGetShaderiv(shader, pname, v, 0);
        return v[0];
    }

    public static int getProgramInfo(GL gl, int program, int pname) {
        int[] v = new int[1];
        gl.glGetProgramiv(program, pname, v, 0);
        return v[0];
    }

    /** @return the shader's info log, or null when it is empty */
    public static String getShaderInfoLog(GL gl, int shader) {
        int len = getShaderInfo(gl, shader, GL.GL_INFO_LOG_LENGTH);
        byte[] log = new byte[Math.max(len, 1)];
        int[] written = new int[1];
        gl.glGetShaderInfoLog(shader, log.length, written, 0, log, 0);
        return toLog(log, written[0]);
    }

    /** @return the program's info log, or null when it is empty */
    public static String getProgramInfoLog(GL gl, int program) {
        int len = getProgramInfo(gl, program, GL.GL_INFO_LOG_LENGTH);
        byte[] log = new byte[Math.max(len, 1)];
        int[] written = new int[1];
        gl.glGetProgramInfoLog(program, log.length, written, 0, log, 0);
        return toLog(log, written[0]);
    }

    private static String toLog(byte[] log, int length) {
        String s = new String(log, 0, length, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * Sets anisotropic filtering on the texture at the level named by the system property
     * (e.g. -Dterrain.anisotropy=4), else at the driver's largest.
     */
    public static void setAnisotropy(GL gl, String property, Texture texture, Console console, boolean verbose) {
        if (!gl.isExtensionAvailable("GL_EXT_texture_filter_anisotropic")) {
            if (verbose)
                console.message(property + ": anisotropic filtering not supported");
            return;
        }
        float[] max = new float[1];
        gl.glGetFloatv(GL.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, max, 0);
        String value = System.getProperty(property);
        float level = value == null ? max[0] : Math.min(Float.parseFloat(value), max[0]);
        texture.bind();
        gl.glTexParameterf(texture.getTarget(), GL.GL_TEXTURE_MAX_ANISOTROPY_EXT, level);
        if (verbose)
            console.message(property + ": anisotropic filtering " + level + " (max " + max[0] + ")");
    }
}
