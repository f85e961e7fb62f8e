/*
 * Implements a floating, draggable bar made of a round progress bubble and a detail panel that
 * widens out beside it. A touch listener installed after inflation moves the bar by rewriting its
 * RelativeLayout margins, and reports short, nearly still touches to a ProgressBarListener as
 * either a bubble click or a panel click. tryProgressBarExpand animates the panel width between
 * the i.a(46.0F) width and barWidth, first sliding the bar back when its left margin is negative,
 * and can post an automatic collapse. barWidth, maxDragX and collapsedOffset are shared by
 * measuring, dragging, showing and expanding, and setExpandTips and setExpandTipsWrapper recompute
 * them. The other setters swap bubble images, text sizes and looping view animations, and hide
 * cancels those loops.
 */
package com.normevex.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevex.R;
import com.normevex.utils.i;
import com.normevex.utils.p;

/**
 * 任务进度显示条
 */
public class TaskProgressBar extends RelativeLayout {
    //按下后的最大移动距离
    private int maxMoveDistance = 0;

    //收缩状态时，最多可向左移出的宽度
    private int collapsedOffset;

    //最大宽度
    private int barWidth;

    /**
     * Set when setExpandTips posts a delayed reveal and cleared by that runnable; while it is
     * true, setExpandTips only recomputes the sizes and returns.
     */
    private boolean expandScheduled = false;

    //收缩隐藏详情
    private RelativeLayout expandLayout;
    //拖拽layout
    private RelativeLayout circleLayout;
    //加载视图
    private WindowsLoad loadView;
    //进度条
    private CircleProgressView progressView;

    //文字标题
    private TextView titleView;
    //向右扩展文字详情描述
    private TextView descView;

    //提示气泡背景
    private ImageView circleBgView;
    //提示气泡覆盖层
    private ImageView circleFgView;

    //当前展开区域背景风格
    private int progressBarBackground = 0;

    /**
     * Slides leftMargin back to a non-negative value during tryProgressBarExpand; a running one is
     * ended before a new one is created.
     */
    private ValueAnimator slideAnimator;
    /**
     * Animates the detail panel width; its end listener clears this field only if the field still
     * refers to the finishing animator.
     */
    private ValueAnimator widthAnimator;

    // 拖拽偏移量
    private int dragOffsetX;
    /**
     * Difference between the raw touch point and the margins at DOWN, so the bar keeps the same
     * grab point under the finger while moving.
     */
    private int dragOffsetY;

    //最大拖拽范围
    private int maxDragX;
    // 拖拽时的最大上边距
    private int maxTopMargin = -1;

    // 记录 DOWN 的原始坐标
    private int downRawX;
    /**
     * DOWN position, used to measure how far the finger strays for tap detection.
     */
    private int downRawY;
    /**
     * Time of DOWN; UP counts as a tap only if it comes within the long-press timeout.
     */
    private long touchDownTime = 0;

    //当前气泡风格
    private int coinMode = -1;

    /**
     * Collapses with no further delay; tryProgressBarExpand posts it once the panel reaches full
     * width, re-posts it when expand is asked for while already expanded, and removes it whenever
     * a collapse starts.
     */
    private Runnable autoCollapseRunnable = new Runnable() {
        @Override
        public void run() {
            tryProgressBarExpand(false, 0);
        }
    };
    //是否是展开状态
    private boolean expanded = false;

    //气泡更新动画
    private ScaleAnimation coinPulseAnimation;
    /**
     * Looping pulse on descView started by setExpandDescAnim; setExpandDesc and hide cancel it.
     */
    private ScaleAnimation descPulseAnimation;

    //气泡覆盖层的左右抖动动画
    private TranslateAnimation shakeAnimation;
    //气泡覆盖层的缩放动画
    private ScaleAnimation scaleAnimation;

    /**
     * Text drawn inside the bubble; the two-argument and spanned setters show or hide it.
     */
    private TextView coinView;

    /**
     * May be null, in which case tap events are dropped.
     */
    private ProgressBarListener listener;

    /**
     * 进度条行为事件监听器
     */
    public interface ProgressBarListener {
        /**
         * 点击气泡进度条事件
         */
        void onProgressClick();

        /**
         * 展开详情区域点击事件
         */
        void onExpandClick();
    }

