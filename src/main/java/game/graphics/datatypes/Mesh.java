/*
 * Named container that collects vertices and triangles in insertion order. Both getters return the
 * live lists, so changes made through them alter the mesh.
 */
package game.graphics.datatypes;

import java.util.ArrayList;
import java.util.List;

public class Mesh {
    private String name;
    private List<Vertex> vertices = new ArrayList<Vertex>();
    private List<Triangle> faces = new ArrayList<Triangle>();

    public Mesh(String name) {
        this.name = name;
    }

    public void addVertex(Vertex v) {
        vertices.add(v);
    }

    public void addFace(Triangle face) {
        faces.add(face);
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public List<Triangle> getFaces() {
        return faces;
    }

    /**
     * The summary gives only the name and the two counts.
     */
    public String toString() {
        return "{Mesh " + name + ": " + vertices.size() + " vertices, " + faces.size() + " faces}";
    }

}
