package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Stands in for the game server the client reaches at server.example:9899 (TCP), which cannot be had
 * here; stubs/hosts points the name at 127.0.0.1. A game's server is not rebuilt: this is a plain
 * stand-in speaking the fixed 272-byte frames of protocol.md (little-endian: arr 0..255, cmd@256,
 * cmdH@258 = 0xFFFF, index@260, valueA@262, valueB@266, num@270, seat@271). It answers login, logout,
 * keep-alive, reconnect (sending again the frames the client missed), the room list, sit down, coin
 * refresh, the safe box, the purchased-coin poll and pushes system tips; a seated user plays at a Table
 * with three robots. Accounts live in stub.Accounts.
 * Outgoing frames are paced (one at a time, with a pause after those the client blocks on), because the
 * client keeps at most ~30 frames in its receive ring (protocol.md §1.1, §4.11).
 */
public class GameServer {
    static final Charset GBK = Charset.forName("GBK");
    static final int GAME_ID = 9;
    /** Pause after every frame sent (ms); the client takes at most one frame per 50 ms. */
    static final int GAP = 80;
    /** Rooms of game 9: name, room id, entry threshold in coins, stake (coins per fan). */
    static final Object[][] ROOMS = {
        {"新手场", 1, 1000, 100}, {"初级场", 2, 5000, 200}, {"中级场", 3, 20000, 500},
        {"高级场", 4, 50000, 1000}, {"富豪场", 5, 200000, 5000}};
    /** Room records a room-list frame carries; the last page has num 0. */
    static final int ROOMS_PER_PAGE = 4;

    /** Purchases marked paid, by account name, not yet fetched by the client's 854 poll. */
    private static final Map<String, Long> paid = new ConcurrentHashMap<>();

    final Accounts accounts = Accounts.shared();
    final Random random = new Random();
    final AtomicInteger robotIds = new AtomicInteger();
    private final int port;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> uids = new ConcurrentHashMap<>();
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private ServerSocket server;
    private ScheduledExecutorService janitor;
    private volatile int[] presetWall;
    /** Frames received, by cmd; the next frame of cmd dropOn is lost with its link (tests). */
    private final Map<Integer, AtomicInteger> received = new ConcurrentHashMap<>();
    private volatile int dropOn = -1;
    /** When set, the room list of game 9 is empty. */
    public volatile boolean noRooms;
    /** Seconds of the countdown on the user's own prompts (cmd 6 arr[100]); tests may shorten it. */
    public volatile int userCountdown = Table.COUNTDOWN;
    /** Coins each robot joins a table with; 0: a random amount from twice to four times the entry threshold. */
    public volatile long robotCoins;