    /**
     * Child lookup and sizing happen in onFinishInflate, not in the constructors, so a bar built
     * without inflating its layout has null child views.
     */
    public TaskProgressBar(Context context) {
        super(context);
    }

    public TaskProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TaskProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Resolves each child through i.a with its R id and name, then derives the drag limits;
     * barWidth is set first because maxDragX and collapsedOffset are both computed from it.
     */
    private void initViews() {
        //整体宽度为屏幕宽度减去60
        barWidth = i.d(getContext()) - i.a(60.0F);

        expandLayout = findViewById(i.a(R.id.ym_normevex_progressBar_Expand_ll, "ym_normevex_progressBar_Expand_ll", "id"));
        circleLayout = findViewById(i.a(R.id.ym_normevex_circleProgress_ll, "ym_normevex_circleProgress_ll", "id"));

        titleView = findViewById(i.a(R.id.ym_normevex_title_tv, "ym_normevex_title_tv", "id"));
        descView = findViewById(i.a(R.id.ym_normevex_des_tv, "ym_normevex_des_tv", "id"));

        circleBgView = findViewById(i.a(R.id.ym_normevex_circleProgressBg_iv, "ym_normevex_circleProgressBg_iv", "id"));
        circleFgView = findViewById(i.a(R.id.ym_normevex_circleProgressFg_iv, "ym_normevex_circleProgressFg_iv", "id"));

        loadView = findViewById(i.a(R.id.ym_normevex_circleProgressLoad, "ym_normevex_circleProgressLoad", "id"));
        progressView = findViewById(i.a(R.id.ym_normevex_circleProgress, "ym_normevex_circleProgress", "id"));
        coinView = findViewById(i.a(R.id.ym_normevex_circle_coin_tv, "ym_normevex_circle_coin_tv", "id"));

        // 计算拖拽最大范围
        int screenWidth = i.d(getContext());
        // Largest left margin a drag may reach. If i.d returns 1080 and barWidth is 900, a drag is
        // clamped at a left margin of 180.
        maxDragX = screenWidth - barWidth;

        //拖拽延伸部分的总长度
        collapsedOffset = barWidth - i.a(46.0F);

        // 设置拖拽监听
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int rawX = (int) event.getRawX();
                final int rawY = (int) event.getRawY();
                // Masking strips the pointer-index bits, so multi-touch events still map to their
                // base action; CANCEL and pointer actions reach default and are not consumed.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isProgressBarExpand()) {
                            //进度条收缩状态下，仅当点击了【收缩状态下的气泡进度】层才触发
                            if (!isInsideView(circleLayout, (int) event.getRawX(), (int) event.getRawY())) {
                                return false;
                            }
                        }

                        touchDownTime = System.currentTimeMillis(); // 按下时间
                        LayoutParams layoutParams = (LayoutParams) v.getLayoutParams();
                        // Example: DOWN at raw x 500 with leftMargin 180 stores 320, so a later
                        // MOVE to raw x 450 sets leftMargin to 130.
                        dragOffsetX = rawX - layoutParams.leftMargin;
                        dragOffsetY = rawY - layoutParams.topMargin;

                        downRawX = rawX;
                        downRawY = rawY;
                        // Reset on each DOWN so the tap test below only sees movement from the
                        // current gesture.
                        maxMoveDistance = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (!isProgressBarExpand()) {
                            //进度条收缩状态下，仅当点击了【收缩状态下的气泡进度】层才触发
                            if (!isInsideView(circleLayout, (int) event.getRawX(), (int) event.getRawY())) {
                                return false;
                            }
                        }

                        // 计算当前移动距离（相对于down坐标）
                        int moveDistance = (int) Math.hypot(rawX - downRawX, rawY - downRawY);
                        // 如果总移动距离大于最大，更新 max
                        if (moveDistance > maxMoveDistance) {
                            maxMoveDistance = moveDistance;
                        }

                        LayoutParams moveParams = (LayoutParams) v.getLayoutParams();
                        int left = rawX - dragOffsetX;
                        int top = rawY - dragOffsetY;

