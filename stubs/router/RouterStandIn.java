/*
 * Stand-in for the home router, a device that can't be had here: a small HTTP server on port 80
 * of this machine (stubs/hosts maps router.example to 127.0.0.1) answering the requests that
 * hgw.AtermClient sends, from a state it keeps, in KEY=VALUE lines separated by CRLF.
 * Started in-process by the tests.
 */
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouterStandIn {
    public static final int PPPOE_MODE = 1;
    public static final int LOCAL_ROUTER_MODE = 2;
    private static final String BASE = "http://router.example/aterm_httpif.cgi/";
    private static final String SUPPORT_REQ = "PRODUCT_NAME_GET,SYS_MODE_GET,CONNECT_STATUS_GET,FW_VERSION_GET,"
            + "WAN_IP_GET,LAN_IP_GET,PADI_RESULT_GET,PPPOE_SET,PASSWORD_SET,LAN_IP_SET,SYS_MODE_SET,"
            + "SAVE_EXE,REBOOT_EXE,INITIALIZE_EXE,PADI_EXE";

    private final List<String> deviceTypes;
    private final String providerUser;
    private final String providerPass;
    private final int factoryMode;
    private final String factoryLanIp;
    private final Set<String> sessions = new HashSet<>();
    private HttpServer server;
    private int sessionCount;

    public String adminPassword;
    public int systemMode;
    public String lanIp;
    public String wanIp;
    public String pppoeUser;
    public String pppoePass;
    public int saveCount;
    public int rebootCount;
    public int initializeCount;

    /**
     * @param deviceTypes  DEVICE_TYPE entries: NEED_REBOOT, ALLOW_NULL_PASSWD, IN_WEBPW
     * @param providerUser the account the provider accepts
     */
    public RouterStandIn(int systemMode, String lanIp, String wanIp, String providerUser, String providerPass,
                         String... deviceTypes) {
        this.systemMode = this.factoryMode = systemMode;
        this.lanIp = this.factoryLanIp = lanIp;
        this.wanIp = wanIp;
        this.providerUser = providerUser;
        this.providerPass = providerPass;
        this.deviceTypes = Arrays.asList(deviceTypes);
    }

    public RouterStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET")) {
            reply(exchange, path.equals("/") ? 200 : 404, "");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String reqId = params.getOrDefault("REQ_ID", "");
        String command = path.substring(path.lastIndexOf('/') + 1);
        switch (command) {
            case "negotiate":
                reply(exchange, 200, negotiate(reqId));
                return;
            case "getparamcmd_no_auth":
            case "setparamcmd_no_auth":
                reply(exchange, 200, noAuth(reqId, params));
                return;
            case "setparamcmd":
            case "execcmd":
                break;
            default:
                reply(exchange, 404, "");
                return;
        }
        if (adminPassword == null && reqId.equals("SAVE_EXE")) {
            reply(exchange, 200, "ERR_CODE=NO_PASSWD");
            return;
        }
        boolean allowed = adminPassword == null
                ? deviceTypes.contains("ALLOW_NULL_PASSWD")
                : ("Basic " + Base64.getEncoder().encodeToString(("admin:" + adminPassword)
                        .getBytes(StandardCharsets.UTF_8))).equals(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!allowed) {
            reply(exchange, 401, "");
            return;
        }
        if (!sessions.remove(params.getOrDefault("SESSION_ID", ""))) {
            String sessionId = "S" + (++sessionCount);
            sessions.add(sessionId);
            reply(exchange, 200, "SESSION_ID=" + sessionId);
            return;
        }
        reply(exchange, 200, authorized(reqId, params));
    }

    private String negotiate(String reqId) {
        switch (reqId) {
            case "IF_VER_GET":
                return "VERSION=1.0";
            case "SUPPORT_IF_GET":
                return lines("GET_INTERFACE_NO_AUTH=" + BASE + "getparamcmd_no_auth",
                        "GET_INTERFACE=" + BASE + "getparamcmd",
                        "SET_INTERFACE_NO_AUTH=" + BASE + "setparamcmd_no_auth",
                        "SET_INTERFACE=" + BASE + "setparamcmd",
                        "EXEC_INTERFACE=" + BASE + "execcmd",
                        "SUPPORT_REQ=" + SUPPORT_REQ,
                        "DEVICE_TYPE=" + String.join(",", deviceTypes));
            default:
                return "ERR_CODE=NOT_SUPPORT";
        }
    }

    private String noAuth(String reqId, Map<String, String> params) {
        switch (reqId) {
            case "PRODUCT_NAME_GET":
                return "PRODUCT_NAME=RouterStandIn";
            case "FW_VERSION_GET":
                return "FW_VERSION=1.0.0";
            case "SYS_MODE_GET":
                return "SYSTEM_MODE=" + systemMode;
            case "CONNECT_STATUS_GET":
                return "CONNECT_STATUS=" + connectStatus();
            case "WAN_IP_GET":
                return "WAN_IP=" + wanIp;
            case "LAN_IP_GET":
                return "LAN_IP=" + lanIp;
            case "PADI_RESULT_GET":
                return "PADI_RESULT=RECEIVED";
            case "PASSWORD_SET":
                boolean oldOk = params.getOrDefault("PARAM1", "").equals(adminPassword == null ? "" : adminPassword);
                String pass = params.getOrDefault("PARAM2", "");
                boolean passOk = oldOk && !pass.isEmpty();
                if (passOk) {
                    adminPassword = pass;
                }
                return lines("OLD_PASS=" + (oldOk ? "OK" : "NG"), "PASS=" + (passOk ? "OK" : "NG"));
            default:
                return "ERR_CODE=NOT_SUPPORT";
        }
    }

    private String authorized(String reqId, Map<String, String> params) {
        switch (reqId) {
            case "PPPOE_SET":
                pppoeUser = params.getOrDefault("PARAM3", "");
                pppoePass = params.getOrDefault("PARAM4", "");
                return lines("DESCRIPTION=" + okIf(params.getOrDefault("PARAM2", "")),
                        "AUTHENTICATION_USER=" + okIf(pppoeUser), "AUTHENTICATION_PASS=" + okIf(pppoePass));
            case "LAN_IP_SET":
                lanIp = params.getOrDefault("PARAM1", "") + "/" + params.getOrDefault("PARAM2", "");
                return "LAN_IP_SET=OK";
            case "SYS_MODE_SET":
                systemMode = params.getOrDefault("PARAM1", "").equals("PPPOE") ? PPPOE_MODE : systemMode;
                return "SYS_MODE_SET=" + (systemMode == PPPOE_MODE ? "OK" : "NG");
            case "SAVE_EXE":
                saveCount++;
                return "SAVE=OK";
            case "REBOOT_EXE":
                rebootCount++;
                return "REBOOT=OK";
            case "INITIALIZE_EXE":
                initializeCount++;
                adminPassword = null;
                systemMode = factoryMode;
                lanIp = factoryLanIp;
                pppoeUser = null;
                pppoePass = null;
                return "INITIALIZE=OK";
            case "PADI_EXE":
                return "PADI=OK";
            default:
                return "ERR_CODE=NOT_SUPPORT";
        }
    }

    private String connectStatus() {
        if (systemMode == LOCAL_ROUTER_MODE) {
            // A WAN with no address (only PPPoE answers upstream) is up, with nothing to conflict.
            return !wanIp.isEmpty() && sameSubnet(lanIp, wanIp) ? "UP_CONFLICT" : "UP";
        }
        if (pppoeUser == null) {
            return "NO_ACCOUNT";
        }
        return pppoeUser.equals(providerUser) && pppoePass.equals(providerPass) ? "UP" : "AUTH_ERR";
    }

    /** Whether two A.B.C.D/M addresses overlap within the shorter of their prefixes. */
    private static boolean sameSubnet(String a, String b) {
        String[] pa = a.split("/");
        String[] pb = b.split("/");
        int prefix = Math.min(Integer.parseInt(pa[1]), Integer.parseInt(pb[1]));
        long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
        return (toLong(pa[0]) & mask) == (toLong(pb[0]) & mask);
    }

    private static long toLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = value << 8 | Integer.parseInt(part);
        }
        return value;
    }

    private static String okIf(String value) {
        return value.isEmpty() ? "NG" : "OK";
    }

    private static String lines(String... lines) {
        return String.join("\r\n", lines) + "\r\n";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
