/*
 * Acts as the client side of a binary request/response protocol with a middleware server, plus
 * helpers for separate update, file and image servers. execute() selects the configured back-end
 * name for the request code through setServerType, serialises the ParameterList in sendParam,
 * reads a 4-byte header, then either decodes the body in analyzeBody into a new ParameterList or
 * throws with a mapped error message. The instance field offset is a single cursor shared by every
 * encoder and decoder. Each entry point resets it to 0 before building or parsing a buffer, so two
 * such operations must not interleave on one instance. The file, image and update transfers each
 * open their own socket and use little-endian 4-byte lengths via sendInt and receiveInt.
 */
package phos.android.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

/**
 *
 * This is a MiddlewareConnector Class for Remote Procedure Call viarouers with
 * RFCAgent.
 */
public class MiddlewareConnector {
	/**
	 * Written as the fourth byte of every middleware header, after the two size bytes and the
	 * request byte.
	 */
	private static final int HEADER_FLAG = 31;

	/**
	 * Seeded from the clock and used only to make Excel file names unique within a day's folder.
	 */
	public static Random rand = new Random(System.currentTimeMillis());

	/**
	 * Shared static formatters, so makeExcelFile locks on them before use because SimpleDateFormat
	 * and DecimalFormat keep mutable state.
	 */
	public static DateFormat df = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Formats numeric Excel cells with grouping and up to four decimals, e.g. 1234567.5 becomes
	 * "1,234,567.5".
	 */
	public static DecimalFormat nf = new DecimalFormat("#,###.####");

	private boolean useDispatcher = false;

	private boolean isPooling = false;

	private String userId = null;

	private String passwd = null;

	private String serverName = null;

	private String sapr3Name = null;

	private String oracleName = null;

	private String mssqlName = null;

	private String as400Name = null;
	
	private String mysqlName = null;

	private String db2Name = null;
	
	private String dominoName = null;
	
	/**
	 * Mirrored into PhosConnector.connectionCount by setConnectionCount.
	 */
	private int connectionCount = 10;

	/**
	 * Seconds; getAgent multiplies by 1000 for the connect timeout, and smartUpdate uses it as the
	 * read timeout.
	 */
	private int connectTimeOut = 30;
	
	/**
	 * Seconds; getAgent applies it as the socket read timeout on middleware connections.
	 */
	private int executeTimeOut = 60;

	private int offset = 0;

	private String hostName = null;

	/**
	 * -1 means unset; the image, file and update server ports are checked against -1 before any
	 * connection is made.
	 */
	private int port = -1;

	private String imageServerIP = null;

	private int imageServerPort = -1;

	private String fileServerIP = null;

	private int fileServerPort = -1;

	private String updateServerIP = null;

	private int updateServerPort = -1;

	private String updateDir = null;

	private String version = null;

	private String projectName = null;

	/**
	 * Takes seconds, not milliseconds; getAgent does the conversion.
	 */
	public void setConnectTimeOut(int second) {
		this.connectTimeOut = second ;
	}
	
	public void setExecuteTimeOut(int second) {
		this.executeTimeOut = second ;
	}

	/**
	 * When true, execute borrows a stream from PhosConnector instead of opening and closing its
	 * own socket.
	 */
	public void setPooling(boolean isPooling) {
		this.isPooling = isPooling;
	}

	/**
	 * Stores only the low 8 bits, so counts above 255 wrap (300 is written as 44), and -1 becomes
	 * 0xFF.
	 */
	private void addInteger(byte[] output, int temp) {
		output[offset++] = (byte) (temp);
	}

	/**
	 * A scalar on the wire is its name then its value, each as a zero-terminated string.
	 */
	private void addScalar(byte[] output, Column scalar) {
		addString(output, scalar.getName());
		addString(output, scalar.getValue());
	}

	/**
	 * Encodes with the platform default charset and appends a 0 terminator, so it consumes
	 * bytes.length + 1 positions of output; sendParam's size arithmetic relies on exactly that
	 * count.
	 */
	private void addString(byte[] output, String temp) {
		byte[] bytes = temp.getBytes();
		int len = bytes.length;
		for (int i = 0; i < len; i++) {
			output[offset++] = bytes[i];
		}
		output[offset++] = (byte) 0x00;
	}

	/**
	 * Decodes a response body starting at offset 0 in three sections, each led by a one-byte
	 * unsigned count: scalars as name/value pairs, structures as name, field count and pairs, and
	 * tables. For a table, the first row carries name/value pairs and later rows carry values
	 * only, named by position from the first row. For example, rows=2 with columns A=1, B=2 then
	 * values 3, 4 yields rows {A=1,B=2} and {A=3,B=4}.
	 */
	private ParameterList analyzeBody(byte[] body) throws Exception {
		ParameterList response = new ParameterList();
		offset = 0;
		String name = "", value = "";

		// Counts are read unsigned, so a byte 0xFF means 255 rather than -1.
		int numScalar = Util.unsignedByteToInt(body[offset++]);
		for (int i = 0; i < numScalar; i++) {
			name = readString(body);
			value = readString(body);
			response.addInputParameter(name, value);
		}

		/** structure **/
		Structure stemp = null;
		int numField = 0;
		String structName = "";

		int numStructure = Util.unsignedByteToInt(body[offset++]);
		for (int i = 0; i < numStructure; i++) {
			structName = readString(body);
			stemp = new Structure(structName);
			numField = Util.unsignedByteToInt(body[offset++]);

			for (int j = 0; j < numField; j++) {
				name = readString(body);
				value = readString(body);
				stemp.addParameter(name, value);
			}
			response.addStructure(stemp);
		}

		/** Table **/
		int numRow = 0;
		int numColumn = 0;
		Table ttemp = null;
		String tableName = "";

		ArrayList<String> columnName = null; // 테이블에서 컬럼명만 저장한다.

		int numTable = Util.unsignedByteToInt(body[offset++]);
		for (int i = 0; i < numTable; i++) {
			tableName = readString(body);
			ttemp = new Table(tableName);

			// Row count is two bytes little-endian; masking each byte avoids sign extension, e.g.
			// 0x2C, 0x01 gives 44 | 256 = 300.
			int high = 0;
			int low = body[offset++];
			low = low & 0x000000ff;
			high = body[offset++] << 8;
			high = high & 0x0000ff00;

			// Holds the column names from the first row so later rows, which omit names, can be
			// matched by index.
			columnName = new ArrayList<String>();
			numRow = low | high;
			if (numRow > 0) {
				numColumn = Util.unsignedByteToInt(body[offset++]);
				if (numColumn > 0) {
					ttemp.appendRow();
				}
				for (int k = 0; k < numColumn; k++) {
					name = readString(body);
					columnName.add(name);
					value = readString(body);
					ttemp.setColumn(name, value);
				}
			}
			// Starts at 1 because row 0 was read above together with the column names.
			for (int j = 1; j < numRow; j++) {
				numColumn = Util.unsignedByteToInt(body[offset++]);
				if (numColumn > 0) {
					ttemp.appendRow();
				}
				for (int k = 0; k < numColumn; k++) {
					// Throws IndexOutOfBoundsException if a later row reports more columns than
					// the first row had.
					name = columnName.get(k);
					value = readString(body);
					ttemp.setColumn(name, value);
				}
			}
			response.addTable(ttemp);
		}
		return response;
	}

