/*
 * Signs an HTTP GET request with headers derived from its query string and the current time.
 * getHttpGet builds the request and takes the query from sanitizeQuery. When a query exists,
 * addTimestampHeaders turns the millisecond clock into a hex seed and picks 2 or 3 rounds, and
 * addSignatureHeaders puts the round count and seed in one header and an iterated MD5 chain in the
 * other. URLs without '?' get only the gzip header.
 */
package com.mw.secure;

import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.math.BigInteger;
import java.security.MessageDigest;

public class RequestSigner {
    private static String md5Hex(String tmp) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(tmp.getBytes(), 0, tmp.length());
            // BigInteger drops leading zero nibbles, so a digest beginning with a zero nibble
            // prints shorter than 32 characters; the loop below pads it back.
            String rc = new BigInteger(1, md.digest()).toString(16).toLowerCase();

            while (rc.length() < 32) {
                rc = "0" + rc;
            }

            return rc;
        } catch (Exception e) {
        }

        return null;
    }

    private static void addSignatureHeaders(int iterations, HttpGet httpGetIns,
                                            String seedToAdd, String seedAsHeader) {
        // Value is the round count followed by the seed, e.g. 3 and "abc" give "3abc".
        httpGetIns.addHeader("MWHDR-MWHDR2", iterations + seedAsHeader);

        String sig = seedToAdd;

        for (int i = 0; i < iterations; i++) {
            // Each round hashes the seed prepended to the previous hash, starting from the query,
            // so the result depends on seed, query and round count.
            sig = md5Hex(seedAsHeader + sig);
        }

        httpGetIns.addHeader("MWHDR-MWHDR1", sig);
    }

    // Turns the current time's digits (in pairs) into 8-bit binary groups, then into hex, and signs with it.
    private static void addTimestampHeaders(String query, HttpGet httpGetObj) {
        if (query.length() == 0) {
            return;
        }

        long ts = System.currentTimeMillis();
        // The clock's parity picks 2 or 3 hashing rounds.
        int iterations = 2 + (int) (ts % 2);
        String ts_str = ts + "";

        StringBuffer sb = new StringBuffer(56);
        int offset = 0;

        while (true) {
            String tempStr = "";

            if (ts_str.length() - offset >= 2) {
                tempStr = ts_str.substring(offset, offset + 2);
                offset += 2;
            } else if (ts_str.length() - offset > 0) {
                tempStr = ts_str.substring(offset, offset + 1);
                offset += 1;
            } else {
                break;
            }

            // Each digit pair (0..99) is written in binary and zero-padded to 8 digits through a
            // decimal round trip: "07" gives 7, then "111", then "00000111".
            sb.append(String.format("%08d",
                    Integer.parseInt(
                            Integer.toBinaryString(Integer.parseInt(tempStr)))));
        }

        StringBuffer sb2 = new StringBuffer(12);
        offset = 0;

        while (sb.length() - offset > 0) {
            // Every 4 binary digits become one hex digit. Each group is 8 digits, so the length is
            // a multiple of 4 and the substring stays in range.
            sb2.append(String.format("%x",
                    Integer.parseInt(sb.substring(offset, offset + 4), 2)));
            offset += 4;
        }

        addSignatureHeaders(iterations, httpGetObj, query, sb2.toString());
    }

    private static String sanitizeQuery(String url) {
        int qsIndex = url.indexOf('?');
        String rc = null;

        if (qsIndex == -1) {
            return null;
        }

        String rc_temp = url.substring(qsIndex);
        StringBuffer sb2 = new StringBuffer(rc_temp.length());

        for (int i = 0; i < rc_temp.length(); i++) {
            // Characters outside printable ASCII 0x20..0x7e become spaces. The leading '?' is
            // kept, so the result is never empty.
            if ((rc_temp.charAt(i) >= 0x20) && (rc_temp.charAt(i) <= 0x7e)) {
                sb2.append(rc_temp.charAt(i));
            } else {
                sb2.append(' ');
            }
        }

        rc = sb2.toString();

        return rc;
    }

    public static HttpGet getHttpGet(String url) {
        HttpGet rc = new HttpGet(url);
        String qs = sanitizeQuery(url);

        if (!rc.containsHeader("Accept-Encoding")) {
            rc.addHeader("Accept-Encoding", "gzip");
        }

        if (qs != null) {
            addTimestampHeaders(qs, rc);
        }

        return rc;
    }
}
