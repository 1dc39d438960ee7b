package phos.android.client;

import java.util.ArrayList;

/**
 * Table 의 한 행. 컬럼들을 추가한 순서대로 가진다.
 */
public class Row {
	private ArrayList<Column> columns = new ArrayList<Column>();

	/**
	 * 이 행의 컬럼들이 차지하는 바이트 수. Table 이 더하고 뺀다.
	 */
	int totalBytes = 0;

	public void addColumn(Column column) {
		columns.add(column);
	}

	public ArrayList<Column> getColumns() {
		return columns;
	}

	// 이름이 name 인 컬럼의 값. 없으면 null.
	public String getValue(String name) {
		int index = indexOf(name);
		if(index < 0) return null;
		return columns.get(index).getValue();
	}

	// index 번째 컬럼의 값. 범위를 벗어나면 null.
	public String getValue(int index) {
		if(index < 0 || index > columns.size()-1) return null;
		return columns.get(index).getValue();
	}

	public void setValue(String name, String value) {
		int index = indexOf(name);
		// An unknown name changes nothing; this never adds a column.
		if(index >= 0) columns.set(index, new Column(name, value));
	}

	private int indexOf(String name) {
		for(int i=0; i<columns.size(); i++) {
			// This is an exact, case-sensitive match: with duplicate names the first column wins,
			// and a null column name throws.
			if(columns.get(i).getName().equals(name)) return i;
		}
		return -1;
	}
}