	/**
	 * Before closing a middleware connection, sends a bare 4-byte packet (size 4, request 0x02,
	 * header flag). Every failure is swallowed so the streams and socket still get closed.
	 */
	private void close(DataOutputStream dos, DataInputStream dis, Socket sock) {
		if (dos != null) {
			try {
				int packetSize = 0x0004;
				byte[] buffer =  new byte[4];
				
				buffer[0] = (byte)packetSize;
				buffer[1] = (byte)(packetSize >> 8);
                buffer[2] = (byte)0x02;
                buffer[3] = (byte)HEADER_FLAG;
				
                dos.write(buffer);
				dos.flush();
			} catch (Exception e) {
			}
			try {
				dos.close();
			} catch (IOException ioe) {
			}
		}
		try {
			if (dis != null)
				dis.close();
		} catch (IOException ioe) {
		}
		try {
			if (sock != null)
				sock.close();
		} catch (IOException ioe) {
		}
	}

	/**
	 * The setConnectionCount(int) method sets the number of sockets connection
	 * per server for persistent connection pool. (Use this method carefully, by
	 * the RFCAgent. ^^;;)
	 * 
	 * @param count
	 *            number of connection count
	 * @see setPooling
	 */
	public void setConnectionCount(int count) {
		// Also copied into a PhosConnector static, so the value becomes visible to every user of
		// that class, not just this instance.
		connectionCount = count;
		PhosConnector.connectionCount = count;
	}

	/**
	 * This method is used for checking if the comming version of client
	 * application is higher then the version wished.
	 * 
	 * @param 'comming
	 *            version of the system
	 * @return true if 'comming' is higher then the right version for this system.
	 */
	public boolean isVersionUP(String comming) throws Exception {
		// Sends one packet: a 4-byte header with request 0x05 and size 4 + string bytes +
		// terminator, then the version string. It then reads exactly 8 bytes and returns true only
		// when the first byte is 13; a short read or any read failure gives false rather than an
		// exception.
		Socket sock = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			sock = getAgent(hostName, port);
		} catch (Exception exc) {
			try {
				if (sock != null)
					sock.close();
			} catch (IOException ioe) {
			}
			throw new Exception("서버 연결 실패. 재시도하거나 관리자에게 문의하세요.");
		}

