/*
 * Unit tests for PadState's trigger and hat handling and its script text.
 */
package com.calvatra.lastlantern

import android.view.KeyEvent.*
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test

class PadStateTest {
    private val pad = PadState(1, "P")

    @Test fun triggersClampAndHatSetsOnlyItsOwnBits() {
        // Triggers clamp into 0..1, and hat values of ±0.4 set no direction bit.
        pad.motion(0f, 0f, 0f, 0f, -0.2f, 1.5f, 0.4f, -0.4f)
        assertEquals(listOf(0f, 1f, 0), listOf(pad.lt, pad.rt, pad.bits))
        pad.key(KEYCODE_DPAD_LEFT, true); pad.key(KEYCODE_BUTTON_B, true)
        pad.motion(0f, 0f, 0f, 0f, 0f, 0f, 0.6f, -0.6f)
        assertEquals(0b1101 shl 12 or 2, pad.bits)
        pad.motion(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        // Clearing the hat drops only hat-set bits; the DPAD_LEFT key bit (bit 14) and B (2) stay.
        assertEquals(0b0100 shl 12 or 2, pad.bits)
    }

    @Test fun jsWritesDotDecimalsGuardsTheCallAndQuotesTheName() {
        val before = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        pad.motion(0.12345f, -1f, 0f, 0f, 0.5f, 0f, 0f, 0f)
        val js = pad.js()
        Locale.setDefault(before)
        assertEquals("window.__nativePad&&window.__nativePad(1,\"P\",0,0.123,-1.000,0.000,0.000,0.500,0.000)", js)
        // Quotes and backslashes are escaped, control characters dropped, and é kept.
        assertEquals("\"a\\\"b\\\\c\u00e9\"", PadState.jsString("a\"b\\\u0007\u009fc\u00e9"))
        // Names are cut to 40 characters, plus two quotes.
        assertEquals(42, PadState.jsString("x".repeat(50)).length)
    }
}
