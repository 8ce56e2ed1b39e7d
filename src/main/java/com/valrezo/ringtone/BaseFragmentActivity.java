/*
 * The Up button, android.R.id.home, closes the activity; every other item returns false so that
 * other handlers can take it.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Base of the single-pane list hosts, which put their fragment in android.R.id.content.
 */
public class BaseFragmentActivity extends Activity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
        }

        return false;
    }
}
