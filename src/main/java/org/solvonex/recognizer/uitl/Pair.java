package org.solvonex.recognizer.uitl;

import java.io.Serializable;

/**
 * Two values kept together. Equal when both values are equal, so a pair can serve as a map key.
 */
public class Pair<A, B> implements Serializable {

    /**
     * Serializing a pair also serializes both values, so both must be serializable or writing it
     * fails.
     */
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null. Type arguments are erased, so only the two values are
        // compared.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return equal(first, other.first) && equal(second, other.second);
    }

    @Override
    public int hashCode() {
        // A null part hashes as 0, which matches equal() treating two nulls as equal. For example,
        // (null, null) hashes to 0.
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    private static boolean equal(Object a, Object b) {
        // A null is equal only to another null.
        return (a == null) ? b == null : a.equals(b);
    }
}
