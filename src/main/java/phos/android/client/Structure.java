/*
 * Groups name/value fields under one name, in the order they are added, and counts them as they
 * come in.
 */
package phos.android.client;

import java.util.ArrayList;

/**
 * 이름을 가진 필드(스칼라)들의 묶음.
 */
public class Structure {
	private String name = null;

	private ArrayList<Column> scalarData = new ArrayList<Column>();

	/**
	 * 필드의 수. sendParam 이 읽는다.
	 */
	int fieldCount = 0;

	public Structure(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addParameter(String name, String value) {
		scalarData.add(new Column(name, value));
		// The count rises on every call, and a repeated name is added as a second field rather
		// than replacing the first.
		fieldCount++;
	}

	public ArrayList<Column> getScalarData() {
		return scalarData;
	}
}
