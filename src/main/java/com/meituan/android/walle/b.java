package com.meituan.android.walle;

/**
 * Immutable pair with value equality. Either element may be null.
 */
final class b<A, B> {

    private final A a;
    private final B b;

    private b(A first, B second) {
        this.a = first;
        this.b = second;
    }

    /**
     * Factory method, since the constructor is private.
     */
    public static <A, B> b<A, B> c(A first, B second) {
        return new b<>(first, second);
    }

    public A a() {
        return a;
    }

    public B b() {
        return b;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        @SuppressWarnings("unchecked")
        b<A, B> other = (b<A, B>) obj;
        if (a == null) {
            if (other.a != null) {
                return false;
            }
        } else if (!a.equals(other.a)) {
            return false;
        }
        if (b == null) {
            if (other.b != null) {
                return false;
            }
        } else if (!b.equals(other.b)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((a == null) ? 0 : a.hashCode());
        result = prime * result + ((b == null) ? 0 : b.hashCode());
        return result;
    }
}
