/*
 * Stand-in for the GL driver's texture upload (see StandInGL): keeps the size of each bitmap
 * handed to GLUtils.texImage2D, as WIDTHxHEIGHT, in uploads.
 */
package standin;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils
{
	public static final List<String> uploads = new ArrayList<String>();

	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border)
	{
		uploads.add(bitmap.getWidth() + "x" + bitmap.getHeight());
	}
}
