package stub;

import com.aldenia.checkcode.des.DES;
import com.aldenia.trygame.RC4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/*
 * Stands in for the web portal and payment endpoints that cannot be had here: m.mahjong-portal.example
 * (port 80) and func.mahjong-portal.example, func.regserver.example, func.example, pay.example,
 * orders.example, config.gameshop.example (port 81), all pointed at 127.0.0.1 by stubs/hosts.
 * It serves the HTTP calls of protocol.md §5: version check and update download, name checks, random
 * nickname and account changes, SMS code and sign-up, guest accounts, daily sign-in, order ids, card
 * payment (answered unpaid) and the shop list. Accounts are kept in stub.Accounts, shared with the game
 * server stand-in.
 * Alone: java -Djdk.net.hosts.file=stubs/hosts -cp <classes> stub.WebPortal (ports 80 and 81).
 */
public class WebPortal {
    // award for the n-th day in a row, as FuDaiDialog shows them
    private static final int[] SIGN_AWARD = {1000, 2000, 4000, 6000, 8000};
    private static final String[] NICK_HEAD = {"快乐", "幸运", "潇洒", "淡定", "无敌", "开心", "好运", "神气"};
    private static final String[] NICK_TAIL = {"雀神", "牌友", "庄家", "杠王", "雀圣", "胡将", "牌仙", "赌侠"};
    // the key NewRegister encrypts the sign-up fields with
    private static final String DES_KEY = "PLACEHOLDER_DES_KEY_2";
    private static final Path SHOP_XML = Paths.get("src/main/res/raw/gameshop_xunfei.xml");

    private final List<HttpServer> servers = new ArrayList<>();
    private final Accounts accounts = Accounts.shared();
    private final Random random = new Random();
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> code the SMS carried
    private final Map<String, long[]> signIns = new HashMap<>(); // user -> {day of last claim, days in a row}
    private String version = "4.3 4.3 http://m.mahjong-portal.example/down/mahjong.apk";
    private long lastOrder;

    public static void main(String[] args) throws IOException {
        new WebPortal().start(80, 81);
    }

