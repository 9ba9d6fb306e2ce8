package com.bravitor.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.listener.ChairmanStopClickListener
import tasks.DelayedTask

/** The chairman's message: moves on to the portal by itself after [DELAY_MS], or at once on its button. */
class ChairmanActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())
    private val task = DelayedTask(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chairman)
        handler.postDelayed(task, DELAY_MS)
        findViewById<View>(R.id.btnStop).setOnClickListener(ChairmanStopClickListener(handler, task, this))
    }

    /** A closed screen no longer moves on by itself. */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(task)
    }

    fun handleStop() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        const val DELAY_MS = 3000L
    }
}
