package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the reading-reward server, which can't be had here. It serves only the endpoints
 * that com.normevex.utils.RewardApi calls, keeps its state in memory, and works every answer out
 * of what it is sent: IMEI to user id (new ids from 1), third-party bindings, each product's
 * config and tasks with each user's progress, each user's coin balance raised by every award, the
 * video award claimable once, reading records, the landing page. Awards are checked against the
 * checksum MD5(userId + productId + imei + signKey + st [+ taskId]).
 * Run on its own: javac -d target/stubs stubs/*.java && java -cp target/stubs stubs.RewardServer PORT
 */
public class RewardServer {

    /** A product: id, project id (hascoin), realPay, unit, onlineparam, chapter/extra/video scores. */
    static final class Product {
        final String id;
        final int hascoin;
        final int realPay;
        final String unit;
        final String onlineParam;
        final int chapterScore;
        final int extraScore;
        final int videoScore;

        Product(String id, int hascoin, int realPay, String unit, String onlineParam, int chapterScore, int extraScore, int videoScore) {
            this.id = id;
            this.hascoin = hascoin;
            this.realPay = realPay;
            this.unit = unit;
            this.onlineParam = onlineParam;
            this.chapterScore = chapterScore;
            this.extraScore = extraScore;
            this.videoScore = videoScore;
        }
    }

    /** A task of the task list; id 9 is the big gift pack. */
    static final class Task {
        final long id;
        final String name;
        final int skipType;
        final int total;
        final int reward;

        Task(long id, String name, int skipType, int total, int reward) {
            this.id = id;
            this.name = name;
            this.skipType = skipType;
            this.total = total;
            this.reward = reward;
        }
    }

    static final int EXTRA_AWARDS = 3;

    /** The sign key registered for the products: the host app under Robolectric is unsigned. */
    static final String SIGN_KEY = "";

    final Map<String, Product> products = new HashMap<>();
    final List<Task> tasks = new ArrayList<>();
    final Task bigGift = new Task(9, "新手大礼包", 1, 5, 200);
    final Map<String, Long> imeiUsers = new HashMap<>();
    final Map<String, Long> thirdUsers = new HashMap<>();
    final Map<Long, Integer> coins = new HashMap<>();
    final Map<String, Integer> progress = new HashMap<>();
    final Map<Long, Integer> extrasUsed = new HashMap<>();
    final Set<Long> videoClaimed = new HashSet<>();
    final Map<Long, List<String>> reads = new HashMap<>();
    /** The failure reports received, "userId:projectId:errorType". */
    public final List<String> failures = new ArrayList<>();

    RewardServer() {
        products.put("1001", new Product("1001", 7, 1, "金币",
                "{\"titlebartextcolor\":-1,\"titlebarbgcolor\":-1762269,\"taskOnDlgWithContinueRead\":true,\"taskFilterInterval\":3,\"adTaskFailHandle\":1,\"useMonitorControl\":1}",
                10, 5, 20));
        products.put("1002", new Product("1002", 8, 0, "积分", "", 6, 3, 12));
        tasks.add(new Task(1, "阅读10分钟", 1, 3, 30));
        tasks.add(new Task(2, "观看视频", 6, 2, 50));
        tasks.add(new Task(3, "分享好友", 3, 1, 10));
    }

    private HttpServer http;

    public static RewardServer start(int port) throws IOException {
        final RewardServer state = new RewardServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state.http = server;
        server.createContext("/", exchange -> {
            String body;
            synchronized (state) {
                body = state.answer(exchange.getRequestURI().getPath(), params(exchange), exchange);
            }
            send(exchange, body == null ? 404 : 200, body == null ? "{}" : body);
        });
        server.start();
        return state;
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("reward server stand-in on " + start(Integer.parseInt(args[0])).address());
    }

