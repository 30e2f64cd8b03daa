/*
 * Builds the settings screen as three stacked groups of entries. Each entry is made by inflating a
 * shared entry layout into its group and taking the group's last child to fill in its icon, label
 * and click handler. Toggles are read from the activity's settings store and from the private
 * "daily_prefs" file, where a missing key counts as on. Remote config decides whether the download
 * section appears, and the host's level state decides whether it is enabled. The privacy entry
 * depends on the UMP consent status, and its click hands a RefreshRunnable to the consent callback
 * so the entry can be rebuilt.
 */
package com.galnero.diff;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gamma.find.diff.R;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

import app.consent.ConsentManager;
import app.consent.ConsentUpdateListener;
import app.consent.MultiCallbackHandler;

import util.LevelState;

import app.diff.util.ActionClickListener;
import app.diff.util.AdGateCallback;
import app.diff.util.HostActivityContract;
import daily.reminder.AnalyticsLogger;
import util.MusicClickListener;
import util.NotificationClickListener;
import app.diff.util.PuzzleStartClickListener;
import util.ScoreClickListener;
import app.diff.util.SettingsClickListener;
import app.diff.util.SettingsStore;
import app.diff.util.ScreenListener;

import data.LevelColumns;

import com.galnero.diff.services.RemoteConfig;

public class SettingsFragment extends Fragment
{
	/**
	 * Passed as the first argument to the sound entry's SettingsClickListener.
	 */
	public static final int UNSET = 0;
	/**
	 * Non-null only between onAttach and onDetach, and only when the attached context implements
	 * SettingsHost; onResume and the download check test it for null, but refreshHost assumes it
	 * is set.
	 */
	public SettingsHost host;
	/**
	 * The three entry groups from the layout, filled top to bottom in onCreateView: music, sound
	 * and vibration first, then score, notifications, tutorial and privacy, then download.
	 */
	public ViewGroup topEntries;
	public ViewGroup middleEntries;
	public ViewGroup bottomEntries;
	/**
	 * Download entry views; they stay null when remote config hides the download section.
	 */
	public View downloadEntry;
	public ImageView downloadIcon;
	public TextView downloadLabel;
	/**
	 * The privacy entry last added to middleEntries, kept so addPrivacyEntry can remove it before
	 * adding a new one; it is not reset to null after removal.
	 */
	public View privacyEntry = null;

