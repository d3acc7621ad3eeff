/*
 * Value-based pair whose equals and hashCode compare both elements, treating two nulls as equal,
 * so it can serve as a map key or set element.
 */
package com.meituan.android.walle;

/**
 * Immutable pair with value equality. Either element may be null.
 */
final class Pair<A, B> {

    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Factory method, since the constructor is private.
     */
    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this exact-class check accepts any other Pair and rejects every
        // other type.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The type arguments cannot be checked at run time; only each element's own equals is
        // used, so they do not matter here.
        @SuppressWarnings("unchecked")
        Pair<A, B> other = (Pair<A, B>) obj;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null elements hash as 0, so Pair.of(null, null).hashCode() is 31 * (31 * 1 + 0) + 0 =
        // 961.
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }
}
