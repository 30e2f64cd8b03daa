/*
 * Declares one call that hands a job request and its callback off for running.
 */
package app.scheduling;

import transport.JobCallback;
import transport.JobRequest;

public interface Dispatcher {
    void dispatch(androidx.constraintlayout.core.state.b_2 state, JobRequest request, JobCallback callback);
}
