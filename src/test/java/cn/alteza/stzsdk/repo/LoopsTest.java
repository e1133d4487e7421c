/*
 * Checks the background work that starts after a login, and the SDK's request plumbing. The first
 * test logs in with a set call time, then waits until the IM login, asset, fast-word and session
 * repos are all filled, and reads their values. It then places a call and waits for the session
 * ping to report that call's session and interpreter. The second test opens the main screen logged
 * out, sends an SDK request without a token, and parses a reply through GsonRequest directly.
 */
package cn.alteza.stzsdk.repo;

import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.activity.STZCMainActivity;
import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.SpCacheRepo;
import cn.alteza.stzsdk.activity.STZCTransActivity;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.client.STZClientCallListener;
import cn.alteza.stzsdk.client.STZClientError;
import cn.alteza.stzsdk.entity.CallResponse;
import cn.alteza.stzsdk.entity.session.SessionInfo;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.GsonRequest;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;

import com.android.volley.NetworkResponse;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The background loops after a login: the user info, the SDK account with the IM login, the remaining time, the
 * fast words, and the session ping that follows a call; and how the SDK's requests fail and read replies.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopsTest {

    @Test
    public void loopsFetchTheUsersAccountTimeAndWordsAndPingTheCall() {
        // The remaining time handed out during login comes from this property. 1234 is read back
        // below as the asset's leftCallDuration, and clearing it in finally keeps it out of other
        // tests.
        System.setProperty("stub.callSeconds", "1234");
        STZCMainActivity main;
        try {
            main = Run.login();
        } finally {
            System.clearProperty("stub.callSeconds");
        }
        UserInfo user = LoginRepo.getInstance().getUserInfo();
        assertEquals(3000, user.getLevel().intValue());
        // The four repos fill on their own loops, so the test waits for all of them together. The
        // fast-word list must hold exactly four words before the check on index 1.
        Run.until(() -> TimRepo.sharedInstance().isLoginOk() && AssetRepo.sharedInstance().getAssetEntity() != null
                && FastWordRepo.sharedInstance().getFastWords().size() == 4 && SessionRepo.sharedInstance().getSessionInfo() != null);
        assertEquals(user.getImAccount(), MainLoop.sharedInstance().getUserInfo().getImAccount());
        assertEquals(1234L, AssetRepo.sharedInstance().getAssetEntity().getLeftCallDuration().longValue());
        assertEquals("请问这里怎么走？", FastWordRepo.sharedInstance().getFastWords().get(1).getContent());
        assertEquals("STAND_BY", SessionRepo.sharedInstance().getSessionInfo().getStatus());
        assertTrue(SessionRepo.sharedInstance().getSessionInfo().getTime() > 0);

        // In a call the ping comes often and tells the call's session.
        STZClient.sharedInstance().call(main, SpCacheRepo.getInstance(main).getToken(), new STZClientCallListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(STZClientError error) {
                // Any failure to place the call fails the test with the client's message.
                throw new AssertionError(error.getMsg());
            }
        });
        STZCTransActivity call = Run.follow(STZCTransActivity.class);
        String sessionId = ((CallResponse) call.getIntent().getSerializableExtra(STZCTransActivity.INTENT_KEY_CALL_RESPONSE)).getSessionId();
        // The ping loop runs on its own schedule, so the wait lasts until the session info carries
        // the new call's id. Until then it still shows the STAND_BY session from before the call.
        Run.until(() -> sessionId.equals(SessionRepo.sharedInstance().getSessionInfo().getSessionId()));
        SessionInfo session = SessionRepo.sharedInstance().getSessionInfo();
        assertEquals("CALLING", session.getStatus());
        assertEquals("interpreter-1", session.getTransInfo().getImAccount());
    }

    /** A request before the SDK has its token fails once; a reply that names no charset is read as UTF-8. */
    @Test
    public void requestsFailOnceWithoutTokenAndReadUtf8() {
        // The main screen sets the client's listener. Without it the token failure would have
        // nowhere to go.
        Run.openLoggedOut(); // the main screen sets the client's listener
        List<Integer> fails = new ArrayList<>();
        VolleyRepo.addPostGsonRequest("https://sdk-server.example/zsz/sdk/v1/communication/session/stzUser/ping",
                new HashMap<>(), null, new TypeToken<ResponseWrapper<Object>>() {
                }, new VolleyRepo.STZResponseCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        fails.add(0);
                    }

                    @Override
                    public void onFail(ErrorEntity error) {
                        fails.add(error.getCode());
                    }
                });
        // onSuccess would add 0, so a list of exactly [999] means the callback ran once, as a
        // failure with code 999.
        assertEquals(Arrays.asList(999), fails);

        // The anonymous subclass reaches parseNetworkResponse. NetworkResponse built from bytes
        // alone has no headers, so no charset is named and the Chinese text must still come back
        // as UTF-8.
        assertEquals("剩余通话时长不足", new GsonRequest<String>("https://h.example/", String.class, null, null) {
            String read(String json) {
                return parseNetworkResponse(new NetworkResponse(json.getBytes(StandardCharsets.UTF_8))).result;
            }
        }.read("\"剩余通话时长不足\""));
    }
}
