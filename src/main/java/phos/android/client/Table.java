/*
 * Holds a named table of rows, each an ordered list of name/value columns, and keeps a running
 * byte size for it as rows and columns are added, changed or removed. A row is built by calling
 * appendRow and then setColumn, which fills the row at position numRow-1 (the latest appended
 * one); addColumn fills the row at a given index instead. getFirstRow, getLastRow, getNextRow and
 * getPreviousRow share the cursor field currentRow to walk the rows. The sort methods rebuild the
 * row list by insertion, and the remaining methods render the rows as XML text or as several
 * JSON-like string layouts.
 */
package phos.android.client;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ex)
 * <CR35333>
 * 	<row>
 *        <SALESDOCUMENTITEM>000020</SALESDOCUMENTITEM>
 *        <AMOUNT>31100</AMOUNT>
 *     </row>
 *     <row>
 *        <SALESDOCUMENTITEM>000120</SALESDOCUMENTITEM>
 *        <AMOUNT>0</AMOUNT>
 *     </row>
 * </CR35333>
 */

public class Table {
	/**
	 * Direction codes for the sort methods: UP is ascending, DOWN is descending.
	 */
	private static final int UP = 1;
	private static final int DOWN = 2;
	
	private String tableName = null;
	/**
	 * Each Row keeps its own totalBytes, which covers only its columns; removeRow relies on this
	 * to subtract a whole row at once.
	 */
	private ArrayList<Row> rows = new ArrayList<Row>();
	/**
	 * Counts appended rows minus removed ones; setColumn and getXMLData index by it rather than by
	 * rows.size().
	 */
	int numRow = 0;
	/**
	 * Starts at -1, so a first getNextRow call returns row 0.
	 */
	int currentRow = -1;
	/**
	 * Byte lengths come from getBytes() in the platform default charset. For example, new
	 * Table("table") gives 5+1+1 = 7.
	 */
	int totalBytes = 0;
	
	/**
	 * Lets the extra row-count bytes be added only once, when numRow first reaches 128.
	 */
	boolean countFlag = true;
	
	public Table(String name) {
		tableName = name;
		// The name's bytes plus one, and one more byte for the row count.
		totalBytes += name.getBytes().length + 1; //table 이름
		totalBytes += 1; //row의 수
	}

	
	/**
	 * Uses the same byte accounting as setColumn, but targets the row at index; an index outside
	 * the list throws from rows.get.
	 */
	public void addColumn(int index, String name, String value) {
		name = name.trim();
		// An empty value is stored as a single space, which counts 1 byte instead of 0.
		if(value.equals("")) value = " ";
		
		int addedBytes = name.getBytes().length+1+(value.getBytes().length+1);
		totalBytes += addedBytes;
		Row row = rows.get(index);
		row.totalBytes += addedBytes;
		row.addColumn(new Column(name, value));
	}

	public void appendRow() {
		numRow++;
		
		//row의 수가 128개 이상이면 길이는 2 바이트.
		if(countFlag) {
			// At 128 rows, 2 more bytes are added to totalBytes, and countFlag stops this from
			// happening again. removeRow does not touch countFlag.
			if(numRow >= 128) {
				countFlag = false;
				totalBytes += 2;
			}
		}
		
		// One byte per row holds its column count; removeRow takes this byte back with
		// totalBytes--.
		totalBytes += 1; //column의 수
		rows.add(new Row());
	}

/**
 * 앞에서 row가 바이트 수가 변한다.
 */	
	public void changeColumn(int index, String name, String value) {
		Row row = rows.get(index);
		String beforeValue = row.getValue(name);
		// An existing column keeps its separator bytes, so only the difference between the old and
		// new value lengths is applied. A new name is counted like setColumn, but the name is not
		// trimmed and an empty value is not replaced.
		if(beforeValue != null) {
			totalBytes -= beforeValue.getBytes().length;
			totalBytes += value.getBytes().length;
			row.totalBytes -= beforeValue.getBytes().length;
			row.totalBytes += value.getBytes().length;
			row.setValue(name, value);
		} else {
			int addedBytes = name.getBytes().length+1+(value.getBytes().length+1);
			totalBytes += addedBytes;
			row.totalBytes += addedBytes;
			row.addColumn(new Column(name, value));
		}
	}
	

	public int getAllBytes() {
		return totalBytes;
	}


