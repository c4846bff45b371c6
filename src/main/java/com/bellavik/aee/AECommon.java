package com.bellavik.aee;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.drasano.turbonutz.R;
import com.drasano.turbonutz.SoundManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine-wide state kept in static fields, written and read by the renderer, the surface view, the
 * delegate and the asset loaders.
 */
public class AECommon
{
	//Common variables
	public static Activity mainActivity;
	public static boolean texturesLoaded;
	/**
	 * screenWidth is always 480 units along the long side. sizeFactor is the real long side
	 * divided by 480, so a 960 px side gives 2.0, which is above 1.5 and selects the _2x assets.
	 */
	public static float screenWidth, screenHeight, sizeFactor;
	public static GL10 gl10;
	public static GL11 gl11;
	public static boolean shouldReloadAllTextures;
	public static AERenderer renderer;
	public static AEDelegate delegate;
	public static SoundManager soundManager;
	public static HashMap<String, Boolean> preferencesMapBoolean;
	public static HashMap<String, Integer> preferencesMapInteger;
	
	//Dialog types
	public static int showErrorDialogID = 1;
	
	//Time variables
	public static long assetLoadTimeStamp = 0;
	public static float averageFPS;
	
	//Screen state
	public static boolean isScreenOn;
	
	//Touch
	public static float oldTouchX, oldTouchY;
	/**
	 * realScreenWidth holds the long side and realScreenHeight the short side, in pixels, whatever
	 * the orientation.
	 */
	public static int numTouchesDown, realScreenWidth, realScreenHeight;
	/**
	 * Filled by AESurfaceView and emptied in order by AERenderer.onDrawFrame.
	 */
	public static ArrayList<AETouch> touches;
	
	//Textures JSON
	public static JSONObject jsonTexturesJSON, texturesInJsonJSON, texturesJSON, texturesIndexJSON;
	
	//Deletes a texture from the index
	public static void deleteTexture(String texturename)
	{
		try
		{
            gl10.glDeleteTextures(1, AERenderer.textures, AECommon.texturesIndexJSON.getInt(texturename));
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	//Loads a texture
	public static void initTexture(String texturename)
	{
		assetLoadTimeStamp = Calendar.getInstance().getTimeInMillis()/1000;
		
		// Once set, a later surface recreation in AERenderer.onSurfaceChanged takes the texture
		// reload path.
		shouldReloadAllTextures = true;
		
		//Bind it
	    gl10.glBindTexture(GL10.GL_TEXTURE_2D, AERenderer.textures[AERenderer.textureIndex]);
	        
	    //Use linear filtering for scaling down
	    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    
	    //Use linear filtering for scaling up
	    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    
	    //Clamp addressing on s (x-axis) and t (y-axis)
	    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	    gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

	    //Set the texture name
	    String currentTextureName = texturename;
	        
	    //Is it an 2x image?
	    if(sizeFactor > 1.5f && AERenderer.staticContext.getResources().getIdentifier(texturename + "_2x", "drawable", AERenderer.staticContext.getPackageName()) != 0)
	    {
	    	currentTextureName = texturename + "_2x";
	    }
	    
	    //Get the identifier
	    int identifier = 0;

	    //Try to get the identifier
	    try
		{
	    	// Resolved by reflection on R.drawable. If no field matches, identifier stays 0 and
	    	// openRawResource throws Resources.NotFoundException.
	    	identifier = R.drawable.class.getField(currentTextureName).getInt(null);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	    
		//Open a stream from the resource drawable directory
	    InputStream is = AERenderer.staticContext.getResources().openRawResource(identifier);
	    
	    //Create a Bitmap out of the stream
	    Bitmap bitmap;
	    try
	    {
	        bitmap = BitmapFactory.decodeStream(is);
	    }
	    finally
	    {
	        try
	        {
	            is.close();
	        }
	        catch(IOException e)
	        {
	            // Ignore.
	        }
	    }

	    //Set the bitmap as the texture image
	    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

	    //Clear the bitmap from memory
	    bitmap.recycle();
		
	    //Put it in the JSON
		try
		{
			// Keyed by the name passed in, never the _2x name, so lookups stay the same on every
			// screen size.
			texturesIndexJSON.put(texturename, AERenderer.textureIndex);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		try
		{
			// Stores the GL texture name, then advances textureIndex. The index must stay below
			// the 998 names made in setupTextures.
			texturesJSON.put(texturename, AERenderer.textures[AERenderer.textureIndex++]);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	//Loads a texture from a spritesheet
	public static void initTextureSS(String texturename)
	{
		//Load the texture first
		initTexture(texturename);
		
		//Resource name of the spritesheet data
		String currentTextureName = texturename;
        
	    //Is it an 2x image?
	    if(sizeFactor > 1.5f && AERenderer.staticContext.getResources().getIdentifier(texturename + "_2x", "raw", AERenderer.staticContext.getPackageName()) != 0)
	    {
	    	currentTextureName = texturename + "_2x";
	    }

	    //Get the identifier
	    int identifier = 0;

	    //Try to get the identifier
	    try
		{
	    	identifier = R.raw.class.getField(currentTextureName).getInt(null);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	    
		//Open a stream from the resource raw directory
	    InputStream is = AERenderer.staticContext.getResources().openRawResource(identifier);
	    BufferedReader r = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line;
	    try
		{
			while ((line = r.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			//Do nothing
		}

	    String result = sb.toString();
        
		try
		{
			// The raw file must hold a JSON array of frame objects. If parsing fails, no entry is
			// stored, and the loop below throws JSONException, which is caught.
			AECommon.jsonTexturesJSON.put(texturename, new JSONArray(result));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			is.close();
		}
		catch (IOException e)
		{
			// Do nothing
		}

		//Put the items in the texturesInJSON JSON
		try
		{
			// Maps each frame "id" to its sheet, its GL texture and its position. A frame id used
			// in two sheets keeps the later sheet.
			for(int i = 0; i < ((JSONArray)AECommon.jsonTexturesJSON.get(texturename)).length(); i++)
			{
				String textureID = ((JSONObject)(((JSONArray)AECommon.jsonTexturesJSON.get(texturename)).get(i))).getString("id");
				JSONObject textureInJSONObject = new JSONObject();
				textureInJSONObject.put("textureIndex", AECommon.texturesJSON.get(texturename));
				textureInJSONObject.put("textureName", texturename);
				textureInJSONObject.put("frameIndex", i);
				
				AECommon.texturesInJsonJSON.put(textureID, textureInJSONObject);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	//Init a sound
	public static void initSound(String soundname, String filename)
	{
		assetLoadTimeStamp = Calendar.getInstance().getTimeInMillis()/1000;
		
		//Get the identifier
	    int rawResource = getRawResource(filename);
		
	    //Register the sound
	    AECommon.soundManager.initSound(soundname, rawResource);
	}
	
	public static void initBGM(String bgmName, String filename)
	{
		assetLoadTimeStamp = Calendar.getInstance().getTimeInMillis()/1000;
		
		//Get the identifier
	    int rawResource = getRawResource(filename);
	    
	    AECommon.soundManager.initBGM(bgmName, rawResource);
	}
	
	/**
	 * Returns 0 when R.raw has no field by that name.
	 */
	public static int getRawResource(String filename)
	{
		//Get the identifier
	    int identifier = 0;

	    //Try to get the identifier
	    try
		{
	    	identifier = R.raw.class.getField(filename).getInt(null);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	    
	    return identifier;
	}
	
	//IAB
	public static boolean isBillingSupported;
	public static int showStoreDialogID = 0;

	//Boolean when the game was created
	public static boolean gameCreated = false;
}
