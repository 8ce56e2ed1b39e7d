package com.valrezo.ringtone;

/**
 * Declares no members of its own; everything comes from AudioListFragment.
 */
public final class SelectMusicFragment extends AudioListFragment
{

    
}
