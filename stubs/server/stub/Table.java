package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.GameServer.Frame;

/*
 * One table of the game server stand-in (GameServer): the seated user at seat bit 0x1 and three robots
 * at 0x2, 0x4 and 0x8; turn order 0x1 → 0x2 → 0x4 → 0x8, so 0x8 is the user's left (上家). The wall has
 * 136 tiles: suits 0x21-0x29, 0x41-0x49, 0x81-0x89 and honours 0x11-0x17, four of each. A hand runs as
 * protocol.md §4 describes: ready marks, dice, a dealt hand in cmd 1 frames with kou offers, draws,
 * turn prompts, discards, claims, and a win (reveal, cmd 9 and cmd 17 results) or an exhausted wall.
 * Robots discard what they draw, claim peng when they hold a pair of the discard and win when their hand
 * is complete. Scores are the stand-in's own plain reckoning (see finish and gangPay). A self-drawn win of
 * the user's concealed hand (no melds) is offered as 诈胡: hu without pass, marked in cmd 17 arr[60].
 */
final class Table implements Runnable {
    /** The robots' thinking time, and the pauses after frames the client blocks on (protocol.md §4.11). */
    static final int ROBOT_MS = 700, HOLD_DEAL = 3000, HOLD_DRAW = 850, HOLD_DISCARD = 250, HOLD_MELD = 200,
            HOLD_REVEAL = 3300;
    /** Seconds of the turn countdown shown by the client (cmd 6 arr[100]). */
    static final int COUNTDOWN = 15;
    /** Op codes of cmd 6 option bits and cmd 7 actions. */
    static final int PASS = 1, CHI = 4, PENG = 8, GANG = 0x10, AN_GANG = 0x20, ADD_GANG = 0x40, HU = 0x80;
    private static final String[] ROBOT_NICKS = {"东风客", "南山翁", "西门雪", "北斗星", "白板哥", "红中妹", "发财叔", "九条龙"};

    /** Thrown when the user leaves the table, is removed, or the session ends. */
    private static final class Leave extends RuntimeException {
        Leave() {
            super(null, null, false, false);
        }
    }

    private static final class Seat {
        final String id, nick;
        final int role;
        final boolean robot;
        /** A robot's coins; the user's coins are his account's. */
        long coins;
        final List<Integer> hand = new ArrayList<>(), kou = new ArrayList<>();
        /** Exposed and concealed melds: {op, tile}, op CHI (lowest tile), PENG, GANG, AN_GANG, ADD_GANG. */
        final List<int[]> melds = new ArrayList<>();
        int kouDealt, ming;

        Seat(String id, String nick, int role, boolean robot) {
            this.id = id;
            this.nick = nick;
            this.role = role;
            this.robot = robot;
        }
    }

    final GameServer server;
    final GameServer.Session user;
    final Object[] room;
    final LinkedBlockingQueue<Frame> inbox = new LinkedBlockingQueue<>();
    private final int threshold, stake;
    private final Seat[] seats = new Seat[4];
    private volatile boolean closed;
    private volatile Thread thread;
    private int banker;
    private List<Integer> wall;
    private boolean inHand;
    /** The user's new kou tiles and shown winds, reported in his next processed cmd 1 frame. */
    private int kouNew, mingNew;
    /** Whether the user's win was offered as 诈胡. */
    private boolean zhaHu;

    Table(GameServer server, GameServer.Session user, Object[] room) {
        this.server = server;
        this.user = user;
        this.room = room;
        this.threshold = (Integer) room[2];
        this.stake = (Integer) room[3];
    }

    void close() {
        closed = true;
        Thread t = thread;
        if (t != null)
            t.interrupt();
    }

    public void run() {
        thread = Thread.currentThread();
        try {
            join();
            do {
                waitReady();
                playHand();
            } while (afterHand());
        } catch (Leave e) {
            // the user left, was removed for lack of coins, or his session ended
        } finally {
            closed = true;
            if (inHand)
                addCoins(0, -Math.min(4L * stake, coins(0)));
            if (user.table == this)
                user.table = null;
            Thread.interrupted();
            server.sendCoins(user);
        }
    }

