/*
 * Keeps an ordered list of Node objects and hands them out by position, as an array or through a
 * read-only iterator. Only the copy constructor copies nodes; addFirst, addLast, insert, addAll,
 * getNodes and iteration share the same Node objects with callers, so a change to a node shows up
 * in every sequence holding it.
 */
package org.cynovik.sgf;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.cynovik.lang.ArgumentChecker;

public final class Sequence implements Iterable<Node> {

	// constructor --------------------------------------------------------

	public Sequence() {
		nodes_ = new ArrayList<Node>();
	}

	public Sequence(Sequence sequence) {
		ArgumentChecker.throwIfNull(sequence);

		nodes_ = new ArrayList<Node>(sequence.nodes_.size());
		for (Node node : sequence.nodes_) {
			nodes_.add(new Node(node));
		}
	}

	// public method ------------------------------------------------------

	public void addFirst(Node node) {
		ArgumentChecker.throwIfNull(node);

		nodes_.add(0, node);
	}

	public void addLast(Node node) {
		ArgumentChecker.throwIfNull(node);

		nodes_.add(node);
	}

	public void insert(Node node, Node target) {
		ArgumentChecker.throwIfNull(node, target);

		// indexOf uses Node.equals, so the node goes before the first node equal to target, which
		// may not be target itself.
		int index = nodes_.indexOf(target);
		if (index == -1) {
			throw new IllegalArgumentException();
		}

		nodes_.add(index, node);
	}

	public void addAll(Sequence sequence) {
		ArgumentChecker.throwIfNull(sequence);

		nodes_.addAll(sequence.nodes_);
	}

	public boolean remove(Node node) {
		// Removes only the first node equal to the argument and returns false when none matches.
		return nodes_.remove(node);
	}

	public Node removeLast() {
		return 0 < nodes_.size() ? nodes_.remove(nodes_.size() - 1) : null;
	}

	public void clear() {
		nodes_.clear();
	}

	public boolean isEmpty() {
		return nodes_.isEmpty();
	}

	public int size() {
		return nodes_.size();
	}

	public Node getFirst() {
		// Unlike getLast, an empty sequence makes get(0) throw IndexOutOfBoundsException instead
		// of returning null.
		return nodes_.get(0);
	}

	public Node getLast() {
		return 0 < nodes_.size() ? nodes_.get(nodes_.size() - 1) : null;
	}

	public Node[] getNodes() {
		// The array is new, but it holds the same Node objects.
		return nodes_.toArray(new Node[nodes_.size()]);
	}

	public Iterator iterator() {
		return new Iterator(nodes_);
	}

	// override Object ----------------------------------------------------

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !o.getClass().equals(getClass())) return false;

		Sequence sequence = (Sequence) o;
		return nodes_.equals(sequence.nodes_);
	}

	@Override
	public int hashCode() {
		// Uses only the size and the first node's hash, which stays consistent with equals because
		// equal lists share both.
		int result = nodes_.size() * 133;
		if (nodes_.size() != 0) result += nodes_.get(0).hashCode();
		return result;
	}

	// fields =============================================================

	private final List<Node> nodes_;

	// inner classes ======================================================

	/**
	 * Read-only iterator; {@link #remove()} is not supported.
	 */
	public static class Iterator implements java.util.Iterator<Node> {

		public boolean hasNext() {
			return iterator_.hasNext();
		}

		public Node next() {
			return iterator_.next();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		private Iterator(List<Node> nodes) {
			// The list iterator of nodes_, an ArrayList, is fail-fast, so changing the sequence
			// while iterating makes next throw ConcurrentModificationException.
			iterator_ = nodes.listIterator();
		}

		private final ListIterator<Node> iterator_;

	}

}
