/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * The content it ships: read once from the class path resource server-data.json.
 */
package com.calrezo.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/** Read-only content: splash image, banners, supported and latest app versions. */
public class Content {
    public static final String RESOURCE = "/server-data.json";

    public final String splashImage;
    public final List<String> banners = new ArrayList<String>();
    public final String lowestSupportedVersion;
    public final String latestVersion;
    public final String latestFile;
    /** The update package served at /files/{latestFile}: a small zip built at start. */
    public final byte[] latestPackage;

    /** Reads one of the server's data files (JSON, a comment allowed) from the class path. */
    static JsonNode read(String resource) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
        InputStream in = Content.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the class path");
        }
        try {
            try {
                return mapper.readTree(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    public Content() {
        JsonNode root = read(RESOURCE);
        splashImage = root.path("splashImage").getTextValue();
        for (JsonNode b : root.path("banners")) {
            banners.add(b.getTextValue());
        }
        lowestSupportedVersion = root.path("lowestSupportedVersion").getTextValue();
        latestVersion = root.path("latestVersion").path("version").getTextValue();
        latestFile = root.path("latestVersion").path("file").getTextValue();
        latestPackage = buildPackage(latestVersion);
    }

    private static byte[] buildPackage(String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
