package com.bellavik.aee;

public class AETouch {

	public float x;
	public float y;
	public int index;
	public AETouchType touchType;

	public AETouch(AETouchType touch, float xx, float yy, int index) {
		switch (touch) {
		case Down:
			AECommon.numTouchesDown++;
			break;
		case Up:
			AECommon.numTouchesDown--;
			// Clamp at zero so an Up with no matching Down never leaves the count negative.
			if (AECommon.numTouchesDown < 0) {
				AECommon.numTouchesDown = 0;
			}
			break;
		default:
			break;
		}

		x = xx;
		y = yy;
		this.index = index;
		touchType = touch;
	}

	public static enum AETouchType {
		None, Down, Up, Move
	}
}
