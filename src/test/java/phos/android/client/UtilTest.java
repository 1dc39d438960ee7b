/*
 * Checks Util.parseXML row building and Util.convert on small inputs.
 */
package phos.android.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void parseXMLMakesOneRowPerOccurrence() {
		String xml = "<R><row><A>1</A><B> x\r\n y </B><C>c</C></row><row><A>2</A><B>z</B></row></R>";
		Table t = Util.parseXML(xml, new String[] {"A", "B"});
		assertEquals("RESULT", t.getName());
		assertEquals(2, t.getNumRow());
		// Values are trimmed and CR LF becomes LF.
		assertEquals("x\n y", t.getRow(0).getValue("B"));
		assertEquals("2", t.getRow(1).getValue("A"));
		// Without the first listed tag, D, no rows are made.
		assertEquals(0, Util.parseXML(xml, new String[] {"D", "A"}).getNumRow());
		Table optional = Util.parseXML(xml, new String[] {"A", "C"});
		// Row 1 has no C, which reads back as one space.
		assertEquals("c ", optional.getRow(0).getValue("C") + optional.getRow(1).getValue("C"));
	}

	@Test
	public void convertReadsKSC5601() throws Exception {
		// Korean text misread as ISO-8859-1 is restored.
		String misread = new String("한글 abc".getBytes("KSC5601"), "ISO-8859-1");
		assertEquals("한글 abc", Util.convert(misread));
	}
}