    String answer(String path, Map<String, String> p, HttpExchange exchange) {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        long userId = number(p.get("userId"));
        switch (path) {
            case "/user/get_imei_user": {
                String imei = exchange.getRequestHeaders().getFirst("imei");
                if (imei == null || imei.isEmpty()) {
                    return "{\"code\":-1,\"msg\":\"no imei\"}";
                }
                Long id = imeiUsers.get(imei);
                if (id == null) {
                    id = imeiUsers.size() + 1L;
                    imeiUsers.put(imei, id);
                }
                return "{\"code\":0,\"data\":{\"imei_user_id\":" + id + "}}";
            }
            case "/authc/bind_sdk_user": {
                long imeiUserId = number(p.get("imeiUserId"));
                if (!imeiUsers.containsValue(imeiUserId) || empty(p.get("thirdAppUserId"))) {
                    return "{\"code\":-1,\"msg\":\"unknown user\"}";
                }
                thirdUsers.put(p.get("thirdAppUserId"), imeiUserId);
                return "{\"code\":0,\"data\":{}}";
            }
            case "/product_h5_setup/config": {
                Product product = products.get(p.get("pid"));
                if (product == null) {
                    return "{\"code\":-1,\"msg\":\"unknown product\"}";
                }
                return "{\"code\":0,\"hascoin\":" + product.hascoin + ",\"clientH5Domian\":" + q(host + "/h5/" + product.id)
                        + ",\"secondJumpRate\":0.5,\"isTaskFilter\":" + p.get("isFilter") + ",\"realPay\":" + product.realPay
                        + ",\"unitDesc\":" + q(product.unit) + ",\"signinUrl\":" + q(host + "/authc/signin?pid=" + product.id)
                        + ",\"onlineparam\":" + q(product.onlineParam) + "}";
            }
            case "/product_h5_setup/sdk_landing_page": {
                Product product = products.get(p.get("pid"));
                if (product == null) {
                    return "{\"code\":-1,\"msg\":\"unknown product\"}";
                }
                return "{\"code\":0,\"data\":{\"landingUrl\":" + q(host + "/h5/" + product.id + "/landing?minVersion=" + p.get("minVersion")) + "}}";
            }
            case "/rpads/score_task/list": {
                if (!products.containsKey(p.get("product"))) {
                    return "{\"code\":-1,\"msg\":\"unknown product\"}";
                }
                StringBuilder list = new StringBuilder();
                for (Task task : tasks) {
                    list.append(list.length() == 0 ? "" : ",").append(task(task, userId));
                }
                return "{\"code\":0,\"data\":{\"tasks\":[" + list + "],\"big_gift_pack\":" + task(bigGift, userId) + "}}";
            }
            case "/rpads/book_coin/view":
                return "{\"code\":0,\"data\":{\"amount\":" + coins(userId) + "}}";
            case "/rpads/book_coin/cur_task_status": {
                int done = 0;
                int begun = 0;
                for (Task task : tasks) {
                    done += count(userId, task.id) >= task.total ? 1 : 0;
                    begun += count(userId, task.id) > 0 ? 1 : 0;
                }
                int state = done == tasks.size() ? 2 : begun > 0 ? 1 : 0;
                int continueRead = reads.containsKey(userId) ? 1 : 0;
                return "{\"code\":0,\"data\":{\"task_status\":{\"state\":" + state + ",\"continueRead\":" + continueRead + "}}}";
            }
            case "/rpads/score/beginRead":
                reads.computeIfAbsent(userId, k -> new ArrayList<>()).add(p.get("bookId") + ":" + p.get("chapterId"));
                return "{\"code\":0,\"data\":{}}";
            case "/rpads/score/passAwardFailed":
                failures.add(userId + ":" + p.get("projectId") + ":" + p.get("errorType"));
                return "{\"code\":0,\"data\":{}}";
            default:
                return award(path, p, userId);
        }
    }

