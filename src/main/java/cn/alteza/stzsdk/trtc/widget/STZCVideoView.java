/*
 * A RelativeLayout that inflates a layout holding a TXCloudVideoView, paints a light-blue
 * background, and can be dragged around by changing its right and top margins. Construction reads
 * the screen size, inflates the layout, then builds a GestureDetector that a touch listener feeds
 * every event into. Dragging starts only after setMoveable(true), and only when the parent gives
 * this view RelativeLayout.LayoutParams.
 */
package cn.alteza.stzsdk.trtc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.alteza.stzsdk.R;
import cn.alteza.stzsdk.tools.PixelTools;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 视频控件
 */
public class STZCVideoView extends RelativeLayout {

    /**
     * Gets every touch event from the listener set in initGestureListener; its onScroll callback
     * moves the view.
     */
    private GestureDetector mGestureDetector;
    /**
     * False by default, so onScroll ignores drags until setMoveable(true) is called.
     */
    private  boolean mMoveable;
    /**
     * Screen size in pixels, set only in init; used as the bounds when clamping margins during a
     * drag.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;


    private ViewGroup mVgFuc;
    private TXCloudVideoView mVideoView;

    public STZCVideoView(Context context) {this(context, null, 0);}

    public STZCVideoView(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public STZCVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        DisplayMetrics dm = PixelTools.getDisplayMetrics(context);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        initFuncLayout();
        initGestureListener();
    }


    private void initFuncLayout(){
        // With attachToRoot true, inflate returns this view itself, so mVgFuc is this and
        // findViewById searches its own children.
        mVgFuc = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.stz_sdk_video_view, this, true);
        mVideoView = mVgFuc.findViewById(R.id.stz_sdk_trtc_cloud_view);
        setBgColor(0xFFD1E6FF);
    }


    private void initGestureListener() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event makes the detector's result true, so the touch
                // listener consumes the down and keeps getting the move events that become
                // onScroll.
                return true;
            }


            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }


            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(!mMoveable) {
                    return false;
                }

                if (STZCVideoView.this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams param = (LayoutParams) STZCVideoView.this.getLayoutParams();
                    // e1 is the down event of the gesture and e2 the current one; moving the
                    // finger right shrinks the right margin and moving down grows the top margin,
                    // e.g. rightMargin 20 with a 30px move right gives -10, later clamped to 0.
                    int right = (int) (param.rightMargin - (e2.getX() - e1.getX()));
                    int top = (int) (param.topMargin + (e2.getY() - e1.getY()));
                    // Keeps the view fully on screen horizontally: with screenWidth 1080 and a
                    // 300px-wide view, right stays within 0..780.
                    if (right > screenWidth - STZCVideoView.this.getMeasuredWidth()) {
                        right = screenWidth - STZCVideoView.this.getMeasuredWidth();
                    }

                    if (right < 0) {
                        right = 0;
                    }

                    // Same clamp vertically, within 0..screenHeight minus the measured height.
                    if (top > screenHeight - STZCVideoView.this.getMeasuredHeight()) {
                        top = screenHeight - STZCVideoView.this.getMeasuredHeight();
                    }

                    if (top < 0) {
                        top = 0;
                    }

                    param.rightMargin = right;
                    param.topMargin = top;
                    STZCVideoView.this.setLayoutParams(param);
                }

                return true;
            }

        });
        // Every touch goes through the detector, and its return value decides whether this view
        // consumes the event.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }


    //获取视频控件
    public TXCloudVideoView getVideoView() {return mVideoView;}
    //设置视频控件背景色
    public void setBgColor(int color){setBackgroundColor(color);}
    //设置可移动
    public void setMoveable(boolean moveable) {mMoveable = moveable;}

}
