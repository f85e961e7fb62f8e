/*
 * Tests TaskProgressBar, inflated from its layout into a RelativeLayout that fills a Robolectric
 * activity, with a listener that records which of its two clicks fired. Helpers turn dp into
 * pixels, read an ImageView's drawable resource id from its shadow, give a text size in sp, find a
 * child's centre on screen and send touch events straight to the bar. Time moves only through
 * idle, which advances the paused main looper, so delayed reveals, collapses and animations are
 * stepped exactly. Widths and margins are checked against screenWidth and dp values; 46 dp is the
 * collapsed width.
 */
package com.normevex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskProgressBarTest {

    private RelativeLayout root;
    private TaskProgressBar bar;
    private int screenWidth;
    private float density;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        activity.setContentView(root);
        bar = (TaskProgressBar) LayoutInflater.from(activity).inflate(R.layout.ym_normevex_task_progress_bar, root, false);
        root.addView(bar);
        bar.setListener(new TaskProgressBar.ProgressBarListener() {
            @Override
            public void onProgressClick() {
                clicks.add("progress");
            }

            @Override
            public void onExpandClick() {
                clicks.add("expand");
            }
        });
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        density = activity.getResources().getDisplayMetrics().density;
        idle(0);
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to nearest: 15 dp at density 1.5 is 22.5, plus 0.5
        // gives 23.
        return (int) (value * density + 0.5f);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private RelativeLayout.LayoutParams params() {
        return (RelativeLayout.LayoutParams) bar.getLayoutParams();
    }

    private <T extends View> T view(int id) {
        return bar.findViewById(id);
    }

    private int resId(ImageView view) {
        // The shadow keeps the resource id a drawable was made from, so a test can tell which
        // image is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private float sp(TextView view) {
        // Dividing by scaledDensity turns the pixel size back into the sp value given to
        // setTextSize.
        return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
    }

    private int[] center(int id) {
        int[] location = new int[2];
        View view = view(id);
        view.getLocationOnScreen(location);
        // Screen coordinates of the view's centre, the point at which the bar is touched.
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    private boolean touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The result tells whether the bar took the event.
        return bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Moves the finger by dx, dy in small steps, as a drag does; a step off the bubble is not taken. */
    private int[] drag(int[] from, int dx, int dy) {
        // Steps of about 5 pixels. A move of 30, 20 gives 6 steps, and integer division puts y at
        // 3, 6, 10, 13, 16, 20, so the last step lands exactly on the target. Moves under 5 pixels
        // give 0 steps and send nothing.
        int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 5;
        for (int step = 1; step <= steps; step++) {
            touch(MotionEvent.ACTION_MOVE, from[0] + dx * step / steps, from[1] + dy * step / steps);
            idle(20);
        }
        return new int[]{from[0] + dx, from[1] + dy};
    }

    private void tap(int[] point) {
        touch(MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(MotionEvent.ACTION_UP, point[0], point[1]);
    }

    @Test
    public void showPlacesTheBarAndHideShowBottomMoveIt() {
        // The shown bar is as wide as the screen less 60 dp, 14 dp from the right edge and 58 dp
        // from the top.
        int barWidth = screenWidth - dp(60);
        assertFalse(bar.isShow());

        bar.show();
        idle(0);
        assertTrue(bar.isShow());
        assertEquals(barWidth, bar.getWidth());
        assertEquals(screenWidth - barWidth - dp(14), params().leftMargin);
        assertEquals(dp(58), params().topMargin);

        // show(200) on a shown bar is ignored; after hide, the same call places the bar at top
        // margin 200.
        bar.show(200);
        assertEquals("a shown bar keeps its place", dp(58), params().topMargin);

        bar.hide();
        assertFalse(bar.isShow());
        bar.show(200);
        assertEquals(200, params().topMargin);
        idle(0);

        // showBottom moves the bar 20 dp from the right and 180 dp above the root's bottom, and
        // after layout the bar's top matches.
        bar.showBottom();
        assertEquals(screenWidth - barWidth - dp(20), params().leftMargin);
        assertEquals(root.getHeight() - dp(180), params().topMargin);
        idle(0);
        assertEquals("a shown bar moves to the bottom", root.getHeight() - dp(180), bar.getTop());
    }

    @Test
    public void coinModesSetTheImagesAndTheForegroundAnimation() {
        ImageView bg = view(R.id.ym_normevex_circleProgressBg_iv);
        ImageView fg = view(R.id.ym_normevex_circleProgressFg_iv);

        // Modes 5 and 7 show a foreground over bg3: mode 5 with fg6 and a TranslateAnimation, mode
        // 7 with fg7 and a ScaleAnimation.
        bar.setCoinMode(5);
        assertEquals(R.drawable.ym_normevex_progress_bg3, resId(bg));
        assertEquals(R.drawable.ym_normevex_progress_fg6, resId(fg));
        assertEquals(View.VISIBLE, fg.getVisibility());
        assertTrue(fg.getAnimation() instanceof TranslateAnimation);

        bar.setCoinMode(7);
        assertEquals(R.drawable.ym_normevex_progress_fg7, resId(fg));
        assertTrue(fg.getAnimation() instanceof ScaleAnimation);

        // Modes 0, 1, 2 and 4 set only a background, hiding the foreground and clearing its
        // animation.
        int[][] plain = {{0, R.drawable.ym_normevex_progress_bg}, {1, R.drawable.ym_normevex_progress_bg2},
                {2, R.drawable.ym_normevex_progress_bg3}, {4, R.drawable.ym_normevex_progress_bg5}};
        for (int[] mode : plain) {
            bar.setCoinMode(mode[0]);
            assertEquals(mode[1], resId(bg));
            assertEquals(View.GONE, fg.getVisibility());
            assertNull(fg.getAnimation());
        }

        // Mode 3 changes nothing, so the mode 4 background left by the loop stays.
        bar.setCoinMode(3);
        assertEquals("an unlisted mode leaves the images", R.drawable.ym_normevex_progress_bg5, resId(bg));
    }

    @Test
    public void coinTextsShowWithTheirLook() {
        TextView coin = view(R.id.ym_normevex_circle_coin_tv);
        ImageView fg = view(R.id.ym_normevex_circleProgressFg_iv);
        bar.setCoinMode(5);

        // Plain coin text hides the mode 5 foreground and is 14 dp.
        bar.setCoinText("+10");
        assertEquals(View.VISIBLE, coin.getVisibility());
        assertEquals(View.GONE, fg.getVisibility());
        assertEquals("+10", coin.getText().toString());
        assertEquals(14f, coin.getTextSize() / density, 0.01);

        bar.setCoinText("+20", Color.RED);
        assertEquals(Color.RED, coin.getCurrentTextColor());
        assertEquals("+20", coin.getText().toString());

        // Spanned text is set at 8 dp with 3 dp of bottom padding, and null or empty text hides
        // the coin view.
        bar.setCoinSpannedText(new SpannableString("30/100"));
        assertEquals(8f, coin.getTextSize() / density, 0.01);
        assertEquals(dp(3), coin.getPaddingBottom());

        bar.setCoinSpannedText(null);
        assertEquals(View.GONE, coin.getVisibility());
        bar.setCoinText("+10");
        bar.setCoinText("");
        assertEquals(View.GONE, coin.getVisibility());
    }

    @Test
    public void coinTextWithAnimSwapsTheTextWhileFadedThenPulses() {
        TextView coin = view(R.id.ym_normevex_circle_coin_tv);
        bar.setCoinText("+10");

        // The new text replaces the old only after the fade, within 1000 ms. It then shows at 12
        // dp and full alpha with a pulsing ScaleAnimation, which a later plain setCoinText clears.
        bar.setCoinTextWithAnim("+50", Color.YELLOW);
        assertEquals("+10", coin.getText().toString());
        idle(1000);
        assertEquals("+50", coin.getText().toString());
        assertEquals(Color.YELLOW, coin.getCurrentTextColor());
        assertEquals(12f, coin.getTextSize() / density, 0.01);
        assertEquals(1f, coin.getAlpha(), 0.01);
        assertTrue(coin.getAnimation() instanceof ScaleAnimation);

        bar.setCoinText("+60", Color.WHITE);
        assertNull("a plain swap stops the pulse", coin.getAnimation());
    }

    @Test
    public void setProgressDrawsTheArc() {
        final float[] sweep = {-1};
        bar.setProgress(25);
        CircleProgressView circle = view(R.id.ym_normevex_circleProgress);
        // A Canvas that only records drawArc's sweep: 25 percent progress is 0.25 × 360 = 90
        // degrees.
        circle.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweep[0] = sweepAngle;
            }
        });
        assertEquals(90f, sweep[0], 0.01);
    }

    @Test
    public void tipsShowTitleAndDescription() {
        TextView title = view(R.id.ym_normevex_title_tv);
        TextView desc = view(R.id.ym_normevex_des_tv);

        bar.setExpandTitle(null);
        assertEquals(View.GONE, title.getVisibility());
        bar.setExpandTitle("阅读奖励");
        assertEquals(View.VISIBLE, title.getVisibility());

        bar.setExpandDesc("再读2分钟");
        assertEquals(View.VISIBLE, desc.getVisibility());
        // With a description the title is 12 sp; without one the title grows to 14 sp and the
        // description's pulse is cleared.
        assertEquals(12f, sp(title), 0.01);
        bar.setExpandDescAnim();
        assertTrue(desc.getAnimation() instanceof ScaleAnimation);

        bar.setExpandDesc(null);
        assertEquals(View.GONE, desc.getVisibility());
        assertEquals(14f, sp(title), 0.01);
        assertNull("a new description stops the pulse", desc.getAnimation());

        // Backgrounds 1 and 2 put expand_bg2 and expand_bg3 on the expand layout.
        bar.setProgressBarBackground(1);
        View expand = view(R.id.ym_normevex_progressBar_Expand_ll);
        assertEquals(R.drawable.ym_normevex_progressbar_expand_bg2, shadowOf(expand.getBackground()).getCreatedFromResId());
        bar.setProgressBarBackground(2);
        assertEquals(R.drawable.ym_normevex_progressbar_expand_bg3, shadowOf(expand.getBackground()).getCreatedFromResId());
    }

    @Test
    public void expandTipsRevealTheDescriptionAfterTheDelay() {
        TextView title = view(R.id.ym_normevex_title_tv);
        TextView desc = view(R.id.ym_normevex_des_tv);

        // With a 1000 ms delay the title shows now and the description later. A setExpandTips call
        // while that reveal is pending is dropped, so the first tips stay.
        bar.setExpandTips("看视频", "领50金币", 1000);
        assertEquals("看视频", title.getText().toString());
        assertEquals(View.GONE, desc.getVisibility());

        bar.setExpandTips("其他", "其他", 0);
        assertEquals("a pending reveal keeps its tips", "看视频", title.getText().toString());

        // 1400 ms covers the 1000 ms delay; after it the title is 12 sp and the description 14 sp.
        idle(1400);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals("领50金币", desc.getText().toString());
        assertEquals(12f, sp(title), 0.01);
        assertEquals(14f, sp(desc), 0.01);

        // Once the reveal is done, a call with no delay applies at once.
        bar.setExpandTips("签到", "立即领取", 0);
        assertEquals("立即领取", desc.getText().toString());
    }

    @Test
    public void expandTipsWrapperSizesTheBarFromItsText() {
        TextView title = view(R.id.ym_normevex_title_tv);
        TextView desc = view(R.id.ym_normevex_des_tv);
        bar.show();
        bar.setExpandTipsWrapper("短标题", "这是一段更长一些的描述文字");
        idle(0);

        // The expected width is the wider text plus 46 dp plus 40 dp; for a 200 px text at density
        // 2 that is 200 + 92 + 80 = 372.
        int text = (int) Math.max(title.getPaint().measureText("短标题"), desc.getPaint().measureText("这是一段更长一些的描述文字"));
        assertEquals(text + dp(46) + dp(40), bar.getWidth());
    }

    @Test
    public void expandOpensAndCollapsesAfterTheDelay() {
        View expand = view(R.id.ym_normevex_progressBar_Expand_ll);
        bar.show();
        idle(0);
        assertFalse(bar.isProgressBarExpand());

        // Expanding sets the flag at once, and after 400 ms the expand layout spans the bar's
        // width.
        bar.tryProgressBarExpand(true, 1000);
        assertTrue(bar.isProgressBarExpand());
        idle(400);
        assertEquals(bar.getWidth(), expand.getLayoutParams().width);

        // At 900 ms the bar is still open; by 1900 ms the 1000 ms delay has run, the flag is clear
        // and the layout is back to 46 dp.
        idle(500);
        assertTrue("still open before the delay has run", bar.isProgressBarExpand());
        idle(1000);
        assertFalse(bar.isProgressBarExpand());
        assertEquals(dp(46), expand.getLayoutParams().width);

        // Opening with delay 0 and then closing explicitly also ends collapsed.
        bar.tryProgressBarExpand(true, 0);
        idle(400);
        bar.tryProgressBarExpand(false, 0);
        idle(400);
        assertFalse(bar.isProgressBarExpand());

        // Widening the bar with new tips while it is open must not stop the later collapse back to
        // 46 dp.
        bar.setExpandTipsWrapper("短标题", "短描述");
        bar.tryProgressBarExpand(true, 0);
        idle(400);
        bar.setExpandTips("签到", "立即领取", 0);
        bar.tryProgressBarExpand(false, 0);
        idle(400);
        assertFalse("a bar widened while open still collapses", bar.isProgressBarExpand());
        assertEquals(dp(46), expand.getLayoutParams().width);
    }

    @Test
    public void dragMovesTheBarWithinItsClampsAndExpandSlidesItBack() {
        bar.show();
        idle(0);
        int barWidth = bar.getWidth();
        int[] bubble = center(R.id.ym_normevex_circleProgress_ll);

        // The finger goes down on the bubble's centre. Moving 30 right pushes the left margin past
        // the right clamp, the screen width less the bar width, and moving 20 down adds to the 58
        // dp top.
        touch(MotionEvent.ACTION_DOWN, bubble[0], bubble[1]);
        int[] finger = drag(bubble, 30, 20);
        assertEquals("right clamp", screenWidth - barWidth, params().leftMargin);
        assertEquals(dp(58) + 20, params().topMargin);
        // Moving up by more than the top margin stops the bar at 0.
        finger = drag(finger, 0, -(dp(58) + 60));
        assertEquals("top clamp", 0, params().topMargin);
        touch(MotionEvent.ACTION_UP, finger[0], finger[1]);

        bubble = center(R.id.ym_normevex_circleProgress_ll);
        touch(MotionEvent.ACTION_DOWN, bubble[0], bubble[1]);
        // Dragging left past the screen stops at minus the bar width plus 46 dp, which leaves the
        // rightmost 46 dp on screen. A drag fires no click.
        finger = drag(bubble, -(barWidth + 100), 0);
        assertEquals("left clamp when collapsed", -(barWidth - dp(46)), params().leftMargin);
        touch(MotionEvent.ACTION_UP, finger[0], finger[1]);
        assertTrue("a drag is no tap", clicks.isEmpty());

        // Opening slides a bar at the left clamp back to the right clamp, so the whole bar is on
        // screen.
        bar.tryProgressBarExpand(true, 0);
        idle(400);
        assertEquals(screenWidth - barWidth, params().leftMargin);
    }

    @Test
    public void tapsReachTheListenerAndTouchesBesideTheBubbleAreNotTaken() {
        bar.show();
        idle(0);
        int[] bubble = center(R.id.ym_normevex_circleProgress_ll);
        // A point left of the bubble by the bar's width less 46 dp, on the part of the bar that
        // shows only when it is open.
        int[] barLeft = {bubble[0] - bar.getWidth() + dp(46), bubble[1]};

        // While the bar is collapsed a touch there is not taken, and a tap on the bubble fires
        // onProgressClick.
        assertFalse(touch(MotionEvent.ACTION_DOWN, barLeft[0], barLeft[1]));
        tap(bubble);
        assertEquals("progress", clicks.get(0));

        // Once the bar is open, the same point lies on the expand layout, and a tap there fires
        // onExpandClick.
        bar.tryProgressBarExpand(true, 0);
        idle(400);
        tap(barLeft);
        assertEquals(2, clicks.size());
        assertEquals("expand", clicks.get(1));
    }
}