    /**
     * The user (cmd 20 seat 15, then his seat by cmd 3) and three robots who join (cmd 20 seat 0: the
     * client places joiners by arrival in its slots 1-3, so they arrive 0x8, 0x4, 0x2 to match his view).
     */
    private void join() {
        seats[0] = new Seat(user.name, user.account.nickname, 0, false);
        send(info(15, 0), 0);
        send(new Frame(3).seat(1).str(0, 16, user.name), 0);
        for (int p = 3; p > 0; p--) {
            seats[p] = robot();
            pause(400);
            send(info(0, p), 0);
        }
    }

    private Seat robot() {
        Seat s = new Seat("robot" + server.robotIds.incrementAndGet(),
                ROBOT_NICKS[server.random.nextInt(ROBOT_NICKS.length)], server.random.nextInt(2), true);
        s.coins = server.robotCoins > 0 ? server.robotCoins : 2L * threshold + server.random.nextInt(2 * threshold);
        return s;
    }

    /** Player info, cmd 20: nickname, role (voice), coins, id, multiple 1. */
    private Frame info(int seatField, int p) {
        Seat s = seats[p];
        Frame f = new Frame(20).seat(seatField).str(0, 32, s.nick).i64(80, coins(p)).str(152, 16, s.id).i32(218, 1);
        f.arr[48] = (byte) s.role;
        return f;
    }

    /** Waits for the user's ready (cmd 16 valueB 1): 开始, 继续 or the continue countdown. */
    private void waitReady() {
        for (;;) {
            Frame f = next(Long.MAX_VALUE);
            if (f.cmd == 16 && (f.vB & 0xFF) == 1)
                return;
        }
    }

    private void playHand() {
        for (int p = 1; p < 4; p++) {
            send(new Frame(23).vB(1).str(0, 16, seats[p].id), 0);
            pause(300);
        }
        send(new Frame(16).vB(2), 0);
        send(new Frame(3).seat(1).str(0, 16, user.name), 0);
        send(new Frame(4).seat(bit(banker)).vA(die() << 16 | die()).vB(die() << 16 | die()), 0);
        inHand = true;
        wall = newWall();
        for (int p = 0; p < 4; p++) {
            Seat s = seats[p];
            s.hand.clear();
            s.kou.clear();
            s.melds.clear();
            s.kouDealt = s.ming = 0;
        }
        kouNew = mingNew = 0;
        zhaHu = false;
        int cur = banker, drawn = deal();
        boolean fresh = true;
        for (;;) {
            int t = turn(cur, drawn, fresh);
            if (t < 0)
                return;
            int[] c = claim(cur, t);
            if (c != null && c[1] == HU) {
                finish(c[0], cur, t);
                return;
            }
            if (c != null && c[1] != GANG) {
                cur = c[0];
                drawn = -1;
                fresh = false;
                continue;
            }
            cur = c != null ? c[0] : (cur + 1) % 4;
            fresh = true;
            if (wall.isEmpty()) {
                finish(-1, -1, 0);
                return;
            }
            drawn = draw(cur, c != null);
        }
    }

    private int die() {
        return server.random.nextInt(6) + 1;
    }

    private List<Integer> newWall() {
        List<Integer> w = new ArrayList<>();
        int[] preset = server.takePresetWall();
        if (preset != null) {
            for (int t : preset)
                w.add(t);
            return w;
        }
        for (int suit : new int[] {0x20, 0x40, 0x80, 0x10})
            for (int r = 1; r <= (suit == 0x10 ? 7 : 9); r++)
                for (int k = 0; k < 4; k++)
                    w.add(suit | r);
        Collections.shuffle(w, server.random);
        return w;
    }

