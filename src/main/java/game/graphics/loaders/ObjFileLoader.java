package game.graphics.loaders;

import game.graphics.datatypes.Mesh;
import game.graphics.datatypes.Triangle;
import game.graphics.datatypes.Vertex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a Wavefront OBJ model: v, vt and vn lines, f faces in the v, v/vt, v//vn and v/vt/vn
 * forms (polygons are split into a triangle fan), and o or g lines that start a new mesh.
 * Other lines are skipped.
 */
public class ObjFileLoader {
    private final List<Mesh> meshes = new ArrayList<Mesh>();

    public ObjFileLoader(InputStream in) throws IOException {
        List<float[]> v = new ArrayList<float[]>();
        List<float[]> vt = new ArrayList<float[]>();
        List<float[]> vn = new ArrayList<float[]>();
        Mesh mesh = new Mesh("default");
        // One Vertex per distinct index triple within a mesh, so faces sharing it share normals.
        Map<String, Vertex> used = new HashMap<String, Vertex>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] t = line.trim().split("\\s+");
            switch (t[0]) {
            case "v":
                v.add(floats(t, 3));
                break;
            case "vt":
                vt.add(floats(t, 2));
                break;
            case "vn":
                vn.add(floats(t, 3));
                break;
            case "o":
            case "g":
                mesh = new Mesh(t.length > 1 ? t[1] : "");
                used.clear();
                break;
            case "f":
                if (mesh.getFaces().isEmpty())
                    meshes.add(mesh);
                Vertex[] face = new Vertex[t.length - 1];
                for (int i = 1; i < t.length; i++) {
                    Vertex vertex = used.get(t[i]);
                    if (vertex == null) {
                        String[] idx = t[i].split("/");
                        vertex = new Vertex(get(v, idx[0]));
                        if (idx.length > 1 && !idx[1].isEmpty())
                            vertex.setTexCoord(get(vt, idx[1]));
                        if (idx.length > 2)
                            vertex.setNormal(get(vn, idx[2]));
                        used.put(t[i], vertex);
                        mesh.addVertex(vertex);
                    }
                    face[i - 1] = vertex;
                }
                for (int i = 2; i < face.length; i++) {
                    // VecMath.calcNormal takes clockwise as the front (Terrain's grid), OBJ faces
                    // are counter-clockwise: the normal is cached from the reversed order, then
                    // the file's order is restored for drawing.
                    Triangle tri = new Triangle(new Vertex[]{face[i], face[i - 1], face[0]});
                    tri.getNormal();
                    tri.reverseVertices();
                    mesh.addFace(tri);
                }
                break;
            }
        }
        reader.close();
    }

    private static float[] floats(String[] t, int n) {
        float[] f = new float[n];
        for (int i = 0; i < n; i++)
            f[i] = Float.parseFloat(t[i + 1]);
        return f;
    }

    /** OBJ indices start at 1; negative ones count back from the latest entry. */
    private static float[] get(List<float[]> list, String index) {
        int i = Integer.parseInt(index);
        return list.get(i < 0 ? list.size() + i : i - 1);
    }

    /** @return the meshes with faces, in file order */
    public Mesh[] getMeshes() {
        return meshes.toArray(new Mesh[0]);
    }
}