                        // The left limit depends on state: 0 while the panel is visible, otherwise
                        // -collapsedOffset so the collapsed bar can tuck mostly off the left edge.
                        if (left > maxDragX) {
                            //最右侧越界不能移动屏幕以外
                            left = maxDragX;
                        } else if (left < (isProgressBarExpand() ? 0 : -collapsedOffset)) {
                            //收缩状态时最多向左移出collapsedOffset
                            left = (isProgressBarExpand() ? 0 : -collapsedOffset);
                        }
                        // A negative top snaps to 0; the lower limit is computed from the parent
                        // height, i.e and the bubble height on the first positive top only, then
                        // reused for every later drag.
                        if (top >= 0) {
                            // 最大可拖到的 top 值，根据父容器限制
                            if (maxTopMargin == -1) {
                                //仅首次计算
                                maxTopMargin = ((View) getParent()).getHeight() - i.e(getContext()) - circleLayout.getHeight();
                            }
                            if (top > maxTopMargin) {
                                top = maxTopMargin;
                            }
                        } else {
                            top = 0;
                        }

                        // The clamped margins are written back through setLayoutParams, which
                        // makes the parent lay the bar out again at the new spot.
                        moveParams.leftMargin = left;
                        moveParams.topMargin = top;
                        v.setLayoutParams(moveParams);
                        break;

                    case MotionEvent.ACTION_UP:
                        // While collapsed, an UP outside the bubble ends the gesture without any
                        // click callback.
                        if (!isProgressBarExpand()) {
                            //进度条收缩状态下，仅当点击了【收缩状态下的气泡进度】层才触发
                            if (!isInsideView(circleLayout, (int) event.getRawX(), (int) event.getRawY())) {
                                return false;
                            }
                        }

