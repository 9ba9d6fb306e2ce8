package com.bravitor.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

/** Says the device is offline; retry opens MainActivity, which checks the connection again. */
class NoInternetActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
        findViewById<View>(R.id.btnRetry).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
