/*
 * Cache key that wraps any non-null object. Its digest comes from the payload's toString bytes in
 * CacheKey.CHARSET, while equality and hash come from the payload's equals and hashCode. So two
 * keys can be equal while producing different digests if their payloads' string forms differ.
 */
package keys;

import androidx.annotation.NonNull;

import cache.CacheKey;

import java.security.MessageDigest;

import util.Checks;

public final class ObjectKey implements CacheKey {
    public final Object payload;

    public ObjectKey(@NonNull Object payload) {
        Checks.checkNotNull(payload);
        this.payload = payload;
    }

    @Override
    public final void updateDigest(@NonNull MessageDigest messageDigest) {
        messageDigest.update(payload.toString().getBytes(CacheKey.CHARSET));
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof ObjectKey) && payload.equals(((ObjectKey) o).payload);
    }

    @Override
    public final int hashCode() {
        return payload.hashCode();
    }

    @Override
    public final String toString() {
        return "ObjectKey{object=" + this.payload + '}';
    }
}
