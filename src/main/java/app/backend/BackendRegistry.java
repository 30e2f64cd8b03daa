package app.backend;

import androidx.annotation.Nullable;

/**
 * Looks up handlers by name. Callers must handle null for a name with no handler.
 */
public interface BackendRegistry {

    /** Returns the backend with the given name, or null. */
    @Nullable
    BackendHandler get(String backendName);
}
