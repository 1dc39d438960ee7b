package phos.android.client;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * execute 가 요청마다 먼저 부르는 비밀키(AES) 생성. 키는 한 번만 만들어 보관한다.
 */
public class PhosCrypto {
	private static SecretKey secretKey = null;

	public static synchronized void makeSecretKey4KTRENTAL() throws Exception {
		// Later calls keep the first key; synchronized so two concurrent first calls cannot both
		// generate one.
		if(secretKey == null) {
			secretKey = KeyGenerator.getInstance("AES").generateKey();
		}
	}
}
