package stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Stands in for the operator's account database, shared by the stand-in servers (GameServer, WebPortal).
 * Seeded from stubs/accounts.txt ("name password nickname coins [grade]" a line); accounts registered
 * through the web portal are added in memory. Passwords are kept as MD5(MD5(password)) in lower-case hex,
 * the form the client sends at login.
 */
public final class Accounts {
    /** Coins a newly registered account starts with. */
    static final long NEW_COINS = 20000;

    public static final class Account {
        public String name, nickname, pwdHash;
        public long coins, deposit;
        /** MD5(MD5(box password)); null while the safe box is not opened. */
        public String boxPwd;
        public int grade;
    }

    private static Accounts shared;
    private final Map<String, Account> byName = new LinkedHashMap<>();

    public static synchronized Accounts shared() {
        if (shared == null) {
            shared = new Accounts();
            shared.load(Paths.get("stubs", "accounts.txt"));
        }
        return shared;
    }

    private void load(Path seed) {
        try {
            for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 4 || f[0].startsWith("#"))
                    continue;
                add(f[0], f[2], f[1]);
                Account a = byName.get(f[0]);
                a.coins = Long.parseLong(f[3]);
                a.grade = f.length > 4 ? Integer.parseInt(f[4]) : 0;
            }
        } catch (java.io.IOException e) {
            System.err.println("Accounts: no seed file " + seed.toAbsolutePath());
        }
    }

    public synchronized boolean hasName(String name) {
        return byName.containsKey(name);
    }

    public synchronized boolean hasNickname(String nickname) {
        for (Account a : byName.values())
            if (a.nickname.equals(nickname))
                return true;
        return false;
    }

    public synchronized void add(String name, String nickname, String password) {
        Account a = new Account();
        a.name = name;
        a.nickname = nickname;
        a.pwdHash = md5(md5(password));
        a.coins = NEW_COINS;
        byName.put(name, a);
    }

    public synchronized Account find(String name) {
        return byName.get(name);
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
