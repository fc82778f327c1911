package game;

import game.vecmath.Frustum;
import game.vecmath.Vec3;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/**
 * Represents the basic functionality of a camera
 *
 */
public abstract class AbstractCamera {
    /**Camera's position*/
    protected final float[] camera_pos = {1, 1, 1};
    /**Position being looked at*/
    protected final float[] look_at = {0, 0, 0};
    protected final GLU glu = new GLU();
	protected final Frustum frustum = new Frustum();
	protected final Vec3 p = new Vec3();
	protected final Vec3 l = new Vec3();
	protected final Vec3 u = new Vec3(0,1,0);
    /**Field of view*/
	protected float fov = 60;
    /**Ratio of display width and height*/
	protected float ratio;
	protected float nearP;
	protected float farP;
    protected int screen_w;
    protected int screen_h;

    /**
     * Instantiates the frustum bounds of the camera with screen width and height
     *
     * @param screen_w
     * @param screen_h
     * @param gl
     */
    public AbstractCamera(int screen_w, int screen_h, final GL gl, Console console) {
        // The ratio is computed in float, so a screen_h of 0 gives an infinite or NaN aspect. For
        // example, 800x600 gives 1.333.
        this.ratio = ((float)screen_w)/screen_h;
        this.nearP = 2f;
        this.farP = 600f;
        // The system property "cam.farplane" (default "600") replaces the value set just above. A
        // non-numeric value throws NumberFormatException here.
        this.farP = Float.parseFloat(System.getProperty("cam.farplane", "600"));
		gl.glViewport(0,0,screen_w,screen_h);
        this.setFarPlane(farP, gl, console);
        // The size fields are assigned only after setFarPlane has run, so setFarPlane must not
        // read screen_w or screen_h.
        this.screen_w = screen_w;
        this.screen_h = screen_h;
    }

    public int getScreenW() {
        return screen_w;
    }

    public int getScreenH() {
        return screen_h;
    }

    public Frustum getFrustum() {
        return frustum;
    }

	/**
	 * Changes the distance at which far plane is clipped
	 * @param farP distance in world coordinates
     * @param gl gl canvas desired to be rendered on
	 */
	public void setFarPlane(float farP, GL gl, Console console) {
        this.farP = farP;
        // This resets whatever matrix mode is current, then the projection is rebuilt. The GL is
        // always left in modelview mode with an identity matrix.
        gl.glLoadIdentity();
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		glu.gluPerspective(fov, ratio, nearP, farP);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Keeps the culling frustum in step with the projection just loaded.
		frustum.setCamInternals(fov, ratio, nearP, farP);
        if(console != null) {
            console.quietMessage(getClass().getName() + " far plane set to " + farP);
        }
	}

    public float getFarPlane() {
        return farP;
    }

    public float[] getPos() {
		return camera_pos;
	}

}
