package phos.android.client;

import java.util.ArrayList;

/**
 * 미들웨어 요청과 응답의 인자들: 스칼라, 구조체, 테이블.
 */
public class ParameterList {
	private ArrayList<Column> scalar = new ArrayList<Column>();

	private ArrayList<Structure> structures = new ArrayList<Structure>();

	private ArrayList<Table> tables = new ArrayList<Table>();

	public void addInputParameter(String name, String value) {
		scalar.add(new Column(name, value));
	}

	public void addStructure(Structure structure) {
		structures.add(structure);
	}

	public void addTable(Table table) {
		tables.add(table);
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it are counted and sent.
	 */
	public ArrayList<Column> getScalar() {
		return scalar;
	}

	public ArrayList<Structure> getAllStructure() {
		return structures;
	}

	public ArrayList<Table> getAllTable() {
		return tables;
	}

	/**
	 * sendParam 이 스칼라, 구조체, 테이블을 쓰는 바이트 수. 문자열마다 끝의 0x00 한 바이트, 구조체마다
	 * 필드 수 한 바이트를 더한다.
	 */
	public int getAllBytes() {
		int bytes = getBytes(scalar);
		for(Structure structure : structures) {
			// Example: "S_HEAD" counts 6 name bytes, its 0x00 and the field-count byte, so 8
			// before its fields.
			bytes += structure.getName().getBytes().length + 1 + 1;
			bytes += getBytes(structure.getScalarData());
		}
		for(Table table : tables) {
			bytes += table.getAllBytes();
		}
		return bytes;
	}

	private int getBytes(ArrayList<Column> columns) {
		int bytes = 0;
		for(Column column : columns) {
			// String.getBytes() uses the platform default charset, so the count for non-ASCII text
			// depends on it.
			bytes += column.getName().getBytes().length + 1 + column.getValue().getBytes().length + 1;
		}
		return bytes;
	}
}
