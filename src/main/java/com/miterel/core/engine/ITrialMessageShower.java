/*
 * Declares a single no-argument callback for implementers to supply.
 */
package com.miterel.core.engine;

public interface ITrialMessageShower {
	public void showMaxAgentRowsExceeded();
}
