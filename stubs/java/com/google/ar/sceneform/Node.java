// Stand-in for Sceneform's com.google.ar.sceneform.Node: a node of the scene tree with a scale and
// a renderable. Nothing is drawn; the tree and the values are kept so the app's calls act on them.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

public class Node extends NodeParent {

    private NodeParent parent;
    private Vector3 localScale = new Vector3(1f, 1f, 1f);
    private Renderable renderable;

    /**
     * Moves this node under the given scene or node, or out of the tree for null. The local scale
     * is kept.
     */
    public void setParent(NodeParent parent) {
        if (parent == this.parent) {
            return;
        }
        for (NodeParent p = parent; p instanceof Node; p = ((Node) p).parent) {
            if (p == this) {
                throw new IllegalArgumentException("A node cannot be its own ancestor");
            }
        }
        if (this.parent != null) {
            this.parent.detach(this);
        }
        this.parent = parent;
        if (parent != null) {
            parent.attach(this);
        }
    }

    public NodeParent getParent() {
        return parent;
    }

    /**
     * Sets the local scale that gives this world scale under the current parent.
     */
    public void setWorldScale(Vector3 worldScale) {
        Vector3 parentScale = parentWorldScale();
        localScale = new Vector3(worldScale.x / parentScale.x, worldScale.y / parentScale.y, worldScale.z / parentScale.z);
    }

    public Vector3 getWorldScale() {
        Vector3 parentScale = parentWorldScale();
        return new Vector3(parentScale.x * localScale.x, parentScale.y * localScale.y, parentScale.z * localScale.z);
    }

    private Vector3 parentWorldScale() {
        return parent instanceof Node ? ((Node) parent).getWorldScale() : new Vector3(1f, 1f, 1f);
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public Renderable getRenderable() {
        return renderable;
    }
}
