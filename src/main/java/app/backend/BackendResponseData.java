/*
 * Holds a backend reply, a nonzero status code and how long to wait before the next request, with
 * value equality over both.
 */
package app.backend;

import android.support.v4.media.session.d_2;

import com.bumptech.glide.i_2;

public final class BackendResponseData extends BackendResponse {

    public final int status;
    public final long nextRequestWaitMillis;

    public BackendResponseData(int status, long nextRequestWaitMillis) {
        // 0 stands for a missing status
        if (status == 0) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }

    @Override
    public String toString() {
        return "BackendResponse{"
                + "status=" + d_2.m(status)
                + ", nextRequestWaitMillis=" + nextRequestWaitMillis
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any BackendResponse and compares through its getters, so other implementations
        // with the same values are equal.
        if (!(o instanceof BackendResponse)) {
            return false;
        }
        BackendResponse that = (BackendResponse) o;
        return i_2.a(this.status, that.getStatus()) && this.nextRequestWaitMillis == that.getNextRequestWaitMillis();
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= i_2.b(status);
        h$ *= 1000003;
        // The long is XORed with its own high half, and the compound ^= keeps only the low 32
        // bits: for 0x100000002 the fold is 0x100000003, which contributes 3.
        h$ ^= (nextRequestWaitMillis >>> 32) ^ nextRequestWaitMillis;
        return h$;
    }
}
