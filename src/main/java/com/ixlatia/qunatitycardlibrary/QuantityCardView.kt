/*
 * Shows an integer counter as three equal-width text cells in a row: a minus glyph, the current
 * value and a plus glyph. Both glyph cells and the public setters route every change through
 * setQuantity, which clamps against the stored bounds, updates the text and recolours the buttons.
 * This keeps the count within the bounds whenever the minimum does not exceed the maximum.
 * onMeasure turns any size that is not exact into a fixed default, scaled by screen density.
 */
package com.ixlatia.qunatitycardlibrary

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

private const val DEFAULT_WIDTH = 160
private const val DEFAULT_HEIGHT = 55

private const val DEFAULT_TEXT_SIZE_QUANTITY = 25F
private const val DEFAULT_TEXT_SIZE_INCREASE = 20F
private const val DEFAULT_TEXT_SIZE_DECREASE = 20F

private const val DEFAULT_TEXT_COLOR_QUANTITY = Color.BLACK
private const val DEFAULT_TEXT_COLOR_BUTTONS = Color.DKGRAY
private const val DEFAULT_TEXT_COLOR_DISABLED = Color.LTGRAY

private const val DEFAULT_STARTING_QUANTITY = 0

private const val DEFAULT_RELOAD_VIEWS = false
private const val DEFAULT_REVERSE_TRANSITION = false
private const val DEFAULT_TRANSITION_DURATION : Long = 250


/**
 * These bounds apply until setMinQuantity or setMaxQuantity is called; they sit inside the Int
 * range, so count - 1 or count + 1 in the click handlers stays representable before clamping.
 */
private const val DEFAULT_MIN_QUANTITY = -1999999999
private const val DEFAULT_MAX_QUANTITY = 1999999999

private const val DEFAULT_LAYOUT_BACKGROUND_COLOR = Color.WHITE

private const val RES_ANDROID = "http://schemas.android.com/apk/res/android"
private const val LAYOUT_WIDTH = "layout_width"
private const val LAYOUT_HEIGHT = "layout_height"
private const val EMPTY = 0

private const val FONT_AWESOME_PRO_PATH = "fonts/fontawesomepro.otf"

/**
 * A minus / quantity / plus counter kept between its minimum and maximum; a button that has
 * reached its bound turns the disabled colour. A size the layout leaves open (wrap_content) is
 * DEFAULT_WIDTH x DEFAULT_HEIGHT dp.
 */
class QuantityCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val decrease = TextView(context)
    private val quantityText = TextView(context)
    private val increase = TextView(context)
    private var minimum = DEFAULT_MIN_QUANTITY
    private var maximum = DEFAULT_MAX_QUANTITY
    private var count = DEFAULT_STARTING_QUANTITY

    init {
        orientation = HORIZONTAL
        setBackgroundColor(DEFAULT_LAYOUT_BACKGROUND_COLOR)
        // The asset font is loaded only on a device; the layout editor preview falls back to the
        // default typeface for the glyphs.
        val icons = if (isInEditMode) Typeface.DEFAULT else Typeface.createFromAsset(context.assets, FONT_AWESOME_PRO_PATH)
        addPart(decrease, "-", DEFAULT_TEXT_SIZE_DECREASE, icons)
        // The value cell starts empty; the setQuantity call at the end of init fills it.
        addPart(quantityText, "", DEFAULT_TEXT_SIZE_QUANTITY, Typeface.DEFAULT)
        addPart(increase, "+", DEFAULT_TEXT_SIZE_INCREASE, icons)
        quantityText.setTextColor(DEFAULT_TEXT_COLOR_QUANTITY)
        // Clicks pass count ± 1 through the clamp, so a tap at a bound changes nothing: with
        // minimum 0 and count 0, minus gives setQuantity(-1), which stays 0.
        decrease.setOnClickListener { setQuantity(count - 1) }
        increase.setOnClickListener { setQuantity(count + 1) }
        // This first call sets the text and both button colours.
        setQuantity(count)
    }

    private fun addPart(view: TextView, text: String, size: Float, typeface: Typeface) {
        view.text = text
        view.textSize = size
        view.typeface = typeface
        view.gravity = Gravity.CENTER
        // Zero width with weight 1 splits the row into three equal thirds.
        addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    /**
     * Clamps the value into [min, max], shows it and greys out a button at its bound.
     */
    private fun setQuantity(value: Int) {
        // Example: bounds [0, 5] and value 7 gives minOf(5, 7) = 5, then maxOf(0, 5) = 5; if the
        // minimum exceeds the maximum, the outer maxOf makes the minimum win.
        count = maxOf(minimum, minOf(maximum, value))
        quantityText.text = count.toString()
        decrease.setTextColor(if (count > minimum) DEFAULT_TEXT_COLOR_BUTTONS else DEFAULT_TEXT_COLOR_DISABLED)
        increase.setTextColor(if (count < maximum) DEFAULT_TEXT_COLOR_BUTTONS else DEFAULT_TEXT_COLOR_DISABLED)
    }

    fun getQuantity(): Int = count

    /**
     * The current count is re-clamped to the new bound: count 2 followed by setMinQuantity(4)
     * becomes 4, with minus greyed out.
     */
    fun setMinQuantity(min: Int) {
        minimum = min
        setQuantity(count)
    }

    fun setMaxQuantity(max: Int) {
        maximum = max
        setQuantity(count)
    }

    /**
     * The start value goes through the same clamp, so set the bounds first or an out-of-range
     * start is pulled in to the old bounds.
     */
    fun setStartingQuantity(start: Int) {
        setQuantity(start)
    }

    /**
     * Only the value cell changes typeface; the two buttons keep the glyph font.
     */
    fun setTextTypeface(typeface: Typeface) {
        quantityText.typeface = typeface
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(orDefault(widthMeasureSpec, DEFAULT_WIDTH), orDefault(heightMeasureSpec, DEFAULT_HEIGHT))
    }

    /**
     * AT_MOST and UNSPECIFIED both become an exact default size; at density 2.0 the view is 160 dp
     * = 320 px wide and 55 dp = 110 px high.
     */
    private fun orDefault(measureSpec: Int, defaultDp: Int): Int =
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) measureSpec
        else MeasureSpec.makeMeasureSpec((defaultDp * resources.displayMetrics.density).toInt(), MeasureSpec.EXACTLY)
}
