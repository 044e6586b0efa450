/*
 * Holds a URL made from a mutable Builder: the constructor copies the host, resolves the port,
 * decodes the path segments and renders the builder to a string. That rendered, still-encoded
 * string is what toString returns and the only value equals and hashCode use. The builder needs a
 * scheme and a host first, because rendering and the port lookup use both.
 */
package app.url;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;

/**
 * A URL reduced to its host, port and percent-decoded path segments.
 */
public final class Url {
    public final String host;
    public final String url;
    public final int port;
    public final List<String> pathSegments;

    public Url(Builder builder) {
        // Calls with an empty range have no effect.
        percentDecode("", 0, 0, false);
        percentDecode("", 0, 0, false);
        host = builder.host;
        // An unset port (-1) becomes the scheme default: 80 for http, 443 for https and -1 for any
        // other scheme.
        port = builder.port != -1 ? builder.port : defaultPort(builder.scheme);
        // Decoded with '+' kept literal, since paths do not use it for spaces; null segments stay
        // null.
        pathSegments = percentDecodeList(builder.pathSegments, false);
        url = builder.toString();
    }

    /**
     * Decodes the range from pos up to, but not including, limit, and reads the bytes back as
     * UTF-8. Example: "a%20b" over 0..5 finds '%' at 1, copies "a", turns "20" into a space,
     * copies "b" and returns "a b".
     */
    public static String percentDecode(
            String encodedName, int pos, int limit, boolean plusIsSpace) {
        for (int i = pos; i < limit; i++) {
            char c = encodedName.charAt(i);
            if (c == '%' || (c == '+' && plusIsSpace)) {
                // Slow path: the character at i requires decoding!
                Buffer out = new Buffer();
                out.writeUtf8(encodedName, pos, i);
                int codePoint;
                for (int j = i; j < limit; j += Character.charCount(codePoint)) {
                    codePoint = encodedName.codePointAt(j);
                    // A '%' needs two more characters inside the range, and both must be hex
                    // digits; otherwise, as with "%zz" or a trailing "%2", the '%' is written
                    // literally and scanning continues.
                    if (codePoint == '%' && j + 2 < limit) {
                        int d1 = hexDigitValue(encodedName.charAt(j + 1));
                        int d2 = hexDigitValue(encodedName.charAt(j + 2));
                        if (d1 != -1 && d2 != -1) {
                            out.writeByte((d1 << 4) + d2);
                            j += 2;
                            continue;
                        }
                    } else if (codePoint == '+' && plusIsSpace) {
                        out.writeByte(' ');
                        continue;
                    }
                    out.writeUtf8CodePoint(codePoint);
                }
                return out.readUtf8();
            }
        }

        // Fast path: no characters in [pos..limit) required decoding.
        return encodedName.substring(pos, limit);
    }

    /**
     * Builds a new unmodifiable list of the same size and order; asQuery is passed on as
     * plusIsSpace.
     */
    public final List<String> percentDecodeList(List<String> pathSegments, boolean asQuery) {
        List<String> list = new ArrayList<>(pathSegments.size());
        for (String pathSegment : pathSegments) {
            list.add(pathSegment != null ? percentDecode(pathSegment, 0, pathSegment.length(), asQuery) : null);
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * For example, 'b' and 'B' both give 11.
     */
    public static int hexDigitValue(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }

    public static int defaultPort(String scheme) {
        if (scheme.equals("http")) {
            return 80;
        } else if (scheme.equals("https")) {
            return 443;
        } else {
            return -1;
        }
    }

    @Override public boolean equals(Object o) {
        return o instanceof Url && ((Url) o).url.equals(url);
    }

    @Override public int hashCode() {
        return url.hashCode();
    }

    @Override public String toString() {
        return url;
    }

    public static final class Builder {
        public String scheme;
        public String host;
        public int port = -1;
        public final List<String> pathSegments = new ArrayList<>();

        public Builder() {
            pathSegments.add("");
        }

        @Override public String toString() {
            StringBuilder result = new StringBuilder();
            result.append(scheme).append("://");
            if (host.indexOf(':') != -1) {
                // IPv6 addresses are enclosed in brackets.
                result.append('[').append(host).append(']');
            } else {
                result.append(host);
            }
            int port = this.port != -1 ? this.port : defaultPort(scheme);
            // The port is written only when it differs from the scheme default, so https with 443
            // shows no port while 8443 shows ":8443"; with an unknown scheme and no port, both
            // sides are -1 and nothing is written.
            if (port != defaultPort(scheme)) {
                result.append(':').append(port);
            }
            for (int i = 0, size = pathSegments.size(); i < size; i++) {
                result.append('/').append(pathSegments.get(i));
            }
            return result.toString();
        }
    }
}