    /**
     * Three rounds of four tiles to each seat from the banker (cmd 1; only the user's own frames carry
     * tiles and his kou offer: as many tiles as he holds honours, at most 4, with 明 from two), the 13th
     * frame closing the kou phase, the 13th tile of each seat and the banker's 14th (cmd 5). Returns the
     * banker's 14th tile.
     */
    private int deal() {
        for (int round = 0; round < 3; round++) {
            int offer = 0;
            for (int k = 0; k < 4; k++) {
                int p = (banker + k) % 4;
                int[] t = new int[4];
                for (int i = 0; i < 4; i++)
                    seats[p].hand.add(t[i] = wall.remove(0));
                Frame f = new Frame(1).seat(bit(p));
                if (p == 0) {
                    f.vA(t[0] << 16 | t[1]).vB(t[2] << 16 | t[3]);
                    offer = Math.min(4, honours(seats[0].hand));
                    f.arr[0] = (byte) offer;
                    f.arr[1] = (byte) (offer >= 2 ? 1 : 0);
                    kouReport(f);
                }
                send(f, p == 0 && round == 0 ? HOLD_DEAL : 150);
            }
            user.drain();
            if (offer > 0)
                kou(offer);
            pause(1200); // the deal animation
        }
        Frame f = new Frame(1).seat(1);
        kouReport(f);
        send(f, 150);
        for (int k = 0; k < 4; k++)
            draw((banker + k) % 4, false);
        return draw(banker, false);
    }

    /** Seat bits with new kou counts (arr[4..11]) and shown winds (arr[12..19]); only the user kous. */
    private void kouReport(Frame f) {
        for (int i = 0; i < 4; i++)
            f.arr[4 + 2 * i] = f.arr[12 + 2 * i] = (byte) bit(i);
        f.arr[5] = (byte) kouNew;
        f.arr[13] = (byte) mingNew;
        kouNew = mingNew = 0;
    }

    /**
     * The user's kou reply (cmd 1): up to offer tiles held in hand are set aside face down. With 明
     * (count 4, wind bits other than 0x79) the chosen honours are shown, once a hand, as many as the kou
     * row can turn up (one from 2 kou tiles, all from 4). Give-up, a timeout or a wrong choice kou nothing.
     */
    private void kou(int offer) {
        long end = System.currentTimeMillis() + (user.conn == null ? 3000 : 60000);
        for (Frame f; (f = next(end)) != null;) {
            if (f.cmd != 1)
                continue;
            Seat me = seats[0];
            List<Integer> chosen = new ArrayList<>(), left = new ArrayList<>(me.hand);
            for (int shift = 24; shift >= 0; shift -= 8)
                if ((f.vA >>> shift & 0xFF) != 0)
                    chosen.add(f.vA >>> shift & 0xFF);
            for (int t : chosen)
                if (!left.remove((Integer) t))
                    return;
            if (chosen.isEmpty() || chosen.size() > offer)
                return;
            for (int t : chosen) {
                me.hand.remove((Integer) t);
                me.kou.add(t);
            }
            me.kouDealt += chosen.size();
            kouNew = chosen.size();
            int winds = f.vB >> 16 & 0xFF;
            if ((f.vB >>> 24) == 4 && winds != 0x79 && me.ming == 0) {
                int bits = 0, allowed = me.kou.size() >= 4 ? 4 : me.kou.size() >= 2 ? 1 : 0;
                for (int t : chosen)
                    if (t >> 4 == 1 && (winds >> ((t & 0xF) - 1) & 1) != 0 && Integer.bitCount(bits) < allowed)
                        bits |= 1 << ((t & 0xF) - 1);
                me.ming = mingNew = bits;
            }
            return;
        }
    }