	public Row getFirstRow() {
		if(rows == null) return null;
		
		Row row = null;
		currentRow = 0;
		// On an empty list rows.get(0) throws and null is returned, but currentRow is still left
		// at 0.
		try {
			row = rows.get(currentRow);
		} catch(Exception ex) {
			row = null;
		}
		
		return row;
	}
	
	public Row getLastRow() {
		if(rows == null) return null;
		
		Row row = null;
		
		// With no rows this sets currentRow to -1, rows.get throws, and null is returned.
		currentRow = rows.size() - 1;
		
		try {
			row = rows.get(currentRow);
		} catch(Exception ex) {
			row = null;
		}
		
		return row;
	}
	
	

	public String getName() {
		
		return tableName;
	}

	public Row getNextRow() {
		
		if(rows == null) return null;
		
		// Past the end, the step is undone so the cursor stays on the last row and null is
		// returned; getPreviousRow mirrors this at index 0.
		currentRow++;
		
		if(currentRow > rows.size() - 1) {
			currentRow--;
			return null;
		} else {
			return rows.get(currentRow);
		}
				
	}

	public int getNumRow() {
		if(rows == null) return 0;
		return rows.size();
	}
	
	public Row getPreviousRow() {
		if(rows == null) return null;
		
		currentRow--;
		
		if(currentRow < 0)  {
			currentRow++;
			return null;
		} else {
			return rows.get(currentRow);
		}
	}

	public Row getRow(int no) {
		
		if(rows == null) return null;
		
		// Indexes outside 0..size-1 return null instead of throwing.
		if(no < 0 || no > getNumRow()-1) {
			return null;
		} else {
			return rows.get(no);
		}
		
	}

	/**
	 * Returns the live list, not a copy. The sort methods assign a new list to rows, so a
	 * reference taken before a sort keeps the old order.
	 */
	public ArrayList<Row> getRows() {
		
		return rows;
	}

