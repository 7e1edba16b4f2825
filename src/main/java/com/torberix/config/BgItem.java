package com.torberix.config;

/**
 * The settings of one background mode, as BgManager reads them from "bgconfig"+mode.
 */
public class BgItem {
	public String modeName;
	public boolean useMeLight;
	public int lightSet;
	public int colorBack;
	public int colorFront;
	public boolean useImage;
	public boolean gifUseImage;
	public int scaleMode;
	public int imageIndex;
	public boolean sdcardImage;
	public String imagePath;
	public boolean useDb;
	public boolean readDb;
	public int dbVal;
	public boolean statusLight;
}
