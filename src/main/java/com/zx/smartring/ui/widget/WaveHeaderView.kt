/*
 * Paints a decorative header: a two-layer arch with a drop shadow, gradient fills, a clipped
 * diagonal lattice and accent outlines, then two hanging lanterns at the sides and a crescent with
 * a star. Almost all geometry is a fraction of the view width. Stroke widths and a few offsets
 * scale with display density, and height serves only as the arch baseline and gradient span. One
 * Paint is shared by every step, so each step sets its own style, shader or color and stroke
 * width, and clears the shader afterwards. The lantern code sets only colors and relies on that
 * cleared shader. setSafeTopInset lowers the arch tops when an inset would cover them.
 */
package com.zx.smartring.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.zx.smartring.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class WaveHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Pixel value in view coordinates, compared against density-scaled distances in drawLargeArch.
     */
    private var safeTopInset: Float = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val detailPath = Path()

    fun setSafeTopInset(inset: Float) {
        // An unchanged value returns early and does not trigger a redraw.
        if (safeTopInset == inset) return
        safeTopInset = inset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The arch is drawn first so the lanterns and crescent are painted over it.
        drawLargeArch(canvas)
        drawLanternsAndCrescent(canvas)
    }

    private fun drawLargeArch(canvas: Canvas) {
        val density = resources.displayMetrics.density
        val measuredWidth = width.toFloat()

        val baseOuterTop = measuredWidth * 0.061f
        // Shift needed to keep the outer arch top at least 6dp below the inset. Example with width
        // 1000 and density 3: baseOuterTop is 61. An inset of 80 gives max(0, 80 + 18 - 61) = 37,
        // so the top moves to 98. An inset of 0 gives max(0, -43) = 0. Only tops and shoulders
        // move; the baselines stay at view height, so the arches get shorter.
        val archTopOverflow = max(0f, safeTopInset + 6f * density - baseOuterTop)
        val outerTop = baseOuterTop + archTopOverflow
        val outerShoulderY = measuredWidth * 0.262f + archTopOverflow
        val innerTop = measuredWidth * 0.092f + archTopOverflow
        val innerShoulderY = measuredWidth * 0.278f + archTopOverflow
        val outerArch = createArchPath(
            left = measuredWidth * 0.122f,
            right = measuredWidth * 0.878f,
            top = outerTop,
            shoulderY = outerShoulderY,
            baseline = height.toFloat()
        )

        paint.style = Paint.Style.FILL
        // Shadow pass: the outer arch is filled with a two-color gradient while the canvas is
        // shifted down 3dp. The real fill then covers all of it except a strip below the curved
        // edge.
        paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            ContextCompat.getColor(context, R.color.header_arch_shadow),
            ContextCompat.getColor(context, R.color.header_arch_shadow_end),
            Shader.TileMode.CLAMP
        )
        canvas.save()
        canvas.translate(0f, 3f * density)
        canvas.drawPath(outerArch, paint)
        canvas.restore()

        paint.shader = null
        // Past 82% of the height the CLAMP tile mode holds the last color down to the bottom.
        paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.header_arch_outer),
                ContextCompat.getColor(context, R.color.header_arch_outer_mid),
                ContextCompat.getColor(context, R.color.header_arch_outer_soft),
                ContextCompat.getColor(context, R.color.header_arch_outer_end)
            ),
            floatArrayOf(0f, 0.27f, 0.58f, 0.82f),
            Shader.TileMode.CLAMP
        )
        canvas.drawPath(outerArch, paint)
        paint.shader = null
        drawArchOutline(canvas, outerArch, 1.05f * density)

        val innerArch = createArchPath(
            left = measuredWidth * 0.160f,
            right = measuredWidth * 0.840f,
            top = innerTop,
            shoulderY = innerShoulderY,
            baseline = height.toFloat()
        )
        paint.style = Paint.Style.FILL
        // This gradient starts at 6% of the width rather than at y = 0, so the inner arch's color
        // stops fall lower than the outer arch's.
        paint.shader = LinearGradient(
            0f,
            measuredWidth * 0.060f,
            0f,
            height.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.header_arch_inner),
                ContextCompat.getColor(context, R.color.header_arch_inner_mid),
                ContextCompat.getColor(context, R.color.header_arch_inner_soft),
                ContextCompat.getColor(context, R.color.header_arch_inner_end)
            ),
            floatArrayOf(0f, 0.27f, 0.58f, 0.82f),
            Shader.TileMode.CLAMP
        )
        canvas.drawPath(innerArch, paint)
        paint.shader = null
        canvas.save()
        // The clip keeps the lattice lines inside the inner arch. The matching restore removes the
        // clip before the outline is stroked.
        canvas.clipPath(innerArch)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.65f * density
        paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            ContextCompat.getColor(context, R.color.pattern_subtle),
            ContextCompat.getColor(context, R.color.pattern_subtle_end),
            Shader.TileMode.CLAMP
        )
        // Each pair of lines has slopes of +1 and -1, spanning the full height and offset
        // horizontally by height. Starting two steps left of the view lets lines from the left
        // edge cross it. Example: width 900 gives a step of 100, so starts run from -200 to 1100.
        val patternStep = measuredWidth / 9f
        for (index in -2..11) {
            val x = index * patternStep
            canvas.drawLine(x, 0f, x + height, height.toFloat(), paint)
            canvas.drawLine(x, height.toFloat(), x + height, 0f, paint)
        }
        paint.shader = null
        canvas.restore()
        drawArchOutline(canvas, innerArch, 0.85f * density)
        // Leaves the shared paint in FILL for the next drawing step.
        paint.style = Paint.Style.FILL
    }

    private fun drawArchOutline(canvas: Canvas, arch: Path, strokeWidth: Float) {
        // Clipping 2dp above the bottom hides the closing segment along the baseline and the foot
        // of the side walls. Only the curved outline and upper walls are stroked.
        val verticalInset = resources.displayMetrics.density * 2f
        canvas.save()
        canvas.clipRect(0f, 0f, width.toFloat(), height - verticalInset)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.shader = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.header_accent),
                ContextCompat.getColor(context, R.color.header_accent_soft),
                ContextCompat.getColor(context, R.color.header_accent_fade)
            ),
            floatArrayOf(0f, 0.46f, 0.78f),
            Shader.TileMode.CLAMP
        )
        canvas.drawPath(arch, paint)
        paint.shader = null
        canvas.restore()
        paint.style = Paint.Style.FILL
    }

    private fun createArchPath(
        left: Float,
        right: Float,
        top: Float,
        shoulderY: Float,
        baseline: Float
    ): Path {
        // Horizontal control points are fractions of archWidth, so they scale with each arch.
        // Vertical offsets use the view width, so the inner and outer arches bulge by the same
        // amounts.
        val centerX = (left + right) / 2f
        // The fractions below are fractions of the arch's full width, right - left.
        val archWidth = right - left
        val measuredWidth = width.toFloat()
        return Path().apply {
            moveTo(left, baseline)
            // The side wall rises to 0.11 width below the shoulder, capped at the baseline.
            // Example: width 1000 and shoulderY 262 give 372. If the view is only 300 tall, the
            // wall stops at 300.
            lineTo(left, minOf(baseline, shoulderY + measuredWidth * 0.110f))
            cubicTo(
                left,
                shoulderY + measuredWidth * 0.045f,
                left + archWidth * 0.055f,
                shoulderY,
                left + archWidth * 0.160f,
                shoulderY
            )
            // Rises 0.055 width above the shoulder to form a small step before the main sweep
            // toward the apex.
            cubicTo(
                left + archWidth * 0.205f,
                shoulderY,
                left + archWidth * 0.245f,
                shoulderY - measuredWidth * 0.055f,
                left + archWidth * 0.310f,
                shoulderY - measuredWidth * 0.055f
            )
            // Ends at the apex (centerX, top). The right half then descends through the same
            // heights with its own horizontal fractions.
            cubicTo(
                left + archWidth * 0.320f,
                shoulderY - measuredWidth * 0.160f,
                centerX - archWidth * 0.130f,
                top + measuredWidth * 0.035f,
                centerX,
                top
            )
            cubicTo(
                centerX + archWidth * 0.130f,
                top + measuredWidth * 0.035f,
                right - archWidth * 0.320f,
                shoulderY - measuredWidth * 0.160f,
                right - archWidth * 0.310f,
                shoulderY - measuredWidth * 0.055f
            )
            cubicTo(
                right - archWidth * 0.255f,
                shoulderY - measuredWidth * 0.055f,
                right - archWidth * 0.225f,
                shoulderY,
                right - archWidth * 0.155f,
                shoulderY
            )
            cubicTo(
                right - archWidth * 0.065f,
                shoulderY,
                right,
                shoulderY + measuredWidth * 0.035f,
                right,
                minOf(baseline, shoulderY + measuredWidth * 0.110f)
            )
            lineTo(right, baseline)
            // Closing adds the bottom edge along the baseline, so the fill covers the whole arch
            // area.
            close()
        }
    }

    private fun drawLanternsAndCrescent(canvas: Canvas) {
        val density = resources.displayMetrics.density
        val measuredWidth = width.toFloat()
        val accent = ContextCompat.getColor(context, R.color.header_accent)
        val lanternFill = ContextCompat.getColor(context, R.color.header_lantern_fill)

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.75f * density
        paint.color = accent
        val lanternTop = measuredWidth * 0.155f
        // Two lanterns, 7% and 93% across the view, are drawn with the same shapes.
        for (centerX in listOf(measuredWidth * 0.070f, measuredWidth * 0.930f)) {
            val size = measuredWidth * 0.036f
            val shoulderY = lanternTop + measuredWidth * 0.041f
            val collarTop = shoulderY + measuredWidth * 0.008f
            val collarBottom = collarTop + measuredWidth * 0.104f
            // A cord from the top edge down to lanternTop, then two small rings as the hook.
            canvas.drawLine(centerX, 0f, centerX, lanternTop, paint)
            canvas.drawCircle(centerX, lanternTop, 1.7f * density, paint)
            canvas.drawCircle(centerX, lanternTop + measuredWidth * 0.011f, 2.1f * density, paint)

            // detailPath is one reused Path, so it must be reset before each new shape. Each shape
            // is filled with lanternFill, then stroked in accent so the outline sits over the
            // fill.
            detailPath.reset()
            // Domed cap from the left shoulder up to just below lanternTop and back down to the
            // right shoulder.
            detailPath.moveTo(centerX - size, shoulderY)
            detailPath.cubicTo(
                centerX - size * 0.880f,
                lanternTop + measuredWidth * 0.016f,
                centerX - size * 0.330f,
                lanternTop + measuredWidth * 0.008f,
                centerX,
                lanternTop + measuredWidth * 0.005f
            )
            detailPath.cubicTo(
                centerX + size * 0.330f,
                lanternTop + measuredWidth * 0.008f,
                centerX + size * 0.880f,
                lanternTop + measuredWidth * 0.016f,
                centerX + size,
                shoulderY
            )
            detailPath.close()
            paint.style = Paint.Style.FILL
            paint.color = lanternFill
            canvas.drawPath(detailPath, paint)
            paint.style = Paint.Style.STROKE
            paint.color = accent
            canvas.drawPath(detailPath, paint)
            canvas.drawLine(centerX - size - measuredWidth * 0.005f, collarTop, centerX + size + measuredWidth * 0.005f, collarTop, paint)

            paint.style = Paint.Style.FILL
            paint.color = lanternFill
            // Lantern body: a rectangle with two inner vertical bars at ±0.68 of size and two
            // horizontal bands 0.014 width inside its top and bottom.
            canvas.drawRect(centerX - size, collarTop, centerX + size, collarBottom, paint)
            paint.style = Paint.Style.STROKE
            paint.color = accent
            canvas.drawRect(centerX - size, collarTop, centerX + size, collarBottom, paint)
            canvas.drawLine(centerX - size * 0.680f, collarTop, centerX - size * 0.680f, collarBottom, paint)
            canvas.drawLine(centerX + size * 0.680f, collarTop, centerX + size * 0.680f, collarBottom, paint)
            canvas.drawLine(centerX - size, collarTop + measuredWidth * 0.014f, centerX + size, collarTop + measuredWidth * 0.014f, paint)
            canvas.drawLine(centerX - size, collarBottom - measuredWidth * 0.014f, centerX + size, collarBottom - measuredWidth * 0.014f, paint)

            detailPath.reset()
            // Drop shape in the middle of the body, made of two curves bulging 0.02 width to
            // either side and filled with icon_foreground.
            detailPath.moveTo(centerX, collarTop + measuredWidth * 0.022f)
            detailPath.cubicTo(
                centerX - measuredWidth * 0.020f,
                collarTop + measuredWidth * 0.040f,
                centerX - measuredWidth * 0.020f,
                collarBottom - measuredWidth * 0.030f,
                centerX,
                collarBottom - measuredWidth * 0.018f
            )
            detailPath.cubicTo(
                centerX + measuredWidth * 0.020f,
                collarBottom - measuredWidth * 0.030f,
                centerX + measuredWidth * 0.020f,
                collarTop + measuredWidth * 0.040f,
                centerX,
                collarTop + measuredWidth * 0.022f
            )
            paint.style = Paint.Style.FILL
            paint.color = ContextCompat.getColor(context, R.color.icon_foreground)
            canvas.drawPath(detailPath, paint)
            paint.style = Paint.Style.STROKE
            paint.color = accent
            canvas.drawPath(detailPath, paint)
            canvas.drawLine(centerX - size - measuredWidth * 0.005f, collarBottom, centerX + size + measuredWidth * 0.005f, collarBottom, paint)

            detailPath.reset()
            // The lower bowl is left open. The fill closes it with a straight line along
            // collarBottom, while the stroke draws only the curve.
            detailPath.moveTo(centerX - size, collarBottom)
            detailPath.cubicTo(
                centerX - size * 0.850f,
                collarBottom + measuredWidth * 0.026f,
                centerX - size * 0.450f,
                collarBottom + measuredWidth * 0.036f,
                centerX,
                collarBottom + measuredWidth * 0.036f
            )
            detailPath.cubicTo(
                centerX + size * 0.450f,
                collarBottom + measuredWidth * 0.036f,
                centerX + size * 0.850f,
                collarBottom + measuredWidth * 0.026f,
                centerX + size,
                collarBottom
            )
            detailPath.lineTo(centerX + size, collarBottom)
            paint.style = Paint.Style.FILL
            paint.color = lanternFill
            canvas.drawPath(detailPath, paint)
            paint.style = Paint.Style.STROKE
            paint.color = accent
            canvas.drawPath(detailPath, paint)
            canvas.drawLine(
                centerX - size * 0.700f,
                collarBottom + measuredWidth * 0.010f,
                centerX + size * 0.700f,
                collarBottom + measuredWidth * 0.010f,
                paint
            )

            detailPath.reset()
            // Diamond finial hanging under the bowl, 0.016 width wide and 0.025 width tall.
            detailPath.moveTo(centerX, collarBottom + measuredWidth * 0.036f)
            detailPath.lineTo(centerX - measuredWidth * 0.008f, collarBottom + measuredWidth * 0.048f)
            detailPath.lineTo(centerX, collarBottom + measuredWidth * 0.061f)
            detailPath.lineTo(centerX + measuredWidth * 0.008f, collarBottom + measuredWidth * 0.048f)
            detailPath.close()
            paint.style = Paint.Style.FILL
            paint.color = lanternFill
            canvas.drawPath(detailPath, paint)
            paint.style = Paint.Style.STROKE
            paint.color = accent
            canvas.drawPath(detailPath, paint)
        }

        val crescentX = measuredWidth * 0.825f
        val crescentY = measuredWidth * 0.235f
        paint.style = Paint.Style.FILL
        paint.color = accent
        // The crescent is an accent disc partly covered by a smaller disc in surface_background,
        // offset right and up. The cut-out reads as a crescent only where the pixels underneath
        // match that color.
        canvas.drawCircle(crescentX, crescentY, measuredWidth * 0.027f, paint)
        paint.color = ContextCompat.getColor(context, R.color.surface_background)
        canvas.drawCircle(
            crescentX + measuredWidth * 0.012f,
            crescentY - measuredWidth * 0.006f,
            measuredWidth * 0.024f,
            paint
        )
        paint.color = accent
        // A small star sits up and to the right of the crescent, drawn with the same accent fill.
        canvas.drawPath(
            createStarPath(
                crescentX + measuredWidth * 0.038f,
                crescentY - measuredWidth * 0.027f,
                measuredWidth * 0.010f
            ),
            paint
        )
    }

    /**
     * Ten vertices, 36° apart starting at -90° (straight up, since y grows downward), alternate
     * between the full radius and 0.42 of it, giving five points. Example with radius 10: vertex 0
     * is at (cx, cy - 10), and vertex 1 is at -54° with radius 4.2.
     */
    private fun createStarPath(centerX: Float, centerY: Float, radius: Float): Path {
        return Path().apply {
            for (index in 0 until 10) {
                val angle = -PI / 2.0 + index * PI / 5.0
                val currentRadius = if (index % 2 == 0) radius else radius * 0.42f
                val x = centerX + (cos(angle) * currentRadius).toFloat()
                val y = centerY + (sin(angle) * currentRadius).toFloat()
                if (index == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
        }
    }
}
