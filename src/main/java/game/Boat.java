package game;

import game.net.SpatialInfo;
import game.utils.Settings;

import java.util.Properties;

import javax.media.opengl.GL;

/**
 * Per-boat state lives in the SpatialInfo, while the display lists come from a possibly shared
 * BoatModel. Each frame, calcForces must run before applyForces, which consumes accel, Fr and Fj.
 */
public class Boat {

    private final BoatModel model;
	private SpatialInfo location;
	
	/**Previous location of the boat*/
	private float[] prev_location = new float[3];

    private Settings settings = Settings.getInstance();

	private GL gl;
	
	//position/scale/rotation data for boat model components
	float[] hull_location = new float[3];
	float[] sail_location = new float[3];
	float[] rudder_location = new float[3];
	float hull_scale;
	float sail_scale;
	float rudder_scale;
	float rot_x, rot_y, rot_z;
	GameMap game_map;
	Sail sail;
	
	//Forces
	double angle_sail_wind;
	double Fsail;//force of wind in the sail
	double Fi;//force of wind in sail in direction of boat heading
	double Fj;//any force perpendicular to boat heading
	double Fk;//drag
	double F;//total resultant force
	double Fr;//turning force from the rudder
	double accel;//acceleration we use to change boat_speed
	
	/**
	 * Every property below is required. getProperty returns null for a missing key, and
	 * Float.parseFloat(null) throws.
	 */
	public Boat(SpatialInfo location, GL gl, GameMap game_map, BoatModel model) throws Exception {
        this.location = location;
        this.gl = gl;
        this.game_map = game_map;
        this.model = model;

        Properties modelProperties = settings.getModelProperties();
		//read boat info from config file
		hull_location[0] = Float.parseFloat(modelProperties.getProperty("boat.hull.x"));
		hull_location[1] = Float.parseFloat(modelProperties.getProperty("boat.hull.y"));
		hull_location[2] = Float.parseFloat(modelProperties.getProperty("boat.hull.z"));
		
		sail_location[0] = Float.parseFloat(modelProperties.getProperty("boat.sail.x"));
		sail_location[1] = Float.parseFloat(modelProperties.getProperty("boat.sail.y"));
		sail_location[2] = Float.parseFloat(modelProperties.getProperty("boat.sail.z"));
		
		rudder_location[0] = Float.parseFloat(modelProperties.getProperty("boat.rudder.x"));
		rudder_location[1] = Float.parseFloat(modelProperties.getProperty("boat.rudder.y"));
		rudder_location[2] = Float.parseFloat(modelProperties.getProperty("boat.rudder.z"));
		
		hull_scale = Float.parseFloat(modelProperties.getProperty("boat.hull.scale"));
		sail_scale = Float.parseFloat(modelProperties.getProperty("boat.sail.scale"));
		rudder_scale = Float.parseFloat(modelProperties.getProperty("boat.rudder.scale"));
		
		rot_x = Float.parseFloat(modelProperties.getProperty("boat.rot_x"));
		rot_y = Float.parseFloat(modelProperties.getProperty("boat.rot_y"));
		rot_z = Float.parseFloat(modelProperties.getProperty("boat.rot_z"));
		
		sail = new Sail(700f, 10, 10, 0.5f);
	}

	public SpatialInfo getLocation(){
        return this.location;
    }
	
