/*
 * Holds a generic tree in which each node keeps its parent, its value and its direct children.
 * Nodes are numbered depth-first in pre-order from the node searched from: that node is -1 and its
 * first child is 0. findNodeAtPosition, findPositionByFilter and the list builders all walk this
 * same order. The size field holds the count of direct children, kept by the addChild variants and
 * ricalcolaSize. getSize sums it down the tree to give the number of descendants, which the list
 * builders use as their loop bound.
 */
package it.obvedor.wycash.utils;

import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IFilter;
import it.brasabex.utilslibrary.interfaces.IString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

public class TreeNode<T> implements Serializable {

    private static final long serialVersionUID = 206160430685147333L;
    private TreeNode<T> parent;
    private final T value;
    private final ArrayList<TreeNode<T>> children;
    /**
     * Count of direct children as kept by the addChild methods and ricalcolaSize; getSize adds
     * this field up over the subtree.
     */
    private int size;

    public TreeNode() {
        this(null, null, new ArrayList<>());
    }

    public TreeNode(T value, final TreeNode<T> parent) {
        this(value, parent, new ArrayList<>());
    }

    public TreeNode(final T value, final TreeNode<T> parent, final ArrayList<TreeNode<T>> children) {
        this.parent = parent;
        this.value = value;
        this.children = children;
        this.size = 0;
    }

    /**
     * Builds a valueless, parentless node with the given node as its only child, reparenting that
     * node to it; size becomes 1.
     */
    public TreeNode(final TreeNode<T> node) {
        this.parent = null;
        this.value = null;
        this.children = new ArrayList<>();
        this.size = 0;
        this.addChild(node);
    }

