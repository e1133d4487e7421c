/*
 * Collects a three-level rating for one chat session and posts it. onCreate reads the session id
 * from the launching intent, then initViews looks up the three STZRankBtn widgets and the submit
 * view, and initListeners wires them. The rating buttons share the score field, which stays -1
 * until one is tapped and is then set to 5, 3 or 1. Submit sends the score through VolleyRepo with
 * the SDK token from STZClient. Back does not close the screen; either request callback does.
 */
package cn.alteza.stzsdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.activity.base.STZCBaseFullScreenActivity;
import cn.alteza.stzsdk.client.STZClient;
import cn.alteza.stzsdk.repo.volley.ErrorEntity;
import cn.alteza.stzsdk.repo.volley.ResponseWrapper;
import cn.alteza.stzsdk.repo.volley.VolleyRepo;
import cn.alteza.stzsdk.tools.ToastUtils;
import cn.alteza.stzsdk.widget.STZRankBtn;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class STZCRankActivity extends STZCBaseFullScreenActivity {

    private static final String TAG = "STZCRankActivity";
    private STZRankBtn mBtnGood = null;
    private STZRankBtn mBtnNormal = null;
    private STZRankBtn mBtnBad = null;
    private TextView mBtnSubmit = null;
    /**
     * -1 means nothing chosen yet; the three rating buttons set 5, 3 or 1, and submit refuses to
     * post while the value stays negative.
     */
    private float score = -1;
    /**
     * Filled from the launching intent; getStringExtra gives null when the extra is absent, and
     * that null is then sent as the session id.
     */
    private String sessionId = "";
    /**
     * Back never calls super, so it only shows the rating prompt and leaves the screen open; only
     * the callbacks in rank call finish.
     */
    @Override
    public void onBackPressed() {
        ToastUtils.show(this, "请评价一下吧");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stz_sdk_activity_rank);
        Intent intent = getIntent();
        if (intent!=null){
            this.sessionId = intent.getStringExtra("INTENT_KEY_SESSION_ID");
        }
        // initViews must run first, because the listeners dereference the button fields, which
        // stay null until it looks them up.
        initViews();
        initListeners();
    }

    private void initListeners() {
        mBtnGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Each rating button marks itself selected, clears the other two and turns submit
               // green, so after any tap exactly one choice shows as selected.
               score = 5;
               mBtnGood.setSelected();
               mBtnNormal.setUnSelected();
               mBtnBad.setUnSelected();
                mBtnSubmit.setBackgroundResource(R.drawable.stz_sdk_rank_btn_submit_green);
            }
        });
        mBtnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               score = 3;
               mBtnGood.setUnSelected();
               mBtnNormal.setSelected();
               mBtnBad.setUnSelected();
                mBtnSubmit.setBackgroundResource(R.drawable.stz_sdk_rank_btn_submit_green);
            }
        });
        mBtnBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score = 1;
                mBtnGood.setUnSelected();
                mBtnNormal.setUnSelected();
                mBtnBad.setSelected();
                mBtnSubmit.setBackgroundResource(R.drawable.stz_sdk_rank_btn_submit_green);
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative score means no button was tapped, so the prompt is shown again
                // instead of posting.
                if (score<0){
                    ToastUtils.show(STZCRankActivity.this,"请评价一下吧");
                }else {
                    rank();
                }
            }
        });

    }

    private void initViews() {
        mBtnGood = findViewById(R.id.stz_sdk_rank_good);
        mBtnGood.setGood();
        mBtnGood.setInit();
        mBtnNormal = findViewById(R.id.stz_sdk_rank_normal);
        mBtnNormal.setNormal();
        mBtnNormal.setInit();
        mBtnBad = findViewById(R.id.stz_sdk_rank_bad);
        mBtnBad.setBad();
        mBtnBad.setInit();
        mBtnSubmit = findViewById(R.id.stz_sdk_rank_submit);
        // setElevation exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBtnSubmit.setElevation(10);
        }
    }

    private void rank(){
        // Only exceptions thrown while building or queueing the request reach the catch; they are
        // logged and the screen stays open.
        try {
            HashMap<String, Object> requestData = new HashMap<>();
            requestData.put("sessionId", this.sessionId);
            requestData.put("score", this.score);
            requestData.put("operatorType","USER");
            VolleyRepo.addPostGsonRequest("https://api.example/zsz/sdk/v1/communication/session/stzUser/evaluate",
                    requestData,
                    STZClient.sharedInstance().getSdkToken(),
                    new TypeToken<ResponseWrapper<Object>>() {
                    }, new VolleyRepo.STZResponseCallback<Object>() {
                        // Failure and success both close the screen and show the same toast, so
                        // the user leaves either way.
                        @Override
                        public void onFail(ErrorEntity errorEntity) {
                            finish();
                            ToastUtils.show(STZCRankActivity.this,"感谢您的评价");
                        }

                        @Override
                        public void onSuccess(Object t) {
                            finish();
                            ToastUtils.show(STZCRankActivity.this,"感谢您的评价");
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "login: ", e);
        }
    }
}
