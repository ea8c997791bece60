/*
 * Stand-in for the platform's server (accounts, tokens, roles, orders, gifts, welfare): a game's
 * sign-in and billing server, which is not rebuilt here. It is a small HTTP server on 127.0.0.1 at a
 * port chosen when it starts, compiled for the tests and the example only. It keeps its state in
 * memory and answers each request the SDK sends with the JSON the SDK parses (ResultWrapper:
 * state, error_code, errcMsg, data, account, accessToken, inLimit), computed from the request.
 *
 * Protocol: every endpoint has a name and is served at <base>/api/<NAME>; the SDK finds the
 * addresses in the endpoint list, served at <base>/api/INTERFACE_LIST, which also carries plain
 * values (agreement pages, the auth-centre app id). Parameters come as a form (POST) or a query
 * (GET). The base address reaches the SDK through the system property norlatro.server, which
 * start() sets and stop() clears.
 *
 * Each group of endpoints lives in its own *Routes class with a static register(PlatformServer).
 * Billing answers unpaid: only a test's own call (markPaid) marks an order paid.
 */
package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {

    public static final String URL_PROPERTY = "norlatro.server";

    /** One endpoint: returns the answer's data, or a Reply for more top-level fields. */
    public interface Route {
        Object handle(Request request) throws Failure;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    /** Accounts by user name. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Orders by order id. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The SMS code last sent to each phone (what the player's phone shows). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The panel's menu (float info items, in order): moduleType, moduleName and its page addresses. */
    public final List<Map<String, Object>> menu = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** The game's gift packs by id, in the order the gift centre lists them. */
    public final Map<String, Gift> gifts = Collections.synchronizedMap(new LinkedHashMap<String, Gift>());
    /** The game's welfare activities, in the order the welfare centre lists them. */
    public final List<Welfare> welfares = Collections.synchronizedList(new ArrayList<Welfare>());
    /** The game's customer service (ServiceCenterBean's fields: serviceType, serviceTypeDesc, faqInfoList); empty for none. */
    public final Map<String, Object> service = new ConcurrentHashMap<>();
    /** Uploaded files by name, served at <base>/files/<name>. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every request received, oldest first, for the tests to read. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final AtomicInteger answered = new AtomicInteger();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        route("INTERFACE_LIST", request -> interfaceList());
    }

    public static PlatformServer start() throws IOException {
        PlatformServer server = new PlatformServer();
        // each group of endpoints registers itself here
        AggregationRoutes.register(server);
        InitRoutes.register(server);
        AccountRoutes.register(server);
        CheckRoutes.register(server);
        PayRoutes.register(server);
        PanelRoutes.register(server);
        ProfileRoutes.register(server);
        ServiceRoutes.register(server);
        WelfareRoutes.register(server);
        server.http.start();
        System.setProperty(URL_PROPERTY, server.url());
        return server;
    }

    public void stop() {
        System.clearProperty(URL_PROPERTY);
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String endpoint(String name) {
        return url() + "/api/" + name;
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    /** A plain value of the endpoint list (a page address, an app id). */
    public void value(String name, String value) {
        values.put(name, value);
    }

    /** Every request received has been answered. */
    public boolean idle() {
        return answered.get() == received.size();
    }

    /** Serves a web page (an agreement) at <base>/page/<name>; returns its address. */
    public String page(String name, String html) {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        http.createContext("/page/" + name, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        return url() + "/page/" + name;
    }

    /** The last request received for the endpoint, or null. */
    public Request last(String name) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).name.equals(name)) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    // ---- accounts and tokens ----

    public Account addAccount(String userName, String password, String phone) {
        Account account = new Account(userName, password, phone);
        accounts.put(userName, account);
        return account;
    }

    /** Gives the account new tokens, as a login does; the access token lasts two hours. */
    public Account login(Account account) {
        account.accessToken = UUID.randomUUID().toString().replace("-", "");
        account.refreshToken = UUID.randomUUID().toString().replace("-", "");
        account.accessExpires = System.currentTimeMillis() + 2 * 3600 * 1000L;
        return account;
    }

    public Account byToken(String accessToken) {
        if (accessToken == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (accessToken.equals(account.accessToken)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose access token the request carries, or state "4" (signed out), "10" (expired). */
    public Account user(Request request) throws Failure {
        Account account = byToken(request.param("access_token"));
        if (account == null) {
            throw new Failure("4", null, "登录已失效，请重新登录");
        }
        if (System.currentTimeMillis() > account.accessExpires) {
            throw new Failure("10", null, "access token 已过期");
        }
        return account;
    }

    // ---- billing ----

    /** Only a test's own call marks an order paid. */
    public void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) {
            order.paid = true;
        }
    }

    // ---- HTTP ----

    private Object interfaceList() {
        Map<String, String> list = new LinkedHashMap<>();
        for (String name : routes.keySet()) {
            list.put(name, endpoint(name));
        }
        list.putAll(values);
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] file = files.get(path.substring(7));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            if (file != null) {
                exchange.getResponseBody().write(file);
            }
            exchange.close();
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String name = path.startsWith("/api/") ? path.substring(5) : path;
        Request request = new Request(name, params);
        received.add(request);
        Map<String, Object> answer = new LinkedHashMap<>();
        Route route = routes.get(name);
        try {
            if (route == null) {
                throw new Failure("1", "404", "no such endpoint: " + name);
            }
            Object data = route.handle(request);
            answer.put("state", "0");
            answer.put("error_code", null);
            answer.put("errcMsg", "success");
            if (data instanceof Reply) {
                answer.putAll(((Reply) data).fields);
            } else {
                answer.put("data", data);
            }
        } catch (Failure failure) {
            answer.put("state", failure.state);
            answer.put("error_code", failure.errorCode);
            answer.put("errcMsg", failure.getMessage());
            answer.putAll(failure.fields);
        } catch (RuntimeException e) {
            answer.put("state", "1");
            answer.put("error_code", "500");
            answer.put("errcMsg", String.valueOf(e));
        }
        if (!answer.containsKey("account")) {
            answer.put("account", params.get("account"));
        }
        if (!answer.containsKey("accessToken")) {
            answer.put("accessToken", params.get("access_token"));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        answered.incrementAndGet();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
