package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static backend.Json.obj;

/**
 * The backend's endpoints and their in-memory state: users, app and SDK tokens, SMS codes and call sessions.
 * Each call returns the reply's data or throws {@link Fail} with the reply's code and message.
 */
class Api {
    static final String AUTH = "/zsz/app/stz/user/auth/";
    static final String INFO = "/zsz/app/stz/user/info/";
    static final String SDK = "/zsz/sdk/v1/communication/session/stzUser/";
    /** Returned by {@link #handle} for a path that is no endpoint. */
    static final Object UNKNOWN = new Object();

    private static final long SMS_VALID_MS = 5 * 60 * 1000;
    private static final String INTERPRETER = "interpreter-1";
    private static final String IMAGES = "https://api.example/stub/png/";

    /** A reply with a non-zero code. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class User {
        final long id;
        final boolean visitor;
        String phone, wechatId, mark, nickName, sex;
        Object address = obj("provinceNum", "", "cityNum", "", "districtNum", "");
        long leftSeconds, callTimes, connectedTimes;
        Session session;

        User(long id, boolean visitor, long seconds) {
            this.id = id;
            this.visitor = visitor;
            this.leftSeconds = seconds;
        }

        /** 1000 visitor, 2000 WeChat user without a phone, 3000 user with a phone. */
        int level() {
            return visitor ? 1000 : phone == null ? 2000 : 3000;
        }