                        //长按超时之内触发点击事件
                        if (System.currentTimeMillis() - touchDownTime < ViewConfiguration.getLongPressTimeout()) {
                            //触及的最大位移小于5dp
                            if (maxMoveDistance < i.a(5.0F)) {
                                // The bubble is tested first, so a point inside both areas reports
                                // only onProgressClick.
                                if (isInsideView(circleLayout, (int) event.getRawX(), (int) event.getRawY())) {
                                    //收缩下的气泡层发起onProgressClick点击事件
                                    if (listener != null) {
                                        listener.onProgressClick();
                                    }
                                } else if (isInsideView(expandLayout, (int) event.getRawX(), (int) event.getRawY())) {
                                    //点击了右侧展开详情区域层
                                    if (listener != null) {
                                        listener.onExpandClick();
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Compares raw screen coordinates with the view's on-screen position plus its measured size,
     * edges included; a null view gives false, and an unmeasured view covers only its top-left
     * point.
     */
    private boolean isInsideView(View view, int x, int y) {
        if (view == null) return false;

        int[] viewLocation = new int[2];
        //获取view距离当前屏幕原点的距离
        view.getLocationOnScreen(viewLocation);

        int left = viewLocation[0];
        int top = viewLocation[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        return y >= top && y <= bottom && x >= left && x <= right;
    }

    //隐藏气泡动画
    public void hide() {
        setVisibility(GONE);

        if (descPulseAnimation != null) {
            descPulseAnimation.cancel();
            descPulseAnimation = null;
            descView.clearAnimation();
        }

        if (shakeAnimation != null) {
            shakeAnimation.cancel();
            shakeAnimation = null;
        }

        if (scaleAnimation != null) {
            scaleAnimation.cancel();
            scaleAnimation = null;
        }

        if (coinPulseAnimation != null) {
            coinPulseAnimation.cancel();
            coinPulseAnimation = null;
            coinView.clearAnimation();
        }

        circleFgView.clearAnimation();
    }

    /**
     * Judged by panel visibility, not by the expanded flag; during a collapse the flag is already
     * false while the panel stays visible until the width reaches the collapsed size.
     */
    public boolean isProgressBarExpand() {
        return expandLayout.getVisibility() == VISIBLE;
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //视图初始化
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * 更新气泡风格
     */
    public void setCoinMode(int coinMode) {
        // Repeating the current mode returns at once, so running overlay animations are not
        // restarted. Modes 0, 1, 2 and 4 swap the background and hide the overlay; 5 and 7 show
        // the overlay with a shake or a pulse; any other value only updates the stored mode.
        if (this.coinMode == coinMode) return;
        this.coinMode = coinMode;

        if (coinMode == 0) {
            circleBgView.setImageResource(i.a(R.drawable.ym_normevex_progress_bg, "ym_normevex_progress_bg", "drawable"));
            circleFgView.setAnimation(null);
            circleFgView.setVisibility(GONE);
        } else if (coinMode == 1) {
            circleBgView.setImageResource(i.a(R.drawable.ym_normevex_progress_bg2, "ym_normevex_progress_bg2", "drawable"));
            circleFgView.setAnimation(null);
            circleFgView.setVisibility(GONE);
        } else if (coinMode == 2) {
            circleBgView.setImageResource(i.a(R.drawable.ym_normevex_progress_bg3, "ym_normevex_progress_bg3", "drawable"));
            circleFgView.setAnimation(null);
            circleFgView.setVisibility(GONE);
        } else if (coinMode == 4) {
            circleBgView.setImageResource(i.a(R.drawable.ym_normevex_progress_bg5, "ym_normevex_progress_bg5", "drawable"));
            circleFgView.setAnimation(null);
            circleFgView.setVisibility(GONE);
        } else if (coinMode == 5) {
            circleBgView.setImageResource(i.a(R.drawable.ym_normevex_progress_bg3, "ym_normevex_progress_bg3", "drawable"));
            circleFgView.setImageResource(i.a(R.drawable.ym_normevex_progress_fg6, "ym_normevex_progress_fg6", "drawable"));
            circleFgView.setVisibility(VISIBLE);

            // TranslateAnimation deltas are in pixels here, so the overlay swings from 8 left to 8
            // right, reversing forever every 300 ms; the pulse from mode 7 is then dropped so only
            // one loop stays referenced.
            shakeAnimation = new TranslateAnimation(-8, 8, 0, 0);
            shakeAnimation.setInterpolator(new OvershootInterpolator());
            shakeAnimation.setDuration(300);
            shakeAnimation.setRepeatCount(TranslateAnimation.INFINITE);
            shakeAnimation.setRepeatMode(TranslateAnimation.REVERSE);

            circleFgView.startAnimation(shakeAnimation);

            //停止缩放动画
            if (scaleAnimation != null) {
                scaleAnimation.cancel();
                scaleAnimation = null;
            }
        } else if (coinMode == 7) {
            circleBgView.setImageResource(i.a(R.drawable.ym_normevex_progress_bg3, "ym_normevex_progress_bg3", "drawable"));
            circleFgView.setImageResource(i.a(R.drawable.ym_normevex_progress_fg7, "ym_normevex_progress_fg7", "drawable"));
            circleFgView.setVisibility(VISIBLE);

            // Pulses the overlay between 90% and 110% about its centre, reversing every 300 ms;
            // any shake from mode 5 is released afterwards.
            scaleAnimation = new ScaleAnimation(
                    0.9f, 1.1f,   // 宽度：90% -> 110%
                    0.9f, 1.1f,   // 高度：90% -> 110%
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f
            );
            scaleAnimation.setDuration(300);
            scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);
            scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);

            circleFgView.startAnimation(scaleAnimation);

            if (shakeAnimation != null) {
                shakeAnimation.cancel();
                shakeAnimation = null;
            }
        }
    }

    /**
     * A null argument only hides the coin text. Otherwise the overlay is hidden so it cannot cover
     * the text, which is drawn at 8 dip, not bold, with a bottom padding from i.a(3.0F).
     */
    public void setCoinSpannedText(SpannableString coinSpannedText) {
        if (coinSpannedText != null) {
            circleFgView.setAnimation(null);

            circleFgView.setVisibility(GONE);
            coinView.setVisibility(VISIBLE);

            coinView.setPadding(0, 0, 0, i.a(3.0F));
            TextPaint textPaint = coinView.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(false);
            }
            coinView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            coinView.setText(coinSpannedText);
        } else {
            coinView.setVisibility(GONE);
        }
    }

    /**
     * 气泡内容
     */
    public void setCoinText(String coinText) {
        // The text is shown only when p.c accepts it, at 14 dip, bold and without padding;
        // otherwise the coin view is hidden.
        if (p.c(coinText)) {
            circleFgView.setAnimation(null);

            circleFgView.setVisibility(GONE);
            coinView.setVisibility(VISIBLE);

            coinView.setPadding(0, 0, 0, 0);
            TextPaint textPaint = coinView.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(true);
            }
            coinView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            coinView.setText(coinText);
        } else {
            coinView.setVisibility(GONE);
        }
    }

    /**
     * 气泡内容
     * 文字简单替换，无动画
     */
    public void setCoinText(String coinText, int color) {
        // Leaves visibility as it is and cancels any pulse left by setCoinTextWithAnim, so the new
        // text sits still.
        coinView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        coinView.setTextColor(color);
        coinView.setText(coinText);

        if (coinPulseAnimation != null) {
            coinPulseAnimation.cancel();
            coinPulseAnimation = null;
            coinView.clearAnimation();
        }
    }

    /**
     * 动画替换气泡内容
     */
    public void setCoinTextWithAnim(final String coinText, final int color) {
        // Fades the coin text out over 300 ms, swaps it, fades it back in over 300 ms, and only
        // then starts an endless 500 ms pulse, so the pulse begins about 600 ms after the call.
        ObjectAnimator animatorFadeOut = ObjectAnimator.ofFloat(coinView, "alpha", 1f, 0f);
        animatorFadeOut.setDuration(300);
        animatorFadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens at the end of the fade-out, while alpha is 0, so the change is
                // never seen; the new text is drawn at 12 dip.
                coinView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                coinView.setTextColor(color);
                coinView.setText(coinText);
            }
        });

