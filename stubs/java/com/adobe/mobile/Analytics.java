/*
 * Stand-in for the analytics SDK's com.adobe.mobile.Analytics (the SDK cannot be had).
 * Sends nothing anywhere: it records the states and actions it is given, in order, so a test can read them.
 */
package com.adobe.mobile;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics
{
	/** One recorded call: its kind ("state", "action", "referrer" or a media call such as "media.play"), name and data. */
	public static final class RecordedEvent
	{
		public final String kind;
		public final String name;
		public final Map<String, Object> data;

		RecordedEvent(String kind, String name, Map<String, Object> data)
		{
			this.kind = kind;
			this.name = name;
			// A copy: callers keep writing into their own maps after the call.
			this.data = data == null ? null : new HashMap<>(data);
		}

		@Override
		public String toString()
		{
			return kind + ":" + name + (data == null ? "" : data.toString());
		}
	}

	private static final List<RecordedEvent> RECORDED = new ArrayList<>();

	private Analytics() {}

	private static final String TRACKING_IDENTIFIER = java.util.UUID.randomUUID().toString();

	/** The SDK's own visitor id: the stand-in makes one per process. */
	public static String getTrackingIdentifier()
	{
		return TRACKING_IDENTIFIER;
	}

	public static void trackState(String state, Map<String, Object> contextData)
	{
		record("state", state, contextData);
	}

	public static void trackAction(String action, Map<String, Object> contextData)
	{
		record("action", action, contextData);
	}

	public static void processReferrer(Context context, Intent intent)
	{
		record("referrer", intent == null ? null : intent.getStringExtra("referrer"), null);
	}

	/** Every call recorded so far, oldest first. */
	public static List<RecordedEvent> getRecordedEvents()
	{
		synchronized (RECORDED)
		{
			return Collections.unmodifiableList(new ArrayList<>(RECORDED));
		}
	}

	public static void clearRecordedEvents()
	{
		synchronized (RECORDED)
		{
			RECORDED.clear();
		}
	}

	static void record(String kind, String name, Map<String, Object> data)
	{
		synchronized (RECORDED)
		{
			RECORDED.add(new RecordedEvent(kind, name, data));
		}
	}
}
