/*
 * Supplies a fresh BackendContext on each get call, built from the current values of three
 * providers: the context module passed in and two clock-config providers taken from static
 * INSTANCE holders.
 */
package app.backend;

import android.content.Context;

import modules.ContextModule;
import modules.ProviderModule;

import providers.Factory;

import time.ClockConfig;
import time.ClockConfigModule;
import time.ClockProvider;

public final class BackendFactory implements ProviderModule {
	public final Factory<Context> contextProvider;

	public final Factory<ClockConfig> requestStoreProvider;

	public final Factory<ClockConfig> eventStoreProvider;

	public BackendFactory(ContextModule contextModule) {
		this.contextProvider = contextModule;
		// Both clock providers are fixed, so only the context source can differ between factories.
		this.requestStoreProvider = ClockProvider.Holder.INSTANCE;
		this.eventStoreProvider = ClockConfigModule.Holder.INSTANCE;
	}

	@Override
	public Object get() {
		return new BackendContext(this.contextProvider.get(), this.requestStoreProvider.get(), this.eventStoreProvider.get());
	}
}
