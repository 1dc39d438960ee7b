package phos.android.client;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MiddlewareConnectorTest {

	@Test
	public void makeExcelFileWritesLayoutColumns() throws Exception {
		new File("webapps/winia").mkdirs();
		Table t = new Table("T");
		t.appendRow();
		t.setColumn("NAME", "kim");
		t.setColumn("-AMOUNT", "1234567");
		t.appendRow();
		t.setColumn("NAME", "lee");
		t.setColumn("-AMOUNT", "n/a");
		String path = new MiddlewareConnector().makeExcelFile(" u1 ", t, "Name,Amount,Memo", "name,AMOUNT,NONE");
		assertEquals(MiddlewareConnector.df.format(new java.util.Date()) + "/u1_", path.substring(0, 12));
		String text = new String(Files.readAllBytes(new File("webapps/winia/excel", path).toPath()));
		assertEquals("\nName\tAmount\tMemo\nkim\t1,234,567\t\t\nlee\t0\t\t\n", text);
	}
}
