/*
 * Represents a course mark at an xz position, with two 40-unit lines crossing at it, one along x
 * and one along z. checkTriggers tests the boat's latest movement against each line and latches a
 * flag when the boat crosses it. The mark counts as passed once both flags are set, until
 * resetTriggers clears them. draw renders a vertical line and the shared model display list,
 * placed and rotated from the model properties, in green for sequence 0 and in red otherwise.
 */
package game;

import game.utils.Settings;
import game.vecmath.VecMath;

import java.util.Properties;

import javax.media.opengl.GL;

public class Turnpoint {
    private float[] location = new float[2];
    /**
     * Only x and z of the ray endpoints are set; y stays 0, matching the boat points in
     * checkTriggers.
     */
    private float[] ray1_a   = new float[3];
    private float[] ray1_b   = new float[3];
    private float[] ray2_a   = new float[3];
    private float[] ray2_b   = new float[3];
    private float   scale;
    private float   transform_y;
    private boolean ray1_triggered = false;
    private boolean ray2_triggered = false;
    private int     seqno;
    private boolean active = false;
    private float   rot_x;
    private float   rot_y;
    private float   rot_z;
    private float[] red   = new float[] { 1.0f, 0.0f, 0.0f };
    private float[] green = new float[] { 0.0f, 1.0f, 0.0f };

    public Turnpoint(int seqno, float x, float z) {
        this.seqno = seqno;

        location[0] = x;
        location[1] = z;

        float ray_len = 20.0f;

        // ray along the x axis through the turnpoint
        ray1_a[0] = x - ray_len;
        ray1_a[2] = z;
        ray1_b[0] = x + ray_len;
        ray1_b[2] = z;

        // ray along the z axis through the turnpoint
        ray2_a[0] = x;
        ray2_a[2] = z - ray_len;
        ray2_b[0] = x;
        ray2_b[2] = z + ray_len;

        // Missing or unparsable properties are printed, not thrown. Parsing stops at the first
        // failure, so that field and all later ones stay 0, and a scale of 0 collapses the model.
        try {
            Properties model_properties = Settings.getInstance().getModelProperties();
            scale       = Float.parseFloat(model_properties.getProperty("turnpoint.scale"));
            transform_y = Float.parseFloat(model_properties.getProperty("turnpoint.y"));
            rot_x       = Float.parseFloat(model_properties.getProperty("turnpoint.rot_x"));
            rot_y       = Float.parseFloat(model_properties.getProperty("turnpoint.rot_y"));
            rot_z       = Float.parseFloat(model_properties.getProperty("turnpoint.rot_z"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSeqno() {
        return seqno;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public float[] getLocation() {
        return location;
    }

    public void draw(GL gl, TurnpointModel model, float ypos) {
        gl.glPushMatrix();
        {
            // The origin is at ypos + transform_y, and the line runs 50 units down from it; it is
            // drawn before scaling, so scale does not change its length.
            gl.glTranslatef(location[0], ypos+transform_y, location[1]);
            gl.glBegin(GL.GL_LINES);
            {
                gl.glVertex3f(0, 0, 0);
                gl.glVertex3f(0, -50, 0);
            }
            gl.glEnd();
            gl.glScalef(scale, scale, scale);
            gl.glRotatef(rot_x, 1.0f, 0, 0);
            gl.glRotatef(rot_y, 0, 1.0f, 0);
            gl.glRotatef(rot_z, 0, 0, 1.0f);

            // set material
            float[] mat_dif     = null;

            if (seqno == 0) {
                mat_dif = green;
            }
            else {
                mat_dif = red;
            }

            float[] mat_black   = new float[] { 0, 0, 0, 1 };
            float[] mat_white   = new float[] { 1, 1, 1, 1 };
            float[] mat_shine   = new float[] { 100 };

            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, mat_black, 0);
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_EMISSION, mat_black, 0);
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, mat_dif, 0);
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, mat_white, 0);
            gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, mat_shine, 0);

            // enable lighting for object
            gl.glEnable(GL.GL_LIGHTING);
            gl.glDisable(GL.GL_TEXTURE_2D);
            // The model is drawn with 2D texturing disabled, and it stays disabled after this
            // call.
            gl.glCallList(model.getDL());
        }
        gl.glPopMatrix();
    }

    public boolean checkTriggers(Boat boat) {
        // Compute segment on xz-plane that was traveled by boat
        float[] b_curr = new float[3];
        // Only x and z of the current position are copied, so the current point lies in the
        // xz-plane.
        b_curr[0] = boat.getLocation().boat_location[0];
        b_curr[2] = boat.getLocation().boat_location[2];
        float[] b_prev = boat.getPrevLocation();

        // Projection to xz-plane
        b_prev[1] = 0;

        // Check if boat crossed lines
        boolean cross_r1 = VecMath.sameSide(b_curr, b_prev, ray1_a, ray1_b);
        boolean cross_r2 = VecMath.sameSide(b_curr, b_prev, ray2_a, ray2_b);

        // Set trigger
        if (!cross_r1) {
            ray1_triggered = true;
        }

        if (!cross_r2) {
            ray2_triggered = true;
        }

        return ray1_triggered && ray2_triggered;
    }

    public boolean isTriggered() {
        return ray1_triggered && ray2_triggered;
    }

    public void resetTriggers() {
        ray1_triggered = false;
        ray2_triggered = false;
    }
}