    /**
     * The turn of seat p holding 3n+2 tiles (fresh: after a draw, so it may win or gang). Returns the
     * tile discarded, or -1 when the hand ended.
     */
    private int turn(int p, int drawn, boolean fresh) {
        Seat s = seats[p];
        for (;;) {
            if (s.robot) {
                Frame six = new Frame(6).seat(bit(p)).vA(PASS << 16);
                six.arr[100] = COUNTDOWN;
                send(six, 0);
                user.drain();
                pause(ROBOT_MS);
                if (fresh && complete(s.hand)) {
                    send(new Frame(7).seat(bit(p)).vA(HU << 16), HOLD_MELD);
                    finish(p, -1, 0);
                    return -1;
                }
                return discard(p, drawn >= 0 ? drawn : robotPick(s.hand));
            }
            int opts = PASS;
            if (fresh) {
                List<Integer> all = all(s);
                if (complete(all))
                    opts |= HU;
                for (int t : all)
                    if (count(all, t) == 4)
                        opts |= AN_GANG;
                for (int[] m : s.melds)
                    if (m[0] == PENG && all.contains(m[1]))
                        opts |= ADD_GANG;
                if ((opts & HU) != 0 && s.melds.isEmpty())
                    opts &= ~PASS;
            }
            Frame a = ask(opts, 0, 60000);
            if (a == null)
                return discard(0, s.hand.contains(drawn) ? drawn : s.hand.get(s.hand.size() - 1));
            if (a.cmd == 2)
                return discard(0, a.vB & 0xFF);
            int op = a.vA >>> 16, t = a.vA & 0xFF;
            relay(a);
            if (op == HU) {
                zhaHu = (opts & PASS) == 0;
                finish(0, -1, 0);
                return -1;
            }
            if (op == AN_GANG) {
                take(s, t, a.arr[1], 4);
                s.melds.add(new int[] {AN_GANG, t});
            } else {
                take(s, t, 0, 1); // the client takes the added tile from the hand
                for (int[] m : s.melds)
                    if (m[0] == PENG && m[1] == t)
                        m[0] = ADD_GANG;
            }
            gangPay(-1);
            if (wall.isEmpty()) {
                finish(-1, -1, 0);
                return -1;
            }
            drawn = draw(0, true);
            fresh = true;
        }
    }

    /**
     * Claims on tile t discarded by seat d: a robot's win, the user's offer (hu, peng, ming gang, and
     * chi when d is his left), then a robot's peng. A win goes first in turn order after d; peng beats
     * chi. Returns {seat, op} of the claim made (its cmd 7 relayed), or null when nobody claims.
     */
    private int[] claim(int d, int t) {
        int huSeat = -1, pengSeat = -1;
        for (int k = 1; k < 4; k++) {
            int p = (d + k) % 4;
            if (!seats[p].robot)
                continue;
            if (huSeat < 0 && complete(plus(seats[p].hand, t)))
                huSeat = p;
            if (pengSeat < 0 && count(seats[p].hand, t) >= 2)
                pengSeat = p;
        }
        int opts = 0;
        if (d != 0) {
            List<Integer> all = all(seats[0]);
            if (complete(plus(all, t)))
                opts |= HU;
            if (count(all, t) >= 2)
                opts |= PENG;
            if (count(all, t) >= 3)
                opts |= GANG;
            if (d == 3 && canChi(all, t))
                opts |= CHI;
        }
        if (huSeat >= 0 && ((opts & HU) == 0 || (huSeat - d + 4) % 4 < (4 - d) % 4))
            opts = 0;
        if (pengSeat >= 0)
            opts &= ~CHI;
        Frame a = opts != 0 ? ask(PASS | opts, t, 60000) : null;
        int op = a == null ? 0 : a.vA >>> 16;
        if (op == HU) {
            relay(a);
            return new int[] {0, HU};
        }
        if (huSeat >= 0) {
            send(new Frame(7).seat(bit(huSeat)).vA(HU << 16), HOLD_MELD);
            return new int[] {huSeat, HU};
        }
        Seat me = seats[0];
        if (op == CHI) {
            int x = a.vA & 0xFF, y = a.vB >>> 16 & 0xFF;
            take(me, x, (a.vA & 0x800) != 0 ? 1 : 0, 1);
            take(me, y, (a.vB >>> 16 & 0x800) != 0 ? 1 : 0, 1);
            me.melds.add(new int[] {CHI, Math.min(t, Math.min(x, y))});
        } else if (op == PENG || op == GANG) {
            take(me, t, op == PENG ? 2 - a.arr[1] : a.arr[1], op == PENG ? 2 : 3);
            me.melds.add(new int[] {op, t});
        }
        if (op != 0) {
            relay(a);
            if (op == GANG)
                gangPay(d);
            return new int[] {0, op};
        }
        if (pengSeat >= 0) {
            Seat s = seats[pengSeat];
            s.hand.remove((Integer) t);
            s.hand.remove((Integer) t);
            s.melds.add(new int[] {PENG, t});
            int v = 0x2000 | t;
            Frame f = new Frame(7).seat(bit(pengSeat)).vA(PENG << 16 | v).vB(v << 16 | v);
            f.arr[1] = 2;
            send(f, HOLD_MELD);
            return new int[] {pengSeat, PENG};
        }
        return null;
    }

