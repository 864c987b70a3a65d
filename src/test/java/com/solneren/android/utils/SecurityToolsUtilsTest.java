/*
 * Checks the RSA helpers of SecurityToolsUtils on a freshly generated key pair, with keys and
 * results passed as Base64 text. Data encrypted with either key must decrypt with the other. A
 * signature must be accepted by the JDK's MD5withRSA verifier over the decoded data.
 */
package com.solneren.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityToolsUtilsTest {

	@Test
	public void rsaRoundTripsBothWaysAndSigns() throws Exception {
		Map<Integer, String> keys = SecurityToolsUtils.generateRSAKeys();
		// The generated keys are looked up in the map under the class's public and private flag
		// constants.
		String publicKey = keys.get(SecurityToolsUtils.RSASECURITY_PUBLICKEY_FLAG);
		String privateKey = keys.get(SecurityToolsUtils.RSASECURITY_PRIVATEKEY_FLAG);

		String secret = SecurityToolsUtils.getEncodedDataByRSAPublicKey("cityId=370100", publicKey);
		assertEquals("cityId=370100", SecurityToolsUtils.getDecodedDataByRSAPrivateKey(secret, privateKey));

		String signed = SecurityToolsUtils.getEncodedDataByRSAPrivateKey("token-42", privateKey);
		assertEquals("token-42", SecurityToolsUtils.getDecodedDataByRSAPublicKey(signed, publicKey));

		byte[] data = BaseCoder.decryptBASE64("aGVsbG8=");
		// The data to sign is given as Base64 text, and the signature verifies over its decoded
		// bytes.
		String sign = SecurityToolsUtils.getRSASignByPrivateKey("aGVsbG8=", privateKey);
		Signature verifier = Signature.getInstance("MD5withRSA");
		verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(BaseCoder.decryptBASE64(publicKey))));
		verifier.update(data);
		assertTrue(verifier.verify(BaseCoder.decryptBASE64(sign)));
	}

	@Test
	public void appPublicKeyWithLineBreaksIsReadable() throws Exception {
		String secret = SecurityToolsUtils.getEncodedDataByRSAPublicKey("x",
				com.solneren.android.jinan.Config.AUTH_PUBLIC_KEY);
		// The app's configured key, which contains line breaks, is read. The 128-byte result means
		// a 1024-bit key, since RSA output is as long as the modulus.
		assertEquals(128, BaseCoder.decryptBASE64(secret).length);
	}
}
