/*
 * Loads the game page into a JavaScript-enabled WebView and forwards game pad input to it. Pad key
 * and motion events go to a per-device PadState, created on first sight, and each accepted change
 * is pushed to the page by evaluating that state's script; other events continue to normal
 * Activity dispatch.
 */
package com.calvatra.lastlantern

import android.app.Activity
import android.os.Bundle
import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.MotionEvent.*
import android.webkit.WebView

/** The launcher: the game page in a WebView, handed each game pad's [PadState] on every change. */
class MainActivity : Activity() {

    private lateinit var web: WebView
    private val pads = HashMap<Int, PadState>()   // by device id; slots in the order first seen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.setBackgroundColor(getColor(R.color.night))
        setContentView(web)
        web.loadUrl("file:///android_asset/index.html")
    }

    /**
     * Returns null for events not from the given source; otherwise the device's state, where a new
     * device takes slot pads.size, so the first is 0 and the next 1.
     */
    private fun pad(e: InputEvent, source: Int) = if (!e.isFromSource(source)) null
        else pads.getOrPut(e.deviceId) { PadState(pads.size, e.device?.name ?: "") }

    /**
     * Always reports the event as consumed.
     */
    private fun send(pad: PadState) = true.also { web.evaluateJavascript(pad.js(), null) }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val pad = pad(event, InputDevice.SOURCE_GAMEPAD)
        // A null pad or a false from key leaves the event to default dispatch, so volume and other
        // keys keep working.
        if (pad?.key(event.keyCode, event.action == KeyEvent.ACTION_DOWN) == true) return send(pad)
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        val pad = pad(event, InputDevice.SOURCE_JOYSTICK)
        if (pad == null || event.action != ACTION_MOVE) return super.dispatchGenericMotionEvent(event)
        val a = { axis: Int -> event.getAxisValue(axis) }
        pad.motion(a(AXIS_X), a(AXIS_Y), a(AXIS_Z), a(AXIS_RZ), a(AXIS_LTRIGGER), a(AXIS_RTRIGGER), a(AXIS_HAT_X), a(AXIS_HAT_Y))
        return send(pad)
    }
}
