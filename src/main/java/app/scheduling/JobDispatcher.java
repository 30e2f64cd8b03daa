/*
 * Implements Dispatcher by handing each dispatch to the injected executor, so dispatch itself
 * returns without doing the job's work. The task given to the executor receives this dispatcher
 * together with the callback, state and request. That lets it reach the registry, scheduler, store
 * and uploader held here.
 */
package app.scheduling;

import app.backend.BackendRegistry;

import com.applovin.impl.nx;

import jobs.WorkScheduler;
import store.EventStore;
import transport.JobCallback;
import transport.JobRequest;
import transport.SchedulerLog;
import upload.Uploader;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class JobDispatcher implements Dispatcher {
    /**
     * Named after SchedulerLog, so it shares that class's logger.
     */
    public static final Logger logger = Logger.getLogger(SchedulerLog.class.getName());
    public final BackendRegistry backendRegistry;
    public final Executor executor;
    public final WorkScheduler scheduler;
    public final Uploader uploader;
    public final EventStore store;

    public JobDispatcher(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, Uploader uploader) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.scheduler = workScheduler;
        this.store = eventStore;
        this.uploader = uploader;
    }

    @Override
    public final void dispatch(androidx.constraintlayout.core.state.b_2 state, JobRequest request, JobCallback callback) {
        executor.execute(new nx(this, callback, state, request, 1));
    }
}
