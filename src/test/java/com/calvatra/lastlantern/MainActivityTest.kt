/*
 * Robolectric tests that drive MainActivity with built pad events and read back the last script
 * the WebView evaluated. They check the page setup, that pad keys become button bits while other
 * keys pass on, that axes arrive in order, and that devices get slots by first appearance.
 */
package com.calvatra.lastlantern

import android.view.InputDevice
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.MotionEvent.*
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.setupActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = setupActivity(MainActivity::class.java)
    private val web = shadowOf(activity).contentView as WebView
    /**
     * Keeps only the call arguments: slot, quoted name, bits, then the axes.
     */
    private fun page() = shadowOf(web).lastEvaluatedJavascript.substringAfter("Pad(")

    private fun key(code: Int, device: Int = 5, action: Int = KeyEvent.ACTION_DOWN) =
        activity.dispatchKeyEvent(KeyEvent(0, 0, action, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD))

    @Test fun starts() {
        assertEquals("Last Lantern", activity.title)
        assertEquals("file:///android_asset/index.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(activity.assets.open("index.html").reader().readText().contains("__nativePad("))
    }

    @Test fun padButtonsReachThePageAndOtherKeysGoOn() {
        key(KEYCODE_BUTTON_A)
        assertTrue(key(KEYCODE_BUTTON_Y))
        // A is 1 and Y is 8, so holding both gives 9.
        assertTrue(page().startsWith("0,\"\",9,"))
        assertFalse(key(KEYCODE_VOLUME_MUTE))
        key(KEYCODE_BUTTON_Y, action = KeyEvent.ACTION_UP)
        assertTrue(page().startsWith("0,\"\",1,"))   // Y cleared, A held, the other key changed nothing
    }

    @Test fun sticksTriggersAndHatReachThePage() {
        val at = PointerCoords()
        mapOf(AXIS_X to .1f, AXIS_Y to .2f, AXIS_Z to .3f, AXIS_RZ to .4f, AXIS_LTRIGGER to .5f,
            AXIS_RTRIGGER to .6f, AXIS_HAT_X to -1f, AXIS_HAT_Y to 1f).forEach(at::setAxisValue)
        assertTrue(activity.dispatchGenericMotionEvent(obtain(0, 0, ACTION_MOVE, 1, arrayOf(PointerProperties()),
            arrayOf(at), 0, 0, 1f, 1f, 5, 0, InputDevice.SOURCE_JOYSTICK, 0)))
        // Hat left plus hat down give 0x6000 (24576); axes print to three decimals as x, y, z, rz,
        // left trigger, right trigger.
        assertEquals("0,\"\",24576,0.100,0.200,0.300,0.400,0.500,0.600)", page())
    }

    @Test fun eachPadGetsTheNextSlot() {
        key(KEYCODE_BUTTON_A, 7)
        key(KEYCODE_BUTTON_A, 9)
        // Device 9 is seen second, so it gets slot 1.
        assertTrue(page().startsWith("1,"))
        key(KEYCODE_BUTTON_B, 7)
        // Device 7 keeps slot 0, and its held A (1) plus B (2) make 3.
        assertTrue(page().startsWith("0,\"\",3,"))
    }
}
