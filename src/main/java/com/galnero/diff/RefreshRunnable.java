/*
 * Runnable that, when run, rebuilds the given settings fragment's privacy entry via
 * addPrivacyEntry.
 */
package com.galnero.diff;

public final class RefreshRunnable implements Runnable
{
	public final SettingsFragment fragment;

	public RefreshRunnable(SettingsFragment settingsFragment)
	{
		this.fragment = settingsFragment;
	}

	@Override
	public final void run()
	{
		fragment.addPrivacyEntry();
	}
}
