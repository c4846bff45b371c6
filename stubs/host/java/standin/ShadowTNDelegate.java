/*
 * Stand-in for the native engine's delegate registration (see Engine).
 */
package standin;

import com.drasano.turbonutz.TNDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TNDelegate.class)
public class ShadowTNDelegate
{
	@Implementation
	protected void setDelegate()
	{
		Engine.call("setDelegate");
	}
}
