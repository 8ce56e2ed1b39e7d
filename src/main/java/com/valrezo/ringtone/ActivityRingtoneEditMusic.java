/*
 * Adds nothing to BaseRingtoneEditActivity; all behaviour is inherited.
 */
package com.valrezo.ringtone;

public class ActivityRingtoneEditMusic extends BaseRingtoneEditActivity {
}
