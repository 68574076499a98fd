/*
 * Adds nothing to OfflineEmiCalculator and runs that screen unchanged under its own activity
 * class.
 */
package com.daldelin.www.finacri;

public class SelectCalculatorsActivity extends OfflineEmiCalculator {
}
