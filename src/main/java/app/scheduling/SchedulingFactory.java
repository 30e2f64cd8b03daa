/*
 * Builds a SchedulingRunner from a context, an event store and a scheduler config, each pulled
 * from its factory on every get call. The clock factory is always the SchedulerClockProvider
 * instance instead of a constructor argument.
 */
package app.scheduling;

import android.content.Context;

import inject.Factory;
import jobs.SchedulerConfig;
import jobs.SchedulingRunner;
import providers.ProviderModule;
import store.EventStore;
import time.ClockConfig;
import time.SchedulerClockProvider;

public final class SchedulingFactory implements ProviderModule {

    public SchedulingFactory(Factory contextFactory, Factory storeFactory, ProviderFactory configFactory) {
        SchedulerClockProvider clockFactory = SchedulerClockProvider.InstanceHolder.INSTANCE;
        this.contextProvider = contextFactory;
        this.storeProvider = storeFactory;
        // The config factory is a ProviderFactory, whose get returns the SchedulerState assembled
        // there from the clock config and per-priority settings.
        this.configProvider = configFactory;
        this.clockProvider = clockFactory;
    }

    public final Factory<Context> contextProvider;
    public final Factory<EventStore> storeProvider;
    public final Factory<SchedulerConfig> configProvider;
    public final Factory<ClockConfig> clockProvider;

    @Override
    public final Object get() {
        Context context = contextProvider.get();
        EventStore eventStore = storeProvider.get();
        SchedulerConfig schedulerConfig = configProvider.get();
        ClockConfig clockConfig = clockProvider.get();
        return new SchedulingRunner(context, eventStore, schedulerConfig);
    }

}
