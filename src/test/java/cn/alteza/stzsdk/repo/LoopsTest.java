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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The background loops after a login: the user info, the SDK account with the IM login, the remaining time, the
 * fast words, and the session ping that follows a call.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopsTest {

    @Test
    public void loopsFetchTheUsersAccountTimeAndWordsAndPingTheCall() {
        System.setProperty("stub.callSeconds", "1234");
        STZCMainActivity main;
        try {
            main = Run.login();
        } finally {
            System.clearProperty("stub.callSeconds");
        }
        UserInfo user = LoginRepo.getInstance().getUserInfo();
        assertEquals(3000, user.getLevel().intValue());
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
                throw new AssertionError(error.getMsg());
            }
        });
        STZCTransActivity call = Run.follow(STZCTransActivity.class);
        String sessionId = ((CallResponse) call.getIntent().getSerializableExtra(STZCTransActivity.INTENT_KEY_CALL_RESPONSE)).getSessionId();
        Run.until(() -> sessionId.equals(SessionRepo.sharedInstance().getSessionInfo().getSessionId()));
        SessionInfo session = SessionRepo.sharedInstance().getSessionInfo();
        assertEquals("CALLING", session.getStatus());
        assertEquals("interpreter-1", session.getTransInfo().getImAccount());
    }
}
