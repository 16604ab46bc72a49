package com.ixlatia.qunatitycardlibrary

import android.graphics.Color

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
 * Bounds stay well inside Int range, so one step past either limit cannot overflow.
 */
private const val DEFAULT_MIN_QUANTITY = -1999999999
private const val DEFAULT_MAX_QUANTITY = 1999999999

private const val DEFAULT_LAYOUT_BACKGROUND_COLOR = Color.WHITE

/**
 * Namespace used to read layout_width and layout_height straight from the XML attributes.
 */
private const val RES_ANDROID = "http://schemas.android.com/apk/res/android"
private const val LAYOUT_WIDTH = "layout_width"
private const val LAYOUT_HEIGHT = "layout_height"
/**
 * Marks a dimension attribute that was not set, so the DEFAULT_WIDTH or DEFAULT_HEIGHT fallback
 * applies.
 */
private const val EMPTY = 0

private const val FONT_AWESOME_PRO_PATH = "fonts/fontawesomepro.otf"
