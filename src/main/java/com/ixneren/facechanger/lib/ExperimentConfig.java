package com.ixneren.facechanger.lib;

import android.content.Context;

/**
 * The experiment variant of this user: the experiment group kept in Prefs, group 1 being "b".
 * Nothing assigns a group, so users are in the default variant "a".
 */
class ExperimentConfig {
	final String variant;

	private ExperimentConfig(String variant) {
		this.variant = variant;
	}

	static ExperimentConfig get(Context context) {
		return new ExperimentConfig(Prefs.getInstance(context).getExperimentGroup() == 1 ? "b" : "a");
	}
}