        String account() {
            return "u" + id;
        }
    }

    private static class Session {
        final String id;
        final int roomId;
        final User user;
        final long start = System.currentTimeMillis();
        Object score;

        Session(String id, int roomId, User user) {
            this.id = id;
            this.roomId = roomId;
            this.user = user;
        }
    }

    private final File data;
    private final SecureRandom random = new SecureRandom();
    private final Mac signer;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> appTokens = new HashMap<>();
    /** SDK token -> the app token it was made from, so logging out ends both. */
    private final Map<String, String> sdkTokens = new HashMap<>();
    /** phone -> {code, expiry ms} */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private long nextUserId = 10001;
    private int nextRoomId = 100001;

    Api(File data) throws Exception {
        this.data = data;
        byte[] key = new byte[32];
        random.nextBytes(key);
        signer = Mac.getInstance("HmacSHA256");
        signer.init(new SecretKeySpec(key, "HmacSHA256"));
    }

    /** The last SMS code sent to the phone, or null. */
    synchronized String lastSms(String phone) {
        String[] sms = smsCodes.get(phone);
        return sms == null ? null : sms[0];
    }

    /** One API call: path, query (token, comeFrom, device, version) and JSON body; returns the reply's data. */
    synchronized Object handle(String path, Map<String, String> query, Map<String, Object> body) throws IOException {
        String token = query.get("token");
        switch (path) {
            case AUTH + "getCodeByPhone":
                return sendSms(text(body, "phone"));
            case AUTH + "login": {
                String phone = text(body, "account");
                checkSms(phone, text(body, "authCode"));
                User u = find(x -> phone.equals(x.phone));
                boolean isNew = u == null;
                if (isNew) {
                    u = newUser(false);
                    u.phone = phone;
                    u.nickName = "用户" + phone.substring(7);
                }
                return login(u, isNew);
            }
            case AUTH + "visitor/login": {
                String mark = text(body, "mark");
                User u = find(x -> mark.equals(x.mark));
                boolean isNew = u == null;
                if (isNew) {
                    u = newUser(true);
                    u.mark = mark;
                    u.nickName = "游客" + u.id;
                }
                checkTrial(u);
                return login(u, isNew);
            }
            case AUTH + "wechat/login": {
                String wechatId = wechatId(text(body, "code"));
                User u = find(x -> wechatId.equals(x.wechatId));
                boolean isNew = u == null;
                if (isNew) {
                    u = newUser(false);
                    u.wechatId = wechatId;
                    u.nickName = "微信用户" + wechatId;
                }
                return login(u, isNew);
            }
            case AUTH + "logout":
                user(token);
                appTokens.remove(token);
                return null;
            case INFO + "get":
                return userInfo(user(token));
            case INFO + "update": {
                User u = user(token);
                if (body.get("nickName") != null) u.nickName = text(body, "nickName");
                if (body.get("sex") != null) u.sex = text(body, "sex");
                if (body.get("address") != null) u.address = body.get("address");
                return null;
            }
            case AUTH + "phone/bind": {
                User u = user(token);
                String phone = text(body, "phone");
                checkSms(phone, text(body, "authCode"));
                if (find(x -> x != u && phone.equals(x.phone)) != null) throw new Fail(2001, "该手机号已绑定其他帐号");
                u.phone = phone;
                return obj("token", newToken(u), "newUser", false, "bindedPhone", true);
            }
            case AUTH + "phone/unbind": {
                User u = user(token);
                if (u.phone == null || !u.phone.equals(body.get("phone"))) throw new Fail(2003, "未绑定该手机号");
                if (u.wechatId == null) throw onlyLogin();
                u.phone = null;
                return null;
            }
            case AUTH + "wechat/bind": {
                User u = user(token);
                String wechatId = wechatId(text(body, "code"));
                if (find(x -> x != u && wechatId.equals(x.wechatId)) != null) throw new Fail(2001, "该微信已绑定其他帐号");
                u.wechatId = wechatId;
                return null;
            }
            case AUTH + "wechat/unbind": {
                User u = user(token);
                if (u.phone == null) throw onlyLogin();
                u.wechatId = null;
                return null;
            }
            case "/zsz/app/stz/component/banner":
                return dataFile("banner.json");
            case "/zsz/app/android/stz/version/upgradeInfo":
                return dataFile("upgrade.json");
            case "/zsz/app/stz/voice/word/locution/list":
                return dataFile("fastwords.json");

            case SDK + "auth": {
                String appToken = text(body, "appToken");
                user(appToken);
                String sdkToken = "sdk-" + UUID.randomUUID().toString().replace("-", "");
                sdkTokens.put(sdkToken, appToken);
                return obj("token", sdkToken);
            }
            case SDK + "info/get":
                return account(sdkUser(token));
            case SDK + "sessionInfo":
                return obj("leftCallDuration", sdkUser(token).leftSeconds);
            case SDK + "ping":
                return sessionInfo(sdkUser(token).session);
            case SDK + "evaluate": {
                User u = sdkUser(token);
                Session s = sessions.get(text(body, "sessionId"));
                if (s == null || s.user != u) throw new Fail(1004, "会话不存在");
                s.score = body.get("score");
                System.out.println("[backend] session " + s.id + " rated " + s.score + " by " + body.get("operatorType"));
                return null;
            }
            case SDK + "call": {
                User u = sdkUser(token);
                if (u.session != null) hangUp(u);
                if (u.leftSeconds <= 0) throw new Fail(1001, "剩余通话时长不足");
                Session s = new Session("session-" + nextRoomId, nextRoomId++, u);
                sessions.put(s.id, s);
                u.session = s;
                Map<String, Object> reply = obj("sessionId", s.id, "roomId", s.roomId, "status", "CALLING",
                        "groupId", "group-" + s.roomId, "time", System.currentTimeMillis());
                reply.putAll(obj("videoCloudType", "TRTC", "trtcAccount", u.account(), "trtcUserSig", sign(u.account()),
                        "imAccount", u.account(), "imUserSig", sign(u.account()), "voiceDictationCloudType", "IFLY", "voiceAuthUrl", ""));
                return reply;
            }
            case SDK + "hangup": {
                User u = sdkUser(token);
                if (u.session == null || !u.session.id.equals(body.get("sessionId"))) throw new Fail(1004, "会话不存在");
                hangUp(u);
                return null;
            }
            default:
                return UNKNOWN;
        }
    }

    /** Closes the user's session: charges its whole seconds and counts the call (every call counts as connected). */
    private void hangUp(User u) {
        long seconds = (System.currentTimeMillis() - u.session.start + 999) / 1000;
        u.leftSeconds = Math.max(0, u.leftSeconds - seconds);
        u.callTimes++;
        u.connectedTimes++;
        System.out.println("[backend] session " + u.session.id + " ended after " + seconds + " s; " + u.leftSeconds + " s left");
        u.session = null;
    }

    private Object sendSms(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) throw new Fail(1002, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_VALID_MS)});
        System.out.println("[backend] SMS to " + phone + ": " + code);
        return null;
    }

    /** A code is good once, for the phone it was sent to, while it is valid. */
    private void checkSms(String phone, String code) {
        String[] sms = smsCodes.get(phone);
        if (sms == null || !sms[0].equals(code) || System.currentTimeMillis() > Long.parseLong(sms[1])) {
            throw new Fail(1003, "验证码错误或已过期");
        }
        smsCodes.remove(phone);
    }

    /** The WeChat user named by an auth code "wx-<wechatUserId>-<nonce>". */
    private static String wechatId(String code) {
        int start = code == null ? -1 : code.indexOf("wx-");
        int end = code == null ? -1 : code.lastIndexOf('-');
        if (start < 0 || end <= start + 3) throw new Fail(1005, "微信授权失败");
        return code.substring(start + 3, end);
    }

    private User user(String appToken) {
        User u = appToken == null ? null : appTokens.get(appToken);
        if (u == null) throw new Fail(801, "登录已失效，请重新登录");
        checkTrial(u);
        return u;
    }

    private User sdkUser(String sdkToken) {
        return user(sdkToken == null ? null : sdkTokens.get(sdkToken));
    }

    private static void checkTrial(User u) {
        if (u.visitor && u.leftSeconds <= 0) throw new Fail(951, "试用时长已用完，请登录");
    }

    private static Fail onlyLogin() {
        return new Fail(2002, "当前帐号未设置其他登录方式，无法解除绑定");
    }

    private User find(Predicate<User> test) {
        for (User u : users) {
            if (test.test(u)) return u;
        }
        return null;
    }

    /**
     * A new user starts with 1800 call seconds, a visitor with a 300 s trial; system properties stub.callSeconds
     * and stub.trialSeconds change that for the users made after they are set.
     */
    private User newUser(boolean visitor) {
        long seconds = visitor ? Long.getLong("stub.trialSeconds", 300) : Long.getLong("stub.callSeconds", 1800);
        User u = new User(nextUserId++, visitor, seconds);
        users.add(u);
        return u;
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        appTokens.put(token, u);
        return token;
    }

    private Object login(User u, boolean isNew) {
        return obj("token", newToken(u), "newUser", isNew, "bindedPhone", u.phone != null);
    }

    private String sign(String account) {
        return Base64.getEncoder().encodeToString(signer.doFinal(account.getBytes(StandardCharsets.UTF_8)));
    }

    /** SessionAccountEntity: the user's IM and video accounts with their signatures. */
    private Map<String, Object> account(User u) {
        return obj("videoCloudType", "TRTC", "trtcAccount", u.account(), "trtcUserSig", sign(u.account()),
                "imAccount", u.account(), "imUserSig", sign(u.account()), "voiceDictationCloudType", "IFLY",
                "voiceIatAuthUrl", "", "voiceTtsAuthUrl", "", "wordToVoiceDialect", "");
    }

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> info = obj("avatar", IMAGES + String.format("%06X", (u.id * 2654435761L) & 0xFFFFFF) + "-120x120.png",
                "nickName", u.nickName, "sex", u.sex, "address", u.address,
                "bindedPhone", u.phone != null, "bindedPhoneNum", u.phone == null ? "" : u.phone,
                "bindedWechat", u.wechatId != null, "wechatName", u.wechatId == null ? "" : "微信用户" + u.wechatId,
                "callTimes", u.callTimes, "connectedTimes", u.connectedTimes, "level", u.level());
        info.putAll(account(u));
        return info;
    }

    /** SessionInfo of the current session (STAND_BY without one), with the server's time. */
    private Map<String, Object> sessionInfo(Session s) {
        long now = System.currentTimeMillis();
        if (s == null) return obj("status", "STAND_BY", "time", now);
        Map<String, Object> interpreter = obj("id", INTERPRETER, "name", "手语翻译员", "voice", "xiaoyu",
                "trtcAccount", INTERPRETER, "imAccount", INTERPRETER);
        return obj("roomId", s.roomId, "sessionId", s.id, "groupId", "group-" + s.roomId, "status", "CALLING",
                "transInfo", interpreter, "time", now, "callingId", s.id);
    }

    private Object dataFile(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static String text(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