	public void display(float height) {
		gl.glPushMatrix();

        // Drawing writes the given height into the shared location, so rendering mutates state
        // that other code reads.
        location.boat_location[1] = height;
        float x = location.boat_location[0];
        float y = location.boat_location[1];
        float z = location.boat_location[2];
        gl.glTranslatef(x, y, z);//draw at world location

        //disable texturing for normal coloring 
        gl.glDisable(GL.GL_TEXTURE_2D);
        
        // GL rotates +x about +y toward -z, but the physics moves along (cos, sin) in x,z.
        // Negating the yaw makes the model face its direction of travel.
        gl.glRotatef(-location.boat_angle, 0, 1, 0);//rotate about y

        gl.glEnable(GL.GL_LIGHTING);//enable lighting if previously disabled
        //set the material for object to be drawn
        gl.glColor4f(1, 1, 1, 1);
        
		// Heel and pitch are applied after yaw, so they act in the boat's own frame.
		gl.glRotatef(location.boat_heel, 1, 0, 0);
		gl.glRotatef(location.boat_pitch, 0, 0, 1);
        
        //disable culling otherwise boat model doesn't show
        gl.glDisable(GL.GL_CULL_FACE);

        float[] ambient_dark = new float[] {0.1f, 0.1f, 0.1f, 1};
        float[] mid_gray = new float[] {0.5f, 0.5f, 0.5f, 1};
        float[] white = new float[] {1f, 1f, 1f, 1};
        float[] shininess = new float[] {1};
        
        //set ambient, diffuse, and specular colors
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, ambient_dark, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, white, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, white, 0);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, shininess, 0);
        
        //push matrix again and specifically scale and rotate hull
        gl.glPushMatrix();
        	
        	gl.glTranslatef(hull_location[0], hull_location[1], hull_location[2]);
        	gl.glScalef(hull_scale, hull_scale, hull_scale);
        	// The configured model orientation comes after the translate and scale, so it acts in
        	// each part's model space.
        	rotate();
        	
        	gl.glCallList(model.getDLHull());
     
        gl.glPopMatrix();
     
        //light both sides of the sail's polygons
        gl.glLightModeli(GL.GL_LIGHT_MODEL_TWO_SIDE,GL.GL_TRUE);
             
        //pushing matrix again and specifically scale and rotate sail
        gl.glPushMatrix();

        	gl.glTranslatef(sail_location[0], sail_location[1], sail_location[2]);
        	gl.glScalef(sail_scale, sail_scale, sail_scale);
        	
        	// The sail swings about its own mount point, before the shared model rotation.
        	gl.glRotatef(-location.sail_current_angle,0,1,0);

        	rotate();
        	gl.glRotatef(90f, 1f, 0f, 0f);
        	sail.display(gl);

        gl.glPopMatrix();
        
        //reenable culling if previously disabled
        gl.glEnable(GL.GL_CULL_FACE);
        
        //switch off second sided lighting if previously on
        gl.glLightModeli(GL.GL_LIGHT_MODEL_TWO_SIDE,GL.GL_FALSE);
        
        // The rudder is drawn after culling is restored and two-sided lighting is off.
        gl.glPushMatrix();

        	gl.glTranslatef(rudder_location[0], rudder_location[1], rudder_location[2]);
        	gl.glScalef(rudder_scale, rudder_scale, rudder_scale);
        	gl.glRotatef(location.rudder_angle, 0, 1, 0);
        	rotate();
        	
        	gl.glCallList(model.getDLRudder());
        
        gl.glPopMatrix();
		
		gl.glPopMatrix();

	}

	/**Rotates the gl canvas as desired*/
	private void rotate() {
		gl.glRotatef(rot_x, 1, 0, 0);
		gl.glRotatef(rot_y, 0, 1, 0);
		gl.glRotatef(rot_z, 0, 0, 1);
	}
	
	private void drawWindArrow(GL gl) {
				
		gl.glColor4f(0, 0, 1, 1);
		
		float f = 1.5f;
		gl.glPushMatrix();
			//rotate according to current wind angle
			gl.glRotatef(-game_map.wind_angle, 0, 1, 0);
			gl.glBegin(GL.GL_LINES);
				//rotated about origin
				gl.glVertex3f(0, f, 0);//tip of arrow
				gl.glVertex3f(-5, f, 0);//base of arrow
				gl.glVertex3f(0, f, 0);//tip again
				gl.glVertex3f(-0.5f, f, 0.5f);//arrow tip left
				gl.glVertex3f(0f, f, 0f);//tip again
				gl.glVertex3f(-0.5f, f, -0.5f);//arrow tip right
			gl.glEnd();
		gl.glPopMatrix();

	}

    /**
     * Renders just the wind arrow, not the whole boat model.
     *
     * @param gl
     */
	public void drawWindArrowOnly(GL gl, float height) {
		
		//save current OpenGL attributes
		gl.glPushAttrib(12273);
		
		//save current OpenGL matrix
		gl.glPushMatrix();

			// Like display, this writes the height into the shared location.
			location.boat_location[1] = height;
			gl.glTranslatef(location.boat_location[0], location.boat_location[1],
		             location.boat_location[2]);//draw at world location

			//disable texturing	for normal coloring 
			gl.glDisable(GL.GL_TEXTURE_2D);
		
			//disable lighting so that arrow color will be seen
			gl.glDisable(GL.GL_LIGHTING);

			gl.glColor4f(0, 0, 1, 1);
	
			float f = 1.5f;
			gl.glPushMatrix();
				//rotate according to current wind angle
				gl.glRotatef(-game_map.wind_angle, 0, 1, 0);
				gl.glBegin(GL.GL_LINES);
					//rotated about origin
					gl.glVertex3f(0, f, 0);//tip of arrow
					gl.glVertex3f(-5, f, 0);//base of arrow
					gl.glVertex3f(0, f, 0);//tip again
					gl.glVertex3f(-0.5f, f, 0.5f);//arrow tip left
					gl.glVertex3f(0f, f, 0f);//tip again
					gl.glVertex3f(-0.5f, f, -0.5f);//arrow tip right
				gl.glEnd();
			gl.glPopMatrix();
		
		gl.glPopMatrix();
		
		//restore previous attributes
		gl.glPopAttrib();
		
	}
	
	/**
	 * Divides the sail step. It resets to 10 on a side change and drops by 1 per frame to a floor
	 * of 1. With scalar 1, the step grows from 0.3 to 3 degrees.
	 */
	int ramp = 10;
	/**
	 * Calculates the resultant forces on the boat
	 */
	public final void calcForces() {

        double heading = 180f + location.boat_angle + location.sail_current_angle;
        // With wind 90 and heading 0, this gives 180 - 90 = 90, and sin = 1 for full sail force.
        angle_sail_wind = 180 - (game_map.wind_angle - heading);
        // prev_frame_side starts at 0, so the first frame with a nonzero side resets the ramp.
        int calcSide = calcSide(heading, game_map.wind_angle);

		//sail flapping flag
		int flapping = 0;
		
		//get step amount when applying sail flap 
		double step = 3d * settings.getSpeedScalar();//adjust for desired ramp speed
		
		//update ramp on side change since this will affect next step for ramp
		if(calcSide != prev_frame_side) {
			ramp = 10;//ramp reset if change position of sail
		}
		else {
			if(ramp > 1) {
				ramp--;
			}
		}
		
		//reduce step for ramp effect
		step = step / ramp;

		//set previous side now that we've adjusted ramp factors
		//i.e. sail still on same side
		prev_frame_side = calcSide;
			
		/*if sail is on the left side, apply sail flap, side=-1 is for left*/		
		if(calcSide < 0 && Math.abs(location.sail_current_angle - 1f) < location.sail_max_angle) {
                // Wind on the left swings the sail negative, clamped to -sail_max_angle.
                location.sail_current_angle -= step;
                flapping = 1;

                if(Math.abs(location.sail_current_angle) > location.sail_max_angle) {
                    location.sail_current_angle = -location.sail_max_angle;
                }
		}
		else if(calcSide > 0 && Math.abs(location.sail_current_angle + 1) < location.sail_max_angle) {
                location.sail_current_angle += step;
                flapping = 1;

                if(Math.abs(location.sail_current_angle) > location.sail_max_angle) {
                    location.sail_current_angle = location.sail_max_angle;
                }
		}
        //previously at max angle but have now changed boat_angle to
            //where sail can move
		else if(Math.abs(location.sail_current_angle) > location.sail_max_angle) {
			
            // The boat turned, so snap back to the limit on the side the sail is on.
            if(location.sail_current_angle > 0) {
                location.sail_current_angle = location.sail_max_angle;
            }
            else {
                //we have gone beyond max in other direction i.e. negative
                location.sail_current_angle = -location.sail_max_angle;
            }
				
		}
			
		//animate sail based on side of boat wind is blowing
		if(calcSide < 0) {
			sail.setState(Sail.State.LEFT, angle_sail_wind);
		}
		else if(calcSide > 0) {
			sail.setState(Sail.State.RIGHT, angle_sail_wind);
		}
		
		// While the sail is swinging it flaps and gives no drive that frame.
		if(flapping != 0) {
            sail.setState(Sail.State.FLAP, angle_sail_wind);
            Fsail = 0;
		}
		else {
			//wind_speed maxes at 30k/h
			double s = 3f / 100000;
			// Force is 3e-5 * sin * wind_speed². A wind of 30 at sin 1 gives 0.027.
			Fsail = s * Math.sin(Math.toRadians(angle_sail_wind)) *
				game_map.wind_speed * game_map.wind_speed;
		}
		
        //get reduction in magnitude of the wind vector due to boat heel
        Fsail = Fsail * Math.cos(Math.toRadians(location.boat_heel));
        // Forward share of the sail force; Fj below is the sideways share.
        Fi = Fsail * Math.sin(Math.toRadians(location.sail_current_angle));
        Fj = Fsail * Math.cos(Math.toRadians(180f+location.sail_current_angle));
        //assuming mass is 1 so that it doesn't have to be taken into account
        Fk = 0.5 * location.boat_speed * location.boat_speed;//drag
        // Drag always opposes motion. At speed 0 both branches give F = Fi.
        if(location.boat_speed > 0) {
            F = Fi - Fk;
        }
        else {
            F = Fi + Fk;
        }
        // Turning scales with speed, so a stopped boat cannot turn.
        Fr = location.boat_speed * Math.sin(Math.toRadians(location.rudder_angle));
        	
        // Mass is taken as 1, so acceleration equals force.
        accel = F;
	}
	
	int prev_frame_side;
	/**
	 * Determines which side of the boat the wind is blowing on.
	 * @param heading boat yaw in degrees
	 * @param wind_angle wind angle in degrees, wind_angle is vector from origin on +ve x-axis
	 * @return -1 if wind is on left side, +1 on right, 0 if it is parallel to the
	 * heading vector
	 */
	private int calcSide(double heading, double wind_angle) {

        //normalise both angles to [0, 360)
        heading = heading % 360;
        // Java % keeps the dividend's sign, so -30 % 360 is -30. Adding 360 and reducing again
        // gives 330.
        heading = (heading + 360) % 360;

        wind_angle = wind_angle % 360;
        wind_angle = (wind_angle + 360) % 360;

		double d1 = heading;
		// d2 is the opposite bearing. When d2 > d1 the heading is in [0, 180), and wind strictly
		// between them is on the right.
		double d2 = (heading + 180d) % 360d;
		if(d2 > d1){
			if(d1 < wind_angle && wind_angle < d2){
				return 1;
			}
			else{
				// This is an exact double comparison, so 0 is returned only on an exact match.
				if(d1 == wind_angle || wind_angle == d2){
					return 0;
				}
				else{
					return -1;
				}
			}
		}
		else{
			if(d2 < wind_angle && wind_angle < d1){
				return -1;
			}
			else{
				if(d1 == wind_angle || wind_angle == d2){
					return 0;
				}
				else{
					return 1;
				}
			}
		}
	}
	
	/**
	 * Applies resultant forces to the boat's speed, heading, location and heel.
	 */
	public void applyForces() {
		
		//this is called a euler integration
		//where we convert acceleration or force (whatever equivalent we're
		//working in) into location or
		//speed by multiplying it by an amount of time change
		//effectively used to numerically solve first order differential
		//equations
		location.boat_speed += accel * 0.15d;
		// boat_angle is in degrees. Each frame it turns by Fr * 10 times the scalar.
		location.boat_angle += settings.getSpeedScalar() * Fr * 10f;
		double a = Math.toRadians(location.boat_angle);
        double vx = location.boat_speed * Math.cos(a);
        double vz = location.boat_speed * Math.sin(a);
        location.boat_location[0] += settings.getSpeedScalar() * vx;
        location.boat_location[2] += settings.getSpeedScalar() * vz;

		//side slip from wind
		double slip_angle = 0d;
		// The slip direction is chosen by the sign of the sideways force.
		if(Fj > 0d) {
			slip_angle = location.boat_angle + 90f;
		}
		else {
			slip_angle = location.boat_angle - 90f;
		}
		//scale by 2
		double slip = 2d * Math.abs(Fj);
        // The slip moves the boat along slip_angle, at right angles to its heading.
        location.boat_location[0] += settings.getSpeedScalar() * slip * Math.cos(Math.toRadians(slip_angle));
        location.boat_location[2] += settings.getSpeedScalar() * slip * Math.sin(Math.toRadians(slip_angle));

		//heel from wind
        double fix = -Math.sin(Math.toRadians(location.boat_heel));
        // A restoring term opposing the current heel.
        fix = fix * 0.01d;
        // Heel changes by (Fj + fix) * 100 per frame, times the scalar.
        location.boat_heel += settings.getSpeedScalar() * (Fj + fix) * 100;

        // Keeps the boat inside a square map centered on the origin. A size of 1000 gives [-500,
        // 500].
        float half = (float) (game_map.size / 2.0);
        if(location.boat_location[0] > half) location.boat_location[0] = half;
        if(location.boat_location[0] < -half) location.boat_location[0] = -half;
        if(location.boat_location[2] > half) location.boat_location[2] = half;
        if(location.boat_location[2] < -half) location.boat_location[2] = -half;
		
	}
	
	/**Takes note of the boat's current location.*/
	public void savePrevLocation() {
		// Copies values rather than the array, since boat_location is changed in place.
		prev_location[0] = location.boat_location[0];
		prev_location[1] = location.boat_location[1];
		prev_location[2] = location.boat_location[2];
	}
	
	/**@return location of the boat in the previous frame*/
	public float[] getPrevLocation() {
		// Returns the internal array, so callers' writes change it.
		return prev_location;
	}
	
}
