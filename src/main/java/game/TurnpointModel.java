/*
 * Loads the turnpoint mesh from the OBJ resource named by the "turnpoint" model property and
 * compiles its first mesh into one display list, which draw calls for each turnpoint.
 */
package game;

import game.graphics.datatypes.Mesh;
import game.graphics.loaders.ObjFileLoader;
import game.utils.Settings;

import java.util.Properties;

import javax.media.opengl.GL;

public class TurnpointModel {
    private int     list_no;

    public TurnpointModel(GL gl) throws Exception {
        Properties model_properties = Settings.getInstance().getModelProperties();
        Mesh[] mesh_list = new ObjFileLoader(getClass().getClassLoader().getResourceAsStream(model_properties.getProperty("turnpoint"))).getMeshes();

        // create and set display list
        Mesh mesh = mesh_list[0];
        // If the first mesh is null, no list is built and getDL returns 0.
        if (mesh != null) {
            list_no = MeshLoader.createDisplayList(gl, mesh);
        }
    }

    public int getDL() {
        return list_no;
    }
}
