/*
 * Builds a JobDispatcher from five injected factories. Each get call asks every factory once, in
 * the order executor, registry, scheduler, store, uploader, and wraps the results in a new
 * dispatcher, so nothing is cached here. The scheduler factory is a SchedulingFactory, whose own
 * get builds a new SchedulingRunner on each call.
 */
package app.scheduling;

import app.backend.BackendRegistry;
import inject.Factory;
import jobs.WorkScheduler;
import providers.ProviderModule;
import store.EventStore;
import upload.Uploader;

import java.util.concurrent.Executor;

public final class JobDispatcherFactory implements ProviderModule {
    public final Factory<BackendRegistry> registryProvider;
    public final Factory<Executor> executorProvider;
    public final Factory<WorkScheduler> schedulerProvider;
    public final Factory<EventStore> storeProvider;
    public final Factory<Uploader> uploaderProvider;

    /**
     * The parameter order differs from the fields and from JobDispatcher's constructor, so callers
     * must pass the executor factory first and the registry factory second.
     */
    public JobDispatcherFactory(Factory executorFactory, Factory registryFactory, SchedulingFactory schedulingFactory, Factory storeFactory, Factory uploaderFactory) {
        this.executorProvider = executorFactory;
        this.registryProvider = registryFactory;
        this.schedulerProvider = schedulingFactory;
        this.storeProvider = storeFactory;
        this.uploaderProvider = uploaderFactory;
    }

    @Override
    public final Object get() {
        Executor executor = this.executorProvider.get();
        BackendRegistry backendRegistry = this.registryProvider.get();
        WorkScheduler workScheduler = this.schedulerProvider.get();
        EventStore eventStore = this.storeProvider.get();
        Uploader uploader = this.uploaderProvider.get();
        // The values are passed in JobDispatcher's own order, which puts the registry after the
        // executor and the store before the uploader.
        return new JobDispatcher(executor, backendRegistry, workScheduler, eventStore, uploader);
    }
}
