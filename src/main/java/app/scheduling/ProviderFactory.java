/*
 * Builds the scheduler state from a clock config taken from the provider plus settings for the
 * DEFAULT, HIGHEST and VERY_LOW priorities. The provider field is shared by all members, and its
 * type depends on how the object was made. The no-argument constructor stores the ClockProvider
 * instance, which get uses as a Factory. The int constructor stores a ConcurrentHashMap, or
 * nothing for mode 2, which lookup reads as a Map. setProvider can replace it at any time, so get
 * and lookup work only while the stored object has the type they cast to.
 */
package app.scheduling;

import inject.Factory;
import jobs.DefaultPriorityConfig;
import jobs.SchedulerConfig;
import jobs.SchedulerState;
import model.Priority;
import providers.ProviderModule;
import setup.ProviderSetter;
import time.ClockConfig;
import time.ClockProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderFactory implements ProviderModule {

    public ProviderFactory() {
        ClockProvider clockProvider = ClockProvider.InstanceHolder.INSTANCE;
        this.provider = clockProvider;
    }

    /**
     * Returns null for an unknown key; throws ClassCastException if provider is not a Map and
     * NullPointerException if it is null.
     */
    public final Object lookup(String str) {
        return ((Map<String, Object>) provider).get(str);
    }

    public final void setProvider(ProviderSetter providerSetter) {
        provider = providerSetter;
    }

    @Override
    public final Object get() {
        // Throws NullPointerException here while provider is still null, as after the mode 2
        // constructor.
        ClockConfig clockConfig = (ClockConfig) ((Factory) provider).get();
        HashMap<Priority, SchedulerConfig.PriorityConfig> hashMap = new HashMap<>();
        DefaultPriorityConfig.Builder defaultBuilder = new DefaultPriorityConfig.Builder();
        Set<SchedulerConfig.Flag> defaultFlags = Collections.emptySet();
        if (defaultFlags == null) {
            throw new NullPointerException("Null flags");
        }
        defaultBuilder.flags = defaultFlags;
        defaultBuilder.delta = 30000L;
        defaultBuilder.maxDelay = 86400000L;
        hashMap.put(Priority.DEFAULT, defaultBuilder.build());
        DefaultPriorityConfig.Builder highestBuilder = new DefaultPriorityConfig.Builder();
        Set<SchedulerConfig.Flag> highestFlags = Collections.emptySet();
        if (highestFlags == null) {
            throw new NullPointerException("Null flags");
        }
        highestBuilder.flags = highestFlags;
        // HIGHEST gets the smallest delta of the three, 1000 against 30000 for DEFAULT, with the
        // same maxDelay.
        highestBuilder.delta = 1000L;
        highestBuilder.maxDelay = 86400000L;
        hashMap.put(Priority.HIGHEST, highestBuilder.build());
        DefaultPriorityConfig.Builder veryLowBuilder = new DefaultPriorityConfig.Builder();
        Set<SchedulerConfig.Flag> veryLowFlags = Collections.emptySet();
        if (veryLowFlags == null) {
            throw new NullPointerException("Null flags");
        }
        veryLowBuilder.flags = veryLowFlags;
        veryLowBuilder.delta = 86400000L;
        veryLowBuilder.maxDelay = 86400000L;
        SchedulerConfig.Flag[] idleFlags = {SchedulerConfig.Flag.DEVICE_IDLE};
        Set<SchedulerConfig.Flag> deviceIdleFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(idleFlags)));
        if (deviceIdleFlags == null) {
            throw new NullPointerException("Null flags");
        }
        // This overwrites the empty set assigned above, so VERY_LOW ends with DEVICE_IDLE as its
        // only flag, and its delta and maxDelay are both 86400000.
        veryLowBuilder.flags = deviceIdleFlags;
        hashMap.put(Priority.VERY_LOW, veryLowBuilder.build());
        // The clock is checked first, so a null clock is reported even when priorities are also
        // missing.
        if (clockConfig == null) {
            throw new NullPointerException("missing required property: clock");
        } else if (hashMap.keySet().size() >= Priority.values().length) {
            new HashMap<>();
            return new SchedulerState(clockConfig, hashMap);
        } else {
            throw new IllegalStateException("Not all priorities have been configured");
        }
    }

    public Object provider;

    public ProviderFactory(int mode) {
        // mode 2 leaves the provider unset
        if (mode != 2) {
            this.provider = new ConcurrentHashMap();
            return;
        }

    }
}
