/*
 * Lets the user type a display name and hands it back to the caller as the "name" result extra.
 * Each edit computes a weighted length, counting 2 for each CJK ideograph in U+4E00–U+9FA5 and 1
 * for any other character. Only a total from 4 to 30 makes the confirm button clickable, and the
 * result also changes its icon, message and background.
 */
package cn.alteza.stzapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alteza.stzapp.R;
import cn.alteza.stzsdk.activity.base.STZCBaseTitleActivity;
import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

public class STZCEditNameActivity extends STZCBaseTitleActivity {
    private static String TAG            = "STZCEditNameActivity";
    private static String DIGIT_REGEX    = "[0-9]+";
    private static String LETTER_REGEX   = "[a-zA-Z]+";
    private static String CHINESE_REGEX  = "[\u4E00-\u9FA5]";

    private EditText nameInput = null;
    private ImageView flagImage = null;
    private TextView checkInfo = null;
    private Button confirmBtn = null;

    private String name = "";

    /**
     * Digits and letters get weight 1 in the first branch, and so does anything else in the last
     * branch, so only CJK ideographs weigh more. Examples: "张三ab" gives 2+2+1+1 = 6 (valid), "abc"
     * gives 3 (too short), and 16 ideographs give 32 (too long).
     */
    private boolean isNameLengthValid(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        int weightedLength = 0;
        char[] inputs = name.toCharArray();
        for (char c : inputs) {
            String cString = Character.valueOf(c).toString();
            if (cString.matches(DIGIT_REGEX) || cString.matches(LETTER_REGEX)) {
                weightedLength += 1;
            } else if (cString.matches(CHINESE_REGEX)) {
                weightedLength += 2;
            } else {
                weightedLength += 1;
            }
        }
        return weightedLength >= 4 && weightedLength <= 30;
    }

    private void updateCheckState(Boolean usable) {
        // Clickability rather than enabled state carries the result, so the button stays enabled
        // but ignores taps while the name is invalid.
        confirmBtn.setClickable(usable);
        if (!usable) {
            flagImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_error));
            checkInfo.setText("名称长度不正确！");
            confirmBtn.setBackground(getResources().getDrawable(R.drawable.bg_phone_login_btn_disable));
        } else {
            //可用状态
            flagImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_right));
            checkInfo.setText("");
            confirmBtn.setBackground(getResources().getDrawable(R.drawable.bg_phone_login_btn));
        }
    }

    private void initViews() {
        nameInput = findViewById(R.id.edit_text_name);
        flagImage = findViewById(R.id.edit_name_flag);
        checkInfo = findViewById(R.id.edit_name_input_check_info);
        confirmBtn = findViewById(R.id.edit_name_confirm);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field keeps the latest text, valid or not, and the confirm handler returns
                // whatever it holds at tap time.
                name = s.toString();
                Boolean valid = isNameLengthValid(name);
                updateCheckState(valid);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "click confirm");
                // RESULT_OK with the "name" extra reaches a caller that started this screen for a
                // result.
                Intent result = new Intent();
                result.putExtra("name", name);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.stz_sdk_activity_edit_name_layout);

        setLeftBtn(STZTitleBar.STZTitleBarBtnType.BACK, null);
        setTitle("修改名称");

        initViews();
    }
}
