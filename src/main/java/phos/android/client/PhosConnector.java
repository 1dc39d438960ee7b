package phos.android.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * MiddlewareConnector.setPooling(true) 일 때 쓰는 미들웨어 연결 풀.
 * 처음 요청될 때 hostName:port 로 connectionCount 개의 연결을 열고, 연결을 닫지 않고 다시 쓴다.
 */
public class PhosConnector {
	/**
	 * These are read only when the first instance is built; later changes do not reach an existing
	 * pool.
	 */
	static String hostName = null;

	static int port = -1;

	static int connectionCount = 10;

	private static PhosConnector instance = null;

	private DataOutputStream[] outputStreams;

	private DataInputStream[] inputStreams;

	private boolean[] busy;

	private PhosConnector() throws Exception {
		outputStreams = new DataOutputStream[connectionCount];
		inputStreams = new DataInputStream[connectionCount];
		busy = new boolean[connectionCount];
		for(int i=0; i<connectionCount; i++) {
			// If any connection fails, the constructor throws and instance stays null, so the next
			// getInstance opens every connection again.
			Socket sock = new Socket(hostName, port);
			outputStreams[i] = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			inputStreams[i] = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
		}
	}

	public static synchronized PhosConnector getInstance() throws Exception {
		if(instance == null) {
			instance = new PhosConnector();
		}
		return instance;
	}

	// 쉬고 있는 연결의 번호를 사용 중으로 표시하고 돌려준다. 모두 사용 중이면 -1.
	public synchronized int getStreamNo() {
		for(int i=0; i<busy.length; i++) {
			if(!busy[i]) {
				busy[i] = true;
				return i;
			}
		}
		return -1;
	}

	/**
	 * There is no busy check here: use only a number from getStreamNo, and call releaseStream
	 * afterwards or the slot stays busy.
	 */
	public DataOutputStream getOutputStream(int streamNo) {
		return outputStreams[streamNo];
	}

	public DataInputStream getInputStream(int streamNo) {
		return inputStreams[streamNo];
	}

	public synchronized void releaseStream(int streamNo) {
		busy[streamNo] = false;
	}
}
