/*
 * Stand-in for the cross-promotion SDK's X-Sell button: a plain button with a word on it.
 */
package com.drasano;

import android.content.Context;
import android.widget.Button;

public class XSellButton extends Button
{
	public XSellButton(Context context, String position)
	{
		super(context);
		setText("More games");
	}
}
