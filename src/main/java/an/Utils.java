/*
 * Maps an item classification string (bunrui) to column attributes through independent static
 * chains of string comparisons: length, system length, DB class, renderer, editor, DB type and
 * editor parameter. Each chain falls back to a default when the value matches none of its cases,
 * and a null bunrui never matches, because the constant is always the receiver of equals. The
 * class also checks image file names by extension and tests whether a path lies within a folder.
 * No method keeps state, so the methods can be called in any order.
 */
package an;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.opengion.fukurou.business.BizLogic_ENTRY;

/**
* 項目分類に応じたカラム属性を返すユーティリティ
*
*/

public class Utils extends BizLogic_ENTRY {

	/**
	 * Keeps the given length unless the classification fixes one: "YMD" with 20 gives 8, while
	 * "TEXT" or an unknown value with 20 gives 20.
	 */
	public static int getLength(String bunrui, int length) {
		int result_ = length;
		if ("TEXTAREA".equals(bunrui)) {
			result_ = 4000;
		}
		else if ("YMD".equals(bunrui)) {
			result_ = 8;
		}
		else if ("YM".equals(bunrui)) {
			result_ = 6;
		}
		else if ("CHBOX".equals(bunrui)) {
			result_ = 100;
		}		
		else if ("RADIO".equals(bunrui)) {
			result_ = 100;
		}
		else if ("MENU".equals(bunrui)) {
			result_ = 100;
		}
		else if ("SCALE".equals(bunrui)) {
			result_ = 100;
		}
			
		return result_;
	}

	/**
	 * Differs from getLength only for choice types: RADIO, MENU and SCALE give 1, and CHBOX keeps
	 * the caller's length instead of 100.
	 */
	public static int getSysLength(String bunrui, int length) {
		int result_ = length;
		if ("TEXTAREA".equals(bunrui)) {
			result_ = 4000;
		}
		else if ("YMD".equals(bunrui)) {
			result_ = 8;
		}
		else if ("YM".equals(bunrui)) {
			result_ = 6;
		}
		else if ("CHBOX".equals(bunrui)) {
			result_ = length;
		}		
		else if ("RADIO".equals(bunrui)) {
			result_ = 1;
		}
		else if ("MENU".equals(bunrui)) {
			result_ = 1;
		}
		else if ("SCALE".equals(bunrui)) {
			result_ = 1;
		}
			
		return result_;
	}
	
	public static String getDbcls(String bunrui) {
		// The classification is ignored, so every input yields VARCHAR2.
		return "VARCHAR2";
	}
	
	public static String getRenderer(String bunrui) {
		// Because the default is already LABEL, only TEXTAREA, YMD and YM produce a different
		// renderer.
		String result_ = "LABEL";
		if ("TEXT".equals(bunrui)) {
			result_ = "LABEL";
		}
		else if ("XTEXT".equals(bunrui)) {
			result_ = "LABEL";
		}
		else if ("TEXTAREA".equals(bunrui)) {
			result_ = "TEXTAREA";
		}
		else if ("YMD".equals(bunrui)) {
			result_ = "YMD";
		}
		else if ("YM".equals(bunrui)) {
			result_ = "YM";
		}
		else if ("CHBOX".equals(bunrui)) {
			result_ = "LABEL";
		}		
		else if ("RADIO".equals(bunrui)) {
			result_ = "LABEL";
		}
		else if ("MENU".equals(bunrui)) {
			result_ = "LABEL";
		}
		else if ("SCALE".equals(bunrui)) {
			result_ = "LABEL";
		}
			
		return result_;
	}
	
	public static String getEditor(String bunrui) {
		// Unknown values and MENU fall back to TEXT, and SCALE shares RADIO2 with RADIO.
		String result_ = "TEXT";
		if ("TEXT".equals(bunrui)) {
			result_ = "TEXT";
		}
		else if ("XTEXT".equals(bunrui)) {
			result_ = "TEXT";
		}
		else if ("TEXTAREA".equals(bunrui)) {
			result_ = "TEXTAREA";
		}
		else if ("YMD".equals(bunrui)) {
			result_ = "YMD";
		}
		else if ("YM".equals(bunrui)) {
			result_ = "YM";
		}
		else if ("CHBOX".equals(bunrui)) {
			result_ = "CHBOX2";
		}		
		else if ("RADIO".equals(bunrui)) {
			result_ = "RADIO2";
		}
		else if ("MENU".equals(bunrui)) {
			result_ = "TEXT";
		}
		else if ("SCALE".equals(bunrui)) {
			result_ = "RADIO2";
		}
			
		return result_;
	}

	public static String getDbtype(String bunrui) {
		// TEXT and TEXTAREA give KX, the four choice types give XK, and XTEXT or unknown values
		// give X.
		String result_ = "X";
		if ("TEXT".equals(bunrui)) {
			result_ = "KX";
		}
		else if ("XTEXT".equals(bunrui)) {
			result_ = "X";
		}
		else if ("TEXTAREA".equals(bunrui)) {
			result_ = "KX";
		}
		else if ("YMD".equals(bunrui)) {
			result_ = "YMD";
		}
		else if ("YM".equals(bunrui)) {
			result_ = "YM";
		}
		else if ("CHBOX".equals(bunrui)) {
			result_ = "XK";
		}		
		else if ("RADIO".equals(bunrui)) {
			result_ = "XK";
		}
		else if ("MENU".equals(bunrui)) {
			result_ = "XK";
		}
		else if ("SCALE".equals(bunrui)) {
			result_ = "XK";
		}
			
		return result_;
	}

	public static String getParam(String bunrui) {
		// Only TEXTAREA gets a parameter ("4,60"); every other input gets an empty string, never
		// null.
		String result_ = "";
		if ("TEXTAREA".equals(bunrui)) {
			result_ = "4,60";
		}
			
		return result_;
	}
	
	public static boolean checkImageName(String fileName){
		if (fileName == null || fileName.length() == 0) {
			return false;
		}
	 
		// Only the text after the last dot counts, compared case-insensitively, so "A.JPG" passes
		// and "photo.png.txt" fails.
		String suffix = getSuffix(fileName);
		if (suffix == null) {
			return false;
		}
		if (suffix.equalsIgnoreCase("jpg")||suffix.equalsIgnoreCase("jpeg")||
				suffix.equalsIgnoreCase("bmp")||suffix.equalsIgnoreCase("gif")||
				suffix.equalsIgnoreCase("png")) {
			return true;
		}
		
	    return false;
	}
	public static String getSuffix(String fileName){
		if (fileName == null) {
			return null;
		}
		// A name ending in a dot yields an empty suffix rather than null, and checkImageName then
		// rejects it.
		int point = fileName.lastIndexOf('.');
		if (point != -1) {
			return fileName.substring(point + 1);
		}
		return null;
	}

	/**
	 * Returns true when path, once its "." and ".." are resolved, lies inside folder (not the folder itself).
	 */
	public static boolean isInside(String folder, String path){
		// Relative inputs resolve against the working directory before normalizing, and
		// Path.startsWith compares whole name elements, so "/data2/x" is not inside "/data".
		Path base = Paths.get(folder).toAbsolutePath().normalize();
		Path file = Paths.get(path).toAbsolutePath().normalize();
		return file.startsWith(base) && !file.equals(base);
	}

}
