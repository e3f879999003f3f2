/*
 * Stand-in for the rebate server behind WebService, which can't be had here: a small working replacement on the
 * JDK's HTTP server, listening on loopback only. It keeps its state in memory, starting from a data file
 * (rebate-data.txt beside it), and computes every reply from that state. It stands in for the SMS gateway too: a
 * code it sends is printed on its console, and sentCode(mobile) gives it back; the reply to the app holds no code.
 * Run: java stubs/rebate/RebateServer.java [port, 8080] [data file, stubs/rebate/rebate-data.txt]
 */
package rebate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RebateServer {

    static class User {
        /** uid, mobile, urealname, sex, id_card, address and reg_time, under the names the replies use. */
        final Map<String, String> info = new HashMap<>();
        String pwd;
        BigDecimal blocked;

        String uid() {
            return info.get("uid");
        }
    }

    static class Policy {
        String sid, uid, carNo;
        BigDecimal cash;
    }

    /** A rebate paid into a policy, or a withdrawal from it. */
    record Cash(String sid, BigDecimal amount, long time) {
    }

    /** The details a user edits on the "my information" screen. */
    private static final String[] EDITABLE = {"urealname", "sex", "id_card", "address"};

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Policy> policies = new LinkedHashMap<>();
    private final List<Cash> incomes = new ArrayList<>();
    private final List<Cash> withdrawals = new ArrayList<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Random random = new Random();
    private String version = "";
    private int nextUid = 1;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/rebate/rebate-data.txt");
        RebateServer server = start(port, data);
        System.out.println("Rebate server stand-in on http://127.0.0.1:" + server.port());
    }

    /** Loads the data file and listens on loopback; port 0 takes a free one. */
    public static RebateServer start(int port, Path data) throws IOException {
        RebateServer rebate = new RebateServer();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rebate.load(line.split("\\|", -1));
            }
        }
        rebate.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        rebate.server.createContext("/", rebate::exchange);
        rebate.server.start();
        return rebate;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent to this mobile, as its owner reads it off the SMS. */
    public synchronized String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "version":
                version = f[1];
                break;
            case "user":
                User user = new User();
                String[] keys = {"uid", "mobile", "urealname", "sex", "id_card", "address", "reg_time"};
                for (int i = 0; i < keys.length; i++) {
                    user.info.put(keys[i], f[i + 1]);
                }
                user.pwd = f[8];
                user.blocked = new BigDecimal(f[9]);
                users.put(user.uid(), user);
                nextUid = Math.max(nextUid, Integer.parseInt(user.uid()) + 1);
                break;
            case "policy":
                Policy policy = new Policy();
                policy.sid = f[1];
                policy.uid = f[2];
                policy.carNo = f[3];
                policy.cash = new BigDecimal(f[4]);
                policies.put(policy.sid, policy);
                break;
            case "income":
                incomes.add(new Cash(f[1], new BigDecimal(f[2]), Long.parseLong(f[3])));
                break;
            default:
                throw new IllegalArgumentException("unknown record: " + f[0]);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> reply;
        synchronized (this) {
            reply = handle(exchange.getRequestURI().getPath(), fields);
        }
        byte[] body = (reply == null ? "" : json(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> handle(String path, Map<String, String> f) {
        switch (path) {
            case "/index.php/RebateAPI/Login": {
                User user = byMobile(f.get("username"));
                if (user == null || !user.pwd.equals(f.get("upwd"))) {
                    return refuse("用户名或密码错误");
                }
                Map<String, Object> info = info(user, "uid", "urealname", "id_card", "mobile", "address", "reg_time", "sex");
                return done("登录成功", "user_info", info);
            }
            case "/index.php/SendSMS/sendTemplateSMS": {
                String mobile = f.get("username");
                String code = String.format("%06d", random.nextInt(1000000));
                sentCodes.put(mobile, code);
                System.out.println("SMS to " + mobile + ": " + code);
                return done("验证码已发送");
            }
            case "/index.php/RebateAPI/Reg": {
                String mobile = f.get("username");
                if (!codeSent(mobile, f.get("code"))) {
                    return refuse("验证码错误");
                }
                if (byMobile(mobile) != null) {
                    return refuse("该手机号已注册");
                }
                User user = new User();
                for (String key : EDITABLE) {
                    user.info.put(key, "");
                }
                user.info.put("uid", String.valueOf(nextUid++));
                user.info.put("mobile", mobile);
                user.info.put("reg_time", LocalDate.now().toString());
                user.pwd = f.get("upwd");
                user.blocked = BigDecimal.ZERO;
                users.put(user.uid(), user);
                return done("注册成功");
            }
            case "/index.php/RebateAPI/getPwd": {
                String mobile = f.get("username");
                if (!codeSent(mobile, f.get("code"))) {
                    return refuse("验证码错误");
                }
                User user = byMobile(mobile);
                if (user == null) {
                    return refuse("该手机号未注册");
                }
                user.pwd = f.get("upwd");
                return done("密码设置成功");
            }
            case "/index.php/RebateAPI/editPwd": {
                User user = byMobile(f.get("username"));
                if (user == null || !user.pwd.equals(f.get("old_pwd"))) {
                    return refuse("原密码错误");
                }
                if (!String.valueOf(f.get("new_pwd")).equals(f.get("confirm_pwd"))) {
                    return refuse("两次输入的新密码不一样");
                }
                user.pwd = f.get("new_pwd");
                return done("密码修改成功");
            }
            case "/version/getApproveVersion":
                return done("", "version", version);
            default:
                break;
        }
        if (!path.startsWith("/index.php/RebateAPI/")) {
            return null;
        }
        User user = users.get(f.get("uid"));
        if (user == null) {
            return refuse("用户不存在");
        }
        switch (path.substring("/index.php/RebateAPI/".length())) {
            case "editMobile": {
                String mobile = f.get("mobile");
                if (!codeSent(mobile, f.get("code"))) {
                    return refuse("验证码错误");
                }
                User owner = byMobile(mobile);
                if (owner != null && owner != user) {
                    return refuse("该手机号已注册");
                }
                user.info.put("mobile", mobile);
                return done("手机号修改成功");
            }
            case "userCenter": {
                BigDecimal sum = BigDecimal.ZERO;
                for (Policy policy : policiesOf(user)) {
                    sum = sum.add(policy.cash);
                }
                Map<String, Object> info = info(user, "urealname");
                info.put("cash_account", money(sum));
                info.put("blocked_account", money(user.blocked));
                return done("", "user_info", info);
            }
            case "list_ins": {
                List<Object> list = new ArrayList<>();
                for (Policy policy : policiesOf(user)) {
                    list.add(Map.of("sid", policy.sid, "car_no", policy.carNo, "cash_account", money(policy.cash)));
                }
                return done("", "list_ins", list);
            }
            case "getCash": {
                Policy policy = policies.get(f.get("sid"));
                if (policy == null || !policy.uid.equals(user.uid())) {
                    return refuse("保单不存在");
                }
                BigDecimal amount;
                try {
                    amount = new BigDecimal(f.get("cash_account").trim());
                } catch (RuntimeException e) {
                    return refuse("提现金额无效");
                }
                if (amount.signum() <= 0 || amount.compareTo(policy.cash) > 0) {
                    return refuse("提现金额无效或余额不足");
                }
                policy.cash = policy.cash.subtract(amount);
                withdrawals.add(new Cash(policy.sid, amount, System.currentTimeMillis()));
                return done("提现成功");
            }
            case "back_cash_detail":
                return done("", "list_back_cash_detail", cashList(user, incomes, "cash", "back_time"));
            case "list_get_cash":
                return done("", "list_get_cash", cashList(user, withdrawals, "get_cash", "apply_time"));
            case "list_user_info":
                return done("", "user_info", info(user, "urealname", "sex", "id_card", "address", "mobile", "reg_time"));
            case "editUserinfo":
                for (String key : EDITABLE) {
                    if (f.containsKey(key)) {
                        user.info.put(key, f.get(key));
                    }
                }
                return done("保存成功");
            default:
                return null;
        }
    }

    private boolean codeSent(String mobile, String code) {
        return code != null && code.equals(sentCodes.get(mobile));
    }

    private User byMobile(String mobile) {
        for (User user : users.values()) {
            if (user.info.get("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private List<Policy> policiesOf(User user) {
        List<Policy> list = new ArrayList<>();
        for (Policy policy : policies.values()) {
            if (policy.uid.equals(user.uid())) {
                list.add(policy);
            }
        }
        return list;
    }

    private List<Object> cashList(User user, List<Cash> records, String amountKey, String timeKey) {
        List<Object> list = new ArrayList<>();
        for (Cash cash : records) {
            Policy policy = policies.get(cash.sid());
            if (policy != null && policy.uid.equals(user.uid())) {
                list.add(Map.of("sid", cash.sid(), amountKey, money(cash.amount()), timeKey, String.valueOf(cash.time())));
            }
        }
        return list;
    }

    private static Map<String, Object> info(User user, String... keys) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String key : keys) {
            info.put(key, user.info.get(key));
        }
        return info;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Map<String, Object> refuse(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 0);
        reply.put("msg", msg);
        return reply;
    }

    private static Map<String, Object> done(String msg, Object... keyValues) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", 1);
        reply.put("msg", msg);
        for (int i = 0; i < keyValues.length; i += 2) {
            reply.put((String) keyValues[i], keyValues[i + 1]);
        }
        return reply;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
