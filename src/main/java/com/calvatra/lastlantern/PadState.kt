package com.calvatra.lastlantern

import android.view.KeyEvent
import java.util.Locale

/**
 * One physical game pad's state in the Standard Gamepad mapping: 17 buttons (Xbox layout) and
 * 4 axes (left stick x/y then right stick), plus the analog triggers clamped to 0..1.
 * D-pad lives in the button bitmask (12-15) and is also derived from HAT_X/HAT_Y.
 *
 * The snapshot goes into the page's `__nativePad` together with its `slot`.
 */
class PadState(val slot: Int, val name: String) {

    /* Button bitmask, web indices 0..16: 0 A, 1 B, 2 X, 3 Y, 4 LB, 5 RB, 6 LT, 7 RT, 8 Back,
     * 9 Start, 10 L3, 11 R3, 12 DPad Up, 13 Down, 14 Left, 15 Right, 16 Home/Guide. */
    var bits = 0
        private set

    private var hatBits = 0   // d-pad bits currently derived from HAT_X/HAT_Y

    val axes = FloatArray(4)
    var lt = 0f
    var rt = 0f

    fun key(keyCode: Int, down: Boolean): Boolean {
        // An unmapped key code returns false and leaves `bits` unchanged.
        val b = BUTTONS[keyCode] ?: return false
        bits = if (down) bits or (1 shl b) else bits and (1 shl b).inv()
        return true
    }

    /** `x`/`y`, `rx`/`ry`: the sticks. `lTrig`/`rTrig`: the analog triggers, clamped to 0..1. `hatX`/`hatY`: the d-pad. */
    fun motion(x: Float, y: Float, rx: Float, ry: Float, lTrig: Float, rTrig: Float,
               hatX: Float, hatY: Float) {
        axes[0] = x; axes[1] = y
        axes[2] = rx; axes[3] = ry
        lt = lTrig.coerceIn(0f, 1f)
        rt = rTrig.coerceIn(0f, 1f)
        var hat = 0
        // A hat value beyond ±0.5 counts as pressed, and negative Y is up. A diagonal sets two
        // bits.
        if (hatY < -0.5f) hat = hat or (1 shl UP)
        if (hatY > 0.5f) hat = hat or (1 shl DOWN)
        if (hatX < -0.5f) hat = hat or (1 shl LEFT)
        if (hatX > 0.5f) hat = hat or (1 shl RIGHT)
        // Clears only the d-pad bits the previous motion set, then applies the new hat, so
        // releasing the hat drops its bits without touching the other buttons.
        bits = (bits and hatBits.inv()) or hat
        hatBits = hat
    }

    /** The script call that hands the whole state to `__nativePad`. */
    fun js(): String {
        // Locale.US keeps '.' as the decimal mark, since a comma would split one value into two JS
        // arguments; 0.12345 becomes "0.123".
        val f = { v: Float -> String.format(Locale.US, "%.3f", v) }
        // The `&&` guard turns the call into a no-op while the page has not defined `__nativePad`
        // yet.
        return "window.__nativePad&&window.__nativePad($slot,${jsString(name)},$bits," +
            "${f(axes[0])},${f(axes[1])},${f(axes[2])},${f(axes[3])},${f(lt)},${f(rt)})"
    }

    companion object {
        const val UP = 12; const val DOWN = 13; const val LEFT = 14; const val RIGHT = 15

        // Xbox button layout.
        val BUTTONS: Map<Int, Int> = mapOf(
            KeyEvent.KEYCODE_BUTTON_A to 0,
            KeyEvent.KEYCODE_BUTTON_B to 1,
            KeyEvent.KEYCODE_BUTTON_X to 2,
            KeyEvent.KEYCODE_BUTTON_Y to 3,
            KeyEvent.KEYCODE_BUTTON_L1 to 4,
            KeyEvent.KEYCODE_BUTTON_R1 to 5,
            KeyEvent.KEYCODE_BUTTON_L2 to 6,   // digital side of the triggers
            KeyEvent.KEYCODE_BUTTON_R2 to 7,
            KeyEvent.KEYCODE_BUTTON_SELECT to 8,
            KeyEvent.KEYCODE_BUTTON_START to 9,
            KeyEvent.KEYCODE_BUTTON_THUMBL to 10,
            KeyEvent.KEYCODE_BUTTON_THUMBR to 11,
            KeyEvent.KEYCODE_DPAD_UP to UP,
            KeyEvent.KEYCODE_DPAD_DOWN to DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT to LEFT,
            KeyEvent.KEYCODE_DPAD_RIGHT to RIGHT,
            KeyEvent.KEYCODE_BUTTON_MODE to 16   // Home/Guide
        )

        /** Quotes a controller name (at most 40 chars) as a JS string literal. */
        fun jsString(s: String): String =
            "\"" + s.take(40).replace("\\", "\\\\").replace("\"", "\\\"")
                // keep printable ASCII and anything above U+00A0, drop the rest
                .filter { it.code in 0x20..0x7E || it.code > 0xA0 } + "\""
    }
}
