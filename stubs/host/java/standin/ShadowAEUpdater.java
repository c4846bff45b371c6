/*
 * Stand-in for the native engine's update method (see Engine).
 */
package standin;

import com.bellavik.aee.AEUpdater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AEUpdater.class)
public class ShadowAEUpdater
{
	@Implementation
	protected void onUpdate(float timeElapsed, float averageFPS)
	{
		Engine.call("onUpdate", timeElapsed, averageFPS);
	}
}
