/*
 * Stand-in for the analytics SDK's com.adobe.mobile.MediaSettings (the SDK cannot be had): the settings of one tracked video.
 */
package com.adobe.mobile;

public class MediaSettings
{
	public String name;
	public double length;
	public String playerName;
	public String playerID;
	public String milestones;
	public boolean segmentByMilestones;
	public int completeCloseOffsetThreshold;
}
