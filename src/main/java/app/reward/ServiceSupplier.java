package app.reward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.scheduling.SchedulingFactory;

import di.ProviderModule;

import com.gamma.find.diff.R;

import work.WorkScheduler;
import work.WorkSchedulerImpl;

import persistence.EventStore;

import upload.Uploader;

import java.util.concurrent.Executor;

import inject.Factory;

public final class ServiceSupplier implements ProviderModule {


	/**
	 * The fields are typed Object because each constructor stores different types in them: views
	 * in one and factories in the other.
	 */
	public final Object executorProvider;
	public final Object rewardTitle;
	public final Object dataProvider;
	public final Object rewardTags;


	/**
	 * After this constructor only updateRewards and showMessage work; get would fail its Factory
	 * casts.
	 */
	public ServiceSupplier(View v) {
		executorProvider = (ImageView) v.findViewById(R.id.icon_hint);

		// Two tags, with reward_tag_1 first; both always get the same text and color.
		rewardTags = new TextView[2];
		((TextView[]) rewardTags)[0] = (TextView) v.findViewById(R.id.reward_tag_1);
		((TextView[]) rewardTags)[1] = (TextView) v.findViewById(R.id.reward_tag);
		rewardTitle = (TextView) v.findViewById(R.id.reward_text_title);
		dataProvider = v;
	}


	/**
	 * After this constructor only get works; the view methods would fail their casts.
	 */
	public ServiceSupplier(Factory executorProvider, Factory rewardTags, SchedulingFactory rewardTitle, Factory dataProvider) {

		this.executorProvider = executorProvider;
		this.rewardTags = rewardTags;
		this.rewardTitle = rewardTitle;
		this.dataProvider = dataProvider;
	}

	/**
	 * Hiding leaves the old text and color in place.
	 */
	public final void updateRewards(int color, String message, boolean show) {
		for (int i = 0; i < ((TextView[]) rewardTags).length; ++i) {
			((TextView[]) rewardTags)[i].setVisibility(show ? View.VISIBLE : View.GONE);
			if (show) {
				((TextView[]) rewardTags)[i].setText(message);
				((TextView[]) rewardTags)[i].setTextColor(color);
			}
		}
	}

	/**
	 * Clears and hides every tag, then puts the message in the title.
	 */
	public final void showMessage(int color, String message) {
		for (int i = 0; i < ((TextView[]) rewardTags).length; ++i) {
			((TextView[]) rewardTags)[i].setVisibility(View.GONE);
			((TextView[]) rewardTags)[i].setText(null);
			((TextView[]) rewardTags)[i].setTextColor(color);
		}
		((TextView) rewardTitle).setText(message);
	}

	@Override
	public final Object get() {
		// Builds a new WorkSchedulerImpl on every call, taking a fresh value from each factory.
		return new WorkSchedulerImpl((Executor) ((Factory) executorProvider).get(), (EventStore) ((Factory) rewardTags).get(), (WorkScheduler) ((Factory) rewardTitle).get(), (Uploader) ((Factory) dataProvider).get());
	}
}
