package game;

import com.sun.opengl.util.texture.Texture;

/**
 * Represents a material that can be applied to an object in a
 * {@link GameMap}. One material can be applied to more than one
 * object. Reflection and refraction textures don't have to be set (==
 * null) if not used.
 * 
 */
public class Material {

    // The 2D texture to use when displaying the object
    private Texture detail;

    // Normal map texture
    private Texture normal_map;

    // Handle of the 3D normal map
    private int normal_map_3d;

    // Reflection map
    private Texture reflection;

    // Refraction map
    private Texture refraction;

    // How shiny the object is
    private float shininess;

    /**
     * Reflection and refraction stay null and the 3D normal map handle stays 0, so code reading
     * this material must allow for both.
     */
    public Material(Texture detail, Texture normal_map, float shininess) {
        this.detail = detail;
        this.normal_map = normal_map;
        this.shininess = shininess;
    }

    /**
     * The 3D normal map is passed as an int handle rather than a Texture.
     */
    public Material(Texture detail, Texture normal_map, Texture reflection, Texture refraction, int normal_map_3d, float shininess) {
        this.detail = detail;
        this.normal_map = normal_map;
        this.reflection = reflection;
        this.refraction = refraction;
        this.normal_map_3d = normal_map_3d;
        this.shininess = shininess;
    }

    /** Returns the detail texture */
    public Texture getDetailTexture() {
        return detail;
    }

    /** Returns the normal map */
    public Texture getNormalMap() {
        return normal_map;
    }

    /** Returns the shininess of this material */
    public float getShininess() {
        return shininess;
    }

    /** Gets the current reflection texture */
    public Texture getReflection() {
        return reflection;
    }

    /** Gets the current refraction texture */
    public Texture getRefraction() {
        return refraction;
    }

    /** Sets the refraction texture */
    public void setRefraction(Texture refraction) {
        // One material can be shared by several objects, so replacing the refraction texture
        // changes it for all of them at once.
        this.refraction = refraction;
    }

    /** Gets the 3D normal map */
    public int getNormalMap3D() {
        return normal_map_3d;
    }
}
