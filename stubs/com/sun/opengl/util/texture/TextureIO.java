/*
 * Stand-in for the JOGL 1.1 API over JOGL 2: loads textures through JOGL 2's TextureIO and
 * AWTTextureIO into the GL current on the calling thread.
 */
package com.sun.opengl.util.texture;

import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

public class TextureIO {
    public static Texture newTexture(URL url, boolean mipmap, String suffix) throws IOException {
        return new Texture(com.jogamp.opengl.util.texture.TextureIO.newTexture(url, mipmap, suffix));
    }

    public static Texture newTexture(BufferedImage image, boolean mipmap) {
        return new Texture(AWTTextureIO.newTexture(GLContext.getCurrentGL().getGLProfile(), image, mipmap));
    }
}
