package gameserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's state, in memory, shared by every area's routes. A user is a map of its fields
 * (uid, account, password, mobile, token, ...), so each area keeps what its paths need on it.
 */
public final class Store {
    private Store() {
    }

    /** uid -> user fields. */
    public static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** token -> uid, for the token the server last issued to each login. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Named lists any area keeps (orders, work orders, messages, ...). */
    public static final Map<String, List<Map<String, Object>>> lists = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);
    /** Whether payments go through; false after every start, so a payment is declined unless a test sets it. */
    public static volatile boolean paymentsAccepted;

    public static long nextId() {
        return ids.incrementAndGet();
    }

    public static List<Map<String, Object>> list(String name) {
        return lists.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    /** The user a token belongs to, or null when the token is unknown or expired. */
    public static Map<String, Object> userByToken(String token) {
        String uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    static void reset() {
        users.clear();
        tokens.clear();
        lists.clear();
        paymentsAccepted = false;
    }
}
