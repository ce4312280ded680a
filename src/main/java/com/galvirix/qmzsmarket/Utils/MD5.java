/*
 * Computes MD5 digests of byte arrays, ByteBuffers, strings and files, and returns either raw
 * bytes or hex text from StringUtil.bytesToHexString. Each call takes a new MessageDigest from
 * getDigest, so no digest state carries over between calls.
 */
package com.galvirix.qmzsmarket.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Description: java md5
 */
public class MD5 {

    private MD5() {

    }

    /**
     * Turns the checked NoSuchAlgorithmException into a RuntimeException so callers need no try
     * block.
     */
    static MessageDigest getDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] md5(byte[] data) {
        return getDigest().digest(data);
    }

    public static byte[] md5(ByteBuffer data) {
        // update consumes the buffer's remaining bytes and leaves its position at the limit, so
        // hashing the same buffer again without rewinding gives the digest of no data.
        MessageDigest md = getDigest();
        md.update(data);
        return md.digest();
    }

    public static byte[] md5(String data) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return md5(data.getBytes());
    }

    public static String md5Hex(byte[] data) {
        return StringUtil.bytesToHexString(md5(data));
    }

    public static String md5Hex(ByteBuffer data) {
        return StringUtil.bytesToHexString(md5(data));
    }

    public static String md5Hex(String data) {
        return StringUtil.bytesToHexString(md5(data));
    }

    /**
     * Throws FileNotFoundException when the file is absent. Read errors are rethrown, and the
     * stream is closed in finally, with close errors ignored.
     */
    public static String getFileMD5(File fileToCalcHash) throws IOException {
        String result = null;
        if (!fileToCalcHash.exists()) {
            throw new FileNotFoundException(fileToCalcHash.toString());
        } else {
            InputStream input = null;
            try {

                long fileSize = fileToCalcHash.length();
                // The buffer size follows the file size, clamped to 512..65536 bytes. A 100-byte
                // file gets 512, a 2000-byte file 2000, and a 10 MB file 65536, so large files are
                // read in 64 KiB chunks.
                if (fileSize < 512L) {
                    fileSize = 512L;
                }
                if (fileSize > 65536L) {
                    // large file, use 64k buffer
                    fileSize = 65536L;
                }
                byte[] buffer = new byte[(int) fileSize];

                input = new FileInputStream(fileToCalcHash);

                MessageDigest md = getDigest();

                int n = 0;
                while ((n = input.read(buffer)) != -1) {
                    md.update(buffer, 0, n);
                }

                result = StringUtil.bytesToHexString(md.digest());
            } catch (IOException ioe) {
                throw ioe;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return result;
    }

}
