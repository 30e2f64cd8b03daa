package app.backend;

import transport.Event;
import transport.JobRequest;

/**
 * A backend whose send returns a BackendResponseData, which always holds a nonzero status.
 */
public interface BackendHandler {

    JobRequest createHandler(Event event);

    /**
     * Sends the request and returns the BackendResponse.
     */
    BackendResponseData send(BackendRequestData request);


}
