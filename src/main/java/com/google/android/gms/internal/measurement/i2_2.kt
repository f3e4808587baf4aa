package com.google.android.gms.internal.measurement

import android.view.KeyEvent

object i2_2 {
    /** A key down, repeats included. */
    fun H(event: KeyEvent) = event.action == KeyEvent.ACTION_DOWN

    /** A key up. */
    fun J(event: KeyEvent) = event.action == KeyEvent.ACTION_UP
}
