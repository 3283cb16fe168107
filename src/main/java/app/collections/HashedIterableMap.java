/*
 * Adds a HashMap index over the linked entries so that find looks a key up directly instead of
 * scanning. put and remove keep the index and the list in step.
 */
package app.collections;

import java.util.HashMap;

public final class HashedIterableMap<K, V> extends IterableMap<K, V> {
    public final HashMap<K, Node<K, V>> map = new HashMap<>();

    // Adds the entry only when the key is absent; otherwise returns the value already stored.
    public final V put(K key, V value) {
        Node<K, V> node = find(key);

        if (node != null)
            return node.getValue();

        node = new Node<>(key, value);

        ++size;

        final Node<K, V> last = tail;

        if (last == null)
            head = node;
        else {
            last.next = node;

            node.prev = last;
        }

        tail = node;

        map.put(key, node);

        return null;
    }

    @Override
    public final Node<K, V> find(K key) {
        return this.map.get(key);
    }

    @Override
    public final V remove(K key) {
        // The parent unlinks the node and notifies iterators, finding the node through this index,
        // so the key is dropped only afterwards.
        V result = super.remove(key);
        map.remove(key);
        return result;
    }
}
