/*
 * Holds the events and extras of a BackendRequest and gives them value semantics: equality and
 * hashing use the iterable's own equals and the byte contents of extras.
 */
package app.backend;

import androidx.annotation.Nullable;

import java.util.Arrays;

import transport.Event;

public final class BackendRequestData extends BackendRequest {
    public final Iterable<Event> events;
    public final byte[] extras;

    public BackendRequestData(Iterable<Event> events, byte[] extras) {
        this.events = events;
        this.extras = extras;
    }

    @Override
    public Iterable<Event> getEvents() {
        return events;
    }

    @Nullable
    @Override
    public byte[] getExtras() {
        return extras;
    }

    public String toString() {
        return "BackendRequest{"
                + "events=" + events
                + ", extras=" + Arrays.toString(extras)
                + "}";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any BackendRequest can match, not just this class; for another instance of this class
        // the extras field is read directly, otherwise getExtras is called.
        if (!(o instanceof BackendRequest)) {
            return false;
        }
        BackendRequest that = (BackendRequest) o;
        // Arrays.equals treats two null extras as equal.
        return this.events.equals(that.getEvents())
                && Arrays.equals(this.extras, that instanceof BackendRequestData ? ((BackendRequestData) that).extras : that.getExtras());
    }

    public int hashCode() {
        int h$ = 1;
        // Standard 1000003 mixing; Arrays.hashCode gives 0 for null extras, so those hash
        // consistently with equals.
        h$ *= 1000003;
        h$ ^= events.hashCode();
        h$ *= 1000003;
        h$ ^= Arrays.hashCode(extras);
        return h$;
    }

    public BackendRequestData() {
        throw null;
    }

}
