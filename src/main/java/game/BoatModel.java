package game;

import game.graphics.datatypes.Mesh;
import game.graphics.loaders.ObjFileLoader;
import game.utils.Settings;

import java.util.Properties;

import javax.media.opengl.GL;

/**
 * Class containing a model of the boat to be referenced in the boat class.
 * This was separated so that the boat class can be duplicated as many times
 * as desired by sharing the model.
 *
 */
public class BoatModel {
	
	/**
	 * Display list ids live in the GL context passed to the constructor and are shared by every
	 * Boat using this model.
	 */
	private int listno_hull;
	private int listno_rudder;
	
	public BoatModel(GL gl) throws Exception {

        Properties modelProperties = Settings.getInstance().getModelProperties();


        //loads hull using path from properties file
        ObjFileLoader obj_loader_hull = new ObjFileLoader(this.getClass().getClassLoader()
                .getResourceAsStream(modelProperties.getProperty("boat.hull")));

        // Only the first mesh in each OBJ file is used.
        Mesh hull_mesh = obj_loader_hull.getMeshes()[0];
		// When the mesh is null, the list number stays 0.
		if(hull_mesh != null) {
            listno_hull = MeshLoader.createDisplayList(gl, hull_mesh);
        }
		
		//loads rudder using path from properties file
        ObjFileLoader obj_loader_rudder = new ObjFileLoader(this.getClass().getClassLoader()
                .getResourceAsStream(modelProperties.getProperty("boat.rudder")));

        // Same rule as the hull: only the first mesh is used.
        Mesh rudder_mesh = obj_loader_rudder.getMeshes()[0];
		if(rudder_mesh != null) {
            listno_rudder = MeshLoader.createDisplayList(gl, rudder_mesh);
        }
	}

	public int getDLHull(){
		return listno_hull;	
	}
	
	public int getDLRudder(){
		return listno_rudder;
	}
	
}
