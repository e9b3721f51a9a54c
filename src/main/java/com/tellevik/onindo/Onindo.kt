/*
 * Companion Main creates the one Onindo instance from a Context.
 */
package com.tellevik.onindo

import android.content.Context

class Onindo private constructor(context: Context) {
    companion object : Main<Onindo, Context>(::Onindo)
}
