/*
 * Holds the maps parsed from a properties resource, plus a wrap-around selection index into them,
 * shared through one static instance. loadMaps fills the list before it is read, building it from
 * keys numbered map.1., map.2. and so on until a number has no keys. The menus step the selection
 * with increaseSelection and decreaseSelection and read it with getSelectedMap; selectMap picks a
 * map by name.
 */
package game;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loads maps from data/heightmaps/maps.properties.
 */
public class MapLoader {

	/* Singleton instance */
	private static final MapLoader instance = new MapLoader();

	private ArrayList<GameMap> maps = new ArrayList<GameMap>();
	/**
	 * Zero-based index into maps, kept within range by the step methods and by selectMap.
	 */
	private int map_index;

	private MapLoader() {
	}

	public static MapLoader getInstance() {
		return instance;
	}

	public int getSelectionIndex() {
		return map_index;
	}

	public int getMapCount() {
		return maps.size();
	}

	/**
	 * Wraps to 0 past the last map; with 3 maps, index 2 becomes 0.
	 */
	public void increaseSelection() {
		GameMap[] maps = getMaps();

		map_index++;
		if (map_index > maps.length - 1) {
			map_index = 0;
		}
	}

	/**
	 * Wraps from 0 to the last index; with 3 maps, 0 becomes 2.
	 */
	public void decreaseSelection() {
		GameMap[] maps = getMaps();

		map_index--;
		if (map_index < 0) {
			map_index = maps.length - 1;
		}
	}

	/**
	 * Select map with given name
	 * @return true if map with name found */
	public boolean selectMap(String map_name) {
		GameMap[] maps = getMaps();
		boolean result = false;

		// The first name match wins; when nothing matches, the selection is left unchanged.
		for (int i = 0; i < maps.length; i++) {
			if (maps[i].name.equals(map_name)) {
				this.map_index = i;
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * @return currently selected GameMap
	 * @exception IllegalStateException if no maps found
	 * */
	public GameMap getSelectedMap() {
		GameMap[] maps = getMaps();

		if (maps.length == 0) {
			throw new IllegalStateException("no maps found");
		}

		return maps[map_index];
	}

	/**
	 * Returns a new array on each call, so callers cannot change the list through it.
	 */
	public GameMap[] getMaps() {
		return maps.toArray(new GameMap[0]);
	}

	/**
	 * @return map with given name or null if not found */
	public GameMap getMap(String map_name) {
		for (GameMap map : maps) {
			if (map.name.equals(map_name)) {
				return map;
			}
		}
		return null;
	}

	/**
	 * Numbering starts at 1 and must be contiguous: if map.2. has no keys, map.3. and later are
	 * never read. Each numeric key must be present and must parse, or the parse throws and maps
	 * keeps only the maps added so far.
	 */
	public void loadMaps() throws IOException {
		this.maps = new ArrayList<GameMap>();
		Properties props = getProperties();

		int map_index = 1;
		String map_prefix = null;
		while (true) {
			// The trailing dot keeps map.1. from also matching the keys of map.10.
			map_prefix = "map." + map_index + ".";
			Map map = getProperties(props, map_prefix);

			/* No more maps */
			if (map == null) {
				break;
			}

			GameMap m = new GameMap();

			m.name = (String) map.get(map_prefix + "name");
			m.heightmap_file = (String) map.get(map_prefix + "file");
			m.height_scale = Double.parseDouble((String) map.get(map_prefix + "height_scale"));
			m.sealevel = Double.parseDouble((String) map.get(map_prefix + "sealevel"));
			m.size = Double.parseDouble((String) map.get(map_prefix + "size"));
			m.texture_file = (String) map.get(map_prefix + "texturefile");
			m.normalmap = (String) map.get(map_prefix + "normalmap");

			int turnpoint_count = Integer.parseInt((String) map.get(map_prefix + "turnpoints"));

			m.turnpoints = new Turnpoint[turnpoint_count];

			// Turnpoint i comes from turnpoint.i.x and turnpoint.i.y, counting from 0 up to the
			// turnpoints value.
			for (int i = 0; i < turnpoint_count; i++) {
				String x = (String) map.get(map_prefix + "turnpoint." + i + ".x");
				String y = (String) map.get(map_prefix + "turnpoint." + i + ".y");

				m.turnpoints[i] = new Turnpoint(i, Float.parseFloat(x), Float.parseFloat(y));
			}

			String start_x = (String) map.get(map_prefix + "startpoint.x");
			String start_z = (String) map.get(map_prefix + "startpoint.z");
			String start_dir = (String) map.get(map_prefix + "startpoint.direction");

			m.startpoint_x = Float.parseFloat(start_x);
			m.startpoint_z = Float.parseFloat(start_z);
			m.startpoint_direction = Float.parseFloat(start_dir);

			String wind_angle = (String) map.get(map_prefix + "wind.angle");
			String wind_speed = (String) map.get(map_prefix + "wind.speed");

			m.wind_angle = Float.parseFloat(wind_angle);
			m.wind_speed = Float.parseFloat(wind_speed);

			this.maps.add(m);
			map_index++;
		}
	}

	/**
	 * Collects every property whose key starts with the prefix, keeping keys whole. It returns
	 * null rather than an empty map so that loadMaps can stop.
	 */
	private Map getProperties(Properties props, String prefix) {
		Map<String, String> map = new HashMap<String, String>();

		Enumeration properties = props.propertyNames();
		while (properties.hasMoreElements()) {
			String key = (String) properties.nextElement();
			if (key.startsWith(prefix)) {
				map.put(key, props.getProperty(key));
			}
		}

		if (map.size() > 0) {
			return map;
		}

		return null;
	}

	private Properties getProperties() throws IOException {
		Properties props = new Properties();

		String file_name = "data/heightmaps/maps.properties";
		ClassLoader cl = getClass().getClassLoader();
		// The resource is located through the class loader, and try-with-resources closes the
		// stream after loading.
		try (InputStream is = cl.getResourceAsStream(file_name)) {
			props.load(is);
		}

		return props;
	}

}