    public WebPortal start(int... ports) throws IOException {
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("m.mahjong-portal.example"), port), 16);
            server.createContext("/", this::handle);
            server.start();
            servers.add(server);
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers)
            server.stop(0);
        servers.clear();
    }

    /** Sets what /reg/version.php answers: "<server version> <lowest version> <apk url>". */
    public synchronized void setVersion(String info) {
        version = info;
    }

    /** The whole code the SMS to this phone carried (the HTTP reply gives only its first two characters). */
    public synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String type = "text/plain; charset=utf-8";
            byte[] body;
            if (path.startsWith("/down/") && path.endsWith(".apk")) {
                // an empty zip archive (only its end record) is the smallest file an installer can open
                body = new byte[22];
                body[0] = 'P';
                body[1] = 'K';
                body[2] = 5;
                body[3] = 6;
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/gameshop_xunfei.xml")) {
                body = Files.exists(SHOP_XML) ? Files.readAllBytes(SHOP_XML) : null;
                type = "text/xml; charset=utf-8";
            } else {
                String reply;
                Map<String, String> form = form(ex);
                synchronized (this) {
                    reply = answer(path, form);
                }
                body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    // form fields of the query and the url-encoded body, in the charset the request names (UTF-8 if none)
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        Charset cs = at < 0 ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(at + 8).split(";")[0].trim());
        String query = ex.getRequestURI().getRawQuery();
        String text = (query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), cs);
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), cs), URLDecoder.decode(pair.substring(eq + 1), cs));
        }
        return form;
    }

    private String answer(String path, Map<String, String> f) {
        switch (path) {
        case "/reg/version.php":
            return version;
        case "/reg/mobile_checkuser.php": {
            // type 1: user name, type 2: nickname; '1' free, '0' taken
            String name = f.getOrDefault("uname", "").trim();
            String type = f.get("type");
            boolean free = !name.isEmpty()
                    && ("1".equals(type) ? !accounts.hasName(name) : "2".equals(type) && !accounts.hasNickname(name));
            return free ? "1" : "0";
        }
        case "/reg/mobile_modify_recv_android.php":
            if ("2".equals(f.get("type")) && "2".equals(f.get("newdata")))
                return "3|" + freeNickname();
            return modify(f);
        case "/reg/mobile_sendmsg_2f.php": {
            String tel = f.getOrDefault("tel", "");
            if (!tel.matches("\\d{11}"))
                return "3";
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(tel, code);
            System.out.println("WebPortal: SMS to " + tel + ": " + code);
            return code.substring(0, 2);
        }
        case "/reg/mobile_zmreg_site.php": {
            String tel = f.getOrDefault("tel", "");
            String code = smsCodes.get(tel);
            if (code == null || !code.equals(f.get("code")))
                return "3|验证码填写不正确";
            String name = decrypt(f.get("userid"));
            String nick = decrypt(f.get("username"));
            String pwd = decrypt(f.get("userpwd"));
            if (name == null || nick == null || pwd == null || name.length() < 6 || nick.isEmpty()
                    || pwd.length() < 6 || accounts.hasName(name) || accounts.hasNickname(nick))
                return "2|用户信息不合法";
            smsCodes.remove(tel);
            accounts.add(name, nick, pwd);
            return "1|注册成功,您的帐号是" + name;
        }
        case "/reg/senduser_new.php": {
            String name;
            do {
                name = "yk" + (100000 + random.nextInt(900000));
            } while (accounts.hasName(name));
            String pwd = String.valueOf(100000 + random.nextInt(900000));
            accounts.add(name, freeNickname(), pwd);
            return "1|" + RC4.encry_RC4(name, RC4.key) + "|" + RC4.encry_RC4(pwd, RC4.key);
        }
        case "/signin/signday.php":
        case "/signin/getjb.php": {
            String uid = f.getOrDefault("uid", "");
            Accounts.Account account = accounts.find(uid);
            long today = LocalDate.now().toEpochDay();
            long[] last = signIns.get(uid);
            boolean signed = last != null && last[0] == today;
            int days = signed ? (int) last[1] : last != null && last[0] == today - 1 ? (int) last[1] % 5 + 1 : 1;
            int award = SIGN_AWARD[days - 1];
            if (path.equals("/signin/signday.php")) // "<days><1 signed today, 0 not>|<award>"; "00" failure
                return account == null ? "00" : days + (signed ? "1|" : "0|") + award;
            if (account == null)
                return "0|用户不存在";
            if (signed)
                return "0|您今日的奖励已领取";
            signIns.put(uid, new long[] {today, days});
            synchronized (accounts) {
                account.coins += award;
            }
            return "1|签到成功,获得" + award + "金币";
        }
        case "/androidinterface/dopostdata.php":
            // no card processor here: every card payment stays unpaid; "1|<message>"
            return "1|" + (accounts.find(f.getOrDefault("userid", "")) == null ? "用户不存在" : "充值卡未到账,请稍后查询");
        default:
            // order ids of alipay_newpay, alipay_member_newpay, mmmobile, huajian, 19pay (BuyUrl), xqt; "0" refused
            if (path.endsWith("/getorder.php"))
                return accounts.find(f.getOrDefault("userid", "")) == null || !positive(f.get("money")) ? "0" : newOrder();
            return null;
        }
    }

    // type 1 (ModifyActivity): uname, pwd = MD5(MD5(old password)), newdata = new nickname,
    // newdata2/newdata3 = MD5(MD5(new password)) twice; "1|..." done, "0|<reason>" refused
    private String modify(Map<String, String> f) {
        if (!"1".equals(f.get("type")))
            return "0|请求不合法";
        Accounts.Account account = accounts.find(f.getOrDefault("uname", ""));
        String nick = f.getOrDefault("newdata", "").trim();
        String pwd = f.getOrDefault("newdata2", "");
        if (account == null || !account.pwdHash.equals(f.get("pwd")))
            return "0|用户名或密码错误";
        if (nick.isEmpty() || pwd.isEmpty() || !pwd.equals(f.get("newdata3")))
            return "0|用户信息不合法";
        if (!nick.equals(account.nickname) && accounts.hasNickname(nick))
            return "0|用户昵称已经被人使用了";
        synchronized (accounts) {
            account.nickname = nick;
            account.pwdHash = pwd;
        }
        return "1|修改成功";
    }

    private String freeNickname() {
        String nick;
        do {
            nick = NICK_HEAD[random.nextInt(NICK_HEAD.length)] + NICK_TAIL[random.nextInt(NICK_TAIL.length)]
                    + (10 + random.nextInt(990));
        } while (accounts.hasNickname(nick));
        return nick;
    }

    private String newOrder() {
        lastOrder = Math.max(lastOrder + 1, System.currentTimeMillis());
        return String.valueOf(lastOrder);
    }

    private static boolean positive(String money) {
        try {
            return Double.parseDouble(money) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String decrypt(String text) {
        return text == null ? null : DES.decrypt(text, DES_KEY); // null when not valid cipher text
    }
}
