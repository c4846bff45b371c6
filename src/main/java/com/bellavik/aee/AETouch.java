/*
 * Holds one touch event and, when built, updates the shared count in AECommon of pointers
 * currently down.
 */
package com.bellavik.aee;

public class AETouch {

	public float x;
	public float y;
	public int index;
	public AETouchType touchType;

	public AETouch(AETouchType touchType, float x, float y, int index) {
		switch (touchType) {
		case Down:
			AECommon.numTouchesDown++;
			break;
		case Up:
			AECommon.numTouchesDown--;
			// Clamped so that an Up with no matching Down leaves the count at zero.
			if (AECommon.numTouchesDown < 0) {
				AECommon.numTouchesDown = 0;
			}
			break;
		default:
			break;
		}

		this.x = x;
		this.y = y;
		this.index = index;
		this.touchType = touchType;
	}

	public static enum AETouchType {
		None, Down, Up, Move
	}
}
