/*
 * Displays the assessment detail layout when it is created; it loads no data and sets no
 * listeners.
 */
package com.live.tobebeauty.activity.mine.order

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.live.tobebeauty.R

import org.jetbrains.annotations.Nullable

class AssessDetailActivity : AppCompatActivity(){

    override fun onCreate(@Nullable savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assess_detail)
    }
}
