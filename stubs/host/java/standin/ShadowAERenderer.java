/*
 * Stand-in for the native engine's renderer methods (see Engine). onBackPressed answers true:
 * the game always agrees to exit.
 */
package standin;

import com.bellavik.aee.AERenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AERenderer.class)
public class ShadowAERenderer
{
	@Implementation
	protected void startEngine(float width, float height, float sizeFactor)
	{
		Engine.call("startEngine", width, height, sizeFactor);
	}

	@Implementation
	protected void onUpdate()
	{
		Engine.call("onUpdate");
	}

	@Implementation
	protected void onDraw()
	{
		Engine.call("onDraw");
	}

	@Implementation
	protected void restartEngine()
	{
		Engine.call("restartEngine");
	}

	@Implementation
	protected void onTouchDown(int index, float x, float y)
	{
		Engine.call("onTouchDown", index, x, y);
	}

	@Implementation
	protected void onTouchUp(int index, float x, float y)
	{
		Engine.call("onTouchUp", index, x, y);
	}

	@Implementation
	protected void onTouchMoved(int index, float x, float y)
	{
		Engine.call("onTouchMoved", index, x, y);
	}

	@Implementation
	protected void pauseGame()
	{
		Engine.call("pauseGame");
	}

	@Implementation
	protected void receivedPurchaseSkin(int skinNum)
	{
		Engine.call("receivedPurchaseSkin", skinNum);
	}

	@Implementation
	protected void receivedPurchaseAcorns(int cartIndex)
	{
		Engine.call("receivedPurchaseAcorns", cartIndex);
	}

	@Implementation
	protected boolean onBackPressed()
	{
		Engine.call("onBackPressed");
		return true;
	}
}