	public String getXMLData() {
		StringBuffer xmlData = new StringBuffer();
		xmlData.append(startTag(tableName));
		// Start tags add no newline and end tags do, so "<table>\t<row>\t\t<1>v</1>\n" is how a
		// table named table with one row begins. Names are written without escaping.
		for(int i=0; i<numRow; i++) {
			Row row = rows.get(i);
			if(row == null) break;
			xmlData.append("\t"+startTag("row"));
			ArrayList<Column> columns = row.getColumns();
			Iterator<Column> itr = columns.iterator();
			while(itr.hasNext()) {
				Column element = itr.next();
				xmlData.append("\t\t"+startTag(element.getName()));
				// &, < and > are written as character references.
				xmlData.append(element.getValue().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
				// Because & is replaced first, the &lt; and &gt; added after it are not escaped a
				// second time.
				xmlData.append(endTag(element.getName()));
			}
			xmlData.append(endTag("row"));
		}
		xmlData.append(endTag(tableName));
		return xmlData.toString();
		
	}

	public String startTag(String src) {
		return new StringBuilder().append("<").append(src).append(">").toString();
	}
	
	public String endTag(String src) {
		return new StringBuilder().append("</").append(src).append(">\n").toString();
	}
	
	// 테스트 코드.
	public static void main(String[] args) {
		// Test driver that prints the running byte total after each step. Worked example: 7 bytes
		// at first, then appendRow adds 1, and the six columns add (1+1)+(value length+1) each:
		// 10+8+8+8+4+11 = 49, so the second print is 57.
		Table t = new Table("table");
		System.out.println(t.getAllBytes());
		
		t.appendRow();
		t.setColumn("1", "dsfjsdf");
		t.setColumn("2", "asgfs");
		t.setColumn("3", "4et5f");
		t.setColumn("4", "nbr67");
		t.setColumn("5", " ");
		t.setColumn("6", "sdeg erg");
		System.out.println(t.getAllBytes());
		
		t.appendRow();
		t.setColumn("1", "78juy");
		t.setColumn("2", "45gd");
		t.setColumn("3", "9999");
		t.setColumn("4", "bnmbvcx");
		t.setColumn("5", "awe ");
		t.setColumn("6", "=-0987");
		System.out.println(t.getAllBytes());
		
		t.appendRow();
		t.setColumn("1", "164hdf");
		t.setColumn("2", "cnfhe");
		t.setColumn("3", "wnvp4o95");
		t.setColumn("4", "/.di");
		t.setColumn("5", "097g");
		t.setColumn("6", "   fgdsdeg erg");
		System.out.println(t.getAllBytes());
		
		t.removeRow(1);
		System.out.println(t.getAllBytes());
		
		ArrayList<Row> list = t.getRows();
		for(int i=0; i<list.size(); i++) {
			Row r = list.get(i);
			System.out.println(r.getValue("1")+"\t"+r.getValue("2")+"\t"+r.getValue("3")+"\t"+r.getValue("4")+"\t"+r.getValue("5")+"\t"+r.getValue("6"));
		}
		
		t.changeColumn(0,"5","1234");
		System.out.println(t.getAllBytes());
		
		for(int i=0; i<list.size(); i++) {
			Row r = list.get(i);
			System.out.println(r.getValue("1")+"\t"+r.getValue("2")+"\t"+r.getValue("3")+"\t"+r.getValue("4")+"\t"+r.getValue("5")+"\t"+r.getValue("6"));
		}
		
		t.removeRow(0);
		System.out.println(t.getAllBytes());
		t.removeRow(0);
		System.out.println(t.getAllBytes());
		
		
	}
	
	/**
	 * Strips every comma, for example "1,234,5" becomes "12345"; a null input yields "0".
	 */
	private String removeComma(String src) {
		
		if(src == null) {
			return "0";	
		}
		
		String ret = "";
		int pos = src.indexOf(",");
		while(pos != -1) {
			ret = ret + src.substring(0, pos);
			src = src.substring(pos + 1);
			pos = src.indexOf(",");
		}
		
		ret = ret + src;
		
		return ret;
	}
	/**
	 * Subtracts the row's column-count byte and its column bytes. For an index outside the list,
	 * numRow has already been decremented before rows.get throws.
	 */
	public void removeRow(int pos) {
		numRow--;
		Row row = rows.get(pos);
		totalBytes--;
		totalBytes -= row.totalBytes;
		rows.remove(pos);
	}

	public void setColumn(String name, String value) {
	
		name = name.trim();
		if(value.equals("")) value = " ";
		
		int addedBytes = name.getBytes().length+1+(value.getBytes().length+1);
		totalBytes += addedBytes;
		
		// The target is the row at numRow-1, so appendRow must be called before the first
		// setColumn.
		Row row = rows.get(numRow-1);
		row.totalBytes += addedBytes;
		row.addColumn(new Column(name, value));
	}
	
	// sort
	// order 대소문자 구별안함.
	public void sort(String columnName, int method) {
		
		// Any columnName that parses as an integer is treated as a column position, so "3" reads
		// getValue(3), not a column named "3".
		int _columnNo = -1;
		try {
			_columnNo = Integer.parseInt(columnName);
		} catch(NumberFormatException ex) {
		}
		
		
		// With zero rows nothing changes. Otherwise row 0 seeds the new list, and each later row
		// is inserted by scanning that list from the front.
		int size = rows.size();
		if(size <= 0) return;
		
		ArrayList<Row> list = new ArrayList<Row>();
		list.add(rows.get(0));
		for(int i=1; i<size; i++){
			Row row = rows.get(i);
			String value = "";
			// A missing value becomes " ", and upper-casing makes the comparison case-insensitive.
			// Comparison is by character, so "10" sorts before "9".
			if(_columnNo == -1) { //컬럼 이름
				value = row.getValue(columnName);
			} else { //컬럼 번호		
				value = row.getValue(_columnNo);
			}
			if(value == null) value = " ";
			value = value.toUpperCase();
			
			int _size = list.size();
			for(int j=0; j<_size; j++) {
				Row temp = list.get(j);
				String comp = "";
				if(_columnNo == -1) { //컬럼 이름
					comp = temp.getValue(columnName);
				} else { //컬럼 번호
					comp = temp.getValue(_columnNo);
				}
				if(comp == null) comp = " ";
				comp = comp.toUpperCase();
				
				int res = comp.compareTo(value);
				// Ascending: the row goes before the first greater entry, or right after the first
				// equal entry. For keys A=1, B=1, C=1 arriving in that order, the result is A, C,
				// B.
				if(method == UP) {
					if(res>0) {
						list.add(j, row);
						break;
					} else if(res == 0) {
						list.add(j+1, row);
						break;
					} else if(res < 0) {
						if(j == _size-1) {
							list.add(row);
							break;
						}
					}
				} else if(method == DOWN) {
					// Descending: the row goes before the first smaller entry, right after the
					// first equal entry, or at the end if every entry is greater.
					if(res>0) {
						if(j == _size-1) {
							list.add(row);
							break;
						}
					} else if(res == 0) {
						list.add(j+1, row);
						break;
					} else if(res < 0) {
						list.add(j, row);
						break;
					}
				}
			}
		}
		// The old list is replaced and currentRow is left unchanged.
		rows = list;
	}
	
	/*
	 * column의 값들을 숫자로 변경해서 정렬한다.
	 */
	public void sortByNumber(String columnName, int method) {
		
		
		// Same column selection and insertion scheme as sort, but keys are compared as doubles.
		int _columnNo = -1;
		try {
			_columnNo = Integer.parseInt(columnName);
		} catch(NumberFormatException ex) {
		}
		
		int size = rows.size();
		if(size <= 0) return;
		
		ArrayList<Row> list = new ArrayList<Row>();
		list.add(rows.get(0));
		for(int i=1; i<size; i++){
			Row row = rows.get(i);
			String __value = "";
			if(_columnNo == -1) { //컬럼 이름
				__value = row.getValue(columnName);
			} else { //컬럼 번호		
				__value = row.getValue(_columnNo);
			}
			// Commas are removed before parsing, so "1,200" becomes 1200.0 and ascending order
			// puts "950" first. A null value becomes "0", and text that does not parse counts as
			// 0.
			String _value = removeComma(__value);
			if(_value == null) _value = " ";
			
			double value = 0;
			try {
				value = Double.parseDouble(_value);
			} catch(Exception ex) {
				value = 0;
			}
			
			int _size = list.size();
			for(int j=0; j<_size; j++) {
				Row temp = list.get(j);
				String __comp = "";
				
				if(_columnNo == -1) { //컬럼 이름
					__comp = temp.getValue(columnName);
				} else { //컬럼 번호
					__comp = temp.getValue(_columnNo);
				}
				
				String _comp = removeComma(__comp);
				if(_comp == null) _comp = " ";
				double comp = 0;
				try {
					comp = Double.parseDouble(_comp);
				} catch(Exception ex) {
					comp = 0;
				}
				
			
				// res reproduces the sign of compareTo so the same UP/DOWN branches can be used as
				// in sort.
				int res=0;
				if(comp>value) res = 1;
				else if(comp<value) res = -1;
				else res = 0;
				
				if(method == UP) {
					if(res>0) {
						list.add(j, row);
						break;
					} else if(res == 0) {
						list.add(j+1, row);
						break;
					} else if(res < 0) {
						if(j == _size-1) {
							list.add(row);
							break;
						}
					}
				} else if(method == DOWN) {
					if(res>0) {
						if(j == _size-1) {
							list.add(row);
							break;
						}
						
					} else if(res == 0) {
						list.add(j+1, row);
						break;
					} else if(res < 0) {
						list.add(j, row);
						break;
					}
				}
			}
		}
		rows = list;
	}
	
/*
 * M_DEL / W_DEL Column값이 X인 row를 UP이면 앞으로, DOWN이면 뒤로 배열한다.
 */
	public void sortByStatus(int method) {
		// Row 0 seeds the list. Each later row whose M_DEL or W_DEL is "X" (case-insensitive) goes
		// to the front for UP or to the end for DOWN, and the other rows go to the opposite side.
		int size = rows.size();
		if(size <= 0) return;
		
		ArrayList<Row> list = new ArrayList<Row>();
		list.add(rows.get(0));
		for(int i=1; i<size; i++) {
			Row row = rows.get(i);
			String mdel = row.getValue("M_DEL");
			if(mdel == null) mdel = " ";
			mdel = mdel.toUpperCase();
			
			String wdel = row.getValue("W_DEL");
			if(wdel == null) wdel = " ";
			wdel = wdel.toUpperCase();
			
			// add(0, row) reverses the order among the rows sent to the front, while add(row)
			// keeps the order of the rows sent to the end.
			if(method == UP) {
				if(wdel.equals("X") || mdel.equals("X") ) {
					list.add(0, row);
				} else {
					list.add(row);
				}
			} else if(method == DOWN) {
				if(wdel.equals("X") || mdel.equals("X") ) {
					list.add(row);
				} else {
					list.add(0, row);
				}
			}
		}
		
		rows = list;
	}

	public String getAllData4Json() throws Exception{
		// JSON 표현
		
		StringBuffer jsonText = new StringBuffer();
		StringBuffer data = new StringBuffer();
		Row row = null;
		
		int rowCount = rows.size();
		int numColumn = 0;
		// Column names and the column count come from row 0 only. Every row is then read by
		// position 0..numColumn-1.
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
		///////////////////// parameter 설정.
		jsonText.append("{isSysErr:false,SysErrNum:0,SysErrDesc:''," );
		///////////////////// row 설정
		jsonText.append("'row':{isErr:false,");
		//fields 추가
		StringBuffer columnName = new StringBuffer();
		// Builds the quoted Fields list, for example 'A','B'. Names are not escaped.
		for(int i=0; i<numColumn; i++) {
				Column column = row.getColumns().get(i);
				columnName.append("'");
				columnName.append(column.getName());
				columnName.append("'");
				if(i != numColumn - 1) columnName.append(",");
		}
		//data 추가 -  2차원 배열 json
		String tempValue = "";  // "는 처리해 주어야 합니다.
		for(int x=0; x<rowCount; x++) {
			if(x != 0) data.append(",");
			data.append("[");
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i != 0) data.append(",");
				tempValue = _row.getValue(i);
				// Values are wrapped in single quotes: backslashes, both quotes and line breaks are
				// escaped.
				tempValue = escapeString(tempValue);
				// escapeString does not handle single quotes, so they are escaped here because
				// values are wrapped in '...'.
				tempValue = tempValue.replaceAll("'", "\\\\'");
				data.append("'");
				data.append(tempValue);
				data.append("'");
			}
			data.append("]");
		}
		// An empty table gives NoDataFound:true,Cols:0,Rows:0,Fields:[],Datas:[] inside the row
		// object, and the parameter keys are unquoted.
		if(rowCount > 0) {
			jsonText.append("NoDataFound:false,");
		} else {
			jsonText.append("NoDataFound:true,");
		}
		jsonText.append("Cols:");
		jsonText.append(numColumn);
		jsonText.append(",Rows:");
		jsonText.append(rowCount);
		jsonText.append(",Fields:[");
		jsonText.append(columnName.toString());
		jsonText.append("],Datas:[");
		jsonText.append(data.toString());
		jsonText.append("]}");
		jsonText.append("}"); 
	
