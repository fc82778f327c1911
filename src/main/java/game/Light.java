/*
 * Public light position and colour arrays, four components each, that any caller can read or
 * change.
 */
package game;

public class Light
{
    public float[] position = new float[]{0, 5000, 8000, 0};
    public float[] ambient = new float[]{0.3f, 0.3f, 0.2f, 1.0f};
    public float[] diffuse = new float[]{0.8f, 0.8f, 0.8f, 1.0f};
    public float[] specular = new float[]{1.0f, 1.0f, 0.5f, 1.0f};

}
