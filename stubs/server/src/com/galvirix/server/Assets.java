/*
 * Produces the bytes that the test server serves for images and packages. png builds an 8-bit RGB
 * image in one colour: each row is a zero filter byte followed by w copies of the colour, and the
 * rows are deflated into one IDAT chunk between IHDR and IEND. apk runs aapt on a generated
 * manifest in a fresh temp directory and caches the result by app id, and a non-zero exit throws
 * IOException.
 */
package com.galvirix.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Replacement for the market's file hosts: placeholder PNG images (one solid colour per app) and
 * real APK files that Debian's aapt builds from a manifest for each catalogue package.
 */
public class Assets {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private final Map<String, byte[]> apks = new HashMap<String, byte[]>();

    /**
     * A w x h PNG of one colour ("RRGGBB").
     */
    byte[] png(String color, int w, int h) throws IOException {
        int rgb = Integer.parseInt(color, 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) {
            deflate.write(row);
        }
        deflate.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * The app's APK, built once with aapt from a manifest naming its package and version.
     */
    synchronized byte[] apk(Catalogue.App app) throws IOException, InterruptedException {
        byte[] apk = apks.get(app.appId);
        if (apk == null) {
            File dir = Files.createTempDirectory("market-apk").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            File out = new File(dir, app.packageName + ".apk");
            String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + app.packageName + "\" android:versionCode=\"" + app.verCode + "\""
                    + " android:versionName=\"" + app.verName + "\">"
                    + "<application android:label=\"" + app.name + "\"/></manifest>";
            Files.write(manifest.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK,
                    "-F", out.getPath()).redirectErrorStream(true).start();
            if (p.waitFor() != 0) {
                throw new IOException("aapt failed for " + app.packageName);
            }
            apk = Files.readAllBytes(out.toPath());
            apks.put(app.appId, apk);
        }
        return apk;
    }
}
