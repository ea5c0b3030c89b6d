/*
 * Holds a start, step and end integer for a range; all default to 0 and nothing checks their order
 * or that the step is non-zero.
 */
package com.calrezo.tools.model;

public class RangeInfo {
	private int startValue;
	private int stepValue;
	private int endValue;

	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getStepValue() {
		return stepValue;
	}

	public void setStepValue(int stepValue) {
		this.stepValue = stepValue;
	}

	public int getEndValue() {
		return endValue;
	}

	public void setEndValue(int endValue) {
		this.endValue = endValue;
	}
}
