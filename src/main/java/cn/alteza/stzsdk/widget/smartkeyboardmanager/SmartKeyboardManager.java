package cn.alteza.stzsdk.widget.smartkeyboardmanager;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Switches the bottom area between the input panel ("emotion keyboard") and the soft keyboard.
 * The content view must sit in a vertical LinearLayout with height 0 and weight 1. While the
 * panel gives way to the soft keyboard its height is locked (weight 0, fixed height), so the list
 * does not jump, and unlocked once the keyboard is up. Whenever the content view gets shorter,
 * the scroll listener is told by how much, so the rows at its bottom stay in sight.
 */
public class SmartKeyboardManager {

    /**
     * Time the soft keyboard takes to open or close.
     */
    private static final long SWITCH_DELAY = 200;

    private InputMethodManager mInputManager;
    private View mContentView;
    private View mEmotionKeyboard;
    private int mMainTabHeight;
    private EditText mEditText;
    private View mEmotionTrigger;
    private OnContentViewScrollListener mScrollListener;

    private final Runnable mShowEmotionKeyboardTask = new Runnable() {
        @Override
        public void run() {
            showEmotionKeyboardWithoutLockContentViewHeightNow();
        }
    };

    private final Runnable mUnlockContentViewHeightTask = new Runnable() {
        @Override
        public void run() {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            lp.height = 0;
            lp.weight = 1.0f;
            mContentView.setLayoutParams(lp);
        }
    };

    private SmartKeyboardManager(Builder builder) {
        mInputManager = (InputMethodManager) builder.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mContentView = builder.contentView;
        mEmotionKeyboard = builder.emotionKeyboard;
        mMainTabHeight = builder.mainTabHeight;
        mEditText = builder.editText;
        mEmotionTrigger = builder.emotionTrigger;
        mScrollListener = builder.scrollListener;
        bindViews();
    }

    private void bindViews() {
        // A touch on the edit text opens the soft keyboard; the panel gives way to it.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mEmotionKeyboard.isShown()) {
                    hideEmotionKeyboardByLockContentViewHeight();
                }
                return false;
            }
        });
        // The trigger toggles between panel and soft keyboard. A screen that sets its own click
        // listener on it afterwards replaces this one.
        mEmotionTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionKeyboard.isShown()) {
                    hideEmotionKeyboardByLockContentViewHeight();
                } else {
                    showEmotionKeyboardWithoutLockContentViewHeight();
                }
            }
        });
        mContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int dy = (oldBottom - oldTop) - (bottom - top);
                if (dy > 0) {
                    // Posted, so the scroll runs after this layout pass.
                    mContentView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollListener.shouldScroll(dy);
                        }
                    });
                }
            }
        });
    }

    /**
     * Soft keyboard instead of the panel: the content view keeps its height until the keyboard
     * has taken the panel's place.
     */
    public void hideEmotionKeyboardByLockContentViewHeight() {
        mContentView.removeCallbacks(mShowEmotionKeyboardTask);
        lockContentViewHeight();
        mEmotionKeyboard.setVisibility(View.GONE);
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
        mContentView.removeCallbacks(mUnlockContentViewHeightTask);
        mContentView.postDelayed(mUnlockContentViewHeightTask, SWITCH_DELAY);
    }

    /**
     * Closes both the panel and the soft keyboard.
     */
    public void hideEmotionKeyboardWithoutSoftKeyboard() {
        mContentView.removeCallbacks(mShowEmotionKeyboardTask);
        mEmotionKeyboard.setVisibility(View.GONE);
        hideSoftInput();
    }

    /**
     * Closes the soft keyboard and shows the panel once the keyboard has gone, so the panel is
     * not pushed up by it for a moment.
     */
    public void showEmotionKeyboardWithoutLockContentViewHeight() {
        hideSoftInput();
        mContentView.removeCallbacks(mShowEmotionKeyboardTask);
        mContentView.postDelayed(mShowEmotionKeyboardTask, SWITCH_DELAY);
    }

    /**
     * Closes the soft keyboard and shows the panel at the main tab height at once.
     */
    public void showEmotionKeyboardWithoutLockContentViewHeightNow() {
        mContentView.removeCallbacks(mShowEmotionKeyboardTask);
        hideSoftInput();
        ViewGroup.LayoutParams lp = mEmotionKeyboard.getLayoutParams();
        lp.height = mMainTabHeight;
        mEmotionKeyboard.setLayoutParams(lp);
        mEmotionKeyboard.setVisibility(View.VISIBLE);
    }

    private void lockContentViewHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        lp.height = mContentView.getHeight();
        lp.weight = 0.0f;
        mContentView.setLayoutParams(lp);
    }

    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public interface OnContentViewScrollListener {
        void shouldScroll(int dy);
    }

    public static class Builder {
        private Activity activity;
        private View contentView;
        private View emotionKeyboard;
        private int mainTabHeight;
        private EditText editText;
        private View emotionTrigger;
        private OnContentViewScrollListener scrollListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The view that shrinks and grows with the bottom area, e.g. the message list.
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * The input panel shown in place of the soft keyboard.
         */
        public Builder setEmotionKeyboard(View emotionKeyboard) {
            this.emotionKeyboard = emotionKeyboard;
            return this;
        }

        /**
         * Panel height in px.
         */
        public Builder setMainTabHeight(int mainTabHeight) {
            this.mainTabHeight = mainTabHeight;
            return this;
        }

        public Builder setEditText(EditText editText) {
            this.editText = editText;
            return this;
        }

        /**
         * The button that switches between panel and soft keyboard.
         */
        public Builder setEmotionTrigger(View emotionTrigger) {
            this.emotionTrigger = emotionTrigger;
            return this;
        }

        public Builder addOnContentViewScrollListener(OnContentViewScrollListener listener) {
            this.scrollListener = listener;
            return this;
        }

        public SmartKeyboardManager create() {
            return new SmartKeyboardManager(this);
        }
    }
}