        ObjectAnimator animatorFadeIn = ObjectAnimator.ofFloat(coinView, "alpha", 0f, 1f);
        animatorFadeIn.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorFadeOut, animatorFadeIn);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                coinPulseAnimation = new ScaleAnimation(
                        0.9f, 1.1f, // 宽度：90% -> 110%
                        0.9f, 1.1f, // 高度：90% -> 110%
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, // 相对于自身宽度中心
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f  // 相对于自身高度中心
                );
                coinPulseAnimation.setDuration(500);
                coinPulseAnimation.setRepeatCount(Animation.INFINITE);
                coinPulseAnimation.setRepeatMode(Animation.REVERSE);
                coinView.startAnimation(coinPulseAnimation);
            }
        });

        animatorSet.start();
    }

    /**
     * 收缩下的气泡配置提示内容
     */
    public void setExpandDesc(String desc) {
        // When p.a accepts desc, the description is hidden and the title grows to 14 sp to fill
        // the space; otherwise the title drops to 12 sp above the visible description. Any
        // description pulse is cancelled either way, so setExpandDescAnim has to be called after
        // this method.
        if (p.a(desc)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            descView.setVisibility(GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }

        if (descPulseAnimation != null) {
            descPulseAnimation.cancel();
            descPulseAnimation = null;
            descView.clearAnimation();
        }
    }

    /**
     * Starts a new endless 500 ms pulse on descView between 90% and 110% about its centre; the
     * reference is kept so setExpandDesc and hide can cancel it.
     */
    public void setExpandDescAnim() {
        descPulseAnimation = new ScaleAnimation(
                0.9f, 1.1f, // 宽度：90% -> 110%
                0.9f, 1.1f, // 高度：90% -> 110%
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, // 相对于自身宽度中心
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f  // 相对于自身高度中心
        );
        descPulseAnimation.setDuration(500);
        descPulseAnimation.setRepeatCount(Animation.INFINITE);
        descPulseAnimation.setRepeatMode(Animation.REVERSE);
        descView.startAnimation(descPulseAnimation);
    }

    /**
     * 设置收缩状态右侧的文字提示，可延时展示描述文字
     *
     * @param title 标题
     * @param desc  描述
     * @param time  延时多少毫秒后展示描述文字
     */
    public void setExpandTips(String title, final String desc, long time) {
        //重新计算宽度和收缩时的偏移
        barWidth = i.d(getContext()) - i.a(60.0F);
        int screenWidth = i.d(getContext());
        maxDragX = screenWidth - barWidth;
        collapsedOffset = barWidth - i.a(46.0F);

        if (expandScheduled) return;

        setExpandTitle(title);
        // With a positive delay, the title appears now with no description; after the delay both
        // texts are set again and the title shrinks while the description grows. Calls made during
        // the wait do not change what the pending runnable shows, because it holds this call's
        // title and desc.
        if (time > 0) {
            setExpandDesc(null);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandScheduled = false;
                    setExpandTitle(title);
                    setExpandDesc(desc);

                    // 标题动画：14 -> 12
                    final ValueAnimator titleAnimator = ValueAnimator.ofFloat(14f, 12f);
                    titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
                        }
                    });

                    // 描述动画：0 -> 14
                    ValueAnimator descAnimator = ValueAnimator.ofFloat(0f, 14f);
                    descAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, value);
                        }
                    });

                    // 执行合并动画
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The duration set on the AnimatorSet applies to both children, so the two
                    // sizes change in step over 300 ms.
                    animatorSet.setDuration(300);
                    animatorSet.playTogether(titleAnimator, descAnimator);
                    animatorSet.start();
                }
            }, time);

            // The flag is set only after the post, and the runnable clears it on the main thread,
            // which allows the next setExpandTips call to schedule again.
            expandScheduled = true;
        } else {
            setExpandDesc(desc);
        }
    }

    /**
     * 设置收缩状态右侧的文字提示，并根据文字宽度自适应宽度
     *
     * @param title 标题
     * @param desc  描述
     */
    public void setExpandTipsWrapper(String title, String desc) {
        // Texts are set first so they are measured with the sizes setExpandDesc just chose. The
        // bar width is the wider text plus i.a(46.0F) and i.a(40.0F): titles of 300 and 420 pixels
        // with those calls giving 120 and 105 produce 645. A failure while measuring keeps the
        // previous sizes.
        setExpandTitle(title);
        setExpandDesc(desc);

        //通过文本宽度重置宽度和收缩后显示的宽度
        try {
            int titleWidth = p.a(title) ? 0 : (int) (titleView.getPaint().measureText(title));
            int descWidth = p.a(desc) ? 0 : (int) (descView.getPaint().measureText(desc));
            barWidth = (titleWidth > descWidth ? titleWidth : descWidth) + i.a(46.0F) + i.a(40.0F);

            int screenWidth = i.d(getContext());
            maxDragX = screenWidth - barWidth;
            collapsedOffset = barWidth - i.a(46.0F);
        } catch (Throwable throwable) {

        }
    }

    /**
     * 收缩状态气泡标题
     */
    public void setExpandTitle(String title) {
        // When p.a accepts the title it is hidden; otherwise it is shown with the new text.
        if (p.a(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    public void setListener(ProgressBarListener listener) {
        this.listener = listener;
    }

    /**
     * 进度条
     */
    public void setProgress(float progress) {
        // Forwarded as is to the circular progress view; any range limits are applied there.
        progressView.setProgress(progress);
    }

    /**
     * 进度条背景样式
     */
    public void setProgressBarBackground(int progressBarBackground) {
        // The stored style starts at 0, so passing 0 first does nothing; 1 and 2 swap the panel
        // background, and other values are stored but leave the current drawable.
        if (this.progressBarBackground == progressBarBackground) return;
        this.progressBarBackground = progressBarBackground;
        if (progressBarBackground == 1) {
            expandLayout.setBackgroundResource(i.a(R.drawable.ym_normevex_progressbar_expand_bg2, "ym_normevex_progressbar_expand_bg2", "drawable"));
        } else if (progressBarBackground == 2) {
            expandLayout.setBackgroundResource(i.a(R.drawable.ym_normevex_progressbar_expand_bg3, "ym_normevex_progressbar_expand_bg3", "drawable"));
        }
    }

    /**
     * 显示气泡
     */
    public void show() {
        // Does nothing when already visible, so the default position is applied only when showing
        // from hidden. Left margin is i.d minus barWidth minus i.a(14.0F), and top is i.a(58.0F);
        // a cast or null failure on the layout params is swallowed, leaving the bar visible where
        // it was.
        if (isShow()) return;
        setVisibility(VISIBLE);
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

            layoutParams.leftMargin = i.d(getContext()) - barWidth - i.a(14.0F);

            layoutParams.topMargin = i.a(58.0F);
        } catch (Exception e) {

        }
    }

    /**
     * 显示气泡
     */
    public void show(int topMargin) {
        // Same as show() but with the caller's top margin.
        if (isShow()) return;
        setVisibility(VISIBLE);
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

            layoutParams.leftMargin = i.d(getContext()) - barWidth - i.a(14.0F);

            layoutParams.topMargin = topMargin;
        } catch (Exception e) {

        }
    }

    /**
     * 切换到底部显示
     */
    public void showBottom() {
        // Unlike show, this runs even when already visible and always moves the bar, placing its
        // top i.a(180.0F) above the parent's bottom edge with a right gap of i.a(20.0F).
        setVisibility(VISIBLE);
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

            layoutParams.leftMargin = i.d(getContext()) - barWidth - i.a(20.0F);

            layoutParams.topMargin = ((View) getParent()).getHeight() - i.a(180.0F);
            setLayoutParams(layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * 尝试展开或收缩
     * 展开：若位于屏幕左侧之外则移回右侧，并将详情区域宽度动画展开到最大宽度
     * 收缩：将详情区域宽度动画收起，结束时隐藏详情区域
     *
     * @param expand
     * @param delayMills 展开后多少毫秒自动收缩，不大于0时不安排自动收缩
     */
    public void tryProgressBarExpand(final boolean expand, long delayMills) {
        //不能多次展开，除非有延时，以延时为准
        if (expand && expanded) {
            if (delayMills > 0) {
                removeCallbacks(autoCollapseRunnable);
                postDelayed(autoCollapseRunnable, delayMills);
            }

            return;
        }
        //不允许多次收缩
        if (!expand && !expanded) return;

        //立即结束正在进行的动画
        if (slideAnimator != null) {
            // end() jumps a running animator to its last frame and runs its end listener, so an
            // unfinished collapse hides the panel before the new animation reads the panel width.
            slideAnimator.end();
        }
        if (widthAnimator != null) {
            widthAnimator.end();
        }

        // The flag flips at once, before any animation ends, so a repeated call during the
        // animation is judged by the new state.
        expanded = expand;
        if (!expand) {
            //延时也强制终止
            removeCallbacks(autoCollapseRunnable);
        }

        //获取父容器 LayoutParams（确保是 RelativeLayout）
        final LayoutParams params = (LayoutParams) getLayoutParams();

        //1. 如果当前 leftMargin 在屏幕左边（即 < 0），则动画移动到右边
        int currentLeft = params.leftMargin;
        // This runs for both expand and collapse. Example: leftMargin -780 with i.d giving 1080
        // and barWidth 900 slides the bar to 180 over 300 ms.
        if (currentLeft < 0) {
            int parentLeft = i.d(getContext()) - barWidth;

            slideAnimator = ValueAnimator.ofInt(currentLeft, parentLeft);
            slideAnimator.setDuration(300);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.leftMargin = (int) animation.getAnimatedValue();
                    setLayoutParams(params);
                }
            });

            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //动画结束后释放引用
                    if (animation == slideAnimator) {
                        slideAnimator = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            slideAnimator.start();
        }

        //2. 开启展开状态
        expandLayout.setVisibility(VISIBLE);

        // 宽度动画
        ViewGroup.LayoutParams expandParams = expandLayout.getLayoutParams();
        final int targetWidth = barWidth;
        final int collapseWidth = i.a(46.0F);
        // Starting from the panel's current width lets an expand begin wherever an earlier ended
        // animation left it.
        final int startWidth = expandParams.width;

        // The animated value is an offset that starts at 0, not a width. The update listener adds
        // it to startWidth when expanding and subtracts it from startWidth when collapsing.
        // With targetWidth 900, collapseWidth 120 and a start width of 120, expanding runs the
        // offset from 0 to 780 and the width from 120 to 900.
        widthAnimator = ValueAnimator.ofInt(0, expand ? targetWidth - startWidth : startWidth - collapseWidth);
        widthAnimator.setDuration(300);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curWidth;
                if (expand) {
                    curWidth = startWidth + (int) animation.getAnimatedValue();
                    // The countdown is posted when a frame reaches the full width, so the delay
                    // starts once the panel is fully open rather than when the call was made.
                    if (curWidth >= targetWidth) {
                        curWidth = targetWidth;

                        if (delayMills > 0) {
                            //先清空以往
                            removeCallbacks(autoCollapseRunnable);
                            //至少此时开始收缩时间计时
                            postDelayed(autoCollapseRunnable, delayMills);
                        }
                    }
                } else {
                    curWidth = startWidth - (int) animation.getAnimatedValue();
                    // Example: collapsing from 900 with a collapsed width of 120 runs the offset 0
                    // to 780, and the last frame pins the width at 120 and hides the panel.
                    if (curWidth <= collapseWidth) {
                        //收缩状态收起详情宽度
                        curWidth = collapseWidth;
                        expandLayout.setVisibility(GONE);
                    }
                }
                ViewGroup.LayoutParams params = expandLayout.getLayoutParams();
                params.width = curWidth;
                expandLayout.setLayoutParams(params);
            }
        });

        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束后释放引用
                if (animation == widthAnimator) {
                    widthAnimator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        widthAnimator.start();
    }
}
