/*
 * A FrameLayout added over an activity as its own small window through WindowManager, and dragged
 * around by touch. dispatchTouchEvent moves the window by writing windowParams.x/y, clamped to
 * mWindowBorder, and on release after a drag animates it to the nearer left or right border. Every
 * position update is copied into FloatViewHelper's start point, which show reads as the starting
 * position. KKFloatView children are told the current side and press state through onInvalidate,
 * and get clickFloat when a short tap lands on them. show retries until the activity's window has
 * a token; close cancels those retries and removes the window.
 */
package net.selvobex.lk.vena.window.floats;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class KKFloatViewLayout extends FrameLayout {
    private static final String TAG = "FloatViewLayout";
    /**
     * Reused for every snap; startAnim resets its values and listener each time.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofInt(0, 0);
    private final PointF mLastPoint = new PointF();
    private final PointF mActionDownPoint = new PointF();
    private final PointF mActionUpPoint = new PointF();
    private final PointF mMovePoint = new PointF();
    private final int mTouchSlop;
    private final Rect mFloatingViewRect = new Rect();
    private final RectF mTouchFloatingViewRect = new RectF();
    private final WindowManager mWindowManager;
    /**
     * Allowed range of the window's top-left corner, recomputed in onLayout as (0, 0) to the
     * screen size minus mSize.
     */
    private final Rect mWindowBorder = new Rect();
    private boolean isFullScreen = false;
    /**
     * Filled in show only from explicit pixel sizes; it stays 0 when the size is WRAP_CONTENT or
     * MATCH_PARENT.
     */
    private Point mSize = new Point();
    private boolean isDrag = false;
    private boolean isShow = false;
    /**
     * Shared by show, dragging and the snap animation; with gravity TOP|START its x/y are the
     * window's top-left corner on screen.
     */
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private final PointF mInScreen = new PointF();
    private final PointF mInView = new PointF();
    private boolean consume = false;
    private long mActionDown = 0;
    // Retries of show() run on this handler: a view's own postDelayed waits until it is attached.
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * mTouchSlop is the platform's density-scaled distance a finger may move before a gesture
     * counts as a drag.
     */
    public KKFloatViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public KKFloatViewLayout(Context context) {
        this(context, null);
    }

    public KKFloatViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Raw screen coordinates are used because the window itself moves under the finger, so
     * view-relative positions would shift with each update.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mActionDownPoint.set(event.getRawX(), event.getRawY());
                mActionDown = System.currentTimeMillis();
                mLastPoint.set(event.getRawX(), event.getRawY());
                // mInView holds the touch offset inside the view plus half of mFloatingViewRect's
                // size; updateFloatPosition subtracts it from the finger's screen position, so the
                // grabbed spot stays under the finger.
                mInView.set(event.getX() + mFloatingViewRect.width() * 0.5f, event.getY() + mFloatingViewRect.height() * 0.5f);
                mInScreen.set(mLastPoint);
                onNotifyChildren(true);
                isDrag = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActionUpPoint.set(event.getRawX(), event.getRawY());
                // Decided at release: a press of 600 ms without movement gives true, while a 200
                // ms press gives true only if it became a drag. When true, this method returns
                // true instead of passing the event to the children.
                consume = (Math.abs(System.currentTimeMillis() - mActionDown) >= 500) || isDrag;
                notifyView(false);
                if (isDrag) {
                    startAnim();
                    isDrag = false;
                }
                // A tap is a down-to-up distance under 10 px: down (100,100) and up (106,108) give
                // sqrt(36+64) = 10, which is not a tap.
                if (onLength() < 10) clickFloat(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mMovePoint.set(event.getRawX(), event.getRawY());
                float deltaX = mMovePoint.x - mLastPoint.x;
                float deltaY = mMovePoint.y - mLastPoint.y;
                // Each move is measured from the previous move point, not from the down point, so
                // only a single step larger than the slop on either axis marks a drag.
                if (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
                    isDrag = true;
                }
                mInScreen.set(mMovePoint);
                mLastPoint.set(mMovePoint);
                updateFloatPosition();
                break;
        }
        if (consume) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * Hit-tests the event's layout-local coordinates against each KKFloatView child's bounds, and
     * clicks every child that contains the point.
     */
    private void clickFloat(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            //dispatch child
            if (child instanceof KKFloatView && isTouchChildView(child, event)) {
                ((KKFloatView) child).clickFloat();
            }
        }
    }

    /**
     * Straight-line distance in pixels between the last down and up points.
     */
    private double onLength() {
        return Math.sqrt(Math.pow(Math.abs(mActionDownPoint.x - mActionUpPoint.x), 2) + Math.pow(Math.abs(mActionDownPoint.y - mActionUpPoint.y), 2));
    }

    /**
     * With a border of (0,0,980,1800), a computed wx of -30 becomes 0 and a wy of 2000 becomes
     * 1800.
     */
    private void updateFloatPosition() {
        float wx = mInScreen.x - mInView.x;
        float wy = mInScreen.y - mInView.y;
        if (wx <= mWindowBorder.left) {
            wx = mWindowBorder.left;
        }
        if (wy <= mWindowBorder.top) {
            wy = mWindowBorder.top;
        }
        if (wy >= mWindowBorder.bottom) {
            wy = mWindowBorder.bottom;
        }
        if (wx >= mWindowBorder.right) {
            wx = mWindowBorder.right;
        }
        windowParams.x = (int) wx;
        windowParams.y = (int) wy;
        notifyView(true);
    }

    /**
     * Copying the position into FloatViewHelper and setting isStartPointChanged makes later show
     * calls reuse it instead of computing a default. The window is updated only while attached,
     * exceptions are printed and swallowed, and the children are notified either way.
     */
    private void notifyView(boolean isActionDown) {

        try {
            if (isAttachedToWindow()) {
                FloatViewHelper.getInstance().mStartPoint.set(windowParams.x, windowParams.y);
                FloatViewHelper.getInstance().isStartPointChanged = true;
                mWindowManager.updateViewLayout(this, windowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onNotifyChildren(isActionDown);
    }

    private void onNotifyChildren(boolean isActionDown) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KKFloatView) {
                ((KKFloatView) child).onInvalidate(isOnLeft(), isActionDown);
            }
        }
    }

    /**
     * Compares the window's x with the border's centre; with a right border of 980, any x below
     * 490 counts as left.
     */
    private boolean isOnLeft() {
        return windowParams.x < mWindowBorder.centerX();
    }

    /**
     * Eases x over 300 ms from its current value to the left or right border. Old update listeners
     * are removed first so repeated snaps do not stack them, and each frame goes through
     * notifyView(false).
     */
    private void startAnim() {
        int endX;
        if (isOnLeft()) {
            endX = mWindowBorder.left;
        } else {
            endX = mWindowBorder.right;
        }
        mAnimator.setIntValues(windowParams.x, endX);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(300);
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(animation -> {
            windowParams.x = (int) animation.getAnimatedValue();
            notifyView(false);
        });
        mAnimator.start();
    }

    /**
     * Returns false only when no token was found and a retry is scheduled 555 ms later. It returns
     * true when already shown, when added, and when the activity is finishing, in which case a
     * retry on the top activity is scheduled after 3000 ms and nothing is shown yet.
     */
    public boolean show(Activity activity, FrameLayout.LayoutParams params) {
        if (isShow) {// 已经show了
            return true;
        }
        IBinder token = getWindowToken(activity);
        if (null == token) {// 延迟执行
            mHandler.postDelayed(() -> show(activity, params), 555);// 延迟555毫秒
            return false;
        }
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;// 附加对话框类型
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //窗口不获取焦点,接收不了输入事件
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // 允许窗口超出屏幕范围
        windowParams.windowAnimations = android.R.style.Animation_Toast;// 出现的动画
        // Until a drag has changed the start point, a fixed size replaces the stored coordinate:
        // on a 2340×1080 screen, a 120×120 view gets x = 2340 - 120 = 2220 and y = 540 - 120 =
        // 420.
        int x = FloatViewHelper.getInstance().mStartPoint.x;
        //判断KKButtonView宽度,如果设置了宽度,把最左侧宽度改为最右侧宽度
        if (params.width != WRAP_CONTENT && params.width != MATCH_PARENT && !FloatViewHelper.getInstance().isStartPointChanged) {
            x = screenWidth() - params.width;
        }
        int y = FloatViewHelper.getInstance().mStartPoint.y;
        //判断KKButtonView高度,如果设置了高度,把最上面高度改为中间高度
        if (params.height != WRAP_CONTENT && params.height != MATCH_PARENT && !FloatViewHelper.getInstance().isStartPointChanged) {
            y = (int) (screenHeight() * 0.5) - params.height;
        }
        // Records fixed sizes so that onLayout can keep the whole window inside mWindowBorder.
        if (params.width != WRAP_CONTENT && params.width != MATCH_PARENT) {
            mSize.x = params.width;
        }
        if (params.height != WRAP_CONTENT && params.height != MATCH_PARENT) {
            mSize.y = params.height;
        }
        windowParams.x = x;
        windowParams.y = y;
        windowParams.token = token;
        // Checked after windowParams is filled, so the retry builds them again for the new
        // activity.
        if (activity.isFinishing()) {
            isShow = false;
            mHandler.postDelayed(() -> show(ActivityUtils.getTopActivity(), params), 3000);
            return true;
        }
        // The activity's token attaches this window to that activity's window, as the
        // attached-dialog type needs.
        mWindowManager.addView(this, windowParams);
        isShow = true;
        return true;
    }

    /**
     * Cancels a pending retry of show(). Otherwise does nothing when not shown, else removes the
     * view synchronously and clears isShow.
     */
    public void close() {
        try {
            mHandler.removeCallbacksAndMessages(null);
            if (!isShow) {
                return;
            }
            if (isAttachedToWindow()) {
                mWindowManager.removeViewImmediate(this);
            }
            isShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both helpers take the longer screen side as width and the shorter as height, whatever the
     * current orientation.
     */
    private int screenWidth() {
        return Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    private int screenHeight() {
        return Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    /**
     * On a 2340×1080 screen with mSize 120×120, the border becomes (0, 0, 2220, 960).
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = mSize.x;
        final int height = mSize.y;
        BarUtils.getNavBarHeight();
        mWindowBorder.set(0, 0, screenWidth() - width, screenHeight() - height);
    }

    /**
     * 获取当前Window注入token
     */
    private IBinder getWindowToken(Activity mTarget) {
        if (mTarget == null) {
            return null;
        }
        Window window = mTarget.getWindow();
        if (window == null) {
            return null;
        }
        // Records isFullScreen as a side effect. The decor view's token stays null until that view
        // is attached, which makes show retry.
        isFullScreen = ScreenUtils.isFullScreen(mTarget);
        View decorView = window.getDecorView();
        if (decorView == null) {
            return null;
        }
        return decorView.getWindowToken();
    }

    /**
     * The child's bounds come from getX/getY, which include translation, in this layout's
     * coordinates, the same space as event.getX/getY.
     */
    private boolean isTouchChildView(View view, MotionEvent event) {
        int left = (int) view.getX();
        int right = left + view.getWidth();
        int top = (int) view.getY();
        int bottom = top + view.getHeight();
        mTouchFloatingViewRect.set(left, top, right, bottom);
        float x = event.getX();
        float y = event.getY();
        return mTouchFloatingViewRect.contains(x, y);
    }
}
