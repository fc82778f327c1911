package game;

import game.utils.Settings;

import javax.media.opengl.GL;

/**
 * Implements a camera which flies around to give a bird's eye
 * view.
 *
 */
public class BirdCamera extends AbstractCamera {

    /**Angle of rotation*/
	private float angle;
    /**Current height above ground*/
	private float curr_height;

    /**
     * @see AbstractCamera#AbstractCamera(int, int, javax.media.opengl.GL, Console)
     */
	public BirdCamera(int screen_w, int screen_h, GL gl, Console console) {
		super(screen_w, screen_h, gl, console);
	}

	/**Speed of the plane*/
	private float speed = 0.1f;
    /**Desired height above ground*/
	private float fly_height = 10f;

    /**
     * Flies the camera around based on current speed and height when gluLookAt
     * is used.
     *
     * @param min_height minimum height from terrain
     * @param terrain terrain the camera is flying around
     */
	public void fly(float min_height, Terrain terrain) {
        // The speed scalar multiplies both the forward step and the height easing below.
        double speedScalar = Settings.getInstance().getSpeedScalar();

        //we move by a fixed amount, but this amount is based on the speed scalar set in the settings
        float step = (float) (speed * speedScalar);
		camera_pos[0] += (float) (step * Math.cos(angle));
		camera_pos[2] += (float) (step * Math.sin(angle));

        //to change height the dif between desired and current is times by speed scalar
		float h = terrain.getHeight(camera_pos[0], camera_pos[2]);
        // Eases toward the higher of terrain and min_height by 1% of the gap per frame times the
        // scalar. With a gap of 50 and scalar 1, the height moves 0.5.
        float h_dif = Math.max(h, min_height) - curr_height;
        curr_height += h_dif * 0.01 * speedScalar;
        // The eye rides fly_height above the smoothed height, not the raw terrain.
        camera_pos[1] = curr_height + fly_height;

        float dist_target_away = 100f;
		look_at[0] = (float) (camera_pos[0] + dist_target_away * Math.cos(angle));
		// The target is 100 units ahead at ground level, so the view tilts down by fly_height over
		// 100.
		look_at[1] = curr_height;
		look_at[2] = (float) (camera_pos[2] + dist_target_away * Math.sin(angle));
		glu.gluLookAt(camera_pos[0], camera_pos[1], camera_pos[2],
				look_at[0], look_at[1], look_at[2],
				0d, 1d, 0d);

		//set frustum camera definition
		p.set(camera_pos[0], 0, camera_pos[2]);
		// Both points are flattened to y=0, so the frustum ignores the downward tilt.
		l.set(look_at[0], 0, look_at[2]);
        frustum.setCamDef(p, l, u);
	}
	
	/**
     * Changes rotational angle of the camera
     *
     * @param delta
     */
	public void rotate(float delta) {
	    // Angle is in radians, because it feeds Math.cos and Math.sin. It is never wrapped.
	    angle += delta;
	}

	/**Increase speed of camera*/
	public void accelerate() {
		// Speed stays within [0, 1] in steps of 0.01.
		speed += 0.01;
		if(speed > 1) speed = 1;
	}

    /**Decrease speed of camera.*/
	public void decelerate() {
		speed -= 0.01;
		if(speed < 0) speed = 0;
	}

    /**
     * Desired height of the camera above terrain level
     *
     * @param fly_height
     */
	public void setFlyHeight(float fly_height) {
		this.fly_height = fly_height;
	}

    /**
     * Gets desired height of the camera
     *
     * @return height of the camera above terrain
     */
	public float getFlyHeight() {
		return fly_height;
	}

    /**
     * Adds to flight height
     *
     * @param d
     */
	public void addHeight(float d) {
		// Unlike speed, fly_height has no bounds.
		fly_height += d;
	}

}