	/**
	 * Replaces the privacy entry in middleEntries. Any previous entry is removed first, so
	 * repeated calls never stack duplicates. A new entry is added only while attached, when the
	 * consent manager reports status REQUIRED and MainActivity.isNoAds(true) is false. If those
	 * conditions fail after the removal, the entry simply disappears. Because it appends, it must
	 * run after the other middle entries are added to stay last.
	 */
	public final void addPrivacyEntry()
	{
		if (privacyEntry != null)
		{
			middleEntries.removeView(privacyEntry);
		}

		if (getActivity() != null)
		{
			MainActivity mainActivity = (MainActivity) getActivity();
			ConsentManager consentManager = ConsentManager.instance;
			boolean showPrivacy = false;
			if (consentManager != null)
			{
				ConsentInformation consentInformation = consentManager.consentInformation;
				// the privacy policy entry is only offered where consent is required
				if (consentInformation != null && consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED && !mainActivity.isNoAds(true))
				{
					showPrivacy = true;
				}
			}
			if (!showPrivacy)
			{
				return;
			}
		}
		else
		{
			// Detached: there is nothing to add the entry to.
			return;
		}

		// Inflating with a root attaches the new view to middleEntries, which is why the entry is
		// fetched as the group's last child next.
		LayoutInflater.from(getContext()).inflate(R.layout.settings_entry, middleEntries);
		privacyEntry = middleEntries.getChildAt(middleEntries.getChildCount() - 1);
		ImageView icon = privacyEntry.findViewById(R.id.entry_icon);
		TextView text = privacyEntry.findViewById(R.id.entry_label);

		icon.setImageResource(R.drawable.selector_sett_pp);
		text.setText(R.string.privacy_policy_2);

		privacyEntry.setOnClickListener(v -> {
			// Plays the click sound through host before starting the consent request.
			refreshHost();
			// The privacy options: the consent form, then the ads reload and this entry is rebuilt.
			MainActivity activity = (MainActivity) getActivity();
			// The RefreshRunnable given to the callback calls back into addPrivacyEntry on this
			// fragment.
			AdGateCallback callback = new AdGateCallback(activity, new RefreshRunnable(this));
			// Requests a fresh consent status with default parameters; the success listener and
			// the failure handler both receive the same callback.
			ConsentManager.instance.consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(), new ConsentUpdateListener(ConsentManager.instance, activity.getApplicationContext(), activity, callback), new MultiCallbackHandler(ConsentManager.instance, activity, callback));
		});
	}

	/**
	 * Removes this screen through MainActivity by looking up the fragment tagged
	 * "com.galnero.diff.d", the same tag reported in onResume; does nothing when detached or when
	 * no fragment has that tag.
	 */
	public final void dismiss()
	{
		if (getActivity() != null)
		{
			final MainActivity mainActivity = (MainActivity) getActivity();
			Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("com.galnero.diff.d");

			if (fragment != null)
			{
				mainActivity.removeFragment(fragment);
			}
		}
	}

	/**
	 * Fetches the settings store from the host activity, which must implement
	 * HostActivityContract; it is read on each call, so the fragment must be attached.
	 */
	public final SettingsStore getSettingsStore()
	{
		return ((HostActivityContract)getActivity()).getPrefs();
	}

	/**
	 * Plays the host's click sound; both click lambdas in this class call it first.
	 */
	public final void refreshHost()
	{
		host.playClickSound();
	}

	@Override
	public final void onAttach(Context context)
	{
		super.onAttach(context);

		// A context that does not implement SettingsHost leaves host null, which keeps the
		// download entry disabled and skips the resume callback.
		if (context instanceof SettingsHost)
		{
			host = (SettingsHost) context;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The fragment instance survives configuration changes; onCreateView still rebuilds every
		// view, and onDetach/onAttach re-bind host to the new activity.
		setRetainInstance(true);
	}

	@Nullable
	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The download entry stays disabled unless the level-state check below turns it on.
		boolean enabled = false;
		// Inflated without attaching; the fragment manager adds the returned root to the
		// container.
		View root = inflater.inflate(R.layout.fragment_settings, container, false);
		root.findViewById(R.id.top_pop_up_container).setOnClickListener(new PuzzleStartClickListener(this, 0));

		//back button
		root.findViewById(R.id.back_button).setOnClickListener(new ActionClickListener(this, 0));

		//entries
		topEntries = root.findViewById(R.id.entries_0);
		middleEntries = root.findViewById(R.id.entries_1);
		bottomEntries = root.findViewById(R.id.entries_2);
		// This divider is shown or hidden by the same remote flag as the download section.
		View divider = root.findViewById(R.id.divider_2);

		//music
		LayoutInflater.from(getContext()).inflate(R.layout.settings_entry, topEntries);
		// Same pattern for every entry: inflate into the group, then take its last child.
		View entry = topEntries.getChildAt(topEntries.getChildCount() - 1);
		ImageView icon = entry.findViewById(R.id.entry_icon);
		TextView text = entry.findViewById(R.id.entry_label);

		// The icon starts from the stored music setting, and MusicClickListener receives the icon
		// view.
		icon.setImageResource(getSettingsStore().hasMusic() ? R.drawable.selector_sett_music_on : R.drawable.selector_sett_music_off);
		text.setText(R.string.settings_music);
		entry.setOnClickListener(new MusicClickListener(this, icon));

		//sound
		LayoutInflater.from(getContext()).inflate(R.layout.settings_entry, topEntries);
		entry = topEntries.getChildAt(topEntries.getChildCount() - 1);
		icon = entry.findViewById(R.id.entry_icon);
		text = entry.findViewById(R.id.entry_label);

		icon.setImageResource(getSettingsStore().hasSound() ? R.drawable.selector_sett_sound_on : R.drawable.selector_sett_sound_off);
		text.setText(R.string.settings_sound);
		entry.setOnClickListener(new SettingsClickListener(UNSET, this, icon));

		//vibration
		LayoutInflater.from(getContext()).inflate(R.layout.settings_entry, topEntries);
		entry = topEntries.getChildAt(topEntries.getChildCount() - 1);
		icon = entry.findViewById(R.id.entry_icon);
		text = entry.findViewById(R.id.entry_label);

		// Vibration is read straight from activityPrefs with a default of true, so it shows as on
		// until first changed.
		icon.setImageResource(getSettingsStore().activityPrefs.getBoolean("has_vibrate", true) ? R.drawable.selector_sett_vibrate_on : R.drawable.selector_sett_vibrate_off);
		text.setText(R.string.settings_vibration);

		entry.setOnClickListener(v -> {
			refreshHost();
			// Toggles by negating the stored value. With the key absent it reads true, so the
			// first click stores false and shows the off icon.
			boolean vibrate = !getSettingsStore().activityPrefs.getBoolean("has_vibrate", true);
			// apply() writes to disk asynchronously, but the in-memory value is updated at once,
			// so the next getBoolean already sees it.
			getSettingsStore().activityPrefs.edit().putBoolean("has_vibrate", vibrate).apply();
			((ImageView) v.findViewById(R.id.entry_icon)).setImageResource(vibrate ? R.drawable.selector_sett_vibrate_on : R.drawable.selector_sett_vibrate_off);
			AnalyticsLogger.instance.logSimpleEvent(vibrate ? "settings_vibration_on" : "settings_vibration_off");
		});
		// The score entry appears only when the star scores are on (the remote "stars_perc" value).
		if (LevelColumns.starsEnabled)
		{
			//daily score entry
			LayoutInflater.from(this.getContext()).inflate(R.layout.settings_entry, middleEntries);
			entry = middleEntries.getChildAt(middleEntries.getChildCount() - 1);
			icon = entry.findViewById(R.id.entry_icon);
			text = entry.findViewById(R.id.entry_label);

			// Score and notification toggles live in the app-wide private "daily_prefs" file, not
			// in the settings store; both default to true.
			SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);

			icon.setImageResource(sharedPreferences.getBoolean("has_score", true) ? R.drawable.button_score_on : R.drawable.button_score_off);
			text.setText(R.string.score);

			entry.setOnClickListener(new ScoreClickListener(this, sharedPreferences, icon));
		}

		//daily notifications entry
		LayoutInflater.from(getContext()).inflate(R.layout.settings_entry, middleEntries);
		entry = middleEntries.getChildAt(middleEntries.getChildCount() - 1);
		icon = entry.findViewById(R.id.entry_icon);
		text = entry.findViewById(R.id.entry_label);
		SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("daily_prefs", Context.MODE_PRIVATE);

		icon.setImageResource(sharedPreferences.getBoolean("has_notifications", true) ? R.drawable.selector_sett_notif_on : R.drawable.selector_sett_notif_off);
		text.setText(R.string.settings_notifications);

		entry.setOnClickListener(new NotificationClickListener(this, sharedPreferences, icon));

		//tutorial
		LayoutInflater.from(this.getContext()).inflate(R.layout.settings_entry, middleEntries);
		entry = middleEntries.getChildAt(middleEntries.getChildCount() - 1);
		icon = entry.findViewById(R.id.entry_icon);
		text = entry.findViewById(R.id.entry_label);

		icon.setImageResource(R.drawable.selector_sett_tutorial);
		text.setText(R.string.settings_tutorial);
		entry.setOnClickListener(new PuzzleStartClickListener(this, 1));

		// the remote "block_no_inet" flag hides the download section
		RemoteConfig remoteConfig = RemoteConfig.instance;
		boolean blockNoInternet = false;
		try
		{
			// Any failure reading the flag, including a missing RemoteConfig instance, leaves it
			// false, so the divider shows.
			blockNoInternet = remoteConfig.config.getBoolean("block_no_inet");
		} catch (Throwable e)
		{
		}
		divider.setVisibility(blockNoInternet ? View.GONE : View.VISIBLE);

		boolean hideDownload = false;
		try
		{
			// Read again for the download entry; the same key keeps the divider and the entry
			// appearing or hiding together.
			hideDownload = remoteConfig.config.getBoolean("block_no_inet");
		} catch (Throwable e)
		{
		}

		if (!hideDownload)
		{
			LayoutInflater.from(this.getContext()).inflate(R.layout.settings_entry, bottomEntries);
			downloadEntry = bottomEntries.getChildAt(bottomEntries.getChildCount() - 1);
			downloadIcon = downloadEntry.findViewById(R.id.entry_icon);
			downloadLabel = downloadEntry.findViewById(R.id.entry_label);

			downloadIcon.setImageResource(R.drawable.selector_download_all);
			downloadLabel.setTextColor(getResources().getColorStateList(R.color.selector_download_all_text));
			downloadLabel.setText(R.string.settings_download_levels);

			// downloading is offered once the player is within 50 levels of the limit or the total
			if (host != null && getActivity() != null)
			{
				LevelState levelState = host.getLevelState(1);
				// Enabled when a pending limit exists and lastUnlocked is within 50 of it, or when
				// not all levels are loaded and lastUnlocked is within 50 of lastImage. Example:
				// firstPending 120 and lastUnlocked 75 give 75 >= 70, so the entry is enabled.
				// Example: firstPending 0, allLoaded false, lastImage 200 and lastUnlocked 140
				// give 140 >= 150 false, so it is disabled.
				enabled = (levelState.firstPending > 0 && levelState.lastUnlocked >= levelState.firstPending - 50) || (!levelState.allLoaded && levelState.lastUnlocked >= levelState.lastImage - 50);
			}

			if (downloadEntry != null)
			{
				// The entry, label and icon are all set so their selectors show the disabled look;
				// a disabled entry does not fire its click listener.
				downloadEntry.setEnabled(enabled);
				downloadLabel.setEnabled(enabled);
				downloadIcon.setEnabled(enabled);
			}

			downloadEntry.setOnClickListener(new ActionClickListener(this, 1));
		}

		// Added last so the privacy entry ends up after the other middle entries.
		addPrivacyEntry();

		return root;
	}

	@Override
	public final void onDetach()
	{
		super.onDetach();
		// Dropping the activity reference matters because the instance is retained across
		// configuration changes.
		host = null;
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		if (host != null)
		{
			// Reports this screen's tag to the host each time it resumes.
			host.onScreenResumed("com.galnero.diff.d");
		}
	}

	/**
	 * Contract the host activity implements for this screen: a click sound, the level state for a
	 * chapter and the download dialog, plus the ScreenListener resume callback.
	 */
	public interface SettingsHost extends ScreenListener
	{
		void playClickSound();

		LevelState getLevelState(int chapter);

		void showDownloadDialog();
	}
}
