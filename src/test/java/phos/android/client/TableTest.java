/*
 * Checks Table through its public calls: the byte count as rows and columns change, the row
 * cursor, the sort orders, and the XML and JSON exports of values holding quotes, backslashes,
 * brackets and line breaks.
 */
package phos.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TableTest {
	private static final int UP = 1;
	private static final int DOWN = 2;

	private static Table table(String[] names, String[]... rows) {
		Table t = new Table("T");
		for(String[] row : rows) {
			t.appendRow();
			for(int i=0; i<names.length; i++) t.setColumn(names[i], row[i]);
		}
		return t;
	}

	private static String column(Table t, String name) {
		StringBuilder sb = new StringBuilder();
		for(Row r : t.getRows()) sb.append(r.getValue(name)).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void buildCountsBytesAndMovesCursor() {
		Table t = new Table("T");
		assertEquals(3, t.getAllBytes());
		t.appendRow();
		t.setColumn(" A ", "");
		// 8 = 3 + 5: name A and value space take 2 bytes each with their ending 0, plus one byte
		// for the row.
		assertEquals(8, t.getAllBytes());
		assertEquals(" ", t.getRow(0).getValue("A"));
		t.appendRow();
		t.setColumn("A", "xy");
		// addColumn(0, ...) adds B to row 0, not row 1: 20 = 8 + 6 for B=123 + 6 for row 1 with
		// A=xy.
		t.addColumn(0, "B", "123");
		assertEquals(20, t.getAllBytes());
		t.changeColumn(0, "B", "1");
		assertEquals(18, t.getAllBytes());
		assertEquals("1", t.getRow(0).getValue("B"));
		t.changeColumn(1, "C", "z");
		assertEquals(22, t.getAllBytes());
		// Removing row 0 takes away its 9 bytes, A and B=1 plus one, leaving 13.
		t.removeRow(0);
		assertEquals(13, t.getAllBytes());
		assertEquals("xy", t.getRow(0).getValue("A"));

		t.appendRow();
		t.setColumn("A", "q");
		Row first = t.getFirstRow();
		Row last = t.getRow(1);
		// Past either end the cursor returns null but stays on the edge row, so one step back from
		// the end gives the first row again.
		assertSame(last, t.getNextRow());
		assertNull(t.getNextRow());
		assertNull(t.getNextRow());
		assertSame(first, t.getPreviousRow());
		assertNull(t.getPreviousRow());
		assertSame(last, t.getLastRow());
		assertNull(t.getRow(2));
		assertNull(t.getRow(-1));

		Table big = new Table("T");
		for(int i=0; i<130; i++) big.appendRow();
		// Each empty row counts one byte, and a count of 130 rows takes two bytes more.
		assertEquals(3 + 130 + 2, big.getAllBytes());
	}

	@Test
	public void sortByNameNumberAndStatus() {
		String[] names = {"NAME", "AMOUNT", "M_DEL", "W_DEL"};
		Table t = table(names,
				new String[] {"b", "1,200", "", ""},
				new String[] {"A", "abc", "x", ""},
				new String[] {"c", "31,100", "", ""},
				new String[] {"a", "300", "", "X"});
		t.sort("NAME", UP);
		assertEquals("A a b c", column(t, "NAME"));
		t.sort("0", DOWN);
		assertEquals("c b A a", column(t, "NAME"));
		t.sortByNumber("AMOUNT", UP);
		// Commas are dropped before comparing, and abc, which is not a number, sorts below the
		// numbers.
		assertEquals("abc 300 1,200 31,100", column(t, "AMOUNT"));
		t.sortByNumber("1", DOWN);
		assertEquals("31,100 1,200 300 abc", column(t, "AMOUNT"));
		// 2^24 and 2^24 + 1 round to the same float, so this order needs a comparison wider than
		// float.
		Table large = table(new String[] {"AMOUNT"}, new String[] {"16,777,217"}, new String[] {"16,777,216"});
		large.sortByNumber("AMOUNT", UP);
		assertEquals("16,777,216 16,777,217", column(large, "AMOUNT"));
		// With UP the M_DEL row and then the W_DEL row come first; DOWN puts them last in the same
		// order.
		t.sortByStatus(UP);
		assertEquals("A a c b", column(t, "NAME"));
		t.sortByStatus(DOWN);
		assertEquals("b c A a", column(t, "NAME"));

		Table partial = table(new String[] {"NAME"}, new String[] {"b"});
		partial.appendRow();
		partial.setColumn("OTHER", "z");
		partial.sort("NAME", UP);
		assertNull(partial.getRow(0).getValue("NAME"));
	}

	@Test
	public void exportsEscapeValues() throws Exception {
		Table t = table(new String[] {"NAME", "MEMO"}, new String[] {"a\"b'\\<&>", "[x]{y}\r\nz\t"});
		assertEquals("<T>\t<row>\t\t<NAME>a\"b'\\&lt;&amp;&gt;</NAME>\n\t\t<MEMO>[x]{y}\r\nz\t</MEMO>\n</row>\n</T>\n", t.getXMLData());
		assertEquals("{isSysErr:false,SysErrNum:0,SysErrDesc:'','row':{isErr:false,NoDataFound:false,Cols:2,Rows:1,"
				+ "Fields:['NAME','MEMO'],Datas:[['a\\\"b\\'\\\\<&>','[x]{y}\\r\\nz\\t']]}}", t.getAllData4Json());
		assertEquals("[{\"NAME\":\"a\\\"b'\\\\<&>\",\"MEMO\":\"[x]{y}\\r\\nz\\t\"}]", t.getJson4Winia());
		assertEquals("[\"a\\\"b'\\\\<&>\",\"[x]{y}\\r\\nz\\t\"]", t.getJsonData4Winia());
		// getJsonData and getJsonData4WEB lowercase field names, turn square and curly brackets
		// into full-width ones and drop the CR and LF.
		assertEquals("{\"T\":[{\"name\":\"a\\\"b'\\\\<&>\",\"memo\":\"［x］｛y｝z\\t\"}]}", t.getJsonData());
		assertEquals("{T:[{\"name\":\"a\\\"b'\\\\<&>\",\"memo\":\"［x］｛y｝z\\t\"}]}", t.getJsonData4WEB());
		assertEquals("{isSysErr:false,SysErrNum:0,SysErrDesc:'','row':{isErr:false,NoDataFound:true,Cols:0,Rows:0,"
				+ "Fields:[],Datas:[]}}", new Table("E").getAllData4Json());
	}
}
