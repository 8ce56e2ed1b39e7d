/*
 * Started by ActivityMain's openRecordingEditor; all behaviour is inherited from
 * BaseRingtoneEditActivity.
 */
package com.valrezo.ringtone;

public class ActivityRingtoneEditRecording extends BaseRingtoneEditActivity {
}