    public GameServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 9899);
        s.start();
        System.out.println("game server stand-in on server.example:" + s.port);
        new CountDownLatch(1).await();
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("server.example"), port));
        daemon("game-accept", () -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    daemon("game-read", () -> read(c));
                    daemon("game-write", c::write);
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        janitor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "game-janitor");
            t.setDaemon(true);
            return t;
        });
        janitor.scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
            // already closed
        }
        if (janitor != null)
            janitor.shutdownNow();
        for (Session s : sessions.values())
            end(s);
        for (Conn c : conns)
            c.close();
    }

    /** Marks a purchase of the named account as paid: the client's next 854 poll gets the coins. */
    public static void creditPurchase(String name, long coins) {
        paid.merge(name, coins, Long::sum);
    }

    /** Pushes a system tip (cmd 840, a long toast) to every logged-in client. */
    public void pushTip(String text) {
        for (Session s : sessions.values())
            s.send(new Frame(840).str(0, 100, text), 0);
    }

    /** Robot seat p (1..3) at the named user's table says chat phrase n (1-based, ConstVar.CHATMSG1). */
    public void robotChat(String name, int p, int n) {
        Session s = sessions.get(name);
        Table t = s == null ? null : s.table;
        if (t != null)
            t.robotChat(p, n);
    }

    /**
     * The next hand dealt at any table uses exactly these tiles as its wall, in this order: three
     * rounds of four tiles to each seat from the banker in turn order (0x1, 0x2, 0x4, 0x8), one more to
     * each, the banker's 14th, then the draws; a gang's replacement comes from the end. At least 53
     * tiles; a shorter wall is exhausted early.
     */
    public void presetWall(int... tiles) {
        presetWall = tiles.length >= 53 ? tiles.clone() : null;
    }

    /** The next frame with this cmd from a client is lost and its connection breaks, as a dropped link. */
    public void dropLinkOn(int cmd) {
        dropOn = cmd;
    }

    /** How many frames with this cmd the clients have sent. */
    public int received(int cmd) {
        AtomicInteger n = received.get(cmd);
        return n == null ? 0 : n.get();
    }

    /** Whether the named account is logged in with a live connection. */
    public boolean online(String name) {
        Session s = sessions.get(name);
        return s != null && s.conn != null;
    }

    /** Sets the account's coins and pushes them (0x0351) to its client if logged in. */
    public void pushCoins(String name, long coins) {
        synchronized (accounts) {
            accounts.find(name).coins = coins;
        }
        Session s = sessions.get(name);
        if (s != null)
            sendCoins(s);
    }

    int[] takePresetWall() {
        int[] w = presetWall;
        presetWall = null;
        return w;
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void read(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            byte[] b = new byte[272];
            while (true) {
                in.readFully(b);
                Frame f = Frame.parse(b);
                if (f.cmd == dropOn) {
                    dropOn = -1;
                    throw new IOException("link dropped");
                }
                received.computeIfAbsent(f.cmd, k -> new AtomicInteger()).incrementAndGet();
                try {
                    handle(c, f);
                } catch (RuntimeException e) {
                    e.printStackTrace(); // a frame the stand-in cannot take; the connection stays
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            c.close();
            conns.remove(c);
            Session s = c.session;
            if (s != null && s.conn == c) {
                s.conn = null;
                s.detachedAt = System.currentTimeMillis();
            }
        }
    }

    /** Every second: keeps the link alive (a frame at least every 5 s) and ends sessions gone 3 min. */
    private void tick() {
        long now = System.currentTimeMillis();
        for (Session s : sessions.values()) {
            Conn c = s.conn;
            if (c != null && now - c.lastSent > 5000 && c.pending.get() == 0)
                s.send(new Frame(0x0347), 0);
            else if (c == null && now - s.detachedAt > 180_000)
                end(s);
        }
    }

    private void handle(Conn c, Frame f) {
        if (f.cmd == 0x0341) {
            login(c, f);
            return;
        }
        if (f.cmd == 0x0345) {
            reconnect(c, f);
            return;
        }
        Session s = c.session;
        if (s == null || s.conn != c)
            return;
        s.lastIn = f.index;
        switch (f.cmd) {
        case 0x0342: // logout
            end(s);
            c.session = null;
            break;
        case 0x0344:
            rooms(s, f.vA);
            break;
        case 0x0346:
            sitDown(s, f.vA);
            break;
        case 0x0347: // keep-alive
            s.send(new Frame(0x0347), 0);
            break;
        case 854: // purchased coins
            Long coins = paid.remove(s.name);
            if (coins == null) {
                s.send(new Frame(854), 0);
            } else {
                synchronized (accounts) {
                    s.account.coins += coins;
                }
                s.send(new Frame(854).vA(1).i64(0, coins), 0);
            }
            break;
        case 868: // refresh coins
            sendCoins(s);
            break;
        case 850:
            safeBox(s, f);
            break;
        default: // table frames: 1, 2, 7, 16, 19
            Table t = s.table;
            if (t != null)
                t.inbox.add(f);
        }
    }

    private void login(Conn c, Frame f) {
        String name = f.str(0, 16), hash = f.str(16, 32);
        Accounts.Account a = accounts.find(name);
        String refused = a == null ? "用户名不存在" : !a.pwdHash.equalsIgnoreCase(hash) ? "密码错误" : null;
        if (refused != null) {
            Frame r = new Frame(0x0341).vA(2).str(0, 64, refused);
            r.index = 1;
            c.enqueue(r.bytes(), 0);
            return;
        }
        Session old = sessions.get(name);
        if (old != null) {
            end(old);
            if (old.conn != null && old.conn != c)
                old.conn.close();
        }
        Session s = new Session(name, uids.computeIfAbsent(name, n -> 10000 + uids.size()), a);
        s.conn = c;
        c.session = s;
        sessions.put(name, s);
        Frame r = new Frame(0x0341).vA(1).vB(s.uid).i32(0, s.token);
        synchronized (accounts) {
            r.str(32, 32, a.nickname).i64(64, a.coins).arr[85] = (byte) a.grade;
        }
        s.send(r, 0);
        sendCoins(s);
    }

    private void reconnect(Conn c, Frame f) {
        Session s = null;
        for (Session x : sessions.values())
            if (x.uid == f.vA && x.token == f.i32(0))
                s = x;
        if (s == null) {
            Frame r = new Frame(0x0345).vA(2).str(0, 64, "登录已失效,请重新登录");
            r.index = 1;
            c.enqueue(r.bytes(), 0);
            return;
        }
        Conn old = s.conn;
        if (old != null && old != c)
            old.close();
        c.session = s;
        s.resume(c, new Frame(0x0345).vA(1).vB(s.uid).i32(0, s.token).i16(4, s.lastIn), f.i32(4) & 0xFFFF);
    }

    /** Ends a session: its table closes (a running hand costs the leaver) and it can no longer reconnect. */
    private void end(Session s) {
        sessions.remove(s.name, s);
        Table t = s.table;
        if (t != null)
            t.close();
    }

    private void rooms(Session s, int gameId) {
        if (gameId != GAME_ID || noRooms) {
            s.send(new Frame(0x0344).vB(gameId), 0);
            return;
        }
        for (int first = 0; first < ROOMS.length; first += ROOMS_PER_PAGE) {
            int n = Math.min(ROOMS_PER_PAGE, ROOMS.length - first);
            Frame p = new Frame(0x0344).vA(n).vB(GAME_ID).num(first + n < ROOMS.length ? 1 : 0);
            for (int j = 0; j < n; j++) {
                Object[] r = ROOMS[first + j];
                int people = 0;
                for (Session x : sessions.values()) {
                    Table t = x.table;
                    people += t != null && t.room == r ? 4 : 0;
                }
                p.str(j * 28, 16, (String) r[0]).i32(j * 28 + 16, (Integer) r[1]).i32(j * 28 + 20, people)
                        .i32(j * 28 + 24, (Integer) r[2]);
            }
            s.send(p, 0);
        }
    }

    private void sitDown(Session s, int roomId) {
        Object[] room = null;
        for (Object[] r : ROOMS)
            if ((Integer) r[1] == roomId)
                room = r;
        long coins;
        synchronized (accounts) {
            coins = s.account.coins;
        }
        String refused = room == null ? "房间不存在"
                : coins < (Integer) room[2] ? "您的金币不足" + room[2] + ",不能进入该房间" : null;
        if (refused != null) {
            s.send(new Frame(0x0346).vA(0).str(0, 64, refused), 0);
            return;
        }
        Table old = s.table;
        if (old != null)
            old.close();
        s.send(new Frame(0x0346).vA(1).vB(roomId), 0);
        s.table = new Table(this, s, room);
        daemon("game-table-" + s.name, s.table);
    }

    /** 0x0351 valueA 3 (coins) and valueA 5 (safe box: arr[8] 1 = opened, deposit at arr 0). */
    void sendCoins(Session s) {
        Frame coins = new Frame(0x0351).vA(3), box = new Frame(0x0351).vA(5);
        synchronized (accounts) {
            coins.i64(0, s.account.coins);
            box.i64(0, s.account.deposit).arr[8] = (byte) (s.account.boxPwd != null ? 1 : 0);
        }
        s.send(coins, 0);
        s.send(box, 0);
    }

    /**
     * Safe-box request 850 (com.cyvizo.SendMsgSafeBox): valueA 1 open (set password), 2 withdraw,
     * 3 deposit, 4 change password; password hashes at arr 0 and 32, amount at arr 64. The reply is
     * 850 with the same valueA and valueB 1 (done) or 2 with an error text at arr 0.
     */
    private void safeBox(Session s, Frame f) {
        Accounts.Account a = s.account;
        String pwd = f.str(0, 32), pwd2 = f.str(32, 32), err = null;
        long amount = f.i64(64);
        synchronized (accounts) {
            if (f.vA != 1 && a.boxPwd == null)
                err = "您还没有开通保险柜";
            else if (f.vA == 1)
                err = a.boxPwd != null ? "保险柜已经开通" : pwd.isEmpty() ? "密码不能为空" : null;
            else if ((f.vA == 2 || f.vA == 4) && !a.boxPwd.equalsIgnoreCase(pwd))
                err = "保险柜密码错误";
            else if (f.vA == 2 && (amount < 1 || amount > a.deposit))
                err = "取款金额超出了存款";
            else if (f.vA == 3 && (amount < 1 || a.coins - amount < 10000))
                err = "存款后身上至少要留10000金币";
            else if (f.vA == 4 && pwd2.isEmpty())
                err = "新密码不能为空";
            else if (f.vA < 1 || f.vA > 4)
                err = "未知的保险柜操作";
            if (err == null) {
                if (f.vA == 1 || f.vA == 4)
                    a.boxPwd = f.vA == 1 ? pwd : pwd2;
                long move = f.vA == 2 ? amount : f.vA == 3 ? -amount : 0;
                a.coins += move;
                a.deposit -= move;
            }
        }
        Frame r = new Frame(850).vA(f.vA).vB(err == null ? 1 : 2);
        s.send(err == null ? r : r.str(0, 99, err), 0);
    }

    /** A logged-in user; it outlives its connection for 3 minutes so that the client can reconnect. */
    static final class Session {
        /** How many of the last frames sent a session keeps for a reconnect. */
        static final int KEEP = 64;
        final String name;
        final int uid, token = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        final Accounts.Account account;
        volatile Conn conn;
        volatile long detachedAt;
        volatile Table table;
        /** Index of the last frame sent (1..32767). */
        int index;
        /** The frames last sent, connected or not, as {bytes, hold}: a reconnecting client gets those it missed. */
        private final ArrayDeque<Object[]> kept = new ArrayDeque<>();
        /** Index of the last frame received, told to a reconnecting client (it sends the later ones again). */
        volatile int lastIn;

        Session(String name, int uid, Accounts.Account account) {
            this.name = name;
            this.uid = uid;
            this.account = account;
        }

        /** Queues a frame, then hold ms of extra pause before the next one; only kept while detached. */
        synchronized void send(Frame f, int hold) {
            index = index % 32767 + 1;
            f.index = index;
            byte[] b = f.bytes();
            kept.add(new Object[] {b, hold});
            if (kept.size() > KEEP)
                kept.remove();
            Conn c = conn;
            if (c != null)
                c.enqueue(b, hold);
        }

        /**
         * Attaches a reconnected client: the reply, carrying the index of the last frame the client got
         * (so that the stream goes on from there), then, in order, the kept frames that came after it.
         */
        synchronized void resume(Conn c, Frame reply, int last) {
            conn = c;
            reply.index = last;
            c.enqueue(reply.bytes(), 0);
            for (Object[] k : kept) {
                int after = Math.floorMod(new LittleEndian((byte[]) k[0]).u16(260) - last, 32767);
                if (after > 0 && after < 32767 / 2)
                    c.enqueue((byte[]) k[0], (Integer) k[1]);
            }
        }

        /** Waits until every queued frame has been written (and its pause is over). */
        void drain() {
            Conn c = conn;
            while (c != null && !c.closed && c.pending.get() > 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** One client connection: a reader (GameServer.read) and a paced writer. */
    static final class Conn {
        final Socket socket;
        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();
        final AtomicInteger pending = new AtomicInteger();
        volatile Session session;
        volatile boolean closed;
        volatile long lastSent = System.currentTimeMillis();

        Conn(Socket socket) {
            this.socket = socket;
        }

        void enqueue(byte[] frame, int hold) {
            pending.incrementAndGet();
            queue.add(new Object[] {frame, hold});
        }

        void write() {
            try {
                OutputStream out = socket.getOutputStream();
                while (!closed) {
                    Object[] o = queue.take();
                    out.write((byte[]) o[0]);
                    out.flush();
                    lastSent = System.currentTimeMillis();
                    Thread.sleep(GAP + (Integer) o[1]);
                    pending.decrementAndGet();
                }
            } catch (IOException | InterruptedException e) {
                close();
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** A 272-byte frame; all numbers little-endian, strings GBK and NUL-padded. */
    static final class Frame {
        final byte[] arr = new byte[256];
        int cmd, index, vA, vB, num, seat;

        Frame(int cmd) {
            this.cmd = cmd;
        }

        static Frame parse(byte[] b) {
            LittleEndian in = new LittleEndian(b);
            Frame f = new Frame(in.u16(256));
            System.arraycopy(b, 0, f.arr, 0, 256);
            f.index = in.u16(260);
            f.vA = in.i32(262);
            f.vB = in.i32(266);
            f.num = b[270];
            f.seat = b[271];
            return f;
        }

        byte[] bytes() {
            byte[] b = Arrays.copyOf(arr, 272);
            LittleEndian out = new LittleEndian(b);
            out.put(256, cmd, 2).put(258, 0xFFFF, 2).put(260, index, 2).put(262, vA, 4).put(266, vB, 4);
            b[270] = (byte) num;
            b[271] = (byte) seat;
            return b;
        }

        Frame seat(int v) {
            seat = v;
            return this;
        }

        Frame vA(int v) {
            vA = v;
            return this;
        }

        Frame vB(int v) {
            vB = v;
            return this;
        }

        Frame num(int v) {
            num = v;
            return this;
        }

        Frame i16(int off, int v) {
            new LittleEndian(arr).put(off, v, 2);
            return this;
        }

        Frame i32(int off, int v) {
            new LittleEndian(arr).put(off, v, 4);
            return this;
        }

        Frame i64(int off, long v) {
            new LittleEndian(arr).put(off, v, 8);
            return this;
        }

        /** Writes s in GBK at off, at most max bytes (whole characters), NUL-padded. */
        Frame str(int off, int max, String s) {
            byte[] b = s.getBytes(GBK);
            while (b.length > max) {
                s = s.substring(0, s.length() - 1);
                b = s.getBytes(GBK);
            }
            Arrays.fill(arr, off, off + max, (byte) 0);
            System.arraycopy(b, 0, arr, off, b.length);
            return this;
        }

        int i32(int off) {
            return new LittleEndian(arr).i32(off);
        }

        long i64(int off) {
            LittleEndian in = new LittleEndian(arr);
            return (in.i32(off) & 0xFFFFFFFFL) | ((long) in.i32(off + 4) << 32);
        }

        /** The GBK string at off, up to the first NUL or max bytes. */
        String str(int off, int max) {
            int n = 0;
            while (n < max && arr[off + n] != 0)
                n++;
            return new String(arr, off, n, GBK);
        }
    }

    /** Little-endian access to a byte array. */
    static final class LittleEndian {
        private final byte[] b;

        LittleEndian(byte[] b) {
            this.b = b;
        }

        LittleEndian put(int off, long v, int size) {
            for (int i = 0; i < size; i++)
                b[off + i] = (byte) (v >> (8 * i));
            return this;
        }

        int u16(int off) {
            return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
        }

        int i32(int off) {
            return u16(off) | u16(off + 2) << 16;
        }
    }
}
