package com.valrezo.ringtone;

import android.app.Activity;

/**
 * Base of the single-pane list hosts, which put their fragment in android.R.id.content.
 */
public class BaseFragmentActivity extends Activity {
}