    /**
     * Prompts the user (cmd 6 with the option bits) and waits for his answer: on his own turn (tile 0)
     * a discard (cmd 2), a win or a gang; on a claim of tile a chi, peng, gang or win. Returns the valid
     * answer, or null on a pass (claims) or a timeout.
     */
    private Frame ask(int opts, int tile, int ms) {
        for (Frame f; (f = inbox.poll()) != null;)
            common(f); // answers to earlier prompts are stale now
        Frame six = new Frame(6).seat(1).vA(opts << 16);
        six.arr[100] = (byte) server.userCountdown;
        send(six, 0);
        user.drain();
        long end = System.currentTimeMillis() + (user.conn == null ? 3000 : ms);
        for (Frame a; (a = next(end)) != null;) {
            int op = a.vA >>> 16;
            if (tile == 0 && a.cmd == 2 && seats[0].hand.contains(a.vB & 0xFF))
                return a;
            if (a.cmd == 7 && op != PASS && (op & opts) != 0 && valid(a, op, tile))
                return a;
            if (tile != 0 && a.cmd == 7)
                return null;
            if (tile == 0 && (a.cmd == 2 || a.cmd == 7 && op != PASS))
                send(six, 0);
        }
        return null;
    }

    /** Whether the user's cmd 7 for op can be made with his tiles (tile: the discard claimed, or 0). */
    private boolean valid(Frame a, int op, int tile) {
        List<Integer> all = all(seats[0]);
        int t = a.vA & 0xFF;
        switch (op) {
        case HU:
            return complete(tile == 0 ? all : plus(all, tile));
        case AN_GANG:
            return count(all, t) == 4;
        case ADD_GANG:
            for (int[] m : seats[0].melds)
                if (m[0] == PENG && m[1] == t && all.contains(t))
                    return true;
            return false;
        case PENG:
        case GANG:
            return t == tile && count(all, t) >= (op == PENG ? 2 : 3);
        case CHI:
            int y = a.vB >>> 16 & 0xFF;
            List<Integer> run = new ArrayList<>(List.of(t, y, tile));
            Collections.sort(run);
            return (a.vB & 0xFF) == tile && t != y && all.contains(t) && all.contains(y) && tile >> 4 != 1
                    && run.get(0) + 1 == run.get(1) && run.get(1) + 1 == run.get(2);
        default:
            return false;
        }
    }

    /** Removes n copies of t from seat s: the first fromKou from the kou row, the rest from the hand. */
    private static void take(Seat s, int t, int fromKou, int n) {
        for (int i = 0; i < n; i++) {
            List<Integer> first = i < fromKou ? s.kou : s.hand;
            if (!first.remove((Integer) t))
                (first == s.kou ? s.hand : s.kou).remove((Integer) t);
        }
    }

    private int discard(int p, int t) {
        seats[p].hand.remove((Integer) t);
        send(new Frame(2).seat(bit(p)).vB(t), HOLD_DISCARD);
        return t;
    }

