/*
 * Robolectric test, rendering with native graphics, that inflates activity_main2, checks that the
 * pointer_bk view takes the strobes_bk drawable's height, then draws it into a bitmap and checks
 * that the centre at mid-height is opaque and not black while both outermost columns are black.
 */
package ru.zenvotia.flashlight2.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.zenvotia.flashlight2.R
import ru.zenvotia.flashlight2.app

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PointerViewTest {
    @Test
    fun drawsStrobesBackgroundShadedAtBothEdges() {
        val root = LayoutInflater.from(app).inflate(R.layout.activity_main2, null)
        val view = root.findViewById<PointerView>(R.id.pointer_bk)
        view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(500, view.measuredWidth) // as wrap_content in a 500 px parent
        // Height is left UNSPECIFIED, so the view picks it; at 300 px wide it must equal the
        // strobes drawable's intrinsic height.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val height = view.measuredHeight
        assertEquals(app.getDrawable(R.drawable.strobes_bk)!!.intrinsicHeight, height)

        view.layout(0, 0, 300, height)
        val bitmap = Bitmap.createBitmap(300, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val middle = bitmap.getPixel(150, height / 2)
        assertEquals(0xFF, Color.alpha(middle)) // the background is drawn
        assertNotEquals(Color.BLACK, middle)
        // Columns 0 and 299 are the first and last of the 300 px bitmap, so both edges must be
        // pure black.
        assertEquals(Color.BLACK, bitmap.getPixel(0, height / 2))
        assertEquals(Color.BLACK, bitmap.getPixel(299, height / 2))
    }
}
