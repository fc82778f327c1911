/*
 * Draws a flat square of water at a fixed height with a GLSL program that samples a reflection
 * texture, a scrolling 3D noise normal map and, when enabled, a refraction texture. The
 * constructor chooses the texture size from the screen width, reads the refraction toggle, creates
 * the reflection texture, loads the noise volume and then tries to build the shader program. Each
 * render call creates or frees the refraction texture to match the toggle, binds the units, sets
 * uniforms, advances the animation counters and emits one quad. If the program failed to build,
 * render draws nothing.
 */
package game.shaders;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import game.Console;
import game.Light;
import game.Material;
import game.utils.GLUtils;
import game.utils.Settings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

public class Water {

	private GLSLProgram program;
	/**
	 * Set only after the program builds; render returns at once while it is false, so failed
	 * shaders just hide the water.
	 */
	private boolean glsl_available = false;
	
	/** The size of the Water */
	private float size;
	
	/** the height of the water level */
	private float waterHeight;
	
	private Material material;

	/**
	 * 512 when the settings width is below 1024, otherwise 1024; the refraction texture reuses
	 * this size.
	 */
	private final int reflection_texture_size;
	
	/**
	 * Read by render each frame, which creates or disposes the refraction texture to match it.
	 */
	private boolean show_refraction;
	
	private final Console console;
	
	public Water(GL gl, float waterSize, float waterHeight, Console console) throws IOException, GLException {
		
		this.console = console;
		
		console.incrIndent();
		this.size = waterSize;
		this.waterHeight = waterHeight;
		
		// reflection and refraction texture sizes are the same
		if(Settings.getInstance().getWidth() < 1024)
			reflection_texture_size = 512;
		else
			reflection_texture_size = 1024;
		
		console.message("Reflection texture size is "+reflection_texture_size+"x"+reflection_texture_size);
		
		// Any value other than "on", in any case, turns refraction off; an unset property counts
		// as "on".
		show_refraction = System.getProperty("water.refraction","on").equalsIgnoreCase("on");
		console.message("Refraction set to "+show_refraction);
		
		Texture reflection = createEmptyTexture(gl, reflection_texture_size);
		console.message("Loading noise texture");
		int normalMap3D = get3DNoiseNormalMap(gl);
		// The refraction slot starts empty and is filled by render on its first call with
		// refraction on.
		this.material = new Material(null, null, reflection, null, normalMap3D, 32f); 

		try {
			console.message("Initializing GLSL shaders");
			program = new GLSLProgram(gl, "game/shaders/vs_water.glsl", "game/shaders/fs_water.glsl");
			glsl_available = true;
			console.message("Shaders initialized successfully");
		}
		catch (Exception ie) {
			// A failed build leaves program null and glsl_available false, but construction still
			// completes.
			console.message("Could not init GLSL: ");
			console.message(ie);
		} catch (Error ie) {
			ie.printStackTrace(System.out);
		}
		console.decrIndent();
	}

	public void enableRefraction(boolean b) {
		show_refraction = b;
		console.quietMessage("Refraction set to "+show_refraction);
	}
	
	public boolean isRefractionEnabled() {
		return show_refraction;
	}
	
	public float getHeight() {
		return waterHeight;
	}
	