		return jsonText.toString();
	}
	
	/**
	 * Returns an array of objects keyed by the original-case column names from row 0, for example
	 * [{"A":"x","B":"y"}]; an empty table yields "[]".
	 */
	public String getJson4Winia() throws Exception{
		// JSON 표현
		
		StringBuffer jsonText = new StringBuffer();
		StringBuffer data = new StringBuffer();
		Row row = null;
		
		int rowCount = rows.size();
		int numColumn = 0;
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
		//fields 추가
		ArrayList<String> nameList = new ArrayList<String>();
		for(int i=0; i<numColumn; i++) {
			Column column = row.getColumns().get(i);
			nameList.add(column.getName());
		}
		//data 추가 -  객체 배열 json
		String tempValue = "";  // "는 처리해 주어야 합니다.
		for(int x=0; x<rowCount; x++) {
			if(x != 0) data.append(",");
			data.append("{");
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i != 0) data.append(",");
				tempValue = _row.getValue(i);
				tempValue = escapeString(tempValue);
				data.append("\"");
				data.append(nameList.get(i));
				data.append("\":\"");
				data.append(tempValue);
				data.append("\"");
			}
			data.append("}");
		}
		jsonText.append("[");
		jsonText.append(data.toString());
		jsonText.append("]");
		
		return jsonText.toString();
	}
	
	/**
	 * Returns the rows as bracketed arrays joined by commas with no outer brackets, for example
	 * ["x","y"],["z","w"]; an empty table yields "".
	 */
	public String getJsonData4Winia() throws Exception{
		// JSON 표현
		
		StringBuffer data = new StringBuffer();
		Row row = null;
		
		int rowCount = rows.size();
		int numColumn = 0;
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
		//fields 추가
		ArrayList<String> nameList = new ArrayList<String>();
		for(int i=0; i<numColumn; i++) {
			Column column = row.getColumns().get(i);
			nameList.add(column.getName());
		}
		//data 추가 -  2차원 배열 json
		String tempValue = "";  // "는 처리해 주어야 합니다.
		for(int x=0; x<rowCount; x++) {
			if(x != 0) data.append(",");
			data.append("[");
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i != 0) data.append(",");
				tempValue = _row.getValue(i);
				tempValue = escapeString(tempValue);
				data.append("\"");
				data.append(tempValue);
				data.append("\"");
			}
			data.append("]");
		}
		
		return data.toString();
	}
	
	/**
	 * Wraps an object array under the quoted table name, for example {"T":[{"a":"x"}]}. Keys are
	 * lower-cased and values go through changeValue.
	 */
	public String getJsonData() throws Exception{
		// JSON 표현
		
		StringBuffer jsonText = new StringBuffer();
		StringBuffer data = new StringBuffer();
		Row row = null;
		
		int rowCount = rows.size();
		int numColumn = 0;
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
	
		//fields 추가
	
		ArrayList<String> nameList = new ArrayList<String>();
		for(int i=0; i<numColumn; i++) {
				Column column = row.getColumns().get(i);
				// Lower-casing can make two columns that differ only in case share the same key.
				nameList.add(column.getName().toLowerCase());
		}
		//data 추가 -  객체 배열 json
		
		for(int x=0; x<rowCount; x++) {
			if(x != 0) data.append(",");
			data.append("{");
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i != 0) data.append(",");
				data.append("\"");
				data.append(nameList.get(i));
				data.append("\":\"");
				data.append(changeValue(_row.getValue(i)));
				data.append("\"");
			}
			data.append("}");
		}
		
		jsonText.append("{\"");
		jsonText.append(getName());
		jsonText.append("\":[");
		jsonText.append(data.toString());
		jsonText.append("]");
		jsonText.append("}"); 
	
		return jsonText.toString();
	}
	
	/*
	 * 테이블 이름을 따옴표 없이 키로 사용한다.
	 */
	public String getJsonData4WEB() throws Exception{
		// JSON 표현
		
		StringBuffer jsonText = new StringBuffer();
		// Same as getJsonData, except that the table name is written as an unquoted key, for
		// example {T:[{"a":"x"}]}.
		StringBuffer data = new StringBuffer();
		Row row = null;
		
		int rowCount = rows.size();
		int numColumn = 0;
		if(rowCount > 0) {
			row = rows.get(0);
			numColumn = row.getColumns().size();
		}
	
		//fields 추가
	
		ArrayList<String> nameList = new ArrayList<String>();
		for(int i=0; i<numColumn; i++) {
				Column column = row.getColumns().get(i);
				nameList.add(column.getName().toLowerCase());
		}
		//data 추가 -  객체 배열 json
		
		for(int x=0; x<rowCount; x++) {
			if(x != 0) data.append(",");
			data.append("{");
			Row _row = rows.get(x);
			for(int i=0; i<numColumn; i++) {
				if(i != 0) data.append(",");
				data.append("\"");
				data.append(nameList.get(i));
				data.append("\":\"");
				data.append(changeValue(_row.getValue(i)));
				data.append("\"");
			}
			data.append("}");
		}
		
		jsonText.append("{");
		jsonText.append(getName());
		jsonText.append(":[");
		jsonText.append(data.toString());
		jsonText.append("]");
		jsonText.append("}"); 
	
		return jsonText.toString();
	}
	
	// Escapes backslashes, double quotes, line breaks and tabs for a quoted string value.
	private String escapeString(String value) {
		// Backslashes must be doubled first so the backslashes added by the later replacements are
		// not doubled again. For example, a\b"c becomes a\\b\"c.
		value = value.replaceAll("\\\\", "\\\\\\\\");
		value = value.replaceAll("\"", "\\\\\"");
		return value.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n").replaceAll("\t", "\\\\t");
	}

	/**
	 * Escapes backslashes, double quotes and tabs, swaps brackets and braces for full-width forms,
	 * and drops line breaks instead of escaping them. For example, "[a]\r\nb" becomes "［a］b".
	 */
	public String changeValue(String value) {
		value = value.replaceAll("\\\\", "\\\\\\\\");
		value = value.replaceAll("\"", "\\\\\"");
		value = value.replaceAll("\t", "\\\\t");
		value = value.replaceAll("\\[", "［");
		value = value.replaceAll("\\]", "］");
		value = value.replaceAll("\\{", "｛");
		value = value.replaceAll("\\}", "｝");
		
		/* json을 만들때 라인을 없애 주지 않으면 "parsing error"를 발생시킨다. */
		value = value.replaceAll("\r\n", "");
		// CRLF pairs are removed before lone LFs, so that no CR is left behind from a pair.
		value = value.replaceAll("\n", "");
		return value;
	}
}
