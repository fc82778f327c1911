/*
 * Each rotate call puts the camera on a circle of the given radius around the origin, eases its
 * height toward the terrain, aims it ahead along the circle and updates the culling frustum;
 * curr_height carries over between calls.
 */
package game;

import game.utils.Settings;

import javax.media.opengl.GL;

/**
 * Just a simple camera that rotates around (0,0,0)
 * 
 * 
 */
public class RotatingCamera extends AbstractCamera {

    public RotatingCamera(int width, int height, GL gl, Console console) {
        super(width, height, gl, console);
    }
    
    /**
     * The look target leads the camera by pi/9 (20 degrees) along the circle.
     */
    double diff = Math.PI/9.0;
    float curr_height;
    double angle;
    
    public void rotate(float radius, float minHeight, Terrain terrain, float camera_height) {
        // The angle grows by 0.1 radian per second of nanoTime.
        angle = 0.0000000001 * System.nanoTime();

        camera_pos[0] = (float) (radius * Math.cos(angle));
        camera_pos[2] = (float) (radius * Math.sin(angle));
        
        float height_diff = Math.max(terrain.getHeight(camera_pos[0], camera_pos[2]), minHeight) - curr_height;
        // Closes 1% of the gap per call, times the speed scalar, so height trails the terrain from
        // a start of 0.
        curr_height += height_diff * 0.01 * Settings.getInstance().getSpeedScalar();
        
        camera_pos[1] = curr_height + camera_height; 

        look_at[0] = (float) (radius * Math.cos(angle + diff));
        look_at[1] = curr_height;
        look_at[2] = (float) (radius * Math.sin(angle + diff));

        glu.gluLookAt(camera_pos[0], camera_pos[1], camera_pos[2], look_at[0], look_at[1], look_at[2], 0, 1, 0);
        
        //Culling
        p.set(camera_pos[0], 0, camera_pos[2]);
        l.set(look_at[0], 0, look_at[2]);
        frustum.setCamDef(p, l ,u);
    }

}
