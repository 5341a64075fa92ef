/*
 * Splits text into lines that fit a pixel width in the given font, breaking at '$' or where the
 * next character would overflow.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

	public static String[] wrap(String t, int width, Font f) {
		// The estimated line count only sizes the Vector; the split itself measures each growing
		// line.
		int charMaxPerLine = width / f.charWidth('\u554a');
		int lines;
		if((t.length() % charMaxPerLine) == 0) {
			lines = ((t.length()) / charMaxPerLine);
		} else { 
			lines = ((t.length()) / charMaxPerLine) + 1;
		}
		
		Vector longStrV = new Vector(lines);
		
		// '$' forces a line break
		StringBuffer strBuff = new StringBuffer();
		int pos = 0;
		while(pos < t.length()){
			if(t.charAt(pos) != '$') {				
				strBuff.append(t.charAt(pos));				
				// On overflow the last character is dropped and pos is not advanced, so it starts
				// the next line; e.g. if 3 characters fit, "abcd" gives "abc" and "d".
				if(f.stringWidth(strBuff.toString()) > width) {					
					strBuff.deleteCharAt(strBuff.length()-1);
					longStrV.addElement(strBuff.toString());
					strBuff.delete(0, strBuff.length());
				}
				else {
					pos++;
					continue;
				}
			} else {
				longStrV.addElement(strBuff.toString());
				strBuff.delete(0, strBuff.length());
				pos++;
			}
		}
		// The remainder is always added, so "ab$" yields "ab" and an empty line.
		longStrV.addElement(strBuff.toString());
		
		String[] s = new String[longStrV.size()];		
		for(int i=0; i<longStrV.size(); i++) s[i] = (String)longStrV.elementAt(i);
		
		return s;
	}
	
}
