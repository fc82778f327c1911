/*
 * Builds quadtree hierarchies, either over integer grid cells or over a square of world space.
 * Each node splits into four equal children until half its size would fall below the leaf size.
 * Both builders pass the root down the recursion, so leaf counts add up on the root alone. Both
 * also mark leaves with isLeaf, which Node's traversals use to stop descending.
 */
package game.bvh;

public class BVHBuilder {

    public static GridNode buildGridBVH(int leafSize, int gridSize, float worldSize) {
        GridNode root = new GridNode(0, 0, gridSize, gridSize, worldSize);
        buildGridBVH(root, root, leafSize, gridSize, worldSize);
        return root;
    }

    private static void buildGridBVH(Node root, GridNode node, int leafSize, int gridSize, float worldSize) {
        int i = node.getI();
        int j = node.getJ();
        // Integer halving: with gridSize 64 and leafSize 8 the sizes run 64, 32, 16, 8. A size-8
        // node halves to 4, which is below 8, so leaves span 8 cells and the root counts 64 of
        // them.
        int child_size = node.getSize() / 2;

        // if leaf node
        if (child_size < leafSize) {
            node.isLeaf = true;
            root.leaf_count_total++;
            return;
        }

        // Child order is same origin, then shifted along i, then shifted along j, then shifted
        // along both.
        GridNode c0 = new GridNode(i, j, child_size, gridSize, worldSize);
        GridNode c1 = new GridNode(i + child_size, j, child_size, gridSize, worldSize);
        GridNode c2 = new GridNode(i, j + child_size, child_size, gridSize, worldSize);
        GridNode c3 = new GridNode(i + child_size, j + child_size, child_size, gridSize, worldSize);

        // set children
        node.children[0] = c0;
        node.children[1] = c1;
        node.children[2] = c2;
        node.children[3] = c3;

        // recursive
        buildGridBVH(root, c0, leafSize, gridSize, worldSize);
        buildGridBVH(root, c1, leafSize, gridSize, worldSize);
        buildGridBVH(root, c2, leafSize, gridSize, worldSize);
        buildGridBVH(root, c3, leafSize, gridSize, worldSize);
    }

    public static SpaceNode buildSpaceBVH(float leafSize, float worldSize) {
        // The root square is centred on the origin, and every descendant shares its fixed box
        // height of 50. With worldSize 1000 and leafSize 100, the leaves come out 125 wide, 64 in
        // all.
        SpaceNode root = new SpaceNode(-worldSize / 2, -worldSize / 2, worldSize, 50f);
        buildSpaceBVH(root, root, leafSize);
        return root;
    }

    private static void buildSpaceBVH(Node root_node, SpaceNode node, float leafSize) {
        float x = node.getX();
        float z = node.getZ();
        float child_size = node.getSize() / 2;

        // if leaf node
        if (child_size < leafSize) {
            node.isLeaf = true;
            root_node.leaf_count_total++;
            return;
        }

        SpaceNode c0 = new SpaceNode( x, z, child_size, node.getHeight());
        SpaceNode c1 = new SpaceNode(x + child_size, z, child_size, node.getHeight());
        SpaceNode c2 = new SpaceNode(x, z + child_size, child_size, node.getHeight());
        SpaceNode c3 = new SpaceNode(x + child_size, z + child_size, child_size, node.getHeight());

        // set children
        node.children[0] = c0;
        node.children[1] = c1;
        node.children[2] = c2;
        node.children[3] = c3;

        // recursive
        buildSpaceBVH(root_node, c0, leafSize);
        buildSpaceBVH(root_node, c1, leafSize);
        buildSpaceBVH(root_node, c2, leafSize);
        buildSpaceBVH(root_node, c3, leafSize);
    }

}
