/*
 * Stand-in for the app's server, which can't be had here: the /member/ and /user/ calls of the
 * app's screens, answered for real on users, orders and a fee table held in memory, read at start
 * from a small data file (members.txt beside this file). Form-encoded POST in, JSON out, r_code 0
 * when done. Runs alone:  java -cp target/classes server.MemberServer [port] [data file]
 * or in-process: MemberServer.start(port, dataFile) (port 0 takes a free one).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MemberServer {

    public static class User {
        public String id, name, password;
        public int memberState, premState;
        public boolean disabled;
    }

    private static class Order {
        String userId;
        int type;
    }

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> fees = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int orderCount = 0;
    /** Feedback texts received, as "u_id: text". */
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<>());

    private MemberServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) {
                User user = new User();
                user.id = f[1];
                user.name = f[2];
                user.password = f[3];
                user.memberState = Integer.parseInt(f[4]);
                user.premState = Integer.parseInt(f[5]);
                user.disabled = f[6].equals("1");
                users.put(user.id, user);
            } else if (f[0].equals("fee")) {
                fees.put(f[1], f[2]);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static MemberServer start(int port, String dataFile) throws IOException {
        MemberServer server = new MemberServer(port, dataFile);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.equals("") ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form) {
        if (path.equals("/user/Login")) {
            for (User user : users.values()) {
                if (user.name.equals(form.get("u_name")) && user.password.equals(form.get("u_pwd")))
                    return user.disabled ? code(7) : "{\"r_code\":0,\"u_id\":\"" + user.id + "\"}";
            }
            return code(1);
        }
        User user = users.get(form.get("u_id"));
        if (user == null)
            return code(1);
        if (user.disabled)
            return code(7);
        switch (path) {
            case "/user/AddFk":
                String text = form.getOrDefault("fk_text", "").trim();
                if (text.isEmpty())
                    return code(2);
                feedback.add(user.id + ": " + text);
                return code(0);
            case "/member/QueryMemberFyEntire":
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String> fee : fees.entrySet())
                    list.append(list.length() == 0 ? "" : ",").append("{\"fy_name\":\"").append(fee.getKey())
                            .append("\",\"fy_v\":").append(fee.getValue()).append('}');
                return "{\"r_code\":0,\"bz_m_state\":" + user.memberState + ",\"bz_prem_state\":" + user.premState
                        + ",\"m_fy_list\":[" + list + "]}";
            case "/member/AddToBzMember":
                return addOrder(user, parseInt(form.get("m_lx")));
            case "/member/ConformBzMemberAdd":
                Order order = orders.get(form.get("m_no"));
                if (order == null || !order.userId.equals(user.id) || order.type != parseInt(form.get("m_lx"))
                        || !"y".equals(form.get("zfd")))
                    return code(4);
                orders.remove(form.get("m_no"));
                if (order.type == 1)
                    user.memberState = 1;
                else
                    user.premState = 1;
                return code(0);
            default:
                return "";
        }
    }

    /** m_lx: 1 basic year, 7 premium year, 2 premium month; 10 more for WeChat. */
    private String addOrder(User user, int memberLx) {
        int type = memberLx % 10;
        String price;
        if (type == 1)
            price = fees.get("bz_m_1");
        else if (type == 7 || type == 2)
            price = fees.get(user.memberState == 1 ? "bz_m_to" + type : "bz_m_" + type);
        else
            return code(3);
        if ((type == 1 && (user.memberState == 1 || user.premState == 1)) || (type != 1 && user.premState == 1))
            return code(26);
        Order order = new Order();
        order.userId = user.id;
        order.type = type;
        String tradeNo = "M" + System.currentTimeMillis() + (++orderCount);
        orders.put(tradeNo, order);
        if (memberLx < 10) {
            return "{\"r_code\":0,\"s_m_no\":\"out_trade_no=" + tradeNo + "&total_amount=" + price + "&subject=bz_m_"
                    + type + "\"}";
        }
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign here is the uppercase MD5 of these fields, with total_fee included and no
        // merchant key appended, and appid, partnerid and the "wx" prepay id are fixed or made
        // locally. WeChat Pay's APP signing is unlike this: it hashes only appid, noncestr,
        // package, partnerid, prepayid and timestamp, sorted, with "&key=" and the merchant's API
        // key added, and its prepay id comes from WeChat's unified order call.
        String signed = "appid=wxstub&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stub&prepayid=wx" + tradeNo
                + "&timestamp=" + timestamp + "&total_fee=" + price;
        return "{\"r_code\":0,\"trade_no\":\"" + tradeNo + "\",\"appid\":\"wxstub\",\"partnerid\":\"stub\",\"prepayid\":\"wx"
                + tradeNo + "\",\"noncestr\":\"" + nonce + "\",\"timestamp\":\"" + timestamp + "\",\"sign\":\"" + md5(signed)
                + "\"}";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
    }

    private static String code(int rCode) {
        return "{\"r_code\":" + rCode + "}";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        MemberServer server = start(port, args.length > 1 ? args[1] : "stubs/server/members.txt");
        System.out.println("Server stand-in on http://127.0.0.1:" + server.port());
    }
}
