package com.drarofen.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AdiedoApp runs inside AdiedoTheme, so the theme reaches the whole screen tree.
        setContent {
            AdiedoTheme {
                AdiedoApp()
            }
        }
    }
}
