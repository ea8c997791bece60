/*
 * Part of the platform server's stand-in (see PlatformServer): the pay requests. The aggregate
 * order (CHANNEL_ORDER), the pre-order with the pay types, the player's coins and vouchers and the
 * order's sign (PRE_ORDER), the pay parameters of the chosen pay type (PAY_PARAMS) or of the WeChat
 * mini program (MINI_PROGRAM) and the order's state (ORDER_QUERY); the pay centre's advert is
 * position 4 of CheckRoutes' ADVERT.
 * Billing is not rebuilt: nothing here pays an order. A coin or voucher payment (PAY_PARAMS) is
 * answered as done, and ORDER_QUERY answers paid, only for an order a test marked paid
 * (PlatformServer.markPaid); until then a coin or voucher payment answers internalPay "0". The other
 * pay types get an order string for the wallet app, a cashier page (on this server; it links to
 * the wallet app) or the mini program's path.
 */
package platform;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PayRoutes {

    /** The pay types offered (id, payname, paybank, payimg), in order. A test may change them. */
    public static final List<Map<String, String>> payTypes = new ArrayList<>();

    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);

    static void register(PlatformServer server) {
        payTypes.clear();
        payTypes.add(payType("3", "平台币", "YLSDK", server));
        payTypes.add(payType("1", "支付宝", "ALIPAY", server));
        payTypes.add(payType("27", "微信", "WXMINI", server));
        payTypes.add(payType("12", "网银支付", "WEBPAY", server));
        payTypes.add(payType("13", "扫码支付", "QRPAY", server));
        Map<String, String> payAdvert = new LinkedHashMap<>();
        payAdvert.put("carouselName", "充值返利");
        payAdvert.put("carouselImage", server.url() + "/advert/4.gif");
        payAdvert.put("carouselLink", server.url() + "/advert/4");
        CheckRoutes.adverts.put("4", payAdvert);
        // NOW_TIME tells the pay pages the cashier's addresses after a payment and a cancel
        InitRoutes.switches.put("pfmCoinName", "平台币");
        InitRoutes.switches.put("paySuccessUrl", server.url() + "/cashier/success");
        InitRoutes.switches.put("payCancelUrl", server.url() + "/cashier/cancel");

        server.route("CHANNEL_ORDER", request -> {
            server.user(request);
            checkOrder(request);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("orderid", "JH" + SEQUENCE.incrementAndGet());
            return data;
        });
        server.route("PRE_ORDER", request -> preOrder(server, request));
        server.route("PAY_PARAMS", request -> payParams(server, request));
        server.route("MINI_PROGRAM", request -> {
            Order order = order(server, request);
            if (!"27".equals(request.param("payMethod"))) {
                throw new Failure("不是小程序支付");
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("result_code", "0");
            data.put("path", "pages/pay/index?order=" + order.id + "&amount=" + format(left(server.user(request), order, request)));
            return data;
        });
        server.route("ORDER_QUERY", request -> {
            Account account = server.user(request);
            Order order = server.orders.get(request.require("order"));
            if (order == null || !order.userName.equals(account.userName)) {
                throw new Failure("订单不存在");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("paid", order.paid);
            return data;
        });
    }

    private static Map<String, String> payType(String id, String name, String bank, PlatformServer server) {
        Map<String, String> type = new LinkedHashMap<>();
        type.put("id", id);
        type.put("payname", name);
        type.put("paybank", bank);
        type.put("payimg", server.url() + "/payimg/" + id + ".png");
        return type;
    }

    /** The game's order as MixSDK.pay checks it: a whole amount of at least 1, an order and a product. */
    private static double checkOrder(Request request) throws Failure {
        request.require("order");
        request.require("productName");
        double amount;
        try {
            amount = Double.parseDouble(request.require("amount"));
        } catch (NumberFormatException e) {
            throw new Failure("订单金额错误");
        }
        if (amount < 1 || amount != Math.floor(amount)) {
            throw new Failure("订单金额错误");
        }
        return amount;
    }

    /** A new platform order for the game's order, with what the pay centre offers the player. */
    private static Object preOrder(PlatformServer server, Request request) throws Failure {
        Account account = server.user(request);
        double amount = checkOrder(request);
        Order order = new Order("NT" + SEQUENCE.incrementAndGet(), account.userName, amount);
        // the trading records name the product and the pay type chosen
        order.productName = request.param("productName");
        server.orders.put(order.id, order);
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, String>> payList = new ArrayList<>();
        for (Map<String, String> type : payTypes) {
            Map<String, String> offered = new LinkedHashMap<>(type);
            offered.put("isSelect", "0");
            payList.add(offered);
        }
        data.put("payList", payList);
        data.put("amount", amount);
        data.put("order", order.id);
        for (String key : new String[]{"serverNum", "serverName", "playerName", "playerId", "extra", "productName"}) {
            data.put(key, request.param(key));
        }
        data.put("orderSign", sign(order));
        data.put("pidName", "游戏 " + request.param("pid"));
        data.put("pidVouBanned", "1");
        data.put("voucherList", new ArrayList<>(account.vouchers.values()));
        if (account.coins > 0 || account.exclusiveCoins > 0) {
            Map<String, Object> coins = new LinkedHashMap<>();
            coins.put("PTBNum", account.coins);
            coins.put("PTBState", "1");
            coins.put("ZSBNum", account.exclusiveCoins);
            coins.put("ZSBState", "1");
            data.put("biData", coins);
        } else {
            data.put("biData", null);
        }
        Map<String, String> miniProgram = new LinkedHashMap<>();
        miniProgram.put("appId", "wx" + request.param("pid"));
        miniProgram.put("originId", "gh_pay" + request.param("pid"));
        data.put("miniProgram", miniProgram);
        return data;
    }

    /** What the chosen pay type needs: the coin or voucher result, the wallet's order string or the cashier address. */
    private static Object payParams(PlatformServer server, Request request) throws Failure {
        Account account = server.user(request);
        Order order = order(server, request);
        double left = left(account, order, request);
        String method = request.require("payMethod");
        order.payName = request.param("payName");
        Map<String, String> data = new LinkedHashMap<>();
        switch (method) {
            case "-1":
                if (left > 0) {
                    throw new Failure("代金券不足以抵扣订单金额");
                }
                data.put("internalPay", order.paid ? "4" : "0");
                if (order.paid) {
                    account.vouchers.get(request.param("vouKey")).put("voucher_use_status", "3");
                }
                break;
            case "3":
                String bank = request.require("bank");
                double balance = "YLSDK".equals(bank) ? account.coins : "YLZS".equals(bank) ? account.exclusiveCoins
                        : "NORLATRO".equals(bank) ? account.coins + account.exclusiveCoins : -1;
                if (balance < 0) {
                    throw new Failure("不支持的币种 " + bank);
                }
                if (balance < Math.ceil(left)) {
                    throw new Failure("余额不足");
                }
                data.put("internalPay", !order.paid ? "0" : "YLSDK".equals(bank) ? "1" : "YLZS".equals(bank) ? "2" : "3");
                break;
            case "1":
                data.put("orderInfo", "app_id=" + request.param("pid") + "&out_trade_no=" + order.id + "&total_amount="
                        + format(left) + "&subject=" + request.param("productName") + "&sign=" + sign(order));
                break;
            case "12":
            case "13":
                // the cashier page only links to the wallet app, which would pay
                data.put("payUrl", server.page("cashier-" + order.id + "-" + SEQUENCE.incrementAndGet(), "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>收银台</title></head><body><p>" + request.param("productName") + " " + format(left) + " 元</p>"
                        + "<a href=\"weixin://wap/pay?prepayid=" + order.id + "\">微信支付</a></body></html>"));
                break;
            default:
                throw new Failure("不支持的支付方式 " + method);
        }
        return data;
    }

    /** The order the request names: the player's own, with its sign and amount. */
    private static Order order(PlatformServer server, Request request) throws Failure {
        Account account = server.user(request);
        Order order = server.orders.get(request.require("order"));
        if (order == null || !order.userName.equals(account.userName)) {
            throw new Failure("订单不存在");
        }
        if (!sign(order).equals(request.param("orderSign"))) {
            throw new Failure("订单签名错误");
        }
        if (Double.parseDouble(request.require("amount")) != order.amount) {
            throw new Failure("订单金额不符");
        }
        return order;
    }

    /** What is left to pay after the voucher the request uses, if any. */
    private static double left(Account account, Order order, Request request) throws Failure {
        if (!"true".equals(request.param("useVoucher"))) {
            return order.amount;
        }
        Map<String, String> voucher = account.vouchers.get(request.require("vouKey"));
        if (voucher == null || !"1".equals(voucher.get("voucher_use_status"))) {
            throw new Failure("代金券不可用");
        }
        return Math.max(0, order.amount - Double.parseDouble(voucher.get("type_amount")));
    }

    private static String sign(Order order) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((order.id + "|" + order.userName + "|" + format(order.amount) + "|pay-key").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(double amount) {
        return amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }
}
