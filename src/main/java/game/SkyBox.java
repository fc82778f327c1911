/*
 * Loads five sky images as textures and draws them as the faces of a cube centred on the camera.
 * Lighting, depth testing and face culling are switched off while drawing, so the box shows behind
 * all later geometry and its inward faces are drawn whatever their winding. The bottom face has no
 * texture and is never drawn. Afterwards the three states are enabled again, whatever they were
 * before the call. The constructor creates textures at once, so it needs a current OpenGL context.
 */
package game;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import java.io.IOException;

import javax.media.opengl.GL;

public class SkyBox {
    /**
     * Index order: 0 is +z, 1 is -z, 2 is -x, 3 is +x and 4 is +y; draw binds each texture to its
     * face by this mapping.
     */
    private Texture[] sky_textures = new Texture[5];

    public SkyBox() throws IOException {
        ClassLoader class_loader = getClass().getClassLoader();

        // The true argument asks TextureIO to build mipmaps for each image.
        sky_textures[0] = TextureIO.newTexture(class_loader.getResource("data/textures/SunnySky/posz.jpg"), true, "jpg");
        sky_textures[1] = TextureIO.newTexture(class_loader.getResource("data/textures/SunnySky/negz.jpg"), true, "jpg");
        sky_textures[2] = TextureIO.newTexture(class_loader.getResource("data/textures/SunnySky/negx.jpg"), true, "jpg");
        sky_textures[3] = TextureIO.newTexture(class_loader.getResource("data/textures/SunnySky/posx.jpg"), true, "jpg");
        sky_textures[4] = TextureIO.newTexture(class_loader.getResource("data/textures/SunnySky/posy.jpg"), true, "jpg");
    }

    public void draw(GL gl, float[] cam_pos, float terrain_width) {
        gl.glDisable(GL.GL_LIGHTING);
        gl.glDisable(GL.GL_DEPTH_TEST);
        gl.glDisable(GL.GL_CULL_FACE);

        // Texturing is enabled once through the first texture; later faces only bind theirs.
        sky_textures[0].enable();
        gl.glPushMatrix();

        float scale = 500;
        float px = cam_pos[0];
        float py = cam_pos[1];
        float pz = cam_pos[2];

        // Translate to the camera, scale, then shift by -0.5, so the unit cube [0,1] becomes
        // centred on the camera: with scale 500 its corners lie 250 units from the camera on each
        // axis.
        gl.glTranslatef(px, py, pz);
        gl.glScalef(scale, scale, scale);
        gl.glTranslatef(-0.5f, -0.5f, -0.5f);
        sky_textures[0].bind();

        // Back quad
        gl.glBegin(GL.GL_QUADS);
        {
            gl.glTexCoord2f(0, 0);
            // This face lies at z = 1, the +z side, and uses texture 0.
            gl.glVertex3f(0, 0, 1);
            gl.glTexCoord2f(1, 0);
            gl.glVertex3f(1, 0, 1);
            gl.glTexCoord2f(1, 1);
            gl.glVertex3f(1, 1, 1);
            gl.glTexCoord2f(0, 1);
            gl.glVertex3f(0, 1, 1);
        }
        gl.glEnd();

        sky_textures[1].bind();

        // Front quad
        gl.glBegin(GL.GL_QUADS);
        {
            gl.glTexCoord2f(0, 0);
            // At z = 0 the vertices run from x = 1 towards x = 0 as u grows, the reverse of the +z
            // face.
            gl.glVertex3f(1, 0, 0);
            gl.glTexCoord2f(1, 0);                   
            gl.glVertex3f(0, 0, 0);
            gl.glTexCoord2f(1, 1);                     
            gl.glVertex3f(0, 1, 0);
            gl.glTexCoord2f(0, 1);                
            gl.glVertex3f(1, 1, 0);
        }
        gl.glEnd();

        // Texture 3 (+x) goes on the x = 1 face; texture 2 (-x) goes on the x = 0 face below.
        sky_textures[3].bind();

        // right quad
        gl.glBegin(GL.GL_QUADS);
        {
            gl.glTexCoord2f(0, 0);
            gl.glVertex3f(1, 0, 1);
            gl.glTexCoord2f(1, 0);
            gl.glVertex3f(1, 0, 0);
            gl.glTexCoord2f(1, 1);
            gl.glVertex3f(1, 1, 0);
            gl.glTexCoord2f(0, 1);
            gl.glVertex3f(1, 1, 1);
        }
        gl.glEnd();

        sky_textures[2].bind();

        // left quad
        gl.glBegin(GL.GL_QUADS);
        {
            gl.glTexCoord2f(0, 0);
            gl.glVertex3f(0, 0, 0);
            gl.glTexCoord2f(1, 0);
            gl.glVertex3f(0, 0, 1);
            gl.glTexCoord2f(1, 1);
            gl.glVertex3f(0, 1, 1);
            gl.glTexCoord2f(0, 1);
            gl.glVertex3f(0, 1, 0);
        }
        gl.glEnd();

        sky_textures[4].bind();

        //Top quad
        gl.glBegin(GL.GL_QUADS);
        {
            // On the top face u follows z and v follows x, so the image is turned against the side
            // faces' layout.
            gl.glTexCoord2f(1, 0);
            gl.glVertex3f(0, 1, 1);
            gl.glTexCoord2f(1, 1);
            gl.glVertex3f(1, 1, 1);
            gl.glTexCoord2f(0, 1);
            gl.glVertex3f(1, 1, 0);
            gl.glTexCoord2f(0, 0);
            gl.glVertex3f(0, 1, 0);
        }
        gl.glEnd();

        // The matrix is popped before the states are restored, leaving the caller's transform
        // unchanged.
        gl.glPopMatrix();
        gl.glEnable(GL.GL_LIGHTING);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glEnable(GL.GL_CULL_FACE);
    }
}
