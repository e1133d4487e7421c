package cn.alteza.stzsdk;

import cn.alteza.stzsdk.entity.AssetEntity;
import cn.alteza.stzsdk.entity.session.SessionInfo;
import cn.alteza.stzsdk.tools.NetworkHelper;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Pure-Java rules of the SDK (no Android class involved): the query string every request URL
 * gets, the remaining call time shown on Home, and the session info staying serializable.
 */
public class SdkRulesTest {

    @Test
    public void urlGetsEncodedParams() {
        assertEquals("https://h.example/p?q=a+b%26c%3D%E4%B8%AD",
                NetworkHelper.getUrlWithParams("https://h.example/p", Collections.singletonMap("q", "a b&c=中")));
        // A URL already ending in '?' gets no second one.
        assertEquals("https://h.example/p?k=v",
                NetworkHelper.getUrlWithParams("https://h.example/p?", Collections.singletonMap("k", "v")));
        // Several params are joined with '&'.
        Map<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("token", "");
        params.put("version", "1.0");
        String url = NetworkHelper.getUrlWithParams("https://h.example/p", params);
        assertEquals(new HashSet<>(Arrays.asList("device=android", "token=", "version=1.0")),
                new HashSet<>(Arrays.asList(url.substring(url.indexOf('?') + 1).split("&", -1))));
        // No params leave the URL as it is.
        assertEquals("https://h.example/p", NetworkHelper.getUrlWithParams("https://h.example/p", new HashMap<String, String>()));
        assertEquals("https://h.example/p", NetworkHelper.getUrlWithParams("https://h.example/p", null));
    }

    @Test
    public void leftTimeInWholeMinutes() {
        assertEquals("2分钟", leftTime(125));
        assertEquals("1分钟", leftTime(60));
        assertEquals("0分钟", leftTime(59));
        assertEquals("0分钟", leftTime(0));
        assertEquals("0分钟", leftTime(-30));
    }

    @Test
    public void sessionInfoSerializes() throws IOException {
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new SessionInfo());
    }

    private static String leftTime(long seconds) {
        AssetEntity asset = new AssetEntity();
        asset.setLeftCallDuration(seconds);
        return asset.getLeftTimeStr();
    }
}
