package com.ralvivel.WriteABC_Ar;

import android.app.Activity;

/**
 * The Activity that Alef builds on. Alef uses only Activity's own members through it.
 */
public class GraphicsActivity extends Activity {
}
