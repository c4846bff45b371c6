/*
 * Stand-in for the cross-promotion SDK's offer-wall listener (called members only).
 */
package com.drasano;

public interface SWOfferWallListener
{
	void onOfferWallPresented();

	void onOfferWallDismissed();
}
