/*
 * Stand-in, not the real servers: a small replacement, for trying and testing the library on one
 * machine, for the servers that phos.android.client talks to. The real middleware passes each
 * call on to SAP or a database; this one answers a call with the scalars, structures and tables
 * that it received, and answers the version check against VERSION. The file and image servers
 * store and send the files of FOLDER; the update server sends the newest version's files of
 * FOLDER/update/<project>/<version>/. It listens on loopback only.
 *
 *   java stubs/standin/StandInServers.java FOLDER VERSION [middleware file image update ports]
 *
 * The ports are 7000, 7495, 7496 and 7497 unless given.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInServers {
	public static final int MIDDLEWARE = 0, FILE = 1, IMAGE = 2, UPDATE = 3;

	private final File folder;

	private final String version;

	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();

	private final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());

	private interface Handler {
		void serve(Socket sock) throws IOException;
	}

	private StandInServers(File folder, String version) {
		this.folder = folder;
		this.version = version;
	}

	public static void main(String[] args) throws IOException {
		int[] ports = {7000, 7495, 7496, 7497};
		for (int i = 2; i < args.length && i < ports.length + 2; i++) {
			ports[i - 2] = Integer.parseInt(args[i]);
		}
		start(new File(args[0]), args[1], ports);
	}

	/** Starts the servers on the given ports (0: any free port), in the order of the constants. */
	public static StandInServers start(File folder, String version, int... ports) throws IOException {
		StandInServers s = new StandInServers(folder, version);
		s.listen(ports[MIDDLEWARE], s::middleware);
		s.listen(ports[FILE], s::files);
		s.listen(ports[IMAGE], s::files);
		s.listen(ports[UPDATE], s::update);
		return s;
	}

	public int port(int server) {
		return servers.get(server).getLocalPort();
	}

	public void stop() {
		List<java.io.Closeable> all = new ArrayList<java.io.Closeable>(servers);
		all.addAll(connections);
		for (java.io.Closeable c : all) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private void listen(int port, final Handler handler) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		servers.add(server);
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					final Socket sock = server.accept();
					connections.add(sock);
					new Thread(() -> {
						try {
							handler.serve(sock);
						} catch (IOException | RuntimeException e) {
							if (!server.isClosed()) System.err.println(e);
						} finally {
							try {
								sock.close();
							} catch (IOException e) {
							}
							connections.remove(sock);
						}
					}).start();
				} catch (IOException e) {
				}
			}
		}).start();
	}

	/** Reads the packets of sendParam and isVersionUP until a close packet or the end of stream. */
	private void middleware(Socket sock) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		byte[] header = new byte[4];
		while (true) {
			try {
				in.readFully(header);
			} catch (EOFException e) {
				return;
			}
			int size = (header[0] & 0xff) | (header[1] & 0xff) << 8;
			int read = 4;
			if (size == 0) { // over 65535: three size bytes follow the header
				size = in.readUnsignedByte() | in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16;
				read = 7;
			}
			Body body = new Body(new byte[size - read]);
			in.readFully(body.bytes);
			int request = header[2] & 0xff;
			if (request == 0x02) { // close
				return;
			} else if (request == 0x05) { // version compare
				byte[] answer = new byte[8];
				answer[0] = (byte) (compareVersions(body.string(), version) > 0 ? 13 : 0);
				out.write(answer);
			} else {
				String user = body.string(), server = body.string(), function = body.string();
				System.out.println("request " + request + " server " + server + " function " + function + " user " + user);
				if (server.isEmpty()) {
					out.write(new byte[] {8, 52, 0, 0}); // UNKNOWN_LEGACY_SYSTEM
				} else {
					byte[] answer = echo(body);
					int length = answer.length + 8;
					out.write(new byte[] {0, 51, 0, 0});
					writeInt(out, length);
					out.write(answer);
				}
			}
			out.flush();
		}
	}

	/** The scalars, structures and tables of a request, written as analyzeBody reads them. */
	private static byte[] echo(Body body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int scalars = body.copyByte(out);
		body.copyStrings(out, 2 * scalars);
		int structures = body.copyByte(out);
		for (int i = 0; i < structures; i++) {
			body.copyStrings(out, 1);
			body.copyStrings(out, 2 * body.copyByte(out));
		}
		int tables = body.copyByte(out);
		for (int i = 0; i < tables; i++) {
			body.copyStrings(out, 1);
			int rows = body.bytes[body.pos++] & 0xff;
			if (rows == 0xff) {
				rows = (body.bytes[body.pos++] & 0xff) | (body.bytes[body.pos++] & 0xff) << 8;
			}
			out.write(rows);
			out.write(rows >> 8);
			for (int r = 0; r < rows; r++) {
				int columns = body.copyByte(out);
				for (int c = 0; c < columns; c++) {
					if (r == 0) {
						body.copyStrings(out, 1); // names in the first row only
					} else {
						body.string();
					}
					body.copyStrings(out, 1);
				}
			}
		}
		return out.toByteArray();
	}

	/** The file and image server: one command a connection. */
	private void files(Socket sock) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		int command = in.readUnsignedByte();
		if (command == 1) { // sendFile, sendImage
			in.readUnsignedByte();
			store(in, out, folder);
		} else if (command == 4) { // sendImage2Dir
			in.readUnsignedByte();
			store(in, out, new File(folder, "" + in.readUnsignedByte()));
		} else if (command == 3) { // sendImageGroup: the group name's length in four decimal digits
			int length = 0;
			for (int i = 0; i < 4; i++) {
				length = length * 10 + in.readUnsignedByte();
			}
			store(in, out, new File(folder, new String(read(in, length))));
		} else if (command == 2) { // receiveFile
			in.readUnsignedByte();
			in.readUnsignedByte();
			send(out, new File(folder, new String(read(in, in.readUnsignedByte()))), false);
		} else if (command == 5) { // receiveFilesFromDir
			File dir = new File(new File(folder, "" + in.readUnsignedByte()), new String(read(in, in.readUnsignedByte())));
			File[] files = dir.listFiles(File::isFile);
			if (files == null) files = new File[0];
			out.writeByte(files.length);
			for (File file : files) {
				send(out, file, false);
			}
		}
		out.flush();
	}

	/** The update server: -1 for an unknown project, 0 when the client has the newest version. */
	private void update(Socket sock) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
		String project = new String(read(in, readInt(in)));
		String clientVersion = new String(read(in, readInt(in)));
		File[] versions = new File(new File(folder, "update"), project).listFiles(File::isDirectory);
		if (versions == null) {
			writeInt(out, -1);
			out.flush();
			return;
		}
		File newest = null;
		for (File v : versions) {
			if (newest == null || compareVersions(v.getName(), newest.getName()) > 0) newest = v;
		}
		if (newest == null || compareVersions(newest.getName(), clientVersion) <= 0) {
			writeInt(out, 0);
		} else {
			File[] files = newest.listFiles(File::isFile);
			writeInt(out, files.length);
			for (File file : files) {
				send(out, file, true);
			}
			writeInt(out, newest.getName().getBytes().length);
			out.write(newest.getName().getBytes());
		}
		out.flush();
	}

	/** Stores an upload (name length byte, name, size, content) in dir and answers one byte. */
	private static void store(DataInputStream in, DataOutputStream out, File dir) throws IOException {
		String name = new String(read(in, in.readUnsignedByte()));
		byte[] content = read(in, readInt(in));
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), content);
		out.writeByte(1);
	}

	/** Sends a file's bare name (its length in one byte, or four for the update server), size and content. */
	private static void send(DataOutputStream out, File file, boolean intLength) throws IOException {
		byte[] name = file.getName().getBytes();
		if (intLength) {
			writeInt(out, name.length);
		} else {
			out.writeByte(name.length);
		}
		out.write(name);
		byte[] content = Files.readAllBytes(file.toPath());
		writeInt(out, content.length);
		out.write(content);
	}

	private static byte[] read(DataInputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return bytes;
	}

	/** Four bytes, little-endian, as sendInt and receiveInt have them. */
	private static int readInt(DataInputStream in) throws IOException {
		byte[] b = read(in, 4);
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	private static void writeInt(DataOutputStream out, int value) throws IOException {
		out.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}

	/** Compares dot-separated numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static class Body {
		final byte[] bytes;

		int pos = 0;

		Body(byte[] bytes) {
			this.bytes = bytes;
		}

		int copyByte(ByteArrayOutputStream out) {
			int b = bytes[pos++] & 0xff;
			out.write(b);
			return b;
		}

		String string() {
			int start = pos;
			while (bytes[pos] != 0) pos++;
			return new String(bytes, start, pos++ - start);
		}

		/** Copies n strings with their ending 0 byte. */
		void copyStrings(ByteArrayOutputStream out, int n) {
			for (int i = 0; i < n; i++) {
				int start = pos;
				string();
				out.write(bytes, start, pos - start);
			}
		}
	}
}
