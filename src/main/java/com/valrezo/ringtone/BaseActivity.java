package com.valrezo.ringtone;

import android.app.Activity;

/**
 * Base of the home screen.
 */
public class BaseActivity extends Activity {
}
