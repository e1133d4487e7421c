/*
 * Builds a vertical LinearLayout root whose first child is an STZTitleBar and installs it as the
 * content view during onCreate. Subclasses add their screen with setContentLayout after
 * super.onCreate, so it stacks below the bar. Calling setContentView instead would replace the
 * root and drop the bar. The title setters only forward to the bar and do nothing while it is
 * null.
 */
package cn.alteza.stzsdk.activity.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.alteza.stzsdk.widget.titlebar.STZTitleBar;

public class STZCBaseTitleActivity extends STZCBaseActivity {

    private LinearLayout mLlRoot = null;
    private STZTitleBar mTitleBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genRootView();
    }

    private void genRootView() {
        mLlRoot = new LinearLayout(this);
        mLlRoot.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLlRoot.setLayoutParams(layoutParams);
        mTitleBar = new STZTitleBar(this);
        mLlRoot.addView(mTitleBar);
        setContentView(mLlRoot);
    }


    /**
     * Inflates into the root and attaches the result, so each call appends another child below the
     * bar and any earlier content.
     */
    public void setContentLayout(int contentLay) {
        getLayoutInflater().inflate(contentLay, mLlRoot, true);
    }

    public void setLeftBtn(STZTitleBar.STZTitleBarBtnType btnType, STZTitleBar.TitleLeftCallback callback){
        if (mTitleBar != null){
            mTitleBar.setLeftBtn(btnType,callback);
        }
    }

    public void setRightBtn(String content, STZTitleBar.TitleRightCallback callback){
        if (mTitleBar != null){
            mTitleBar.setRightBtn(content,callback);
        }
    }

    public void setTitle(String content){
        if (mTitleBar != null){
            mTitleBar.setTitle(content);
        }
    }
}
