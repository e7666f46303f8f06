/*
 * Stand-in for the phone's "ISO10646" text encoding (UCS-2, big-endian), which the MIDlet's
 * record store code asks for and Java SE does not have. Registered through
 * META-INF/services/java.nio.charset.spi.CharsetProvider on the run and test class path; the
 * coding itself is handed on to Java's UTF-16BE.
 */
package stubs;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

public class Iso10646CharsetProvider extends CharsetProvider {

    static final Charset ISO10646 = new Charset("ISO10646", new String[0]) {
        public boolean contains(Charset cs) {
            return cs == this;
        }

        public CharsetDecoder newDecoder() {
            return StandardCharsets.UTF_16BE.newDecoder();
        }

        public CharsetEncoder newEncoder() {
            return StandardCharsets.UTF_16BE.newEncoder();
        }
    };

    public Iterator<Charset> charsets() {
        return Collections.singleton(ISO10646).iterator();
    }

    public Charset charsetForName(String name) {
        return ISO10646.name().equalsIgnoreCase(name) ? ISO10646 : null;
    }
}