    /**
     * The user's gang is paid at once: the stake from the discarder of a ming gang (from: his seat), or from
     * each other seat (from: -1), at most what each has; 0x5B tells the user his gain, 0x5C each payer's loss.
     */
    private void gangPay(int from) {
        for (int p = 1; p < 4; p++) {
            if (from >= 0 && p != from)
                continue;
            long pay = Math.min(stake, coins(p));
            addCoins(p, -pay);
            addCoins(0, pay);
            Frame mine = new Frame(0x5B).i64(1, pay), theirs = new Frame(0x5C).i64(1, pay).str(9, 16, seats[p].id);
            theirs.arr[0] = 1;
            send(mine, 0);
            send(theirs, 0);
        }
    }

    /** Seat p draws from the wall's front, or its back after a gang (cmd 5; the tile only to its owner). */
    private int draw(int p, boolean back) {
        int t = wall.remove(back ? wall.size() - 1 : 0);
        seats[p].hand.add(t);
        send(new Frame(5).seat(bit(p)).vB(p == 0 ? t : 0), HOLD_DRAW);
        return t;
    }

    /** A robot's discard when it drew nothing (after a peng): a lone tile, else its last. */
    private static int robotPick(List<Integer> hand) {
        for (int t : hand)
            if (count(hand, t) == 1 && (t >> 4 == 1 || count(hand, t - 1) + count(hand, t + 1) == 0))
                return t;
        return hand.get(hand.size() - 1);
    }

    /**
     * Ends the hand: every hand revealed (cmd 15, kou tiles marked 0x0800), then cmd 9 for each seat and,
     * after a win, cmd 17. A win on a discard costs the discarder fan × stake; a self-drawn win (提溜)
     * costs each other seat twice that; nobody pays more than he has (封顶). Fan: 1 (屁胡) + 1 门清
     * + 2 清一色 or 1 混一色 + 1 碰碰胡 + 1 一条龙. An exhausted wall (w = -1) scores 0 for all (黄庄).
     */
    private void finish(int w, int d, int tile) {
        List<Frame> reveal = new ArrayList<>();
        for (int p = 0; p < 4; p++) {
            List<Integer> v = new ArrayList<>(seats[p].hand);
            for (int t : seats[p].kou)
                v.add(0x800 | t);
            for (int i = 0; i < v.size(); i += 4) {
                int[] x = new int[4];
                for (int j = 0; j < 4 && i + j < v.size(); j++)
                    x[j] = v.get(i + j);
                reveal.add(new Frame(15).seat(bit(p)).vB(x[1] << 16 | x[0]).vA(x[3] << 16 | x[2]));
            }
        }
        for (int i = 0; i < reveal.size(); i++)
            send(reveal.get(i), i == reveal.size() - 1 ? HOLD_REVEAL : 150);
        long[] delta = new long[4];
        boolean[] capped = new boolean[4];
        int bits = 0, fan = 0;
        if (w >= 0) {
            bits = patterns(seats[w], d < 0 ? all(seats[w]) : plus(all(seats[w]), tile));
            fan = 1 + (bits >> 5 & 1) + (bits >> 3 & 1) * 2 + (bits >> 2 & 1) + (bits >> 1 & 1) + (bits & 1);
            long due = (long) fan * stake * (d < 0 ? 2 : 1);
            for (int p = 0; p < 4; p++) {
                if (p == w || d >= 0 && p != d)
                    continue;
                long pay = Math.min(due, coins(p));
                capped[p] = pay < due;
                delta[p] -= pay;
                delta[w] += pay;
            }
            for (int p = 0; p < 4; p++)
                addCoins(p, delta[p]);
        }
        for (int p = 0; p < 4; p++) {
            Frame f = new Frame(9).seat(bit(p)).vA(w < 0 || delta[p] > 0 ? 1 : 0).vB(Math.max(1, stake / 100))
                    .i64(0, Math.abs(delta[p]));
            f.arr[8] = (byte) (capped[p] ? 1 : 0);
            send(f, 100);
        }
        for (int p = 0; w >= 0 && p < 4; p++) {
            Frame f = new Frame(17).seat(bit(p)).vA(stake).vB(1).i64(20, Math.abs(delta[p])).i64(45, p == w ? fan : 0)
                    .i64(62, Math.abs(delta[p]));
            if (p == w) {
                f.arr[3] = (byte) bits;
                f.arr[6] = (byte) (d < 0 ? 2 : 1);
            }
            f.arr[7] = (byte) seats[p].kouDealt;
            f.arr[8] = (byte) seats[p].ming;
            f.arr[12] = (byte) (p == d ? 1 : 0);
            f.arr[15] = (byte) (p == banker ? 1 : 0);
            f.arr[28] = (byte) (delta[p] < 0 ? 2 : 0);
            f.arr[60] = (byte) (p == w && zhaHu ? 1 : 0);
            send(f, 100);
        }
        if (w >= 0)
            banker = w;
    }

