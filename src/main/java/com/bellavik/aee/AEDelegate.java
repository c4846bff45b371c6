/*
 * Wraps the shared engine state in one object so callers don't touch it directly. Settings are
 * read first from the in-memory maps and only then from the private preferences file, while the
 * setters write only to those maps. Sound calls go through to the sound manager, and texture calls
 * go through to the loaders. Sprite lookups read the frame tables that initTextureSS builds, going
 * from a sprite id to its sheet and frame, and then to that frame's fields.
 */
package com.bellavik.aee;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AEDelegate
{
	public Context context;
	
	public AEDelegate(Context c)
	{
		this.context = c;
		// Registering here lets code holding only the static state reach this instance.
		AECommon.delegate = this;
	}
	
	public boolean getBooleanPreference(String settingName)
	{
		boolean returningBoolean;
		
		//Do we have the setting stored in memory?
		if(AECommon.preferencesMapBoolean.containsKey(settingName))
		{
			returningBoolean = AECommon.preferencesMapBoolean.get(settingName);
		}
		else
		{
			//Get the SharedPreferences
			SharedPreferences preferences = this.context.getSharedPreferences("TurboNutz_settings", Context.MODE_PRIVATE);
			// SFXOn and BGMOn default to true when never stored, and every other flag defaults to
			// false. A value read from the file is not copied into the map.
			returningBoolean = (settingName.equals("SFXOn") || settingName.equals("BGMOn")? preferences.getBoolean(settingName, true) : preferences.getBoolean(settingName, false));
		}
		
		return returningBoolean;
	}

	public int getIntPreference(String settingName)
	{
		int returningInt;
		
		//Do we have the setting stored in memory?
		if(AECommon.preferencesMapInteger.containsKey(settingName))
		{
			returningInt = AECommon.preferencesMapInteger.get(settingName);
		}
		else
		{
			//Get the SharedPreferences
			SharedPreferences preferences = this.context.getSharedPreferences("TurboNutz_settings", Context.MODE_PRIVATE);
			returningInt = preferences.getInt(settingName, 0);
		}
		
		return returningInt;
	}

	public void setBooleanPreference(String settingName, boolean value)
	{
		// The getters check this map before the stored preferences, so the new value wins from
		// then on.
		AECommon.preferencesMapBoolean.put(settingName, value);
	}

	public void setIntPreference(String settingName, int value)
	{
		AECommon.preferencesMapInteger.put(settingName, value);
	}

	public void initSound(String soundname, String filename)
	{
		AECommon.initSound(soundname, filename);
	}

	public void initBGM(String bgmName, String filename)
	{
		AECommon.initBGM(bgmName, filename);
	}

	public int playSound(String soundName, float volume, boolean shouldBeLooped, boolean withFadeIn)
	{
		// A loop count of -1 asks for endless repeat and 0 for a single play. The priority is
		// always 0.
		return (shouldBeLooped ? AECommon.soundManager.playSound(soundName, volume, -1, withFadeIn, 0) : AECommon.soundManager.playSound(soundName, volume, 0, withFadeIn, 0));
	}

	public void stopSound(int streamID, boolean withFadeOut)
	{
		AECommon.soundManager.stopSound(streamID, withFadeOut);
	}

	public void setSoundVolume(int streamID, float newVolume, boolean withFadeOut)
	{
		AECommon.soundManager.setSoundVolume(streamID, newVolume, withFadeOut);
	}

	public void stopAllSounds()
	{
		AECommon.soundManager.stopAllSounds();
	}

	public void initTexture(String texturename, String typeOfEntry)
	{
		
		AECommon.initTexture(texturename);
	}
	
	public void initTextureSS(String texturename, String typeOfEntry)
	{
		AECommon.initTextureSS(texturename);
	}
	
	public int getTexture(String textureName)
	{
		if(AECommon.texturesJSON.has(textureName))
		{
			try
			{
				return AECommon.texturesJSON.getInt(textureName);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// Returned both for an unknown name and when the stored value can't be read as an int.
		return -1;
	}
	
	public void deleteTexture(String texturename)
	{
		AECommon.deleteTexture(texturename);
	}
	
	public int getTextureJSONTextureIndex(String textureName)
	{
		int returningInt = 0;
		try
		{
			// This is the OpenGL texture name of the sheet holding the sprite, not a slot in the
			// texture array. It is 0 if the sprite id is unknown.
			returningInt = AECommon.texturesInJsonJSON.getJSONObject(textureName).getInt("textureIndex");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		} 

		//Return the texture index
		return returningInt;
	}
	
	//Attributes: 1-4 source rect u1, v1, u2, v2; 5-6 draw offset x, y; 7-8 size; 9-10 original size
	public float getTextureJSONAttribute(String textureName, int attributeNum)
	{
		try
		{
			// The sprite id gives the sheet name and the frame position. For example, the third
			// frame of its sheet is stored as frameIndex 2, which picks the third object in that
			// sheet's array.
			JSONArray textureArray = AECommon.jsonTexturesJSON.getJSONArray(AECommon.texturesInJsonJSON.getJSONObject(textureName).getString("textureName"));
			JSONObject textureObject = textureArray.getJSONObject(AECommon.texturesInJsonJSON.getJSONObject(textureName).getInt("frameIndex"));

			if(attributeNum == 1)
			{
				return (float) textureObject.getJSONObject("sourceRect").getDouble("u1");
			}
			else if(attributeNum == 2)
			{
				return (float) textureObject.getJSONObject("sourceRect").getDouble("v1");
			}
			else if(attributeNum == 3)
			{
				return (float) textureObject.getJSONObject("sourceRect").getDouble("u2");
			}
			else if(attributeNum == 4)
			{
				return (float) textureObject.getJSONObject("sourceRect").getDouble("v2");
			}
			else if(attributeNum == 5)
			{
				// Attributes 5 to 10 are read as ints and widened to float.
				return textureObject.getJSONObject("drawOffset").getInt("x");
			}
			else if(attributeNum == 6)
			{
				return textureObject.getJSONObject("drawOffset").getInt("y");
			}
			else if(attributeNum == 7)
			{
				return textureObject.getJSONObject("size").getInt("width");
			}
			else if(attributeNum == 8)
			{
				return textureObject.getJSONObject("size").getInt("height");
			}
			else if(attributeNum == 9)
			{
				return textureObject.getJSONObject("originalSize").getInt("width");
			}
			else if(attributeNum == 10)
			{
				return textureObject.getJSONObject("originalSize").getInt("height");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Reached for any attributeNum outside 1 to 10, and after a failed lookup.
		return 0;
	}
}
