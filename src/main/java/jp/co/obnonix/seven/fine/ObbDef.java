/*
 * Holds the file version used to name and locate the main expansion file.
 */
package jp.co.obnonix.seven.fine;

public class ObbDef {
	public static final int MAIN_EXPANSION_ZIP_FILE_VERSION = 733;	
}
