/*
 * Draws a gauge as a 270° arc starting at 135°: a background track painted in colordefault, and
 * over it a progress arc of progress degrees painted with a sweep gradient built from colors.
 * setCurrentCount turns a value into a target angle against maxValue and animates progress from
 * the current angle to that target, invalidating on each frame so that onDraw repaints.
 * setProgress sets the angle directly. Sizes and centre come only from the width, so the arc is
 * laid out as if the height equals the width.
 */
package com.norvelio.citytag.weiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cc.mytag.cityp.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MyCirCle2 extends View {
    /**
     * Sweep of the progress arc in degrees, written by the animator on each frame and by
     * setProgress.
     */
    public float progress = 0.0f;
    public int strokeWidth;
    public String countText = "";
    public int[] colors;
    public float[] positions;
    /**
     * The value that fills the whole 270° arc; larger values are capped at that angle.
     */
    public float maxValue = 50f;
    public float minValue = 0;
    public float offset = 0f;
    public ValueAnimator animator;
    public float lastAngle = 180f;
    public int animationDuration = 1000;
    // 固定使用点作为小数分隔符，保证 Float.parseFloat 可以解析
    public DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
    public double[] thresholds = {0, 20, 30, 40, 50};

    public MyCirCle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        colors = new int[]{
                getResources().getColor(R.color.process_color),
                getResources().getColor(R.color.process_color),
                getResources().getColor(R.color.process_color),
                getResources().getColor(R.color.process_color),
                getResources().getColor(R.color.process_color),};
        // onDraw fills this with stop offsets at indices 0 to 4, so it must have as many entries
        // as colors, which is five here.
        positions = new float[colors.length];
        strokeWidth = dpToPx(25);
    }

    public final int dpToPx(float dp) {
        // Rounds half away from zero: 25 dp at density 2.75 is 68.75, plus 0.5 gives 69.25, which
        // is cast to 69 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public final void animateProgress(float lastAngle, float currentAngle, int duration) {
        // Animates progress as a sweep angle in degrees, redrawing each frame. A running animation is
        // cancelled first, so it does not keep writing progress.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(lastAngle, currentAngle);
        Log.e("last=====", lastAngle + "");
        Log.e("current=====", currentAngle + "");
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
               progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With a width of 301, outerRadius is 150 and innerRadius with a 69 px stroke is 150 - 34
        // = 116, which keeps half the stroke inside the view.
        float outerRadius = getWidth() / 2;
        float innerRadius = outerRadius - strokeWidth / 2;
        int centerX = getWidth() / 2; // 获取圆心的x坐标
        Paint mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.colordefault));
        mPaint.setStrokeCap(Paint.Cap.SQUARE);  //画笔笔刷类型
        // centerX is used for both axes, so the circle is centred at (centerX, centerX), measured
        // from the top of the view.
        RectF oval = new RectF(centerX - innerRadius, centerX - innerRadius,
                centerX + innerRadius, centerX + innerRadius); //圆弧的外轮廓矩形区域
        mPaint.setStyle(Paint.Style.STROKE); //空心画笔
        mPaint.setAntiAlias(true);                 //防止边缘锯齿
        mPaint.setStrokeWidth(strokeWidth);      //设置*圆弧*宽度
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 135° start plus a 270° sweep ends at 45°, which leaves a 90° gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, mPaint);  //画背景圆弧

        Paint mPaint2 = new Paint();
        mPaint2.setStyle(Paint.Style.STROKE); //空心画笔
        mPaint2.setAntiAlias(true);                 //防止边缘锯齿
        mPaint2.setStrokeWidth(strokeWidth);      //设置*圆弧*宽度
        mPaint2.setStrokeCap(Paint.Cap.ROUND);

        // 创建 Shader，这里使用 LinearGradient 来创建一个线性渐变
        Shader shader = new LinearGradient(0, 0, getWidth(), getWidth(), colors, positions, Shader.TileMode.MIRROR);
        positions[0] = 0f;
        positions[1] = 0.4f;
        positions[2] = 0.6f;
        positions[3] = 0.8f;
        positions[4] = 1.0f;
        SweepGradient sweepGradient = new SweepGradient(
                centerX + strokeWidth,
                centerX + strokeWidth,
                colors,
                positions);
        // 创建旋转矩阵，并调整起始角度为 45 度
        Matrix matrix = new Matrix();
        matrix.setRotate(45, centerX, centerX);
        sweepGradient.setLocalMatrix(matrix);
        mPaint2.setShader(sweepGradient);
        // Uses the same oval and start angle as the track, so the progress arc grows clockwise
        // over it.
        canvas.drawArc(oval, 135, progress, false, mPaint2);  //根据进度画圆弧
    }
    public void setCurrentCount(float value) {
        float currentAngle =0;
        float mathValue = (value/maxValue);
        // The ratio is rounded to one decimal, capped at 1, then scaled to the 270° track. For
        // example, 33 of 50 gives 0.66, rounded to 0.7, which is 189°. Negative values are not
        // clamped.
        currentAngle = (Float.parseFloat(decimalFormat.format(mathValue)) > 1 ?1:Float.parseFloat(decimalFormat.format(mathValue)))
         * 270;
        // Stores the raw value as text, for example "33.0" for 33.
        countText = value + "";
        // The next animation starts from the angle shown now, so an interrupted animation
        // continues from where it stopped, not from its previous target.
        this.lastAngle = progress;
        animateProgress(lastAngle, currentAngle, animationDuration);
    }
    public void setProgress(float newProgress) {
        // Does not cancel a running animator, which overwrites this value on its next frame.
        this.progress = newProgress;
        invalidate();
    }
}
