package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the ad service of com.wj.richmob, which is not rebuilt here. For a slot id in its
 * own small table it serves an ad (type, title, link, the URL of a small video body that it serves
 * itself, price, orientation, duration); for any other slot a no-ad answer.
 * Run on its own: javac -d target/stubs stubs/*.java && java -cp target/stubs stubs.AdServer PORT
 */
public class AdServer {

    /** slot id: type, title, price, orientation (2 portrait), duration in seconds */
    static final Map<String, String[]> SLOTS = new LinkedHashMap<>();

    static {
        SLOTS.put("reward_portrait", new String[]{"video", "阅读奖励视频", "120", "2", "5"});
        SLOTS.put("reward_landscape", new String[]{"video", "横屏奖励视频", "90", "1", "5"});
        SLOTS.put("interstitial_1", new String[]{"interstitial", "插屏广告", "60", "2", "0"});
        SLOTS.put("native_1", new String[]{"native", "原生广告", "40", "2", "0"});
        SLOTS.put("splash_1", new String[]{"splash", "开屏广告", "80", "2", "3"});
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/ad", exchange -> {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            String posid = RewardServer.params(exchange).get("posid");
            String[] slot = SLOTS.get(posid);
            RewardServer.send(exchange, 200, slot == null ? "{\"code\":-1,\"msg\":" + RewardServer.q("无广告: " + posid) + "}"
                    : "{\"code\":0,\"data\":{\"type\":\"" + slot[0] + "\",\"title\":" + RewardServer.q(slot[1])
                    + ",\"link\":\"" + host + "/landing/" + posid + "\",\"videoUrl\":\"" + host + "/video/" + posid + ".mp4\""
                    + ",\"price\":" + slot[2] + ",\"orientation\":" + slot[3] + ",\"duration\":" + slot[4] + "}}");
        });
        server.createContext("/video/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/video/".length());
            if (!name.endsWith(".mp4") || !SLOTS.containsKey(name.substring(0, name.length() - 4))) {
                RewardServer.send(exchange, 404, "{}");
                return;
            }
            // an MP4 'ftyp' box, then a 'free' box that carries the slot's name
            byte[] slot = name.getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[24 + 8 + slot.length];
            System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 0, body, 0, 24);
            System.arraycopy(new byte[]{0, 0, 0, (byte) (8 + slot.length), 'f', 'r', 'e', 'e'}, 0, body, 24, 8);
            System.arraycopy(slot, 0, body, 32, slot.length);
            RewardServer.send(exchange, 200, body, "video/mp4");
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("ad server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
