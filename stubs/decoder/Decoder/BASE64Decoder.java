// Stand-in for Decoder.BASE64Decoder, a hand-copied Base64 decoder jar that no registry serves.
// It hands on to java.util.Base64 (MIME), which skips line breaks and other non-alphabet
// characters; malformed input becomes an IOException.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        if (text == null) {
            throw new IOException("no input");
        }
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
