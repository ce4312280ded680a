/*
 * Reads a JSON file kept at a fixed relative path under external storage and returns one top-level
 * value from it as a string. getClientJsonPath picks the storage root. getClientValue reads and
 * parses the whole file again on each call.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WindowsClientInfo
{
	public static String getClientJsonPath()
	{
		String windowsPath = "/windows/Documents/client.json";   
		
		String rootPath;
		boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();// 获取根目录
		}
		else
		{
			// This fixed root is used when external storage is not mounted.
			rootPath = "/mnt/sdcard";
		}
		return rootPath +windowsPath;
	}

	public static String getClientValue(String key)
	{
		StringBuilder stringBuilder = new StringBuilder();
		File jsonFile = new File(getClientJsonPath());
		if(jsonFile.exists() && jsonFile.isFile())
		{
			try
			{
				InputStream in = new FileInputStream(jsonFile);
				
				BufferedReader bf = new BufferedReader(new InputStreamReader(in));
				
				String line = null;
				while ((line = bf.readLine()) != null)
				{
					// readLine drops line breaks, so lines are joined with no separator.
					stringBuilder.append(line);
				}
				bf.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			String json = stringBuilder.toString();
			if (!json.isEmpty())
			{
				JSONTokener tokener = new JSONTokener(json);
				// The top-level value must be a JSON object for this cast to hold.
				JSONObject data = (JSONObject)tokener.nextValue();				
				if (data != null)
				{		
					// A missing key yields an empty string, while a missing, empty or unparsable
					// file yields null, so callers can tell the two cases apart.
					return data.optString(key);							
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