    /** The endpoints that pay coins; each checks the checksum first. */
    String award(String path, Map<String, String> p, long userId) {
        Product product = products.get(p.get("productId"));
        String taskId = path.equals("/rpads/score/taskCenterAward") ? p.get("taskId") : "";
        switch (path) {
            case "/rpads/score_task/videoCanAward": {
                Product owner = null;
                for (Product each : products.values()) {
                    owner = String.valueOf(each.hascoin).equals(p.get("projectId")) ? each : owner;
                }
                if (owner == null) {
                    return "{\"code\":-1,\"data\":{}}";
                }
                boolean can = !videoClaimed.contains(userId);
                return "{\"code\":0,\"data\":{\"canAward\":" + can + ",\"title\":\"看视频领奖励\",\"desc\":"
                        + q("观看完整视频可得" + owner.videoScore + owner.unit) + ",\"rewardCountByThirdUnit\":\"" + owner.videoScore + "\"}}";
            }
            case "/rpads/score/award":
            case "/rpads/score/extraAdsAward":
            case "/rpads/score/videoAward":
            case "/rpads/score/taskCenterAward":
                break;
            default:
                return null;
        }
        if (product == null) {
            return "{\"code\":-1,\"data\":{\"msg\":\"unknown product\"}}";
        }
        String expected = md5(userId + product.id + p.get("imei") + SIGN_KEY + p.get("st") + taskId);
        if (!expected.equals(p.get("cs"))) {
            return "{\"code\":-2,\"data\":{\"msg\":\"校验失败\",\"third_msg\":\"校验失败\"}}";
        }
        int score;
        String extra = "";
        switch (path) {
            case "/rpads/score/award":
                score = product.chapterScore;
                bump(userId, number(p.get("projectId")));
                extra = ",\"preTask\":\"\",\"isRewardOpend\":1,\"continueRead\":1,\"not_display_ad_source\":[],"
                        + "\"extra_reward_opportunity\":{\"extra_reward_count\":" + (EXTRA_AWARDS - extrasUsed.getOrDefault(userId, 0))
                        + ",\"tip\":\"看广告再得" + product.extraScore + product.unit + "\"}";
                break;
            case "/rpads/score/extraAdsAward":
                if (extrasUsed.getOrDefault(userId, 0) >= EXTRA_AWARDS) {
                    return "{\"code\":1,\"data\":{\"msg\":\"今日额外奖励已领完\",\"third_msg\":\"今日额外奖励已领完\"}}";
                }
                extrasUsed.merge(userId, 1, Integer::sum);
                score = product.extraScore;
                break;
            case "/rpads/score/videoAward":
                if (!videoClaimed.add(userId)) {
                    return "{\"code\":1,\"data\":{\"msg\":\"视频奖励已领取\"}}";
                }
                score = product.videoScore;
                break;
            default: {
                Task task = number(taskId) == bigGift.id ? bigGift : null;
                for (Task each : tasks) {
                    task = each.id == number(taskId) ? each : task;
                }
                if (task == null || count(userId, task.id) >= task.total) {
                    return "{\"code\":1,\"data\":{\"msg\":\"任务已完成或不存在\",\"third_msg\":\"任务已完成或不存在\"}}";
                }
                bump(userId, task.id);
                score = task.reward;
            }
        }
        coins.merge(userId, score, Integer::sum);
        return "{\"code\":0,\"data\":{\"msg\":" + q("恭喜获得" + score + product.unit) + ",\"third_msg\":" + q("获得" + score + "奖励")
                + ",\"score\":\"" + score + "\"" + extra + "}}";
    }

    String task(Task task, long userId) {
        int count = count(userId, task.id);
        return "{\"id\":" + task.id + ",\"name\":" + q(task.name) + ",\"description\":" + q(task.name + "，完成" + task.total + "次")
                + ",\"skipType\":" + task.skipType + ",\"taskCount\":" + count + ",\"totalTaskCount\":" + task.total
                + ",\"rewardCountByThirdUnit\":\"" + task.reward + "\",\"complete\":" + (count >= task.total)
                + ",\"channelCode\":\"task" + task.id + "\",\"linkUrl\":\"\"}";
    }

    int count(long userId, long taskId) {
        return progress.getOrDefault(userId + ":" + taskId, 0);
    }

    void bump(long userId, long taskId) {
        progress.merge(userId + ":" + taskId, 1, Integer::sum);
    }

    int coins(long userId) {
        return coins.getOrDefault(userId, 0);
    }

    static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** The query's fields, and a POST's form fields. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            form = body.toString("UTF-8");
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
