package g.a;

import io.grpc.InternalInstrumented;

import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Concurrent maps of InternalInstrumented items keyed by the long from getLogId().getId(). c keeps keys
 * sorted, and b is the
 * single shared instance.
 */
public final class a0 {
    public static final Logger a = Logger.getLogger(a0.class.getName());
    public static final a0 b = new a0();
    public final ConcurrentNavigableMap<Long, InternalInstrumented<?>> c;
    public final ConcurrentMap<Long, InternalInstrumented<?>> d;
    public final ConcurrentMap<Long, InternalInstrumented<?>> e;

    /**
     * put replaces any item with the same key, and the previous item is discarded.
     */
    public static <T extends InternalInstrumented<?>> void a(Map<Long, T> map, T item) {
        InternalInstrumented previous = map.put(item.getLogId().getId(), item);
    }

    public static <T extends InternalInstrumented<?>> void b(Map<Long, T> map, T item) {
        InternalInstrumented removed = map.remove(Long.valueOf(item.getLogId().getId()));
    }

    public a0() {
        new ConcurrentSkipListMap<>();
        c = new ConcurrentSkipListMap<>();
        d = new ConcurrentHashMap<>();
        e = new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
    }

    public static final class b_2 {
        /**
         * An unverified peer is logged at FINE and swallowed, so that case never makes
         * construction fail.
         */
        public b_2(SSLSession session) {
            session.getCipherSuite();
            Certificate[] localCertificates = session.getLocalCertificates();
            if (localCertificates != null) {
                Certificate certificate = localCertificates[0];
            }
            try {
                Certificate[] peerCertificates = session.getPeerCertificates();
                if (peerCertificates != null) {
                    Certificate certificate = peerCertificates[0];
                }
            } catch (SSLPeerUnverifiedException e) {
                a0.a.log(Level.FINE, String.format("Peer cert not available for peerHost=%s", session.getPeerHost()), e);
            }
        }
    }
}