		try {
			dos = new DataOutputStream(new BufferedOutputStream(sock
					.getOutputStream()));
			dis = new DataInputStream(new BufferedInputStream(sock
					.getInputStream()));

			int packetSize = 0x0004;
			packetSize += comming.getBytes().length + 1;

			offset = 0;
			byte[] outStream = new byte[packetSize];

			outStream[offset++] = (byte) packetSize;
			outStream[offset++] = (byte) (packetSize >> 8);
			outStream[offset++] = (byte)0x05;	//PHOS_VERSION_COMPARE
			outStream[offset++] = (byte)0x01;
		
			addString(outStream, comming);

			sendPacket(dos, outStream);

			byte[] response = new byte[8];
			try {
				dis.readFully(response);
			} catch (Exception e) {
				response = null;
			}

			if (response == null) {
				return false;
			}

			// Only the first of the eight bytes read is examined.
			int result = response[0];
			if (result == 13) {
				return true;
			} else
				return false;
		} finally {
			// Runs the close handshake even on early returns, so the server always sees the 0x02
			// packet.
			close(dos, dis, sock);
		}
	}

	/**
	 * 미들웨어에 요청을 보내서 그 결과를 받아온다.
	 * 
	 * @param request
	 *            요청 타입
	 * @param functionName
	 *            SAP BAPI 함수명
	 * @param param
	 *            인자 리스트
	 * @param user_id
	 *            사용자 아이디
	 * @return 미들웨어의 응답 결과를 ParameterList 클래스로 반환
	 * @see ParameterList
	 * @exception 연결 시도 실패, 명령 수행 실패 등의 이유로 예외가 발생한다.
	 */
	synchronized public ParameterList execute(int request, String functionName,
			ParameterList param, String user_id) throws Exception {
		
		// Called before every request, ahead of any connection attempt.
		PhosCrypto.makeSecretKey4KTRENTAL();

		// Must run before sendParam, which writes serverName into the packet; a request code not
		// handled in setServerType leaves the previous serverName in place.
		setServerType(request);

		ParameterList res = null;

		if (user_id == null) {
			throw new Exception("id 가 입력 되지 않았습니다.");
		}

		Socket sock = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		byte[] header;
		int resCode, errorCode, packetSize, byte0, byte1, byte2, byte3;
		byte[] sizeBytes;
		String msg;
		int streamNo = -1;

		if (!isPooling) { //if not pooling
			try {
				sock = getAgent(hostName, port);
			} catch (Exception exc) {
				try {
					if (sock != null)
						sock.close();
				} catch (IOException ioe) {
				}
				throw new Exception("서버 연결 실패. 재시도 하거나 관리자에게 문의하세요.");
			}

			if (sock == null) {
				throw new Exception("서버 연결 실패. 재시도 하거나 관리자에게 문의하세요.");
			}
		} else { //if pooling
			// A stream number of -1 means no pooled stream is free, so the call fails at once
			// instead of waiting.
			streamNo = PhosConnector.getInstance().getStreamNo();
			if (streamNo == -1) {
				throw new Exception("SERVER IS BUSY in execute()");
			}
		}

		//sendParam & readFromServer
		try {
			if (!isPooling) { //if not pooling
				dos = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
				dis = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			} else { // if pooling
				dos = PhosConnector.getInstance().getOutputStream(streamNo);
				dis = PhosConnector.getInstance().getInputStream(streamNo);
			}

			try {
				sendParam(dos, request, functionName, param, user_id);
			} catch (Exception e) {
				System.out.println(e);
				throw new Exception("서버로 요청 전송 실패.");
			}

			header = readHeader(dis);
			if (header == null) {
				throw new Exception("Server로 부터 응답 수신 실패.");
			}

			// header[1] selects the outcome: 51 means a body follows, 52 means header[0] holds an
			// error code for getErrorMsg, and 0 is reported as a busy server.
			resCode = header[1];

			if (resCode == 51) {
				sizeBytes = readPacketSize(dis);
				if (sizeBytes == null) {
					throw new Exception("Server로 부터 응답 수신 실패.");
				}

				// Assembles the 4-byte little-endian total size, masking the three low bytes
				// against sign extension; the top byte needs no mask because the shift leaves
				// nothing above it.
				byte0 = sizeBytes[0];
				byte0 = byte0 & 0x000000ff;

				byte1 = sizeBytes[1] << 8;
				byte1 = byte1 & 0x0000ff00;

				byte2 = sizeBytes[2] << 16;
				byte2 = byte2 & 0x00ff0000;

				byte3 = sizeBytes[3] << 24;

				packetSize = byte3 | byte2 | byte1 | byte0;
				// The total includes the 4 header bytes and 4 size bytes already consumed, so
				// bytes 0x20, 0x01, 0, 0 give 288 and a 280-byte body is read.
				packetSize -= 8;

				byte[] body = readBody(dis, packetSize);

				if (body == null) {
					throw new Exception("Server로 부터 응답 수신 실패.");
				}

				try {
					res = analyzeBody(body);
				} catch (Exception exc) {
					System.out.println(">>>>analyzeBody() " + exc);
					throw exc;
				}
			} else {// if there's any error message just like 'resCode == 52'
				if (resCode == 52) {
					errorCode = header[0];
					msg = getErrorMsg(errorCode);
					throw new Exception(msg);
				} else if (resCode == 0 ) { // 오류인 경우에도 응답 결과를 돌려줄 수 없는
											// 그 어떤 상황이 벌어진 경우.
					throw new Exception("Server is BUSY!!!! 잠시 후 시도 해 주십시오.");
				} else {
					throw new Exception("Server로 부터 응답 수신 실패.");
				}
			}
		} finally { //close the connection
			// A pooled stream is handed back without the close packet so it can be reused; only a
			// private socket gets the close handshake.
			if (!isPooling) {
				close(dos, dis, sock);
			} else {
				PhosConnector.getInstance().releaseStream(streamNo);
			}
		}

		return res;
	}

	/**
	 * Resets the shared offset, then connects with connectTimeOut and sets executeTimeOut as the
	 * read timeout, both in seconds times 1000. Any failure closes the half-built socket and is
	 * rethrown as a generic connection error.
	 */
	private Socket getAgent(String host, int port) throws Exception {
		offset = 0;
		Socket socket = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), (connectTimeOut * 1000));
			socket.setSoTimeout(executeTimeOut * 1000);
			return socket;
		} catch (Exception exc) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
			throw new Exception("서버 연결 실패. 재시도하거나 관리자에게 문의하세요.");
		}
	}

	/**
	 * Returns len bytes all set to 0x20, the ASCII space.
	 */
	private byte[] getDummyByte(int len) {
		byte[] dummy = new byte[len];
		for (int i = 0; i < len; i++) {
			dummy[i] = (byte) 0x20;
		}

		return dummy;
	}

	// SupportErrorInfo
	private String getErrorMsg(int errorMsg) {
		// Codes 13 and 14, and anything above 20, fall to the default text "NO MESSAGE", which
		// differs from case 0's "NO_MESSAGE".
		switch (errorMsg) {
		case 0:
			return "NO_MESSAGE"; // 사용자에게 오류값을 전달할만한 상황이 벌어지지 않은 경우..
		case 1:
			return "UNKNOWN_ERROR"; // 미들웨어는 문제가 없지만 알 수 없는 오류 발생..
		case 2:
			return "SERVER_IS_BUSY"; // 서버 너무 바빠욤 ;;
		case 3:
			return "SERVER_NETWORK_ERROR"; // 지가 커넥션 못맺고 ㅠㅠ
		case 4:
			return "NOT_AUTHORIZED";
		case 5:
			return "SAPR3_CONNECTION_ERROR";
		case 6:
			return "REQUEST_CODE_ERROR";
		case 7:
			return "SERVER_INTERNAL_ERROR";
		case 8:
			return "UNKNOWN_LEGACY_SYSTEM";
		case 9:
			return "RFC_INTERNAL_ERROR";
		case 10:
			return "CREATE_PACKET_ERROR"; // 요청 인자가 잘못되었거나 연결 커넥션 에러 등
		case 11:
			return "TOO_MANY_RESULT";
		case 12:
			return "BODY_SIZE_IS_ZERO";
		case 15:
			return "암호가 일치하지 않습니다.";
		case 16:
			return "데이타가 존재하지 않습니다.";
		case 17:
			return "코드가 존재하지 않습니다.";
		case 18:
			return "필드 입력 오류입니다.";
		case 19:
			return "펑션 수행 오류입니다.";
		case 20:
			return "INVALID COMMAND";
		default:
			return "NO MESSAGE";
		}
	}

	/**
	 * Copies bytes from offset up to, but not including, the next 0 byte or the end of the array,
	 * then skips one more position. Unlike readString, it always takes at least one byte, even
	 * when the byte at offset is already 0.
	 */
	private String getString(byte[] temp) {
		String returnValue = "";
		int k = 0;
		byte[] read_data = new byte[temp.length];

		do {
			read_data[k++] = temp[offset++];

		} while ((offset != temp.length) && (temp[offset] != (byte) 0));
		offset++;

		returnValue = new String(read_data, 0, k);

		return returnValue;
	}

	/**
	 * 사용자 ID 를 반환한다.
	 * 
	 * @return 사용자 ID 를 스트링으로 반환
	 */
	public String getUser() {
		// Returns whatever setUserInfo stored, which is null until it is called.
		return userId;
	}

	/**
	 * 테이블 데이터를 탭으로 구분한 엑셀 파일로 생성한다.
	 * <p>
	 * 메시지 포맷: 헤더+data(row_1개) <br>
	 * response: String 형태로 폴더명/파일명 반환
	 * </p>
	 * 
	 * @param user_id
	 * @param table
	 * @param header
	 * @param lay_name
	 * @return excell file path
	 */
	public String makeExcelFile(String user_id, Table table, String header,
			String lay_name) throws Exception {
		// Writes a tab-separated file under ./webapps/winia/excel/<yyyyMMdd>/ named
		// <user_id>_<random long>.xls and returns "<yyyyMMdd>/<filename>". The file contains a
		// blank line, the header with commas turned into tabs, then one line per row with the
		// columns ordered by lay_name. mkdir creates one level at a time, so the ./webapps/winia
		// part must already exist.
		String foldername;
		synchronized (df) {
			foldername = df.format(new Date());
		}
		File wdir = new File("./webapps/winia/excel");

		if (!wdir.exists()) {
			wdir.mkdir();
		}
		wdir = new File(wdir, foldername);
		if (!wdir.exists()) {
			wdir.mkdir();
		}
		String filename = user_id.trim() + "_" + Long.toString(rand.nextLong())
				+ ".xls";
		File excelfile = new File(wdir, filename);
		if (!excelfile.exists()) {
			excelfile.createNewFile();
		}

		FileOutputStream fos = new FileOutputStream(excelfile);

		try {
			String temp_header = header.replace(',', '\t');
			fos.write((byte) 0x0A);
			fos.write(temp_header.getBytes());
			fos.write((byte) 0x0A);

			int numrow = table.getNumRow();
			Row row = table.getFirstRow();

			// Stops at numrow or at the first null row, whichever comes first.
			for (int i = 0; (i < numrow) && (row != null); i++) {

				String data = "";

				ArrayList<Column> list = row.getColumns();
				int numcolm = list.size();
				// Recreated for each row because tokenizing consumes it; lay_name fixes the output
				// column order regardless of the row's own order.
				StringTokenizer st = new StringTokenizer(lay_name, ",");

				while (st.hasMoreTokens()) {
					int j = 0;
					String src_cname = st.nextToken();

					// Linear search for the column whose name, with any leading '-' removed,
					// equals the token case-insensitively; only the first match is used.
					while (j < numcolm) {
						boolean numberFlag = false;
						Column column = list.get(j);
						String orginal_name = column.getName();

						String name = orginal_name;

						// a leading '-' marks a numeric column
						if (orginal_name.startsWith("-")) {
							name = name.substring(1);
							numberFlag = true;
						}

						if (!src_cname.trim().equalsIgnoreCase(name)) {
							j++;
							continue;
						}
						String value = column.getValue();
						// Blank numeric values are written as they are; a value that fails to
						// parse after removing commas is written as 0.
						if (numberFlag && !value.trim().equals("")) {
							BigDecimal temp = BigDecimal.ZERO;
							try {
								temp = new BigDecimal(value.trim().replaceAll(",", ""));
							} catch (Exception ex) {
								;
							}
							synchronized (nf) {
								value = nf.format(temp);
							}
						}
						data += value + "\t";
						break;
					}
					// j reaches numcolm only when no column matched, so the missing field is kept
					// as an empty tab-separated cell.
					if (j == numcolm) {
						data += "\t";
					}
				}

				fos.write(data.getBytes());
				fos.write((byte) 0x0A);
				try {
					row = table.getNextRow();
				} catch (Exception e) {
				}
			}
		} finally {
			fos.close();
		}

		return foldername + "/" + filename;

	}

	/**
	 * Header layout: size low byte, size high byte, request code, HEADER_FLAG. Sizes above 65535
	 * lose their upper bits here, which is why sendParam writes 0 and appends three size bytes.
	 */
	private void makeHeader(byte output[], int packetSize, int request) {
		output[offset++] = (byte) packetSize;
		output[offset++] = (byte) (packetSize >> 8);
		output[offset++] = (byte) request;
		output[offset++] = (byte) HEADER_FLAG;
	}

	/**
	 * Returns null instead of throwing when the stream ends or fails before size bytes arrive;
	 * callers treat null as a receive failure.
	 */
	private byte[] readBody(DataInputStream dis, int size) {
		byte[] body = new byte[size];
		try {
			dis.readFully(body, 0, size);
		} catch (IOException e) {
			body = null;
		}

		return body;
	}

	/**
	 * Null signals that fewer than 4 bytes could be read.
	 */
	private byte[] readHeader(DataInputStream dis) {
		byte[] header = new byte[4];
		try {
			dis.readFully(header);
		} catch (Exception e) {
			header = null;
		}
		return header;
	}

	/**
	 * Reads the 4-byte little-endian total packet size that follows a header whose result code is
	 * 51.
	 */
	private byte[] readPacketSize(DataInputStream dis) {
		byte[] length = new byte[4];
		try {
			dis.readFully(length);
		} catch (Exception e) {
			length = null;
		}
		return length;
	}

	/**
	 * Decodes the default-charset bytes from offset up to the next 0 byte and leaves offset just
	 * past that terminator. An empty string is a lone 0 byte, and a missing terminator runs past
	 * the array and throws ArrayIndexOutOfBoundsException.
	 */
	private String readString(byte[] temp) {
		String returnValue = "";
		int k = 0;
		int nowOffset = offset;

		while (temp[offset] != (byte) 0) {
			offset++;
			k++;
		}
		offset++;

		returnValue = new String(temp, nowOffset, k);

		return returnValue;
	}

	/**
	 * Canonicalises both the directory and dir + name, and throws IOException unless the result
	 * lies under the directory. The separator is appended to base so that a sibling such as "dir2"
	 * does not match "dir". dir must already end with a separator, because name is joined by plain
	 * concatenation.
	 */
	private File resolveInDir(String dir, String name) throws IOException {
		String base = new File(dir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		File target = new File(dir + name).getCanonicalFile();
		if (!target.getPath().startsWith(base)) {
			throw new IOException("invalid file name: " + name);
		}
		return target;
	}

	private void sendPacket(DataOutputStream dos, byte[] buffer)
			throws Exception {
		dos.write(buffer);
		dos.flush();
	}

	private void sendParam(DataOutputStream dos, int request,
			String functionName, ParameterList param, String user_id)
			throws Exception {

		// The total is what param.getAllBytes() reports, plus the 4 header bytes, each
		// zero-terminated string, the three one-byte section counts and the extra bytes below; it
		// must equal the bytes actually written or the buffer overflows or is sent short.
		int packetSize = param.getAllBytes();

		// request 값을 전달하기 위해
		packetSize += 0x0004;

		// user_id 값
		packetSize += (user_id.getBytes().length + 1);

		// serverName 값
		packetSize += (serverName.getBytes().length + 1);

		// functionName 값
		if (functionName != null) {
			packetSize += (functionName.getBytes().length + 1);
		}

		// Scalar, Structure, Table 개수
		packetSize += 0x03;

		// 행이 127개를 넘는 Table 은 행 수에 2바이트를 더 쓴다.
		int numTable = 0;
		ArrayList<Table> tableList = param.getAllTable();
		if (tableList != null) {
			numTable = tableList.size();
		}
		Table table = null;
		for (int x = 0; x < numTable; x++) {
			table = tableList.get(x);
			// Tables over 127 rows write a 0xFF marker in the count byte followed by two row-count
			// bytes, hence the two extra bytes.
			if (table.numRow > 127) {
				packetSize += 2;
			}
		}
		// if packetSize is bigger than 65535
		if (packetSize > 65535) {
			// Adds the three size bytes written after a header whose own size field is 0.
			packetSize += 3;
		}

		offset = 0;

		byte[] buffer = new byte[packetSize];

		if (packetSize > 65535) {
			// For large packets the 16-bit header size is written as 0 and the real size follows
			// in three little-endian bytes, limiting packets to 24 bits, e.g. 70000 is sent as
			// 0x70, 0x11, 0x01.
			makeHeader(buffer, 0 ,request);
			buffer[offset++] = (byte)packetSize;
			buffer[offset++] = (byte)(packetSize >> 8);
			buffer[offset++] = (byte)(packetSize >> 16);
		} else {
			makeHeader(buffer, packetSize, request);
		}

		addString(buffer, user_id);
		// serverName을 추가한다.
		addString(buffer, serverName);
		
		//function name 값
		if (functionName != null) {
			addString(buffer, functionName);
		}

		//Scalar 값
		ArrayList<Column> scalarList = param.getScalar();
		int numScalar = 0;
		if (scalarList != null) {
			numScalar = scalarList.size();
		}
		addInteger(buffer, numScalar);
		Column column = null;
		for (int x = 0; x < numScalar; x++) {
			column = scalarList.get(x);
			addScalar(buffer, column);
		}

		//Structure 값
		ArrayList<Structure> structList = param.getAllStructure();
		int numStructure = 0;
		if (structList != null) {
			numStructure = structList.size();
		}

		addInteger(buffer, numStructure);
		Structure structure = null;
		for (int x = 0; x < numStructure; x++) {
			structure = structList.get(x);
			int numField = structure.fieldCount;
			addString(buffer, structure.getName());
			addInteger(buffer, numField);

			scalarList = structure.getScalarData();
			if (scalarList != null) {
				column = null;
				// Iterates up to fieldCount and reads from getScalarData(), so the list must hold
				// at least fieldCount entries.
				for (int y = 0; y < numField; y++) {
					column = scalarList.get(y);
					addScalar(buffer, column);
				}
			}
		}

		// Table을 추가한다.
		numTable = 0;
		tableList = param.getAllTable();
		if (tableList != null) {
			numTable = tableList.size();
		}

		addInteger(buffer, numTable);

		Table t = null;

		for (int i = 0; i < numTable; i++) {
			t = tableList.get(i);

			addString(buffer, t.getName());

			if (t.numRow > 127) {
				// -1 is stored as 0xFF, the marker telling the receiver that two row-count bytes
				// follow.
				addInteger(buffer, -1);

				buffer[offset++] = (byte) t.numRow;
				buffer[offset++] = (byte) (t.numRow >> 8);
			} else {
				addInteger(buffer, t.numRow);
			}

			//Row
			Row r = t.getFirstRow();

			// When a table has fewer Row objects than numRow, each remaining row is sent as a zero
			// column count so the receiver still sees numRow rows.
			for (int k = 0; k < t.numRow; k++) {
				int numColumn = 0;
				if (r != null) {
					ArrayList<Column> cl = r.getColumns();
					numColumn = cl.size();
					addInteger(buffer, numColumn);
					Column c = null;
					for (int m = 0; m < numColumn; m++) {
						c = cl.get(m);
						addScalar(buffer, c);
					}
					try {
						r = t.getNextRow();
					} catch (Exception e) {
					}
				} else {
					addInteger(buffer, numColumn);
				}
			}
		}

		sendPacket(dos, buffer);
	}

	/**
	 * Also copied into PhosConnector's statics, so the pooled connections target the same host and
	 * port.
	 */
	public void setMiddlewareInfo(String host, int port) {
		hostName = host;
		this.port = port;
		PhosConnector.hostName = host;
		PhosConnector.port = port;
	}

	public void setMSSQLInfo(String _groupName) {
		mssqlName = _groupName;
	}

	public void setMSSQLInfo(String ip, String port, String dbName) {
		mssqlName = ip + "-" + port + "-" + dbName;
	}

	public void setMSSQL2000Info(String ip, String port) {
		mssqlName = ip + "-" + port;
	}

	public void setOracleInfo(String _groupName) {
		oracleName = _groupName;
	}

	public void setOracleInfo(String _ip, String _port, String _sid) {
		oracleName = _ip + "-" + _port + "-" + _sid;
	}

	public void setOracleInfo(String _ip, String _port, String _sid,
			String _userID) {
		oracleName = _ip + "-" + _port + "-" + _sid + "-" + _userID;
	}
	
	public void setDB2Info(String _ip, String _port, String _sid){
		db2Name = _ip + "-" + _port + "-" + _sid ;
	}

	public void setMySQLInfo(String _ip, String _port, String _dbName) {
		mysqlName = _ip + "-" + _port + "-" + _dbName;
	}

	public void setAS400Info(String _ip) {
		as400Name = _ip;
	}

	public void setSAPInfo(String _sapIP, String _clientNo, String _systemNo) {
		sapr3Name = _sapIP + "-" + _clientNo + "-" + _systemNo;
	}
	
	public void setDominoInfo(String _ip) {
		dominoName = _ip;
	}

	//set server type
	public void setServerType(int request) {
		// Maps a request code to one of the configured back-end names and stores it in serverName
		// for sendParam. Codes not listed leave serverName unchanged, and a name that was never
		// set makes sendParam fail when it calls getBytes on null.
		switch (request) {
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 90:
		case 98:
		case 99:
			//sapR3
			serverName = sapr3Name;
			break;
		case 20:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 44:
		case 47:
		case 48:
		case 49:
		case 50:
		case 59:
		case 60:			
			//MSSQL
			serverName = mssqlName;
			break;
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
			//Oracle
			serverName = oracleName;
			break;
		case 41:
		case 42:
		case 43:
		case 45:
		case 46:
			//As400
			serverName = as400Name;
			break;
		case 61:
		case 62:
		case 65:
		case 66:
		case 67:
		case 68:
			//MySQL
			serverName = mysqlName;
			break;
		case 73:
		case 74:
		case 77:
		case 78:
			//Domino
			serverName = dominoName;
			break;

		case 91:
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
			//DB2
			serverName = db2Name;
		default :
			break;
		}
	}

	/**
	 * 사용자 ID를 설정한다.
	 * 
	 * @param userId
	 *            &nbsp; 사용자 ID
	 * @param password
	 *            &nbsp; 사용자 패스워드
	 */
	public void setUserInfo(String userId, String password) {
		// Only userId is read back, via getUser; execute takes its user id as a parameter instead.
		this.userId = userId;
		this.passwd = password;
	}

	/**
	 * 미들웨어와 통신할 때 Dispatcher 를 사용하는지 설정한다. <br>
	 * <br>
	 * 
	 * @param useDispatcher
	 *            true 일 경우 Dispatcher 를 사용하고, false 일 경우 사용하지 않는다.
	 */
	public void setUseDispatcher(boolean useDispatcher) {
		this.useDispatcher = useDispatcher;
	}

	/**
	 * Image Server 의 정보를 세팅하다.
	 * 
	 * @param ip
	 *            Image Server 의 IP &nbsp;
	 * @param port
	 *            Image Server 의 Port
	 */
	public void setImageServerInfo(String ip, int port) {
		this.imageServerIP = ip;
		this.imageServerPort = port;
	}

	/**
	 * File Server 의 정보를 세팅하다.
	 * 
	 * @param ip
	 *            File Server 의 IP &nbsp;
	 * @param port
	 *            File Server 의 Port
	 */
	public void setFileServerInfo(String ip, int port) {
		this.fileServerIP = ip;
		this.fileServerPort = port;
	}

	/**
	 * Update Server 의 정보를 세팅하다.
	 * 
	 * @param ip
	 *            Update Server 의 IP &nbsp;
	 * @param port
	 *            Update Server 의 Port
	 * @param dir
	 *            클라이언트 파일 저장 디렉터리
	 */
	public void setUpdateServerInfo(String ip, int port, String dir) {
		// Appends '/' when dir has neither separator, because resolveInDir joins it to file names
		// by concatenation; a null dir throws here.
		this.updateServerIP = ip;
		this.updateServerPort = port;
		this.updateDir = dir;
		if (!this.updateDir.endsWith("/") && !this.updateDir.endsWith("\\")) {
			this.updateDir += "/";
		}
	}

	/**
	 * Version 과 ProjectName 을 세팅한다.
	 * 
	 * @param version
	 *            (현재 클라이언트 번전) &nbsp;
	 * @param name
	 *            (프로젝트 이름)
	 */
	public void setVersionAndProjectName(String version, String name) {
		// Trimmed because smartUpdate sends the lengths and bytes exactly as stored.
		this.version = version.trim();
		this.projectName = name.trim();
	}

	/**
	 * Update Server 와 통신하여, 업데이트할 파일을 다운로드한다.
	 * 
	 * @return 최신 버전을 반환 "-1" 반환 시에는 프로젝트 이름을 못 찾은 경우 "0" 반환 시에는 지정한 버전이랑 최신
	 *         버전이 같으므로 업데이트할 파일이 없는 경우
	 */
	public String smartUpdate() throws Exception {

		// Sends the project name and version, each as a little-endian int length followed by one
		// byte per char, then reads a file count: -1 and 0 return at once. Otherwise, for each
		// file it reads a name length, name, size and contents and writes them into updateDir. It
		// finally reads the new version string and returns it.
		String new_version = "none";

		if (updateServerIP == null || updateServerPort == -1 || updateDir == null) {
			throw new Exception("undefined update server info");
		}

		if (version == null || projectName == null) {
			throw new Exception("undefined version and projectname");
		}

		File u_dir = new File(updateDir);
		if (!u_dir.exists()) {
			u_dir.mkdir();
		}

		// Unlike getAgent, this connects without a connect timeout; connectTimeOut is used only as
		// the read timeout.
		Socket sock = new Socket(updateServerIP, updateServerPort);
		sock.setSoTimeout(connectTimeOut * 1000);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());

		int count, filename_size, filesize, str_size;

		try {
			sendInt(dos, projectName.length());
			dos.writeBytes(projectName);

			sendInt(dos, version.length());
			dos.writeBytes(version);

			count = receiveInt(dis);
			if (count == -1)
				return "-1"; // 프로젝트명 오류.
			if (count == 0)
				return "0"; // 최신 버전과 같다.

			for (int i = 0; i < count; i++) {
				filename_size = receiveInt(dis);
				byte[] nameBytes = new byte[filename_size];
				dis.readFully(nameBytes);
				String filename = new String(nameBytes);

				filesize = receiveInt(dis);
				byte[] buf = readBody(dis, filesize);
				if (buf == null) {
					throw new Exception("failed to receive " + filename);
				}

				// Fails with IOException before writing if the server-supplied name resolves
				// outside updateDir.
				File target = resolveInDir(updateDir, filename);
				// Deleting first makes RandomAccessFile start from an empty file, so a shorter
				// download leaves no old trailing bytes.
				try { // -- 기존에 같은 이름의 화일이 있을시 삭제
					target.delete();
				} catch (Exception ex) {
				}
				// 서버에서 다운받은 화일을 기록
				RandomAccessFile raf = new RandomAccessFile(
						target, "rw");
				raf.write(buf);
				raf.close();
			}

			// 새 버전 정보 추가.
			str_size = receiveInt(dis);

			byte[] buf = new byte[str_size];
			dis.readFully(buf);

			new_version = new String(buf);
			return new_version;
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 도메인을 사용하는 Update Server 와 통신하여, 업데이트할 파일을 다운로드한다.
	 * 
	 * @return 최신 버전을 반환 "-1" 반환 시에는 프로젝트 이름을 못 찾은 경우 "0" 반환 시에는 지정한 버전이랑 최신
	 *         버전이 같으므로 업데이트할 파일이 없는 경우
	 */
	public String smartUpdateFromDomain() throws Exception {

		// Same exchange as smartUpdate, but it resolves updateServerIP as a host name first and
		// applies connectTimeOut to the connect instead of to reads.
		String new_version = "none";

		if (updateServerIP == null || updateServerPort == -1 || updateDir == null) {
			throw new Exception("undefined update server info");
		}

		if (version == null || projectName == null) {
			throw new Exception("undefined version and projectname");
		}

		File u_dir = new File(updateDir);
		if (!u_dir.exists()) {
			u_dir.mkdir();
		}

		InetAddress addr = InetAddress.getByName(updateServerIP);
		SocketAddress sockaddr = new InetSocketAddress(addr, updateServerPort);

		Socket sock = new Socket();
		sock.connect(sockaddr, (connectTimeOut * 1000)); // 연결 타임아웃 설정
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());

		int count, filename_size, filesize, str_size;

		try {
			sendInt(dos, projectName.length());
			dos.writeBytes(projectName);

			sendInt(dos, version.length());
			dos.writeBytes(version);

			count = receiveInt(dis);
			if (count == -1)
				return "-1"; // 프로젝트명 오류.
			if (count == 0)
				return "0"; // 최신 버전과 같다.

			for (int i = 0; i < count; i++) {
				filename_size = receiveInt(dis);
				byte[] nameBytes = new byte[filename_size];
				dis.readFully(nameBytes);
				String filename = new String(nameBytes);

				filesize = receiveInt(dis);
				byte[] buf = readBody(dis, filesize);
				if (buf == null) {
					throw new Exception("failed to receive " + filename);
				}

				File target = resolveInDir(updateDir, filename);
				try { // -- 기존에 같은 이름의 화일이 있을시 삭제
					target.delete();
				} catch (Exception ex) {
				}
				// 서버에서 다운받은 화일을 기록
				RandomAccessFile raf = new RandomAccessFile(
						target, "rw");
				raf.write(buf);
				raf.close();
			}

			// 새 버전 정보 추가.
			str_size = receiveInt(dis);
			byte[] buf = new byte[str_size];
			dis.readFully(buf);

			new_version = new String(buf);
			return new_version;
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * File Server 서버로부터 파일을 다운로드한다.
	 * 
	 * @param toDir
	 *            파일을 다운로드할 디렉터리 이름
	 * @param path
	 *            File Server 서버 상의 디렉터리 이름을 포함한 파일 이름
	 */
	public void receiveFile(String toDir, String path) throws Exception {
		// Request bytes are 2, 2, 1, then a one-byte path length and the path. The reply is a
		// one-byte unsigned name length, the name, a 4-byte little-endian size and the contents,
		// saved under toDir with the server's name. Path byte lengths above 255 do not fit the
		// length byte.
		if (fileServerIP == null || fileServerIP.equals("")
				|| fileServerPort == -1) {
			throw new Exception("undefined file server info.");
		}

		if (!toDir.endsWith("/") && !toDir.endsWith("\\")) {
			toDir += "/";
		}

		Socket sock = new Socket(fileServerIP, fileServerPort);
		// Fixed 10-second read timeout, independent of the configured timeouts.
		sock.setSoTimeout(10000);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());
        
		try {
			dos.writeByte(2);
			dos.writeByte(2);
			dos.writeByte(1);
			dos.writeByte(path.getBytes().length);
			dos.write(path.getBytes());

			int res = dis.readUnsignedByte();
			byte[] buff = new byte[res];
			dis.readFully(buff);

			String filename = new String(buff);
			int filesize = receiveInt(dis);

			buff = readBody(dis, filesize);
			if (buff == null) {
				throw new Exception("failed to receive " + filename);
			}
			RandomAccessFile raf = new RandomAccessFile(resolveInDir(toDir, filename), "rw");

			raf.write(buff);
			// Truncates the file in case an existing one was longer than the download.
			raf.setLength(buff.length);

			raf.close();
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * File Server 서버로부터 파일을 다운로드한다.
	 * 
	 * @param toDir
	 *            서버에서 받은 파일을 저장할 로컬 디렉터리
	 * @param serverDirNo
	 *            File Server 서버 상의 디렉터리 번호
	 * @param subDirName
	 *            File Server 서버 상의 디렉터리 이름 밑의 하위 디렉터리 이름
	 */
	public void receiveFilesFromDir(String toDir, int serverDirNo,
			String subDirName) throws Exception {
		// Requests every file of server directory serverDirNo/subDirName with bytes 5, the
		// directory number and the trimmed subdirectory length. An empty subdirectory sends length
		// 0 and no name bytes. The reply is a one-byte file count, each file framed as in
		// receiveFile.
		if (fileServerIP == null || fileServerIP.equals("")
				|| fileServerPort == -1) {
			throw new Exception("undefined file server info.");
		}

		if (!toDir.endsWith("/") && !toDir.endsWith("\\")) {
			toDir += "/";
		}

		Socket sock = new Socket(fileServerIP, fileServerPort);
		sock.setSoTimeout(10000);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());

		try {
			dos.writeByte(5);
			dos.writeByte(serverDirNo);
			dos.writeByte(subDirName.trim().length());
			if (subDirName.trim().length() > 0) {
				dos.writeBytes(subDirName.trim());
			}

			byte[] buff = null;
			RandomAccessFile raf = null;
			int res;
			String filename;
			int filesize;

			int recvFileCount = dis.readUnsignedByte();
			for (int i = 0; i < recvFileCount; i++) {
				res = dis.readUnsignedByte();
				buff = new byte[res];
				dis.readFully(buff);

				filename = new String(buff);
				filesize = receiveInt(dis);

				buff = readBody(dis, filesize);
				if (buff == null) {
					throw new Exception("failed to receive " + filename);
				}
				raf = new RandomAccessFile(resolveInDir(toDir, filename), "rw");
				raf.write(buff);
				raf.setLength(buff.length);
				raf.close();
			}
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 정수를 리틀 엔디안 4바이트로 전송한다.
	 * 
	 * @param dos
	 * @param num
	 * @throws Exception
	 */
	public void sendInt(DataOutputStream dos, int num) throws Exception {
		// Little-endian: 0x12345678 is sent as 0x78, 0x56, 0x34, 0x12.
		byte[] outStream = new byte[4];
		outStream[0] = (byte) num;
		outStream[1] = (byte) (num >> 8);
		outStream[2] = (byte) (num >> 16);
		outStream[3] = (byte) (num >> 24);
		dos.write(outStream);
	}

	/**
	 * 리틀 엔디안 4바이트 정수를 수신한다.
	 * 
	 * @param dis
	 * @return 수신한 정수
	 * @throws Exception
	 */
	public int receiveInt(DataInputStream dis) throws Exception {
		// Reverses sendInt; the low three bytes are masked so negative byte values do not spread
		// sign bits, e.g. 0xFF, 0, 0, 0 gives 255.
		byte[] buff = new byte[4];
		dis.readFully(buff);

		int byte0 = buff[0];
		byte0 = byte0 & 0x000000ff;

		int byte1 = buff[1] << 8;
		byte1 = byte1 & 0x0000ff00;

		int byte2 = buff[2] << 16;
		byte2 = byte2 & 0x00ff0000;

		int byte3 = buff[3] << 24;

		return byte0 | byte1 | byte2 | byte3;
	}

	/**
	 * 이미지 서버에 이미지를 업로드한다.
	 * 
	 * @param path
	 *            업로드 할 원도우 경로를 포함한 화일 이름
	 */
	public void sendImage(String path) throws Exception {
		// Sends bytes 1, 1, the name length, the file name after the last '\' or, if none, the
		// last '/', then a 4-byte length and the whole file read into memory. It then blocks until
		// the server returns one byte; a stream end there throws EOFException.
		if (imageServerIP == null || imageServerIP.equals("")
				|| imageServerPort == -1) {
			throw new Exception("undefined image server info.");
		}
		File imageFile = new File(path);
		if (!imageFile.exists()) {
			throw new Exception("File not found.");
		}
		Socket sock = new Socket(imageServerIP, imageServerPort);
		sock.setSoTimeout(10000);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());

		DataInputStream fis = null;
		try {
			int pos = path.lastIndexOf('\\');
			if (pos == -1) {
				pos = path.lastIndexOf('/');
			}

			String sourceFileName = path.substring(pos + 1);

			dos.writeByte(1);
			dos.writeByte(1);
			dos.writeByte(sourceFileName.getBytes().length);
			dos.write(sourceFileName.getBytes());

			// The cast keeps only the low 32 bits of the length, so files must stay under 2 GB.
			int fileLength = (int) imageFile.length();
			sendInt(dos, fileLength);

			fis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(imageFile)));
			byte[] b = new byte[fileLength];
			fis.readFully(b);

			dos.write(b, 0, fileLength);
			dos.flush();

			dis.readByte();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * 이미지 서버에 이미지를 업로드한다.
	 * 
	 * @param path
	 *            업로드 할 원도우 경로를 포함한 화일 이름
	 */
	public void sendImage2Dir(String path, int dirNumber) throws Exception {
		// Like sendImage but with opcode 4, a target directory number byte after the second 1, a
		// 60-second timeout, and the file streamed in 512-byte chunks instead of loaded whole.
		if (imageServerIP == null || imageServerIP.equals("")
				|| imageServerPort == -1) {
			throw new Exception("undefined image server info.");
		}
		File imageFile = new File(path);
		if (!imageFile.exists()) {
			throw new Exception("File not found.");
		}
		Socket sock = new Socket(imageServerIP, imageServerPort);
		sock.setSoTimeout(60000);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());

		DataInputStream fis = null;
		try {
			int pos = path.lastIndexOf('\\');
			if (pos == -1) {
				pos = path.lastIndexOf('/');
			}

			String sourceFileName = path.substring(pos + 1);

			dos.writeByte(4);
			dos.writeByte(1);
			dos.writeByte(dirNumber);
			dos.writeByte(sourceFileName.getBytes().length);
			dos.write(sourceFileName.getBytes());

			int fileLength = (int) imageFile.length();
			sendInt(dos, fileLength);

			fis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(imageFile)));

			int leng = 0;
			int maxsize = 512;
			byte[] b = new byte[maxsize];

			while ((leng = fis.read(b)) > 0) {
				dos.write(b, 0, leng);
				dos.flush();
			}
			dis.readByte();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * 파일 서버에 파일을 업로드한다.
	 * 
	 * @param path
	 *            업로드 할 원도우 경로를 포함한 화일 이름
	 */
	public void sendFile(String path) throws Exception {
		// Same framing and acknowledgement byte as sendImage, sent to the file server, with the
		// length encoded inline instead of via sendInt.
		if (fileServerIP == null || fileServerIP.equals("")
				|| fileServerPort == -1) {
			throw new Exception("undefined file server info.");
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new Exception("File not found.");
		}
		Socket sock = new Socket(fileServerIP, fileServerPort);
		sock.setSoTimeout(10000);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());

		DataInputStream fis = null;
		try {
			int pos = path.lastIndexOf('\\');
			if (pos == -1) {
				pos = path.lastIndexOf('/');
			}

			/* 넘겨 받은 파일명를 떼어 냄. */
			String sourceFileName = path.substring(pos + 1);

			dos.writeByte(1);
			dos.writeByte(1);
			dos.writeByte(sourceFileName.getBytes().length);
			dos.write(sourceFileName.getBytes());

			int fileLength = (int) file.length();

			byte[] outStream = new byte[4];
			outStream[0] = (byte) fileLength;
			outStream[1] = (byte) (fileLength >> 8);
			outStream[2] = (byte) (fileLength >> 16);
			outStream[3] = (byte) (fileLength >> 24);
			dos.write(outStream);

			fis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			byte[] b = new byte[fileLength];
			fis.readFully(b);

			dos.write(b, 0, fileLength);
			dos.flush();

			dis.readByte();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * 이미지 서버에 이미지 그룹에 업로드한다.
	 * 
	 * @param destPath
	 *            그룹명
	 * @param srcPath
	 *            업로드 할 원도우 경로를 포함한 화일 이름
	 */
	public void sendImageGroup(String destPath, String srcPath)
			throws Exception {
		// Opcode 3, then the group name length as four single-digit bytes, the group name, the
		// file name and the file. Taking the larger of the two separator positions handles paths
		// that mix '\' and '/'.
		if (imageServerIP == null || imageServerIP.equals("") || imageServerPort == -1) {
			throw new Exception("unknown image server info.");
		}
		File imageFile = new File(srcPath);
		if (!imageFile.exists()) {
			throw new Exception("File not found.");
		}
		Socket sock = new Socket(imageServerIP, imageServerPort);
		sock.setSoTimeout(10000);
		DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
		DataInputStream dis = new DataInputStream(sock.getInputStream());

		DataInputStream fis = null;
		try {
			String sourceFileName = srcPath.substring(Math.max(srcPath.lastIndexOf('\\'), srcPath.lastIndexOf('/')) + 1);

			dos.writeByte(3);

			// group name length sent as decimal digits
			int destPathLength = destPath.length();
			// Digits are thousands, hundreds, tens and units, e.g. length 57 is sent as 0, 0, 5,
			// 7; lengths of 10000 or more send a first byte above 9.
			dos.writeByte(destPathLength / 1000);
			dos.writeByte((destPathLength / 100) % 10);
			dos.writeByte(((destPathLength / 10) % 100) % 10);
			dos.writeByte(((destPathLength % 1000) % 100) % 10);
			// The digits count chars but default-charset bytes are written, so the two agree only
			// for single-byte characters.
			dos.write(destPath.getBytes());
			dos.writeByte(sourceFileName.getBytes().length);
			dos.write(sourceFileName.getBytes());

			int fileLength = (int) imageFile.length();

			byte[] outStream = new byte[4];
			outStream[0] = (byte) fileLength;
			outStream[1] = (byte) (fileLength >> 8);
			outStream[2] = (byte) (fileLength >> 16);
			outStream[3] = (byte) (fileLength >> 24);
			dos.write(outStream);

			fis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(imageFile)));
			byte[] b = new byte[fileLength];
			fis.readFully(b);

			dos.write(b, 0, fileLength);
			dos.flush();

			dis.readByte();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (sock != null)
					sock.close();
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Demonstration entry point that downloads directory 1, subdirectory "user1", from a file
	 * server on the local host into c:/temp/to.
	 */
	public static void main(String argv[]) {

		MiddlewareConnector mc = new MiddlewareConnector();

		mc.setFileServerInfo("127.0.0.1",7495);
		
		try {
			mc.receiveFilesFromDir("c:/temp/to",1, "user1");
		} catch (Exception exc) {
			System.out.println(exc);
		}
	}
}
