/*
 * Singleton over AppPreferences that decides when each help hint is due. Lasting progress is kept
 * in preferences: the dashboard shown flag, the tap counter and the line and pie visit counters.
 * tilesChanged, reminderShown and lineHintsShown start over with each process. Callers count a
 * visit, ask whether a hint is due, then record it as shown, which sets the counter to the value
 * the next check expects.
 */
package com.garlerio.analytics.cache;

import com.garlerio.analytics.preferences.AppPreferences;

/**
 * When the help hints (GraphHintActivity) open: the dashboard hint on phones and the line and pie
 * chart hints. The progress is kept in AppPreferences; what concerns one process only is kept
 * here.
 */
public final class ChartCache {

	/** Chart visits after the first hint at which the second and the third hint are due. */
	private static final int SECOND_HINT_VISIT = 3;
	private static final int THIRD_HINT_VISIT = 6;

	/** Pie visit counter value once the pie hints are done. */
	private static final int PIE_HINTS_FINISHED = -1;

	private static ChartCache instance;

	private final AppPreferences preferences = AppPreferences.getInstance();

	/** A tile was swiped since the dashboard hint was last shown. */
	private boolean tilesChanged;

	/** The dashboard reminder was shown in this process. */
	private boolean reminderShown;

	private int lineHintsShown;

	private ChartCache() {
	}

	/**
	 * synchronized so that two threads calling it first can't each build their own instance.
	 */
	public static synchronized ChartCache getInstance() {
		if (instance == null) {
			instance = new ChartCache();
		}
		return instance;
	}

	public final boolean isActive() {
		// isActive, isHintEnabled and isHelpEnabled all return the same stored help assistant
		// switch that setEnabled writes.
		return preferences.isHelpAssistantEnabled();
	}

	public final boolean isHintEnabled() {
		return preferences.isHelpAssistantEnabled();
	}

	public final boolean isHelpEnabled() {
		return preferences.isHelpAssistantEnabled();
	}

	public final void setEnabled(boolean enabled) {
		preferences.setHelpAssistant(enabled);
	}

	// Dashboard hint: shown on the first start, then again while no tile was ever tapped: after a
	// tile was swiped, else once in each later process.

	public final boolean isCompleted() {
		return preferences.isHelpDashboardDisplayed();
	}

	/**
	 * Stores the dashboard hint as shown and also counts as this process's reminder, so hasPending
	 * stays false until a new process starts.
	 */
	public final void markStarted() {
		preferences.setHelpDashboardDisplayed(true);
		reminderShown = true;
	}

	/**
	 * True once any tile tap was counted or the reminder flag was ever stored.
	 */
	public final boolean isReady() {
		return preferences.getHelpDashboardTapMetricCounter() > 0
				|| preferences.isHelpDashboardReminderDisplayed();
	}

	public final void prepareState() {
		// OR-merge: a stored reminder flag can set reminderShown, but a false one never clears it.
		reminderShown |= preferences.isHelpDashboardReminderDisplayed();
	}

	public final boolean needsRefresh() {
		return tilesChanged;
	}

	public final void clearRefresh() {
		tilesChanged = false;
	}

	/**
	 * True until markStarted or resumePending runs in this process, unless prepareState loaded a
	 * stored reminder.
	 */
	public final boolean hasPending() {
		return !reminderShown;
	}

	public final void resumePending() {
		reminderShown = true;
	}

	public final void markShown() {
		preferences.setHelpDashboardDisplayed(true);
	}

	public final void invalidate() {
		tilesChanged = true;
	}

	public final void markInteraction() {
		// Read, add one and write back on the stored counter, so each call raises the persisted
		// count by exactly one.
		preferences.setHelpDashboardTapMetricCounter(preferences.getHelpDashboardTapMetricCounter() + 1);
	}

	// Line chart hints: the first on the first visit, the second and third on later visits, each
	// counted after the first hint.

	public final boolean isFirstHintShown() {
		return preferences.isLineGraphHintShown();
	}

	public final void setFirstHintShown() {
		preferences.setLineGraphHintSeen(true);
	}

	public final void countChartVisit() {
		preferences.setHelpLineChartVisitsCounter(preferences.getHelpLineChartVisitsCounter() + 1);
	}

	public final boolean isHintLimitReached() {
		// Example: after two hints since reset, hints stop even at visit 4; from visit 6 on, the
		// stored counter alone stops them.
		return lineHintsShown >= 2 || preferences.getHelpLineChartVisitsCounter() >= THIRD_HINT_VISIT;
	}

	public final boolean isSecondHintDue() {
		return preferences.getHelpLineChartVisitsCounter() == SECOND_HINT_VISIT;
	}

	public final boolean isThirdHintDue() {
		return preferences.getHelpLineChartVisitsCounter() == THIRD_HINT_VISIT;
	}

	public final void setSecondHintShown() {
		// Writes back the value the due check matched, so the counter stays at 3 and the next
		// countChartVisit moves it to 4.
		preferences.setHelpLineChartVisitsCounter(SECOND_HINT_VISIT);
	}

	public final void setThirdHintShown() {
		preferences.setHelpLineChartVisitsCounter(THIRD_HINT_VISIT);
	}

	public final void countHintShown() {
		lineHintsShown++;
	}

	/** Called when the line chart switches between graph and list. */
	public final void reset() {
		// Clears only the count for this process; the stored visit counter is kept, so hints
		// already passed are not shown again.
		lineHintsShown = 0;
	}

	// Pie chart hints.

	public final boolean isFirstPieHintShown() {
		return preferences.isPieChartHintShown();
	}

	public final void setFirstPieHintShown() {
		preferences.setPieChartHintSeen(true);
	}

	public final boolean isPieHintFinished() {
		// -1 is the stored marker for a finished pie sequence, set by setPieHintFinished.
		return preferences.getHelpPieChartVisitsCounter() == PIE_HINTS_FINISHED;
	}

	/** Called after each later pie hint; the sequence ends once the third is shown. */
	public final void setPieHintFinished() {
		// Trace: setThirdPieHintShown writes 7, which is above 6, so this writes -1; after the
		// second hint the counter is 4 and is left as it is.
		if (preferences.getHelpPieChartVisitsCounter() > THIRD_HINT_VISIT) {
			preferences.setHelpPieChartVisitsCounter(PIE_HINTS_FINISHED);
		}
	}

	public final void countPieVisit() {
		preferences.setHelpPieChartVisitsCounter(preferences.getHelpPieChartVisitsCounter() + 1);
	}

	public final boolean isSecondPieHintDue() {
		return preferences.getHelpPieChartVisitsCounter() == SECOND_HINT_VISIT;
	}

	public final boolean isThirdPieHintDue() {
		return preferences.getHelpPieChartVisitsCounter() == THIRD_HINT_VISIT;
	}

	public final void setSecondPieHintShown() {
		// Writes one past the due value, so a repeated due check for the same visit doesn't match
		// again.
		preferences.setHelpPieChartVisitsCounter(SECOND_HINT_VISIT + 1);
	}

	public final void setThirdPieHintShown() {
		preferences.setHelpPieChartVisitsCounter(THIRD_HINT_VISIT + 1);
	}

	/** Called when the pie chart switches between pie and list. */
	public final void onDisplayToggled() {
		preferences.setHelpToggleListViewCounter(preferences.getHelpToggleListViewCounter() + 1);
	}

	/** Called on touches of the line chart; the hints don't depend on them. */
	public final void onUserInteraction() {
	}

	/** Called when a touch of the pie chart ends; the hints don't depend on them. */
	public final void onChartTouched() {
	}
}