    /**
     * cmd 17 arr[3] bits of a winning hand (tiles: hand, kou and the tile won): 0x40 屁胡, 0x20 门清,
     * 0x08 清一色, 0x04 混一色, 0x02 碰碰胡, 0x01 一条龙.
     */
    private static int patterns(Seat s, List<Integer> tiles) {
        int bits = 0x40, suits = 0;
        boolean open = false, chi = false;
        for (int[] m : s.melds) {
            open |= m[0] != AN_GANG;
            chi |= m[0] == CHI;
            suits |= m[1] >> 4;
        }
        for (int t : tiles)
            suits |= t >> 4;
        if (!open)
            bits |= 0x20;
        int numberSuits = Integer.bitCount(suits & 0xE);
        if (numberSuits == 1)
            bits |= (suits & 1) == 0 ? 0x08 : 0x04;
        int[] c = counts(tiles);
        int pairs = 0, singles = 0;
        for (int n : c) {
            pairs += n % 3 == 2 ? 1 : 0;
            singles += n % 3 == 1 ? 1 : 0;
        }
        if (!chi && pairs == 1 && singles == 0)
            bits |= 0x02;
        for (int base = 0; base < 27; base += 9) {
            int[] rest = c.clone();
            boolean dragon = true;
            for (int i = base; i < base + 9; i++)
                dragon &= rest[i]-- > 0;
            if (dragon && complete(rest))
                bits |= 0x01;
        }
        return bits;
    }

    /** After a hand: the user short of coins is removed (16 type 3); robots short of coins leave and
     * others join (16 type 1, 21, 20); else the continue prompt (16 type 0) and the new coins. */
    private boolean afterHand() {
        inHand = false;
        if (coins(0) < threshold) {
            send(new Frame(16).vB(3).seat(15 - 1), 0);
            return false;
        }
        int gone = 0;
        for (int p = 1; p < 4; p++)
            if (seats[p].coins < threshold)
                gone |= bit(p);
        if (gone != 0) {
            send(new Frame(16).vB(1).seat(15 - gone), 1000); // its tip shows a moment before 21 clears the seats
            for (int p = 1; p < 4; p++) {
                if ((gone & bit(p)) != 0) {
                    send(new Frame(21).str(0, 16, seats[p].id), 0);
                    seats[p] = robot();
                }
            }
            pause(800);
            for (int p = 3; p > 0; p--)
                send(info(0, p), 0);
        }
        send(new Frame(16).vB(0).i32(0, 1), 0);
        server.sendCoins(user);
        return true;
    }

