/*
 * Shows the signed-in user's nickname, gender and usual address on a profile screen and lets the
 * user change each of them. Changes come from three places: an address picker dialog, a gender
 * picker dialog, and a separate name-editing screen whose result returns through onActivityResult.
 * Each change updates the button text at once, then sends a one-field update through
 * updateUserInfo to a single endpoint. When that succeeds, LoginRepo is asked to fetch the user
 * info again. Whenever an EventBus user-info update event arrives, showUserInfo redraws every
 * field from LoginRepo's cached user.
 */
package cn.alteza.stzapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.alteza.stzapp.R;
import cn.alteza.stzapp.entity.AddressEntity;
import cn.alteza.stzapp.entity.AddressNode;
import cn.alteza.stzapp.entity.UserInfo;
import cn.alteza.stzapp.event.BaseEvent;
import cn.alteza.stzapp.event.STZClientUserInfoUpdateEvent;
import cn.alteza.stzapp.repo.AddressDbRepo;
import cn.alteza.stzapp.repo.LoginRepo;
import cn.alteza.stzapp.repo.volley.ErrorEntity;
import cn.alteza.stzapp.repo.volley.ResponseWrapper;
import cn.alteza.stzapp.repo.volley.VolleyRepo;
import cn.alteza.stzapp.widget.AddressPickerDialog;
import cn.alteza.stzapp.widget.ArrowButton;
import cn.alteza.stzapp.widget.DialogFactory;
import cn.alteza.stzapp.widget.GenderPickerDialog;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class STZCMyselfActivity extends STZCBaseTitleActivity {
    /**
     * updateUserInfo switches on the literals 0, 1 and 2, so these three codes must keep the
     * values NICKNAME_TYPE 0, ADDRESS_TYPE 1 and SEX_TYPE 2.
     */
    private static int ADDRESS_TYPE = 1;
    private static int SEX_TYPE = 2;
    private static int NICKNAME_TYPE = 0;
    /**
     * Nickname, address and gender edits all post to this one URL. Each request carries all three
     * keys, and only the edited key has a value.
     */
    private static String UPDATE_URL = "https://app-server.example/zsz/app/stz/user/info/update";
    /**
     * The four buttons are looked up in setupViews and stay null until it runs.
     */
    private ArrowButton nameButton = null;
    private ArrowButton addressButton = null;
    private ArrowButton genderButton = null;
    private ArrowButton signButton = null;
    private AddressPickerDialog addressDialog = null;
    private GenderPickerDialog genderDialog = null;
    private String newName = "";
    /**
     * Set only by the gender listener, to "M" or "F".
     */
    private String sexCode = "";
    private AddressDbRepo regionRepo = null;
    /**
     * Set only by the address picker listener, never from the loaded user info, so both stay null
     * until the user picks an address on this screen.
     */
    private AddressNode selectedProvince;//选择的省
    private AddressNode selectedCity;//选择的市

    /*
    初始化Views
     */
    private void setupViews() {
        // The dialogs are built before the buttons are looked up. Their listeners run only after a
        // button click shows a dialog, and by then the button fields are set.
        addressDialog = DialogFactory.createAddressDialog(STZCMyselfActivity.this, R.style.Dialog);
        addressDialog.setOnAddressSelectedListener(new AddressPickerDialog.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(AddressNode province, AddressNode city) {
                Log.e("STZCEditMyselfActivity",city.getName());
                addressButton.setDesc(province.getName() + " " + city.getName());
                selectedProvince = province;
                selectedCity = city;
                // The province and city codes, not their names, go to the server; the third
                // AddressEntity argument is null.
                updateUserInfo(ADDRESS_TYPE,new AddressEntity(selectedProvince.getCode(),selectedCity.getCode(),null));
            }
        });
        genderDialog = DialogFactory.createGenderDialog(STZCMyselfActivity.this, R.style.Dialog);
        genderDialog.setOnGenderSelectedListener(new GenderPickerDialog.OnGenderSelectedListener() {
            @Override
            public void onGenderSelected(String desc) {
                genderButton.setDesc(desc);
                // Any description other than "男" maps to "F"; for example, "女" gives "F".
                sexCode = desc.equals("男") ? "M" : "F";
                updateUserInfo(SEX_TYPE,sexCode);
            }
        });
        nameButton = findViewById(R.id.myself_name);
        signButton = findViewById(R.id.myself_my_sign_language);
        addressButton = findViewById(R.id.myself_usual_address);
        genderButton = findViewById(R.id.myself_gender);
        nameButton.setTitleAndExpand("修改名称", true);
        signButton.setTitleAndExpand("擅长的手语", true);
        addressButton.setTitleAndExpand("常住地址", true);
        genderButton.setTitleAndExpand("性别", true);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressDialog.show();
            }
        });
        genderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.show();
            }
        });
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(STZCMyselfActivity.this, STZCEditNameActivity.class);
                // The request code 1000 must match the check in onActivityResult, or the new name
                // is ignored.
                startActivityForResult(i, 1000);
            }
        });
    }

    /*
    显示用户信息
     */
    private void showUserInfo(UserInfo u) {
        // A null user leaves every button as it was; a user with no address shows "未选择". Any
        // exception is logged and skips every later step, so those fields keep their previous text.
        if (u != null) {
            try {
                //先判断地址
                String provinceName = u.getAddress() == null ? null : regionRepo.getNameByCode(u.getAddress().getProvinceNum());
                String cityName = u.getAddress() == null ? null : regionRepo.getNameByCode(u.getAddress().getCityNum());
                String sexName = u.getSex();
                // A null or empty name for either part hides the whole address. For example, a
                // province that is found with an empty city name still shows "未选择".
                if ((provinceName == null || cityName == null)) {
                    addressButton.setDesc("未选择");
                } else {
                    if (provinceName.isEmpty() || cityName.isEmpty()) {
                        addressButton.setDesc("未选择");
                    } else {
                        addressButton.setDesc(provinceName + " " + cityName);
                    }
                }
                if (sexName != null) {
                    if (sexName.isEmpty()) {
                        genderButton.setDesc("未选择");
                    } else {
                        // Every non-empty value other than "M" is shown as "女".
                        genderButton.setDesc(u.getSex().equals("M") ? "男" : "女");
                    }
                } else {
                    genderButton.setDesc("未选择");
                }
                nameButton.setDesc("当前名称：" + u.getNickName());
                // The sign-language line is the same fixed text for every user; nothing is read
                // from UserInfo.
                String sign = "自然手语 中国通用手语 四川省";
                signButton.setDesc(sign);
            } catch (Exception ex) {
                Log.e("STZCEditMyselfActivity", "refresh exception: " + ex.getMessage());
            }

        }
    }

    /*
    更新用户信息
     */
    private void updateUserInfo(int type,Object value){
        // The type chooses which single field is filled, and the other two are put as explicit
        // nulls. A type other than 0, 1 or 2 sends no request.
        switch (type){
            case 0:
                HashMap<String,Object> nameParams = new HashMap<>();
                nameParams.put("nickName",value);
                nameParams.put("address",null);
                nameParams.put("sex",null);
                VolleyRepo.addPostGsonRequest(UPDATE_URL, nameParams, new TypeToken<ResponseWrapper<Object>>() {

                }, new VolleyRepo.STZResponseCallback<Object>() {
                    @Override
                    public void onFail(ErrorEntity entity) {
                       Log.e("STZCEditMyselfActivity",entity.getMsg());
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // A refetch runs only on success. A failure is only logged, and the button
                        // keeps the locally set text.
                        LoginRepo.getInstance().fetchUserInfo();
                        Log.e("STZCEditMyselfActivity","nickname update done!");
                    }
                });
                break;
            case 1:
                HashMap<String,Object> addressParams = new HashMap<>();
                addressParams.put("address",value);
                addressParams.put("sex",null);
                addressParams.put("nickName",null);
                VolleyRepo.addPostGsonRequest(UPDATE_URL, addressParams, new TypeToken<ResponseWrapper<Object>>() {

                }, new VolleyRepo.STZResponseCallback<Object>() {
                    @Override
                    public void onFail(ErrorEntity entity) {
                        Log.e("STZCEditMyselfActivity",entity.getMsg());
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        LoginRepo.getInstance().fetchUserInfo();
                        Log.e("STZCEditMyselfActivity","address update done!");
                    }
                });
                break;
            case 2:
                HashMap<String,Object> sexParams = new HashMap<>();
                sexParams.put("sex",value);
                sexParams.put("address",null);
                sexParams.put("nickName",null);
                VolleyRepo.addPostGsonRequest(UPDATE_URL, sexParams, new TypeToken<ResponseWrapper<Object>>() {

                }, new VolleyRepo.STZResponseCallback<Object>() {
                    @Override
                    public void onFail(ErrorEntity entity) {
                        Log.e("STZCEditMyselfActivity",entity.getMsg());
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        LoginRepo.getInstance().fetchUserInfo();
                        Log.e("STZCEditMyselfActivity","sex update done!");
                    }
                });
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result without data, leaves both the label and the server
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                if (data != null) {
                    // If the "name" extra is absent, getStringExtra returns null, and that null is
                    // shown and sent as the nickname.
                    String name = data.getStringExtra("name");
                    newName = name;
                    nameButton.setDesc("当前名称:" + name);
                    updateUserInfo(NICKNAME_TYPE,newName);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.stz_sdk_activity_myself);
        // EventBus requires this class to have a @Subscribe method, and onHandleBusEvent provides
        // it.
        EventBus.getDefault().register(this);
        setTitle("个人信息");
        setLeftBtn(STZTitleBar.STZTitleBarBtnType.BACK, null);
        setupViews();
        // regionRepo must be set before showUserInfo, which uses it to resolve address codes.
        regionRepo = AddressDbRepo.getInstance(this);
        showUserInfo(LoginRepo.getInstance().getUserInfo());

    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode keeps the view updates in showUserInfo on the UI thread. The event's own
     * userInfo is only checked for null; the data shown is read from LoginRepo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleBusEvent(BaseEvent event) {
        try {
            Log.e("STZCEditMyselfActivity","EventBus run");
            if (event instanceof STZClientUserInfoUpdateEvent) {
                STZClientUserInfoUpdateEvent updateEvent = (STZClientUserInfoUpdateEvent)event;
                if (updateEvent.userInfo !=null) showUserInfo(LoginRepo.getInstance().getUserInfo());//订阅用户更新事件，并刷新用户信息
            }
        } catch (Exception e) {
           Log.e("STZCEditMyselfActivity", "onHandleBusEvent: ", e);
        }
    }
}
