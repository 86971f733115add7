/*
 * Makes and checks HmacSHA256 checksums through one lazily created shared instance. verifycheckSum
 * recomputes the value with genrateCheckSum and compares the two, so both depend on the same
 * joining rules.
 */
package com.lorbevo.paytm;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed checksum of payment parameters: HmacSHA256 under the merchant key over the parameters
 * in key order, written as "KEY1=value1|KEY2=value2|...", given as lower-case hex. The
 * CHECKSUMHASH parameter itself is left out, so a map that already carries its checksum can be
 * verified.
 */
public class CheckSumServiceHelper {

    private static final String CHECKSUM_KEY = "CHECKSUMHASH";

    private static CheckSumServiceHelper checkSumServiceHelper;

    private CheckSumServiceHelper() {
    }

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized CheckSumServiceHelper getCheckSumServiceHelper() {
        if (checkSumServiceHelper == null) {
            checkSumServiceHelper = new CheckSumServiceHelper();
        }
        return checkSumServiceHelper;
    }

    public String genrateCheckSum(String key, TreeMap<String, String> paramMap) throws Exception {
        StringBuilder data = new StringBuilder();
        // TreeMap iterates in key order, so {ORDER_ID=o7, MID=m1, CHECKSUMHASH=x} gives
        // MID=m1|ORDER_ID=o7. The separator goes before every entry except the first.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            if (CHECKSUM_KEY.equals(entry.getKey())) {
                continue;
            }
            if (data.length() > 0) {
                data.append('|');
            }
            // A null value adds KEY= with nothing after it.
            data.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] hash = mac.doFinal(data.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking gives 0 to 255, so byte -1 prints as ff. %02x pads 10 to 0a, so the 32-byte
            // MAC always gives 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * True only when checkSum is the checksum of these parameters under this key.
     */
    public boolean verifycheckSum(String key, TreeMap<String, String> paramMap, String checkSum) throws Exception {
        if (checkSum == null) {
            return false;
        }
        String expected = genrateCheckSum(key, paramMap);
        // Compares exact bytes, so the hex must be lower-case: an upper-case copy of the right
        // value fails.
        return MessageDigest.isEqual(expected.getBytes("UTF-8"), checkSum.getBytes("UTF-8"));
    }
}