    public T getValue() {
        return value;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    public ArrayList<TreeNode<T>> getChildren() {
        return children;
    }
    
    /**
     * Visits every descendant in pre-order: the operation runs for a child before the recursion
     * enters that child's children, and the child's value is passed as parentT to them.
     */
    private void doOperationTree(TreeOperation<T> runnable, T parent){
        for (TreeNode<T> child : getChildren()) {
            runnable.doOperation(child.getValue(),parent);
            child.doOperationTree(runnable,child.getValue());
        }
    }
    /**
     * Starts the walk with null as the parent value, so the direct children of this node receive
     * null rather than this node's value.
     */
    public void doOperationTree(TreeOperation<T> runnable){
        doOperationTree(runnable,null);
    }

    public TreeNode<T> addChild(T value) {
        TreeNode<T> child = new TreeNode<>(value, this);
        this.children.add(child);
        size++;
        return child;
    }
    
    /**
     * Each value becomes a new leaf child; tmp.getSize() is 0 for a fresh node, so size grows by
     * one per value, as in the single-value overload.
     */
    public void addChild(ArrayList<T> childs) {
        for (T child : childs) {
            TreeNode<T> tmp = new TreeNode<>(child, this);
            this.children.add(tmp);
            size+=tmp.getSize()+1;
        }
    }
    
    /**
     * Counts one for the added subtree's top node; its descendants are counted through getSize.
     */
    public void addChild(TreeNode<T> tree) {
        tree.setParent(this);
        this.children.add(tree);
        size++;
    }

    /**
     * Inserts at the given index and shifts later children; ArrayList.add throws
     * IndexOutOfBoundsException if position is below 0 or above the child count.
     */
    public TreeNode<T> addChild(int position, T value) {
        TreeNode<T> child = new TreeNode<>(value, this);
        this.children.add(position, child);
        size++;
        return child;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Returns null both when no node has that position and when the node found has a null value.
     */
    public T getValueAtPosition(int position) {
        TreeNode<T> object = findNodeAtPosition(position);
        if (object != null) {
            if (object.getValue() != null) {
                return object.getValue();
            }
        }
        return null;
    }

    /**
     * Pre-order search that tests this node first and then each child's subtree in list order,
     * returning the first node with a non-null value that the filter accepts. On a miss it returns
     * a new empty node instead of null, so the recursive result is never null and the value check
     * is what rejects a child's empty result; callers should test getValue() for null.
     */
    public TreeNode<T> findNodeBy(final IFilter<T> lambda) {
        if (value != null && lambda.compareTo(value)) {
            return this;
        } else {
            for (TreeNode<T> child : this.children) {
                TreeNode<T> tmp = child.findNodeBy(lambda);
                if (tmp != null) {
                    if (tmp.getValue() != null) {
                        return tmp;
                    }
                }
            }
        }
        return new TreeNode<>();
    }
    
    /**
     * Same search as findNodeBy, but the filter receives the whole node; nodes with a null value
     * are never passed to it.
     */
    public TreeNode<T> findTreeNodeBy(final IFilter<TreeNode<T>> lambda) {
        if (value != null && lambda.compareTo(this)) {
            return this;
        } else {
            for (TreeNode<T> child : this.children) {
                TreeNode<T> tmp = child.findTreeNodeBy(lambda);
                if (tmp != null) {
                    if (tmp.getValue() != null) {
                        return tmp;
                    }
                }
            }
        }
        return new TreeNode<>();
    }

    public TreeNode<T> findNodeAtPosition(int position) {
        // Example: with children A (which has child A1) and B, A is position 0, A1 is 1 and B is
        // 2.
        return findNodeAtPosition(new AtomicInteger(-1), position);
    }

    /**
     * The shared counter is bumped once before entering each child, so after a subtree returns
     * without a match the counter already covers every node in it. Tracing position 2 in the
     * example: A gets 0, A1 gets 1, then B gets 2 and is returned. A match on a node with a null
     * value is discarded.
     */
    private TreeNode<T> findNodeAtPosition(AtomicInteger counter, int position) {
        if (counter.get() == position) {
            return this;
        } else {
            if (hasChildren()) {
                for (TreeNode<T> child : this.children) {
                    counter.addAndGet(1);
                    TreeNode<T> tmp = child.findNodeAtPosition(counter, position);
                    if (tmp != null) {
                        if (tmp.getValue() != null) {
                            return tmp;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins the values of all descendants in pre-order, without this node's own value, each turned
     * into text by the callback.
     */
    public String printNodeAndChild(final String separator, IString<T> callback) {
        return Utils.joinString(separator, toValueList(), callback);
    }

    /**
     * Position -1 means this node itself, which is then detached from its parent. Otherwise the
     * found node is taken out of its parent's child list, and sizes are recomputed from that
     * parent up to the root. The position must name an existing node, since the search result is
     * dereferenced.
     */
    public void removeNodeByPosition(int position) {
        TreeNode<T> temp = findNodeAtPosition(new AtomicInteger(-1), position);
        if (temp == this) {
            if (parent != null) {
                if (parent.getChildren().remove(this)) {
                    ricalcolaSize();
                }
            }
        } else {
            if (temp.getParent() != null) {
                if (temp.getParent().getChildren().remove(temp)) {
                    temp.getParent().ricalcolaSize();
                }
            }
        }
    }
    
    public void removeNode(TreeNode<T> node){
        // A match on this node also yields -1, the same as a miss, which is why the condition
        // below checks this node's own value separately.
        int position = findPositionByFilter(o -> o.equals(node.value));
        if (position >= 0 || (value != null && value.equals(node.value))) {
            removeNodeByPosition(position);
        }
    }

    /**
     * Resets size to the current number of direct children and repeats up the ancestor chain, so
     * getSize stays right after a child list shrinks.
     */
    public void ricalcolaSize() {
        size = children.size();
        if (parent != null) {
            parent.ricalcolaSize();
        }
    }
    
    public TreeNode<T> getNodePositionBy(final IFilter<T> lambda) {
        return getNodePositionBy(new AtomicInteger(-1), lambda);
    }

    /**
     * Same traversal as findNodeBy, but returns null on a miss; the counter is advanced yet is not
     * part of the result.
     */
    private TreeNode<T> getNodePositionBy(AtomicInteger position, final IFilter<T> lambda) {
        if (value != null && lambda.compareTo(value)) {
            return this;
        } else {
            for (TreeNode<T> child : this.children) {
                position.addAndGet(1);
                TreeNode<T> tmp = child.getNodePositionBy(position, lambda);
                if (tmp != null) {
                    return tmp;
                }
            }
        }
        return null;
    }

    public int findPositionByFilter(final IFilter<T> lambda) {
        return findPositionByFilter(new AtomicInteger(-1), lambda);
    }

    /**
     * Uses the numbering of findNodeAtPosition and returns -1 both when this node matches and when
     * nothing does. Example: with children A (child A1) and B, a filter matching A1 sets A to 0,
     * then A1 to 1, and returns 1.
     */
    private int findPositionByFilter(AtomicInteger position, final IFilter<T> lambda) {
        if (value != null && lambda.compareTo(value)) {
            return position.get();
        } else {
            for (TreeNode<T> child : this.children) {
                position.addAndGet(1);
                int tmp = child.findPositionByFilter(position, lambda);
                if (tmp >= 0) {
                    return tmp;
                }
            }
        }
        return -1;
    }

    public int getCurrentSize() {
        return size;
    }

    /**
     * With size equal to the direct child count this gives the number of descendants. For example,
     * a node with children A (one child) and B yields 2 + (1 + 0) + 0 = 3.
     */
    public int getSize() {
        int counter = getCurrentSize();
            if (hasChildren()) {
                for (TreeNode<T> t : children) {
                    counter += t.getSize();
                }
            }
        return counter;
    }

    /**
     * Number of ancestors: 0 for a node without a parent, 1 for its children, and so on.
     */
    public int getParentCount() {
        return parent != null ? parent.getParentCount() + 1 : 0;
    }

    public String getPathAsString(IString<T> callBack) {
        return getPathAsString(callBack, true);
    }

    /**
     * The parent's full path comes first, followed by " - ", and a parent with a null value ends
     * the chain. Example: for B under A under a valueless root, the result is "A - B", or "A - "
     * when addIfroot is false.
     */
    public String getPathAsString(IString<T> callBack, boolean addIfroot) {
        String res = "";
        res += parent == null || parent.getValue() == null ? "" : parent.getPathAsString(callBack) + " - ";
        res += value == null || !addIfroot ? "" : callBack.mapto(value);
        return res;
    }

    public boolean isEmpty() {
        // True only for a node with neither parent nor children; its value is not checked.
        return parent == null && this.children.isEmpty();
    }

    public ArrayList<T> toValueList() {
        return toValueList(false); 
    }
    
    /**
     * Collects descendant values in pre-order by looking up each position from 0 to getSize()-1,
     * and each lookup restarts the walk from this node. With allTree set, this node's own non-null
     * value is placed first.
     */
    public ArrayList<T> toValueList(boolean allTree) {
        int size = getSize();
        ArrayList<T> data = new ArrayList<>(size);
        T value = getValue();
        if (allTree && value != null) {
            data.add(value);
        }
        for (int x = 0; x < size; x++) {
            T toAdd = getValueAtPosition(x);
            if (toAdd != null) {
                data.add(toAdd);
            }
        }
        return data;
    }
    
    /**
     * Returns the descendants in pre-order without this node; positions whose node has a null
     * value are skipped.
     */
    public ArrayList<TreeNode<T>> toTreeList() {
        int size = getSize();
        ArrayList<TreeNode<T>> data = new ArrayList<>(size);
        for (int x = 0; x < size; x++) {
            TreeNode<T> toAdd = findNodeAtPosition(x);
            if (toAdd != null) {
                data.add(toAdd);
            }
        }
        return data;
    }
    
    /**
     * Same walk as toTreeList, keeping only nodes without children.
     */
    public ArrayList<TreeNode<T>> toOnlyLeafList() {
        int size = getSize();
        ArrayList<TreeNode<T>> data = new ArrayList<>(size);
        for (int x = 0; x < size; x++) {
            TreeNode<T> toAdd = findNodeAtPosition(x);
            if (toAdd != null && !toAdd.hasChildren()) {
                data.add(toAdd);
            }
        }
        return data;
    }
    
    /**
     * Climbs while the parent has a value. It returns the highest ancestor below a valueless or
     * missing top, or this node when its own parent is absent or valueless.
     */
    public TreeNode<T> getFirstParent(){
        if(parent != null && parent.getValue() != null){
            return parent.getFirstParent();
        }
        return this;
    }
    
    /**
     * Lists this node and its ancestors, except the topmost parentless one, reversed so the list
     * runs from just below that top down to this node.
     */
    public ArrayList<TreeNode<T>> listOfParent(){
        ArrayList<TreeNode<T>> parents = listOfParent(new ArrayList<>());
        Collections.reverse(parents);
        return parents;
    }
    private ArrayList<TreeNode<T>> listOfParent(ArrayList<TreeNode<T>> req){
        if(parent == null) return req;
        req.add(this);
        return parent.listOfParent(req);
    }

    public void setParent(final TreeNode<T> parent) {
        this.parent = parent;
    }
    
    /**
     * Replaces this node's children with the other tree's children and sets size to their count.
     */
    public void resetTree(TreeNode<T> tree){
        this.children.clear();
        this.children.addAll(tree.getChildren());
        this.size = this.children.size();
    }
    
    /**
     * Sorts this node's children, then the children of every descendant collected in pre-order, so
     * each level ends up ordered by the comparator.
     */
    public void orderTree(Comparator<? super TreeNode<T>> order) {
        ArrayList<TreeNode<T>> tree = toTreeList();
        Collections.sort(children, order);
        for (TreeNode<T> t : tree) {
            Collections.sort(t.getChildren(),order);
        }
    }
    
    /**
     * Callback for doOperationTree that receives a node's value and its parent's value.
     */
    public interface TreeOperation<T>{
        void doOperation(T t, T parentT);        
    }
}
