/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: wraps a JOGL 2 texture and works on the GL current on
 * the calling thread.
 */
package com.sun.opengl.util.texture;

import com.jogamp.opengl.GLContext;

public class Texture {
    private final com.jogamp.opengl.util.texture.Texture texture;

    Texture(com.jogamp.opengl.util.texture.Texture texture) {
        this.texture = texture;
    }

    public void bind() {
        texture.bind(GLContext.getCurrentGL());
    }

    public void enable() {
        texture.enable(GLContext.getCurrentGL());
    }

    public void dispose() {
        texture.destroy(GLContext.getCurrentGL());
    }

    public void setTexParameteri(int name, int value) {
        texture.setTexParameteri(GLContext.getCurrentGL(), name, value);
    }

    public int getTarget() {
        return texture.getTarget();
    }

    public int getImageWidth() {
        return texture.getImageWidth();
    }
}
