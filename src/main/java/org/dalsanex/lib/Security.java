package org.dalsanex.lib;

import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;

/**
 * Nonces for the billing requests, and the check of the signed purchase data the service sends.
 */
public class Security {
    private static final String TAG = "Security";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Nonces sent and not yet answered. */
    private static final HashSet<Long> sKnownNonces = new HashSet<Long>();
    private static PublicKey sPublicKey;

    /**
     * @param publicKey the developer's key: a base64 X.509 RSA public key
     */
    public static void setPublicKey(String publicKey) {
        try {
            sPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "invalid public key", e);
            sPublicKey = null;
        }
    }

    static long generateNonce() {
        long nonce = RANDOM.nextLong();
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * Returns the signed data as JSON when the signature (SHA1withRSA, base64) verifies with the
     * developer's key and the data's nonce is one that was sent, using the nonce up; else null.
     */
    static JSONObject verifyPurchase(String signedData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(sPublicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return null;
            }
            JSONObject data = new JSONObject(signedData);
            return sKnownNonces.remove(data.getLong("nonce")) ? data : null;
        } catch (Exception e) {
            Log.w(TAG, "purchase data not verified", e);
            return null;
        }
    }
}
