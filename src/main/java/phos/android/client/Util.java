package phos.android.client;

import java.util.ArrayList;

public class Util {
	
	public static String convert(String src) {
		
		try {
			// Reinterprets a string that was decoded as ISO-8859-1 bytes as KSC5601 (Korean). If
			// the charset is unavailable, the input is returned unchanged.
			return new String(src.getBytes("8859_1"),"KSC5601");
		} catch(Exception ex) {
			return src;
		}
	}
	
	public static int unsignedByteToInt(byte b) {
		return b & 0xFF;
	}
	
	/**
	 * 
	 * @param xmlDoc - 파싱할 XML 문서.
	 * @param columnName - tag 이름들.
	 * @return tag 값들로 만든 RESULT 테이블.
	 */
	public static Table parseXML(String xmlDoc, String[] columnName) {
		
		String tableName = "RESULT";
		Table result = new Table(tableName);
		String name = "";
		String value = "";

		// The row count comes from the first tag. Values are matched to rows by order, and a tag
		// with fewer occurrences leaves the last rows empty.
		int columnCount = columnName.length;
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		int dataLen = 0;
		for(int i=0; i<columnCount; ++i) {
			ArrayList<String> temp = getValues(xmlDoc, columnName[i]);
			data.add(temp);
			if(i == 0) dataLen = temp.size();
		}

		for(int i=0; i<dataLen; ++i) {
			result.appendRow();
			for(int k=0; k<columnCount; ++k) {
				name = columnName[k];
				value = "";
				if(i < data.get(k).size()) value = data.get(k).get(i);
				result.setColumn(name, value);
			}
		}
		
		return result;
	}
	
	// tag로 둘러싸인 값들을 순서대로 모은다.
	private static ArrayList<String> getValues(String xmlDoc, String tag) {
		ArrayList<String> values = new ArrayList<String>();
		
		String startTag = new StringBuilder().append("<").append(tag).append(">").toString();
		int sTagLen = tag.length() + 2;
		String endTag = new StringBuilder().append("</").append(tag).append(">").toString();
		int eTagLen = tag.length() + 3;
		String value = "";
		int startPos = 0;
		int endPos = 0;
		while(true) {
			// Matches only the exact tag with no attributes, and does not handle nesting. The end
			// tag is searched after its start tag.
			startPos = xmlDoc.indexOf(startTag);
			if(startPos < 0) break;
			startPos += sTagLen;
			endPos = xmlDoc.indexOf(endTag, startPos);
			if(endPos < 0) break;
			value = xmlDoc.substring(startPos, endPos).trim();
			value = value.replaceAll("[\r]","");
			values.add(value);
			// Consumes the text up to the end tag, so the next search finds the next occurrence in
			// document order.
			xmlDoc = xmlDoc.substring(endPos + eTagLen);
		}
		
		return values;
	}
}
