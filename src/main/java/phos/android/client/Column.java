package phos.android.client;

/**
 * 이름과 값으로 된 컬럼. 스칼라, 구조체의 필드, 테이블 행의 컬럼으로 쓰인다.
 */
public class Column {
	private String name = null;

	private String value = null;

	/**
	 * No null check here; ParameterList.getAllBytes throws on a null name or value.
	 */
	public Column(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
