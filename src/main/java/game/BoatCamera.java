package game;

import game.net.SpatialInfo;
import game.utils.Settings;

import javax.media.opengl.GL;

/**
 * Camera that rotates about the boat
 */
public class BoatCamera extends AbstractCamera {

	/**actually a radius so ~20m when angled in*/
	private final float max_distance = 20f;

    /**Zooming allowance, max is 1 and min is 0.1*/
	private double current_zoom = 0.5d;
	
	/**
	 * camAngle is in radians while boat_angle is in degrees. Neither is wrapped.
	 */
	double camAngle;
	/**Rate at which camAngle follows the boat angle*/
	float turn_speed = 0.05f;

    private Settings settings = Settings.getInstance();

    /**
     * @see AbstractCamera#AbstractCamera(int, int, javax.media.opengl.GL, Console)
     */
	public BoatCamera(int screen_w, int screen_h,
			GL gl, Console console) {
		super(screen_w, screen_h, gl, console);
	}
	
	/**
	 * Rotates the camera about boat to give a view on it.
	 * @param info spatial info of the boat
	 * @param height height of the boat
	 */
	public void lookAt(SpatialInfo info, float height) {
		
		float x;
		float z;
		//max distance we go away from the boat along target direction vector
		//i.e. from the boat only
		double current_distance = max_distance * current_zoom;
		
		//spin in the direction of boat_angle
		double delta = Math.toRadians(info.boat_angle) - camAngle;
		// Closes turn_speed of the gap per frame times the scalar. A 1 rad gap moves 0.05 rad.
		camAngle += settings.getSpeedScalar() * turn_speed * delta;
		// The camera sits behind the boat at 20 * zoom and 3 above it. Zoom 0.5 gives 10 units.
		x = (float)(current_distance * Math.cos(camAngle));
		z = (float)(current_distance * Math.sin(camAngle));
		camera_pos[0] = info.boat_location[0] - x;
		camera_pos[1] = height+3;
		camera_pos[2] = info.boat_location[2] - z;
		glu.gluLookAt(camera_pos[0], camera_pos[1], camera_pos[2],
					 info.boat_location[0], height, info.boat_location[2], 
					 0d, 1d, 0d);

		//set frustum camera definition
		p.set(camera_pos[0], 0, camera_pos[2]);
		l.set(info.boat_location[0], 0, info.boat_location[2]);
		frustum.setCamDef(p, l, u);
	}
	
	/*
	 * Increases zoom factor of the camera.
	 */
	public void increase_zoom() {
		// Zoom stays within [0.1, 1], which gives distances of 2 to 20.
		current_zoom += 0.1d;
		if(current_zoom > 1) {
			current_zoom = 1;
		}
	}
	
	/**
	 * Decreases zoom factor of the camera.
	 */
	public void decrease_zoom() {
		current_zoom -= 0.1d;
		if(current_zoom < 0.1d) {
			current_zoom = 0.1d;
		}
	}
	
	/**
	 * Resets camera position and angle
	 * @param angle position angle for the camera to revert to
	 */
	public void reset(float angle) {
		// The position is rebuilt on the next lookAt, so zero is only a placeholder.
		camera_pos[0] = 0;
		camera_pos[1] = 0;
		camera_pos[2] = 0;
		// camAngle is in radians, so angle is taken as radians with no conversion.
		camAngle = angle;
		current_zoom = 0.5d;
	}

}
