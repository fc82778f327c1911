package game;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import java.io.IOException;

import javax.media.opengl.GL;

public class Compass {

    /**Current rotation of the compass in degrees*/
    private double angle;
    private Texture texture;

    /**Loads the compass texture and sets texture parameters.
     *
     * @throws java.io.IOException
     */
    public Compass() throws IOException {
        // The texture is loaded from the classpath with mipmaps enabled. The image width read
        // later sets how much of it the quad shows.
        texture = TextureIO.newTexture(
                getClass().getClassLoader().getResource("data/textures/compass512t.gif"),
                true, "gif");

        //set texture mapping parameters for texture
        texture.setTexParameteri(GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
        // Repeat wrapping lets u run past 1, so the strip wraps around the full circle.
        texture.setTexParameteri(GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);
        texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
    }

	public void setAngle(double angle) {
		this.angle = angle;
	}
    /**
     * Displays a textured quad representing the compass. A line drawn on the
     * ground will always be parallel to the edge of the compass image and
     * rotation is represented by the tex u coordinate.
     *
     * @param gl
     * @param width
     * @param height
     */
	public void display (GL gl, int width, int height) {
		//disable lighting and enable texturing, have an always visible gui
        gl.glDisable(GL.GL_LIGHTING);
        gl.glEnable(GL.GL_TEXTURE_2D);
        //enabling depth testing will cause the effect to fail, so disable
        gl.glDisable(GL.GL_DEPTH_TEST);
        //these two calls combine to set up alpha
        gl.glEnable(GL.GL_BLEND); //enable color blending
        // Blending uses the texture's alpha, so transparent parts of the image show the scene
        // behind.
        gl.glBlendFunc(GL.GL_SRC_ALPHA,GL.GL_ONE_MINUS_SRC_ALPHA);

        texture.bind();

		// Sizes are in pixels, so the caller must have a pixel-unit orthographic projection set.
		double quad_w = 300;//width of quad, and so compass
		double quad_h = 25;
		//to get x coordinate we half screen width and half compass width
		//this is the center of the screen, go to left by quad_w / 2
		double x0 = width / 2 - quad_w / 2;
		//10 pixels offset from the viewport edge
		double y0 = 10;
        //fraction of the texture width shown in the quad
        double uv_step = quad_w / texture.getImageWidth();
		//in a full measure of 360 degrees
		double tex_angle = angle / 360;

		gl.glPushMatrix();
			gl.glBegin(GL.GL_QUADS);
				// u starts at angle / 360, so 90 degrees starts at 0.25. The quad spans 300 /
				// image width of the texture.
				gl.glTexCoord2d(tex_angle, 0);
				gl.glVertex2d(x0, y0);//bottom left vertex, y0 pixels above viewport bottom

                gl.glTexCoord2d(tex_angle+uv_step, 0);
				gl.glVertex2d(x0+quad_w, y0);//bottom right vertex

                gl.glTexCoord2d(tex_angle+uv_step, 1);
				gl.glVertex2d(x0+quad_w, y0+quad_h);//top right vertex

                gl.glTexCoord2d(tex_angle, 1);
				gl.glVertex2d(x0, y0+quad_h);//top left vertex

			gl.glEnd();

            // Push and pop do not restore enables, so texturing is switched off explicitly.
            gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glPopMatrix();

        //reset blend function back to default replace mode
        gl.glBlendFunc(GL.GL_ONE,GL.GL_ZERO);
        //and disable colour blending as we have finished with it
        gl.glDisable(GL.GL_BLEND);
        //reset current color to white, at end of any texture usage
        //otherwise color will be left as texture rgba
        gl.glColor3f(1,1,1);
	}
	
}
