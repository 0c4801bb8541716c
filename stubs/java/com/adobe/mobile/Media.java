/*
 * Stand-in for the analytics SDK's com.adobe.mobile.Media (the SDK cannot be had).
 * Records the media calls it is given in Analytics' record (kinds "media.open", "media.play", ...).
 */
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

public final class Media
{
	public interface MediaCallback<T>
	{
		void call(T item);
	}

	private Media() {}

	public static MediaSettings settingsWith(String name, double length, String playerName, String playerID)
	{
		MediaSettings settings = new MediaSettings();
		settings.name = name;
		settings.length = length;
		settings.playerName = playerName;
		settings.playerID = playerID;
		return settings;
	}

	/**
	 * The callback is ignored in this stub, whereas the SDK's open calls it back with the media
	 * state as tracking goes on.
	 */
	public static void open(MediaSettings settings, MediaCallback callback)
	{
		Map<String, Object> data = new HashMap<>();
		data.put("length", settings.length);
		data.put("milestones", settings.milestones);
		Analytics.record("media.open", settings.name, data);
	}

	public static void play(String name, double offset)
	{
		Analytics.record("media.play", name, offsetData(offset));
	}

	public static void stop(String name, double offset)
	{
		Analytics.record("media.stop", name, offsetData(offset));
	}

	public static void close(String name)
	{
		Analytics.record("media.close", name, null);
	}

	private static Map<String, Object> offsetData(double offset)
	{
		Map<String, Object> data = new HashMap<>();
		data.put("offset", offset);
		return data;
	}
}
