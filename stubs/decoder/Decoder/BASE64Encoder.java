// Stand-in for Decoder.BASE64Encoder, a hand-copied Base64 encoder jar that no registry serves.
// It hands on to java.util.Base64 (MIME): lines of 76 characters, each ending with "\n",
// the last one included, as the old encoder wrote them.
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {

    private static final Base64.Encoder MIME =
            Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII));

    public String encodeBuffer(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        return MIME.encodeToString(data) + "\n";
    }
}
