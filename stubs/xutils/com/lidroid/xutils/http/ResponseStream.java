// Stand-in for xUtils 2: body of a successful HttpUtils.sendSync response, read as text in the
// charset the server names (UTF-8 if none).
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseStream {
    private final InputStream in;
    private final String charset;

    public ResponseStream(InputStream in, String charset) {
        this.in = in;
        this.charset = charset != null ? charset : "UTF-8";
    }

    public String readString() throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            in.close();
        }
    }
}