	/**
	 * Makes a black square RGB texture with mipmaps and linear filtering, and leaves it bound on
	 * the active texture unit.
	 */
	public Texture createEmptyTexture(GL gl, int texture_size) {
		BufferedImage bim = new BufferedImage(texture_size, texture_size, BufferedImage.TYPE_INT_RGB);
		Texture texture = TextureIO.newTexture(bim, true);
		texture.bind();
		gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
        gl.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_GENERATE_MIPMAP, GL.GL_TRUE);    
		return texture;
	}
	
	/**
	 * Load a 3D texture to use as the noise map.
	 * @param gl
	 * @return
	 * @throws IOException
	 */
	private int get3DNoiseNormalMap(GL gl) throws IOException {
		
		final int numSlices = 128;
		final int numRows  = 128;
		final int numCols = 128;

		// The name is built from the dimensions, here
		// data/textures/normalmap3d_water_128x128x128.raw, and the upload reads 128*128*128*3 =
		// 6,291,456 RGB bytes from it.
		ByteBuffer data = ByteBuffer.wrap(GLUtils.getFile("data/textures/normalmap3d_water_"+numRows+"x"+numCols+"x"+numSlices+".raw"));
	
		int[] texId3D = new int[1];
		// Generate a texture ID
		gl.glGenTextures(1, texId3D, 0);
		
		// Bind, set parameters, and upload data
		gl.glBindTexture(GL.GL_TEXTURE_3D, texId3D[0]);
		
		// Set the texture wrap modes to repeat the texture outside the [0..1]x[0..1]x[0..1] range
		gl.glTexParameterf(GL.GL_TEXTURE_3D, GL.GL_TEXTURE_WRAP_R, GL.GL_REPEAT );
		gl.glTexParameterf(GL.GL_TEXTURE_3D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT );
		gl.glTexParameterf(GL.GL_TEXTURE_3D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT );
		
		// Set magnification and minification filtering modes
		gl.glTexParameterf(GL.GL_TEXTURE_3D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR );
		gl.glTexParameterf(GL.GL_TEXTURE_3D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR );
		 	  
		// Copy the data into the texture in one fell swoop
		gl.glTexImage3D(GL.GL_TEXTURE_3D, 0, GL.GL_RGB, numSlices, numRows, numCols, 0,
		                GL.GL_RGB, GL.GL_UNSIGNED_BYTE, data);
		
		// A raw GL id held by the material and freed in dispose.
		return texId3D[0];

	}

	public Texture getReflectionTexture() {
		return material.getReflection();
	}
	
	/**
	 * Also null when refraction is on but render has not yet run to create the texture.
	 */
	public Texture getRefractionTexture() {
		if (show_refraction)
			return material.getRefraction();
		return null;		
	}

	public int getReflectionTextureSize() {
		return reflection_texture_size;
	}
	
	public void dispose(GL gl) {
		// program is null when the shaders failed to build.
		if (program != null) {
			program.delete(gl);		
		}
		material.getReflection().dispose();
		if (material.getRefraction() != null) {
			material.getRefraction().dispose();
		}
		gl.glDeleteTextures(1, new int[] {material.getNormalMap3D()}, 0);
	}

	/**
	 * anim drives the third noise coordinate and moveX scrolls the first, both shared across
	 * frames.
	 */
	float anim = 0.0f;
	float moveX = 0.0f;
	float dir = 1.0f;
	
	public void render(GL gl, Light light, float[] cameraPos) {
		
		if (!glsl_available) return;
		
		program.enable(gl);

		gl.glActiveTexture(GL.GL_TEXTURE0);
		gl.glEnable(GL.GL_TEXTURE_2D);
		material.getReflection().bind();

		gl.glActiveTexture(GL.GL_TEXTURE1);
		gl.glEnable(GL.GL_TEXTURE_3D);
		gl.glBindTexture(GL.GL_TEXTURE_3D, material.getNormalMap3D());

		// The refraction texture is created here on demand rather than in the constructor, and
		// freed in the else branch once refraction is switched off.
		if (show_refraction) {		
			Texture refraction = material.getRefraction();
			if (refraction == null) {
				refraction = createEmptyTexture(gl, reflection_texture_size);
				material.setRefraction(refraction);
			}		
			gl.glActiveTexture(GL.GL_TEXTURE2);
			gl.glEnable(GL.GL_TEXTURE_2D);
			refraction.bind();
		}
		else {
			Texture refraction = material.getRefraction();
			if (refraction != null) {
				refraction.dispose();
				material.setRefraction(null);
			}		
		}
		
		// tell the shaders which textures to use
		gl.glUniform1i(gl.glGetUniformLocation(program.getHandle(), "reflection"), 0);
		gl.glUniform1i(gl.glGetUniformLocation(program.getHandle(), "normalMap3d"), 1);				
		// The refraction sampler is pointed at unit 2 even when nothing is bound there.
		gl.glUniform1i(gl.glGetUniformLocation(program.getHandle(), "refraction"), 2);
		
		gl.glUniform4f(gl.glGetUniformLocation(program.getHandle(), "waterColor"), 0.1f, 0.2f, 0.4f, 1.0f);
		
		gl.glUniform4f(gl.glGetUniformLocation(program.getHandle(), "lightPos"), light.position[0], light.position[1], light.position[2], 1.0f);		
		gl.glUniform4f(gl.glGetUniformLocation(program.getHandle(), "cameraPos"), cameraPos[0], cameraPos[1], cameraPos[2], 1.0f);
		
		// The textures repeat once per 10 units; for size 200, reps is 20 and the quad spans -100
		// to 100.
		float reps = size / 10;
		float half = size / 2;
		
		double speed = Settings.getInstance().getSpeedScalar();
		// With speed 1, anim grows by 0.002 per frame and wraps at 1, while moveX falls by 0.001;
		// Java's remainder keeps its sign, so moveX stays between -1 and 0.
		anim += 0.002 * speed;
		anim %= 1.0;

		moveX -= (0.002*speed / 2.0);
		moveX %= 1.0;
		
		
		// One upward-facing quad; the noise coordinates are offset by moveX, so the ripples drift
		// along x.
		gl.glBegin(GL.GL_QUADS);
		
		gl.glNormal3f(0, 1, 0);
		
		gl.glMultiTexCoord2f(GL.GL_TEXTURE0, 0, reps);
		gl.glMultiTexCoord3f(GL.GL_TEXTURE1, moveX, reps, anim);
		gl.glMultiTexCoord2f(GL.GL_TEXTURE2, 0, reps);
		gl.glVertex3f(-half, waterHeight, -half);
		
		gl.glMultiTexCoord2f(GL.GL_TEXTURE0, 0, 0);
		gl.glMultiTexCoord3f(GL.GL_TEXTURE1, moveX, 0, anim);
		gl.glMultiTexCoord2f(GL.GL_TEXTURE2, 0, 0);
		gl.glVertex3f(-half, waterHeight, half);

		gl.glMultiTexCoord2f(GL.GL_TEXTURE0, reps, 0);
		gl.glMultiTexCoord3f(GL.GL_TEXTURE1, moveX + reps, 0, anim);
		gl.glMultiTexCoord2f(GL.GL_TEXTURE2, reps, 0);
		gl.glVertex3f(half, waterHeight, half);

		gl.glMultiTexCoord2f(GL.GL_TEXTURE0, reps, reps);
		gl.glMultiTexCoord3f(GL.GL_TEXTURE1, moveX + reps, reps, anim);
		gl.glMultiTexCoord2f(GL.GL_TEXTURE2, reps, reps);
		gl.glVertex3f(half,  waterHeight, -half);	
		
		gl.glEnd();

		// Units 1 and 2 are switched off again, and unit 0 is left active for later drawing.
		gl.glActiveTexture(GL.GL_TEXTURE1);
		gl.glDisable(GL.GL_TEXTURE_3D);
		gl.glActiveTexture(GL.GL_TEXTURE2);
		gl.glDisable(GL.GL_TEXTURE_2D);
		
		gl.glActiveTexture(GL.GL_TEXTURE0);

		program.disable(gl);
	}
	
}
