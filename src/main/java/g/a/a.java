package g.a;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Map of c_2 keys to values that is never changed in place. b_2 builds a new a from it. Equality
 * and hash depend only on the entries.
 */
public final class a {
    public static final a a_4 = new a(Collections.emptyMap());
    public final Map<c_2<?>, Object> b;

    public a(Map data, Void marker) {
        b = data;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry entry : b.entrySet()) {
            // Summing per-entry hashes makes the result independent of iteration order, matching
            // equals.
            hash += Arrays.hashCode(new Object[]{entry.getKey(), entry.getValue()});
        }
        return hash;
    }

    public a(Map<c_2<?>, Object> data) {
        b = data;
    }

    public b_2 a() {
        return new b_2(this, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class otherClass = o.getClass();
            // Only an exact a, not a subclass, can be equal.
            if (a.class == otherClass) {
                a other = (a) o;
                if (b.size() != other.b.size()) {
                    return false;
                }
                for (Map.Entry entry : b.entrySet()) {
                    if (!other.b.containsKey(entry.getKey())) {
                        return false;
                    }
                    if (!java.util.Objects.equals(entry.getValue(), other.b.get(entry.getKey()))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return b.toString();
    }

    public static final class b_2 {
        public Map<c_2<?>, Object> b;
        public a a;

        public b_2(a parent, Void marker) {
            a = parent;
        }

        /**
         * Pending entries set through c win. Parent keys missing from them are copied in, then
         * pending is cleared. With nothing pending, the current a is returned as is.
         */
        public a a() {
            if (b != null) {
                for (Map.Entry entry : a.b.entrySet()) {
                    if (!b.containsKey(entry.getKey())) {
                        ((Map) b).put(entry.getKey(), entry.getValue());
                    }
                }
                a = new a(b, null);
                b = null;
            }
            return a;
        }

        /**
         * Removal copies the parent into a new IdentityHashMap, so the earlier a is left
         * untouched.
         */
        public <T> b_2 b(c_2<T> key) {
            if (a.b.containsKey(key)) {
                IdentityHashMap map = new IdentityHashMap<>(a.b);
                map.remove(key);
                a = new a(map, null);
            }
            Map pending = b;
            if (pending != null) {
                pending.remove(key);
            }
            return this;
        }

        public <T> b_2 c(c_2<T> key, T value) {
            // Created lazily, sized for a single put.
            if (b == null) {
                b = new IdentityHashMap<>(1);
            }
            b.put(key, value);
            return this;
        }
    }

    /**
     * equals is not overridden, so keys match by instance. The name only serves toString.
     */
    public static final class c_2<T> {
        public final String a;

        public c_2(String name) {
            a = name;
        }

        @Override
        public String toString() {
            return a;
        }
    }
}
