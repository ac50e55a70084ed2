/*
 * Generic tree where each node knows its parent and keeps its children in order. addChild links
 * both directions, and iteration, level and search all walk those links recursively.
 */
package ru.prinoto.stickman.utils.tree;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Node of a tree holding one value; iterating a node walks its subtree depth-first, the node
 * itself first.
 */
public class TreeNode<T> implements Iterable<TreeNode<T>> {

    public T data;
    public TreeNode<T> parent;
    /**
     * A node added here directly keeps a null parent, so isRoot and getLevel treat it as a root;
     * only addChild sets both links.
     */
    public List<TreeNode<T>> children = new LinkedList<>();

    public TreeNode(T data) {
        this.data = data;
    }

    public TreeNode<T> addChild(T child) {
        TreeNode<T> childNode = new TreeNode<>(child);
        childNode.parent = this;
        children.add(childNode);
        return childNode;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Depth below the root, which is level 0.
     */
    public int getLevel() {
        return isRoot() ? 0 : parent.getLevel() + 1;
    }

    /**
     * First node of the subtree, depth-first, whose value the comparable reports as 0, or null.
     */
    public static <T> TreeNode<T> findTreeNode(Comparable<T> cmp, TreeNode<T> root) {
        for (TreeNode<T> node : root) {
            // The Comparable is compared against each node's value; a null root throws
            // NullPointerException when iteration starts.
            if (cmp.compareTo(node.data) == 0) {
                return node;
            }
        }
        return null;
    }

    @Override
    public Iterator<TreeNode<T>> iterator() {
        // The whole subtree is gathered into a list up front, so the iterator is a snapshot: later
        // changes to the tree do not show in it.
        List<TreeNode<T>> nodes = new LinkedList<>();
        collect(this, nodes);
        return nodes.iterator();
    }

    private static <T> void collect(TreeNode<T> node, List<TreeNode<T>> bag) {
        bag.add(node);
        for (TreeNode<T> child : node.children) {
            collect(child, bag);
        }
    }
}
