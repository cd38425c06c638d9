/*
 * Renders the activity_main layout, whose root is a WaveHeaderView, into a 1000 by 600 bitmap with
 * Robolectric's native graphics. It then compares colours at fixed pixels with the app's colour
 * resources. draw measures, lays out and paints the same view each time, so bitmaps taken before
 * and after setSafeTopInset can be compared directly.
 */
package com.zx.smartring.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import com.zx.smartring.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaveHeaderViewTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The layout's root is cast straight to WaveHeaderView, so the test fails if that root changes
     * type.
     */
    private val header = LayoutInflater.from(context).inflate(R.layout.activity_main, null) as WaveHeaderView

    private fun draw(): Bitmap {
        // Exact specs plus the matching layout fix the view at 1000 by 600, so pixel coordinates
        // stay stable.
        header.measure(
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        )
        header.layout(0, 0, 1000, 600)
        // A fresh bitmap on each call lets earlier results be kept and compared.
        return Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).also { header.draw(Canvas(it)) }
    }

    @Test
    fun drawsTheArchLanternsAndCrescent() {
        val bitmap = draw()
        // Resolved from the app's own colours, so the checks follow any change to the palette.
        val background = context.getColor(R.color.surface_background)
        // Above the arch, the background; at its foot, the inner arch's last colour.
        assertEquals(background, bitmap.getPixel(500, 30))
        assertEquals(context.getColor(R.color.header_arch_inner_end), bitmap.getPixel(500, 590))
        // The crescent: an accent disc, cut by a disc in the background colour.
        assertEquals(context.getColor(R.color.header_accent), bitmap.getPixel(803, 235))
        // This point lies inside the cutting disc, so it shows the background rather than the
        // accent.
        assertEquals(background, bitmap.getPixel(837, 229))
        // A lantern's collar, with its ornament in the middle.
        assertEquals(context.getColor(R.color.header_lantern_fill), bitmap.getPixel(100, 260))
        assertEquals(context.getColor(R.color.icon_foreground), bitmap.getPixel(70, 258))
    }

    @Test
    fun aSafeTopInsetPushesTheArchDownOnceItPassesTheTop() {
        val before = draw()
        // Without an inset, row 150 at the centre lies on the arch.
        assertNotEquals(before.getPixel(500, 150), context.getColor(R.color.surface_background))
        // 40 + 6dp stays above the arch's top at 61px.
        header.setSafeTopInset(40f)
        // sameAs compares every pixel, so an inset this small must leave the drawing identical.
        assertTrue(before.sameAs(draw()))
        header.setSafeTopInset(200f)
        // A 200px inset moves the arch below row 150, so the background shows there.
        assertEquals(context.getColor(R.color.surface_background), draw().getPixel(500, 150))
    }
}
