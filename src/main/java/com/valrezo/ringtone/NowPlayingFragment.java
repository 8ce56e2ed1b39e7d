package com.valrezo.ringtone;

/**
 * Declares no members of its own; everything comes from RingtoneStub.
 */
public final class NowPlayingFragment extends RingtoneStub
{

    
}
