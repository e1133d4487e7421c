/*
 * Robolectric tests that drive the profile screen as a user would. They log in through Run, open
 * the profile from the main screen's second bottom tab, and pick an address on two linked
 * NumberPicker wheels and a gender from a dialog. They then edit the name on its own screen and
 * check both the shown texts and the UserInfo held by LoginRepo. Server-side changes are awaited
 * with Run.until, not read at once. A third test feeds the name rule one input at a time and
 * checks the confirm button's clickability and the error text.
 */
package cn.alteza.stzapp.activity;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.Run;
import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.repo.LoginRepo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen: address and gender pickers, the name edit and its length rule. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void startBackend() {
        // Runs before every test so the logins and profile updates below have a backend to answer
        // them.
        BackendStub.ensureStarted();
    }

    @Test
    public void profilePicksAddressAndGenderAndEditsTheName() {
        // setup() takes the main screen through create, start and resume, so its views and bottom
        // tabs exist before the login.
        STZCMainActivity main = Robolectric.buildActivity(STZCMainActivity.class).setup().get();
        Run.loginWithPhone("13900001601");
        ((ViewGroup) main.findViewById(R.id.stz_sdk_bottom_tabs)).getChildAt(1).performClick();
        main.findViewById(R.id.me_edit_myself).performClick();
        // The edit button started the profile screen; Run.follow picks it up as
        // STZCMyselfActivity.
        STZCMyselfActivity profile = Run.follow(STZCMyselfActivity.class);
        View address = profile.findViewById(R.id.myself_usual_address);
        View gender = profile.findViewById(R.id.myself_gender);
        View name = profile.findViewById(R.id.myself_name);
        // A fresh user has neither address nor gender, so both rows show "未选择"; the default name
        // ends with the last four digits of the phone used to log in.
        assertTrue(Run.texts(address).contains("未选择") && Run.texts(gender).contains("未选择"));
        assertTrue(Run.texts(name).contains("当前名称：用户1601"));

        // the wheels: the provinces of address_node.db and Beijing's cities; the user turns to 河北省 唐山市
        address.performClick();
        // The address row opens a dialog; getLatestDialog returns the most recently shown one,
        // which holds both wheels.
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker provinces = picker.findViewById(R.id.picker_province);
        NumberPicker cities = picker.findViewById(R.id.picker_city);
        // The province wheel holds 33 entries with 北京市 first, and the city wheel starts with only
        // that first province's children.
        assertEquals(33, provinces.getDisplayedValues().length);
        assertEquals("北京市", provinces.getDisplayedValues()[0]);
        assertArrayEquals(new String[]{"北京市"}, cities.getDisplayedValues());
        // Two steps from index 0 reach index 2, 河北省; turning the province wheel reloads the city
        // wheel with that province's cities, 石家庄市 then 唐山市.
        turn(provinces, 2);
        assertEquals(Arrays.asList("石家庄市", "唐山市"), Arrays.asList(cities.getDisplayedValues()).subList(0, 2));
        // One step from index 0 selects 唐山市 at index 1.
        turn(cities, 1);
        picker.findViewById(R.id.address_picker_ok).performClick();
        assertTrue(Run.texts(address).contains("河北省 唐山市"));
        // The row text changes at once, but the address reaches UserInfo only after the server
        // answers, hence the wait; 130200 is the city's code and 130000 its province's.
        Run.until(() -> "130200".equals(user().getAddress().getCityNum()));
        assertEquals("130000", user().getAddress().getProvinceNum());

        gender.performClick();
        // The option is found by its text anywhere in the dialog's view tree; the row shows 女
        // while the user's sex is stored as "F".
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        assertTrue(Run.texts(gender).contains("女"));
        Run.until(() -> "F".equals(user().getSex()));

        // the new name goes back to the profile, to the server, and shows as the server has it
        name.performClick();
        // Clicking the name row starts the edit-name screen.
        STZCEditNameActivity edit = Run.follow(STZCEditNameActivity.class);
        ((EditText) edit.findViewById(R.id.edit_text_name)).setText("小明同学");
        edit.findViewById(R.id.edit_name_confirm).performClick();
        // Confirm finishes the edit screen with a result; Robolectric does not pass that result
        // back on its own, so receiveResult hands the request intent, result code and data to the
        // profile.
        assertTrue(edit.isFinishing());
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The name changes only once the server has taken it; the address and gender picked
        // earlier must still show afterwards.
        Run.until(() -> Run.texts(name).contains("当前名称：小明同学"));
        assertEquals("小明同学", user().getNickName());
        assertTrue(Run.texts(address).contains("河北省 唐山市") && Run.texts(gender).contains("女"));
    }

    @Test
    public void profileOfAUserWithNoAddressShowsTheRestAndLeavesTheBusAtClose() {
        // The main screen is set up before logging in, as in the first test; the address is then
        // cleared locally so the profile built next has none to show.
        Robolectric.buildActivity(STZCMainActivity.class).setup();
        Run.loginWithPhone("13900001602");
        user().setAddress(null);
        ActivityController<STZCMyselfActivity> controller = Robolectric.buildActivity(STZCMyselfActivity.class).setup();
        STZCMyselfActivity profile = controller.get();
        assertTrue(Run.texts(profile.findViewById(R.id.myself_usual_address)).contains("未选择"));
        assertTrue(Run.texts(profile.findViewById(R.id.myself_name)).contains("当前名称：用户1602"));
        // Destroying the profile must leave it unregistered from the default EventBus.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(profile));
    }

    @Test
    public void nameLengthRule() {
        STZCEditNameActivity edit = Robolectric.buildActivity(STZCEditNameActivity.class).setup().get();
        EditText input = edit.findViewById(R.id.edit_text_name);
        TextView info = edit.findViewById(R.id.edit_name_input_check_info);
        View confirm = edit.findViewById(R.id.edit_name_confirm);
        // Fifteen ideographs weigh 30, the upper bound; one more digit makes 31, which is too
        // long.
        String fifteen = "中中中中中中中中中中中中中中中";
        // an ideograph weighs 2, any other character 1; 4 to 30 is valid
        Object[][] cases = {{"abc", false}, {"abcd", true}, {"中", false}, {"ab中", true}, {"a,b!", true},
                {fifteen + "1", false}, {fifteen, true}, {"", false}};
        // Each case sets the text, which is re-checked at once; the input is the assertion
        // message, so a failure names its case. Worked: "ab中" weighs 1+1+2=4, valid; "中" weighs 2,
        // too short; the empty text weighs 0.
        for (Object[] c : cases) {
            input.setText((String) c[0]);
            boolean valid = (Boolean) c[1];
            assertEquals(c[0] + "", valid, confirm.isClickable());
            // A valid length clears the info text; an invalid one shows the error message.
            assertEquals(c[0] + "", valid ? "" : "名称长度不正确！", info.getText().toString());
        }
    }

    /**
     * Read afresh on each call, so the waits above see the user as LoginRepo holds it after each
     * server answer.
     */
    private static UserInfo user() {
        return LoginRepo.getInstance().getUserInfo();
    }

    /** Turns the wheel on by steps: the user taps its arrow to the next item (the dialogs' theme shows the arrows). */
    private static void turn(NumberPicker wheel, int steps) {
        // The wheel's up arrow carries the platform id "increment", which is not among the public
        // android.R ids, so it is looked up by name at run time.
        View next = wheel.findViewById(Resources.getSystem().getIdentifier("increment", "id", "android"));
        for (int i = 0; i < steps; i++) {
            next.performClick();
        }
    }

    private static void tap(View view, String text) {
        // Depth-first over the view tree: every TextView whose text equals the given text is
        // clicked, so several matches are all clicked; other leaf views are skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
