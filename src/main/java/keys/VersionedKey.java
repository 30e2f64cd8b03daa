/*
 * Cache key that pairs another key with an int version. Its digest is the inner key's digest input
 * followed by the version as four big-endian bytes, so version 2 appends 00 00 00 02. Equality
 * needs both the same version and equal inner keys. Changing the version therefore changes both
 * the digest and equality for the same inner key.
 */
package keys;

import androidx.annotation.NonNull;

import cache.CacheKey;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import util.HashUtil;

public final class VersionedKey implements CacheKey {
    public final int version;
    public final CacheKey key;

    public VersionedKey(int version, CacheKey key) {
        this.version = version;
        this.key = key;
    }

    @Override
    public final void updateDigest(@NonNull MessageDigest messageDigest) {
        key.updateDigest(messageDigest);
        messageDigest.update(ByteBuffer.allocate(4).putInt(version).array());
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof VersionedKey)) {
            return false;
        }
        final VersionedKey versionedKey = (VersionedKey) o;
        return version == versionedKey.version && key.equals(versionedKey.key);
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(version, key);
    }
}
