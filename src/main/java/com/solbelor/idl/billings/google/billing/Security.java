package com.solbelor.idl.billings.google.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's Play signature against the app's Base64 X.509 RSA public key. */
public class Security {
    /**
     * True only when signature is a valid Base64 SHA1withRSA signature of signedData's UTF-8 bytes.
     * Empty input gives false; a key that cannot be decoded throws.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws GeneralSecurityException {
        // Any empty argument gives false before the key is parsed, so only a non-empty key can
        // make this throw.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        // A key that does not parse as an X.509 RSA public key throws GeneralSecurityException
        // instead of returning false; the test relies on that.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        // The signature covers these exact UTF-8 bytes, so one changed character in signedData
        // fails verification.
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        // A signature that does not decode or does not match gives false here instead of throwing.
        try {
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | SignatureException e) {
            return false;
        }
    }
}