    /** The next frame from the user before the deadline; relays chat and ends on leave (16 valueB 0). */
    private Frame next(long deadline) {
        for (;;) {
            if (closed)
                throw new Leave();
            long left = Math.min(500, deadline - System.currentTimeMillis());
            if (left <= 0)
                return null;
            Frame f;
            try {
                f = inbox.poll(left, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new Leave();
            }
            if (f != null && !common(f))
                return f;
        }
    }

    /** Chat (cmd 19) is relayed to the user with his seat; leave (16 valueB 0) ends the table. */
    private boolean common(Frame f) {
        if (f.cmd == 16 && (f.vB & 0xFF) == 0)
            throw new Leave();
        if (f.cmd != 19)
            return false;
        Frame r = new Frame(19).seat(1).vA(f.vA).vB(f.vB);
        System.arraycopy(f.arr, 0, r.arr, 0, 256);
        send(r, 0);
        return true;
    }

    /** Robot seat p says chat phrase n (1-based): cmd 19 as the client's own chat, with the robot's seat. */
    void robotChat(int p, int n) {
        send(new Frame(19).seat(bit(p)).vA(1 << 16).vB(n), 0);
    }

    /** Relays the user's cmd 7 to him with his seat: the meld or win he made. */
    private void relay(Frame a) {
        Frame r = new Frame(7).seat(1).vA(a.vA).vB(a.vB);
        r.arr[1] = a.arr[1];
        send(r, HOLD_MELD);
    }

    private void send(Frame f, int hold) {
        user.send(f, hold);
    }

    private void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new Leave();
        }
        if (closed)
            throw new Leave();
    }

    private long coins(int p) {
        if (p != 0)
            return seats[p].coins;
        synchronized (server.accounts) {
            return user.account.coins;
        }
    }

    private void addCoins(int p, long d) {
        if (p != 0) {
            seats[p].coins += d;
            return;
        }
        synchronized (server.accounts) {
            user.account.coins += d;
        }
    }

    private static int bit(int p) {
        return 1 << p;
    }

    private static List<Integer> all(Seat s) {
        List<Integer> l = new ArrayList<>(s.hand);
        l.addAll(s.kou);
        return l;
    }

    private static List<Integer> plus(List<Integer> l, int t) {
        List<Integer> r = new ArrayList<>(l);
        r.add(t);
        return r;
    }

    private static int count(List<Integer> l, int t) {
        return Collections.frequency(l, t);
    }

    private static int honours(List<Integer> l) {
        int n = 0;
        for (int t : l)
            n += t >> 4 == 1 ? 1 : 0;
        return n;
    }

    private static boolean canChi(List<Integer> l, int t) {
        int r = t & 0xF;
        return t >> 4 != 1 && (r >= 3 && l.contains(t - 2) && l.contains(t - 1)
                || r >= 2 && r <= 8 && l.contains(t - 1) && l.contains(t + 1)
                || r <= 7 && l.contains(t + 1) && l.contains(t + 2));
    }

    /** Tile counts by index: suits 0x2? 0-8, 0x4? 9-17, 0x8? 18-26, honours 0x11-0x17 27-33. */
    private static int[] counts(List<Integer> tiles) {
        int[] c = new int[34];
        for (int t : tiles) {
            int s = t >> 4, r = (t & 0xF) - 1;
            if (r >= 0 && r < 9 && (s == 1 && r < 7 || s == 2 || s == 4 || s == 8))
                c[(s == 1 ? 27 : s == 2 ? 0 : s == 4 ? 9 : 18) + r]++;
        }
        return c;
    }

    /** Whether the tiles are complete: melds (pungs or chows) and one pair. */
    static boolean complete(List<Integer> tiles) {
        return tiles.size() % 3 == 2 && complete(counts(tiles));
    }

    private static boolean complete(int[] c) {
        for (int i = 0; i < 34; i++) {
            if (c[i] >= 2) {
                c[i] -= 2;
                boolean ok = melds(c);
                c[i] += 2;
                if (ok)
                    return true;
            }
        }
        return false;
    }

    private static boolean melds(int[] c) {
        int i = 0;
        while (i < 34 && c[i] == 0)
            i++;
        if (i == 34)
            return true;
        boolean ok = false;
        if (c[i] >= 3) {
            c[i] -= 3;
            ok = melds(c);
            c[i] += 3;
        }
        if (!ok && i < 27 && i % 9 < 7 && c[i + 1] > 0 && c[i + 2] > 0) {
            c[i]--;
            c[i + 1]--;
            c[i + 2]--;
            ok = melds(c);
            c[i]++;
            c[i + 1]++;
            c[i + 2]++;
        }
        return ok;
    }
}
