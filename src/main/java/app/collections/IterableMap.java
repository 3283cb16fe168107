/*
 * Keeps key-value entries in a doubly linked list in insertion order, with head, tail and size
 * maintained by hand. Iterators from iterator() are registered in a weak-keyed observer map.
 * remove notifies each registered observer before unlinking a node, so an iteration in progress
 * can step past or back over it. Weak keys let abandoned iterators be collected without
 * deregistering. Equality, hashing and toString walk the entries in order, and lookup is a linear
 * scan that a subclass may replace.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Only the weak key set matters; the Boolean values are never read.
     */
    public final WeakHashMap<RemovalListener<K, V>, Boolean> observers;

    public Node<K, V> head, tail;

    public int size;

    public IterableMap() {
        this.observers = new WeakHashMap<>();
        this.head = this.tail = null;
        this.size = 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this)
            return true;

        if (!(o instanceof IterableMap<?, ?> map))
            return false;

        // Different sizes mean unequal without walking. Otherwise entries are compared pairwise in
        // order, so the same entries in a different order are unequal.
        if (size != map.size)
            return false;

        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<?> iterator2 = map.iterator();

        Node<K, V> node;
        Object entry;

        for (;iterator1.hasNext() && iterator2.hasNext();) {
            node = (Node<K, V>) iterator1.next();

            entry = iterator2.next();

            if (node == null && entry == null)
                continue;
            else if (node == null || !node.equals(entry))
                return false;
        }

        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append("[");

        for (Iterator<Map.Entry<K, V>> iterator = iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        return builder.append("]").toString();
    }

    public Node<K, V> find(K key) {
        Node<K, V> node;
        // Scans from head and returns null when the key is absent or the map is empty.
        for(node = head; node != null && !node.getKey().equals(key); node = node.next) {
        }
        return node;
    }

    @Override
    public final int hashCode() {
        int hash = 0;

        // Sums the entry hashes, so the result does not depend on order even though equals does.
        for(Iterator<Map.Entry<K, V>> iterator = iterator(); iterator.hasNext(); hash += iterator.next().hashCode()) {
        }

        return hash;
    }

    public V remove(K key) {
        Node<K, V> node = find(key);
        if (node == null) {
            return null;
        } else {
            --size;
            // Observers are told before the links are cut, because an iterator stepping over the
            // removed node still reads its next and prev.
            if (!observers.isEmpty()) {
                Iterator<RemovalListener<K, V>> listeners = observers.keySet().iterator();

                for(RemovalListener<K, V> listener = null; listeners.hasNext(); listener.onNodeRemoved(node)) {
                    listener = listeners.next();
                }
            }

            Node<K, V> prev = node.prev;
            Node<K, V> next = node.next;

            // Removing the head moves head to its successor, and removing the tail moves tail
            // back; removing the only node empties both.
            if (prev != null) {
                prev.next = next;
            } else {
                head = next;
            }

            next = node.next;

            if (next != null) {
                next.prev = prev;
            } else {
                tail = prev;
            }

            // The detached node's links are cleared so it no longer points into the list.
            node.prev = node.next = null;
            return node.value;
        }
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        // Registering the iterator lets remove adjust it when entries disappear mid-iteration.
        observers.put(iterator, false);
        return iterator;

    }

    public static final class AscendingIterator<K, V> extends IterableMap.BaseIterator<K, V> {
        public AscendingIterator(IterableMap.Node<K, V> start, IterableMap.Node<K, V> end) {
            super(start, end);
        }

        @Override
        public final IterableMap.Node<K, V> following(IterableMap.Node<K, V> entry) {
            return entry.next;
        }

        @Override
        public final IterableMap.Node<K, V> previous(IterableMap.Node<K, V> entry) {
            return entry.prev;
        }
    }

    /**
     * Walks by prev links, so start must be a later node than end.
     */
    public static final class DescendingIterator<K, V> extends IterableMap.BaseIterator<K, V> {
        public DescendingIterator(IterableMap.Node<K, V> start, IterableMap.Node<K, V> end) {
            super(start, end);
        }

        @Override
        public final IterableMap.Node<K, V> following(IterableMap.Node<K, V> entry) {
            return entry.prev;
        }

        @Override
        public final IterableMap.Node<K, V> previous(IterableMap.Node<K, V> entry) {
            return entry.next;
        }
    }

    // Iterator that also reaches entries appended after it was created.
    public final class LiveIterator extends RemovalListener<K, V> implements Iterator<Map.Entry<K, V>> {
        public IterableMap.Node<K, V> current;
        public boolean beforeStart = true;

        @Override
        public final void onNodeRemoved(IterableMap.Node<K, V> node) {
            IterableMap.Node<K, V> current = this.current;
            if (node == current) {
                // If the current node is removed, the iterator steps back to its predecessor, so
                // the next call yields the node that followed. Removing the head while on it
                // resets to before-start, and next() restarts from the new head.
                beforeStart = (this.current = current.prev) == null;
            }
        }

        @Override
        public final boolean hasNext() {
            if (beforeStart) {
                return IterableMap.this.head != null;
            }
            IterableMap.Node<K, V> current = this.current;
            // Reading current.next on each call means entries appended after the last step are
            // still reached.
            return current != null && current.next != null;
        }

        @Override
        public final Map.Entry<K, V> next() {
            IterableMap.Node<K, V> next;
            if (beforeStart) {
                beforeStart = false;
                next = IterableMap.this.head;
            } else {
                IterableMap.Node<K, V> current = this.current;
                if (current != null) {
                    next = current.next;
                } else {
                    next = null;
                }
            }
            this.current = next;
            return next;
        }
    }

    /**
     * Iterates from start up to the end node captured at creation, so entries appended later are
     * not visited; subclasses pick the direction through following and previous.
     */
    public abstract static class BaseIterator<K, V> extends RemovalListener<K,V> implements Iterator<Map.Entry<K, V>> {
        public IterableMap.Node<K, V> end;
        public IterableMap.Node<K, V> next;

        public BaseIterator(IterableMap.Node<K, V> start, IterableMap.Node<K, V> end) {
            this.end = end;
            this.next = start;
        }

        public abstract IterableMap.Node<K, V> following(IterableMap.Node<K, V> entry);

        @Override
        public final boolean hasNext() {
            return next != null;
        }

        public abstract IterableMap.Node<K, V> previous(IterableMap.Node<K, V> entry);

        @Override
        public final Map.Entry<K, V> next() {
            IterableMap.Node<K, V> current = next;

            // Reaching end, or having no end, clears next, so hasNext turns false once the end
            // node has been returned.
            next = current != end && end != null ? following(current) : null;

            return current;
        }

        @Override
        public final void onNodeRemoved(IterableMap.Node<K, V> node) {
            // Example with A, B, C and end C. If C is removed while next is C, both are cleared
            // and iteration stops. If B is removed while next is B, next advances to C. If C is
            // removed while next is A, end moves back to B.
            if (end == node && node == next) {
                next = null;
                end = null;
            }

            if (end == node) {
                end = previous(end);
            }

            if (next == node) {
                IterableMap.Node<K, V> current = next;

                next = current != end && end != null ? following(current) : null;
            }

        }
    }

    public static abstract class RemovalListener<K, V> {
        public abstract void onNodeRemoved(IterableMap.Node<K, V> node);
    }

    /**
     * Values are fixed once built and setValue always throws; equality requires another Node with
     * equal key and value, and the hash XORs the key and value hashes.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;

        public IterableMap.Node<K, V> next;
        public IterableMap.Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final boolean equals(Object o) {
            boolean result;
            if (o == this) {
                result = true;
            } else {
                if (!(o instanceof IterableMap.Node<?, ?>)) {
                    return false;
                }
                IterableMap.Node<?, ?> other = (IterableMap.Node<?, ?>)o;
                result = key.equals(other.key) && value.equals(other.value);
            }

            return result;
        }

        @Override
        public final K getKey() {
            return key;
        }

        @Override
        public final V getValue() {
            return value;
        }

        @Override
        public final int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public final V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public final String toString() {

            return key +"=" + value;
        }

    }
}
