/*
 * Drives MiddlewareConnector against the StandInServers middleware, file, image and update
 * servers. They are started once for the class on free loopback ports, over a temporary folder
 * that all the tests share. Middleware calls are checked by round trip: the server answers with
 * the scalars, structures and tables it received, so matching values show that request encoding
 * and reply parsing agree. Tests that need a peer with a short or fixed reply open their own
 * ServerSocket and serve it through answerOnce.
 */
package phos.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServers;

public class MiddlewareConnectorTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File folder;

	private static StandInServers servers;

	@BeforeClass
	public static void startStandIn() throws Exception {
		folder = tmp.newFolder("server");
		// The middleware compares client versions against 1.2.0. Each port 0 binds a free port,
		// which is read back later through port().
		servers = StandInServers.start(folder, "1.2.0", 0, 0, 0, 0);
	}

	@AfterClass
	public static void stopStandIn() {
		servers.stop();
	}

	private static MiddlewareConnector connector() {
		MiddlewareConnector mc = new MiddlewareConnector();
		mc.setMiddlewareInfo("127.0.0.1", servers.port(StandInServers.MIDDLEWARE));
		mc.setSAPInfo("127.0.0.1", "100", "00");
		mc.setUserInfo("user1", "secret");
		mc.setFileServerInfo("127.0.0.1", servers.port(StandInServers.FILE));
		mc.setImageServerInfo("127.0.0.1", servers.port(StandInServers.IMAGE));
		return mc;
	}

	private static File write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	private static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	// Takes one connection, sends reply and returns true once the client closes the connection.
	private static FutureTask<Boolean> answerOnce(final ServerSocket server, final byte[] reply) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(() -> {
			try(Socket s = server.accept()) {
				// If the client never closes, the drain loop times out after five seconds and the
				// task yields false, so the test fails instead of hanging.
				s.setSoTimeout(5000);
				s.getOutputStream().write(reply);
				s.shutdownOutput();
				while(s.getInputStream().read() != -1) {
				}
				return true;
			} catch(SocketTimeoutException e) {
				return false;
			}
		});
		new Thread(task).start();
		return task;
	}

	@Test
	public void executeWithoutPoolReturnsWhatWasSent() throws Exception {
		// 70000 characters push the request past 65535 bytes, so its size no longer fits the two
		// header bytes and the middleware reads it from the three extra size bytes.
		char[] big = new char[70000];
		java.util.Arrays.fill(big, 'x');
		ParameterList param = new ParameterList();
		param.addInputParameter("I_BIG", new String(big));
		param.addInputParameter("I_NO", "7");
		Structure structure = new Structure("S_HEAD");
		structure.addParameter("F1", "a");
		structure.addParameter("F2", "b");
		param.addStructure(structure);
		Table table = new Table("T_ITEM");
		// 32768 rows go past 0xff, so the count is sent in its longer form; it is also one past
		// the largest signed 16-bit value.
		for(int i=0; i<32768; i++) {
			table.appendRow();
			table.setColumn("NO", "" + i);
			table.setColumn("NAME", "n" + i);
		}
		param.addTable(table);

		MiddlewareConnector mc = connector();
		ParameterList res = mc.execute(11, "Z_ECHO", param, mc.getUser());
		assertEquals(70000, res.getScalar().get(0).getValue().length());
		assertEquals("I_NO=7", res.getScalar().get(1).getName() + "=" + res.getScalar().get(1).getValue());
		Structure s = res.getAllStructure().get(0);
		assertEquals("S_HEAD F2=b", s.getName() + " " + s.getScalarData().get(1).getName() + "=" + s.getScalarData().get(1).getValue());
		Table t = res.getAllTable().get(0);
		assertEquals("T_ITEM", t.getName());
		assertEquals(32768, t.getNumRow());
		// The middleware echoes column names only in the first row, so equal XML shows every row's
		// values were rebuilt under those names.
		assertEquals(table.getXMLData(), t.getXMLData());
	}

	@Test
	public void executeOverPool() throws Exception {
		MiddlewareConnector mc = connector();
		// Three calls over a pool of two pass only if each call gives its connection back.
		mc.setPooling(true);
		mc.setConnectionCount(2);
		for(int i=0; i<3; i++) {
			ParameterList param = new ParameterList();
			param.addInputParameter("I", "" + i);
			assertEquals("" + i, mc.execute(11, "Z_ECHO", param, "user1").getScalar().get(0).getValue());
		}
		// PhosConnector keeps one instance for the whole run, so this is the pool execute just
		// used; taking both streams by hand leaves getStreamNo returning -1 for execute.
		PhosConnector pool = PhosConnector.getInstance();
		int first = pool.getStreamNo(), second = pool.getStreamNo();
		assertEquals("SERVER IS BUSY in execute()",
				assertThrows(Exception.class, () -> mc.execute(11, "Z_ECHO", new ParameterList(), "user1")).getMessage());
		pool.releaseStream(first);
		pool.releaseStream(second);
		assertEquals(0, mc.execute(11, "Z_ECHO", new ParameterList(), "user1").getScalar().size());
	}

	@Test
	public void executeReportsErrors() throws Exception {
		MiddlewareConnector mc = connector();
		assertEquals("id 가 입력 되지 않았습니다.",
				assertThrows(Exception.class, () -> mc.execute(11, "Z_ECHO", new ParameterList(), null)).getMessage());
		// After the empty setting, request 21 gets the reply the middleware sends for an empty
		// server name, and execute reports it as UNKNOWN_LEGACY_SYSTEM.
		mc.setOracleInfo("");
		assertEquals("UNKNOWN_LEGACY_SYSTEM",
				assertThrows(Exception.class, () -> mc.execute(21, "Z_ECHO", new ParameterList(), "user1")).getMessage());
		int closed;
		// Binding port 0 and closing at once yields a port with no listener, so the connect below
		// is refused.
		try(ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		mc.setMiddlewareInfo("127.0.0.1", closed);
		assertEquals("서버 연결 실패. 재시도 하거나 관리자에게 문의하세요.",
				assertThrows(Exception.class, () -> mc.execute(11, "Z_ECHO", new ParameterList(), "user1")).getMessage());
	}

	@Test
	public void isVersionUPComparesWithServerVersion() throws Exception {
		MiddlewareConnector mc = connector();
		// Versions compare part by part as numbers: 1.10 is above the server's 1.2.0 since 10 > 2,
		// while 1.2 equals 1.2.0 because missing parts count as 0.
		assertTrue(mc.isVersionUP("1.10"));
		assertFalse(mc.isVersionUP("1.2"));
		try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// 13 is the first byte the middleware sends when the client's version is higher; the
			// task also checks that isVersionUP closes its connection.
			FutureTask<Boolean> closed = answerOnce(server, new byte[] {13, 0, 0, 0, 0, 0, 0, 0});
			mc.setMiddlewareInfo("127.0.0.1", server.getLocalPort());
			assertTrue(mc.isVersionUP("1.3"));
			assertTrue(closed.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void sendFileThenReceiveFile() throws Exception {
		MiddlewareConnector mc = connector();
		mc.sendFile(write(tmp.newFolder(), "a.txt", "hello").getPath());
		assertEquals("hello", read(folder, "a.txt"));
		File to = tmp.newFolder();
		// The existing file is longer than the upload, so reading back exactly hello shows
		// receiveFile replaces it rather than writing over its start.
		write(to, "a.txt", "older and longer");
		mc.receiveFile(to.getPath(), "a.txt");
		assertEquals("hello", read(to, "a.txt"));
	}

	@Test
	public void receiveFilesFromDirGetsEveryFile() throws Exception {
		// The file server lists folder/<number>/<name>, here 1/user1, and sends each plain file in
		// it.
		File dir = new File(folder, "1/user1");
		write(dir, "x.txt", "xx");
		write(dir, "y.txt", "yyy");
		File to = tmp.newFolder();
		connector().receiveFilesFromDir(to.getPath(), 1, "user1");
		assertEquals("xx yyy", read(to, "x.txt") + " " + read(to, "y.txt"));
	}

	@Test
	public void sendImagesLandInTheirFolders() throws Exception {
		MiddlewareConnector mc = connector();
		String image = write(tmp.newFolder(), "p.jpg", "jpeg").getPath();
		mc.sendImage(image);
		mc.sendImage2Dir(image, 3);
		mc.sendImageGroup("group", image);
		assertEquals("jpeg", read(folder, "p.jpg"));
		assertEquals("jpeg", read(folder, "3/p.jpg"));
		assertEquals("jpeg", read(folder, "group/p.jpg"));
	}

	@Test
	public void smartUpdateDownloadsNewestVersion() throws Exception {
		// Numeric part comparison makes 1.10 the newest; plain text order would pick 1.2, which
		// the client already has.
		write(new File(folder, "update/app/1.2"), "old.txt", "old");
		write(new File(folder, "update/app/1.10"), "new.txt", "new");
		File updateDir = new File(tmp.getRoot(), "client");
		MiddlewareConnector mc = connector();
		mc.setUpdateServerInfo("127.0.0.1", servers.port(StandInServers.UPDATE), updateDir.getPath());
		mc.setVersionAndProjectName("1.2", "app");
		assertEquals("1.10", mc.smartUpdate());
		assertEquals("new", read(updateDir, "new.txt"));
		mc.setUpdateServerInfo("localhost", servers.port(StandInServers.UPDATE), updateDir.getPath());
		assertEquals("1.10", mc.smartUpdateFromDomain());
		mc.setVersionAndProjectName("1.10", "app");
		assertEquals("0", mc.smartUpdateFromDomain());
		mc.setVersionAndProjectName("1.2", "none");
		// An unknown project has no version folder, so the server answers -1.
		assertEquals("-1", mc.smartUpdate());
	}

	@Test
	public void smartUpdateKeepsOldFileWhenTheConnectionDrops() throws Exception {
		File updateDir = tmp.newFolder();
		write(updateDir, "old.txt", "old");
		try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The reply announces one file, old.txt with 10 bytes, then ends after 3, so the
			// download breaks partway.
			FutureTask<Boolean> closed = answerOnce(server,
					new byte[] {1, 0, 0, 0, 7, 0, 0, 0, 'o', 'l', 'd', '.', 't', 'x', 't', 10, 0, 0, 0, 'n', 'e', 'w'});
			MiddlewareConnector mc = connector();
			mc.setUpdateServerInfo("127.0.0.1", server.getLocalPort(), updateDir.getPath());
			mc.setVersionAndProjectName("1.2", "app");
			assertEquals("failed to receive old.txt", assertThrows(Exception.class, () -> mc.smartUpdate()).getMessage());
			assertTrue(closed.get(10, TimeUnit.SECONDS));
		}
		assertEquals("old", read(updateDir, "old.txt"));
	}

	@Test
	public void transfersCheckBeforeConnecting() throws Exception {
		MiddlewareConnector mc = new MiddlewareConnector();
		assertEquals("undefined file server info.", assertThrows(Exception.class, () -> mc.sendFile("a.txt")).getMessage());
		assertEquals("undefined image server info.", assertThrows(Exception.class, () -> mc.sendImage("a.jpg")).getMessage());
		assertEquals("undefined update server info", assertThrows(Exception.class, () -> mc.smartUpdate()).getMessage());
		mc.setUpdateServerInfo("127.0.0.1", 1, tmp.getRoot().getPath());
		assertEquals("undefined version and projectname",
				assertThrows(Exception.class, () -> mc.smartUpdateFromDomain()).getMessage());
		MiddlewareConnector set = connector();
		assertEquals("File not found.", assertThrows(Exception.class, () -> set.sendImage2Dir("missing.jpg", 1)).getMessage());
	}

	@Test
	public void makeExcelFileWritesLayoutColumns() throws Exception {
		new File("webapps/winia").mkdirs();
		Table t = new Table("T");
		t.appendRow();
		t.setColumn("NAME", "kim");
		// The column -AMOUNT is matched by the layout key AMOUNT, and its values come out as
		// numbers: 1234567 becomes 1,234,567, n/a becomes 0, 1,234.5 stays.
		t.setColumn("-AMOUNT", "1234567");
		t.appendRow();
		t.setColumn("NAME", "lee");
		t.setColumn("-AMOUNT", "n/a");
		t.appendRow();
		t.setColumn("NAME", "park");
		t.setColumn("-AMOUNT", "1,234.5");
		// The user name is trimmed to u1; the layout key name matches the NAME column, and NONE
		// matches nothing, leaving an empty Memo cell.
		String path = new MiddlewareConnector().makeExcelFile(" u1 ", t, "Name,Amount,Memo", "name,AMOUNT,NONE");
		// The 12-character prefix is df's date followed by /u1_, which leaves eight characters for
		// the date.
		assertEquals(MiddlewareConnector.df.format(new java.util.Date()) + "/u1_", path.substring(0, 12));
		String text = new String(Files.readAllBytes(new File("webapps/winia/excel", path).toPath()));
		assertEquals("\nName\tAmount\tMemo\nkim\t1,234,567\t\t\nlee\t0\t\t\npark\t1,234.5\t\t\n", text);
	}
}
