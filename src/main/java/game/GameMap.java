/*
 * Holds one map's settings: terrain files and scales, sea level, turnpoints, start position and
 * wind.
 */
package game;

public class GameMap
{
  String name;
  String heightmap_file;
  double height_scale,
	 sealevel,
	 size;
  String texture_file;
  String normalmap;
  Turnpoint[] turnpoints;
  float startpoint_x,
        startpoint_z,
        startpoint_direction;
  float wind_angle, wind_speed;
}
