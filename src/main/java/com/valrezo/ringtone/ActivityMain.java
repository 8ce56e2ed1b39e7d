/*
 * Main menu of the app, built on one layout that has a dual-pane main_frame on tablets and only
 * buttons on phones. Each of the four buttons, and on tablets the matching tab, calls one show
 * method. On a phone that method starts a separate activity; in dual-pane it swaps the fragment in
 * main_frame, raises the chosen tab and records the screen number in selectedScreen. That number
 * is saved with the instance state and replayed at the end of onCreate, so a recreated tablet
 * screen returns to the same pane. Permission results are forwarded to whichever fragment is
 * shown, and Back opens an exit dialog instead of closing at once.
 */
package com.valrezo.ringtone;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.valrezo.tools.DisplayUtils;
import com.valrezo.tools.SystemSettingsUtils;

import ringtone.makeg.R;

public class ActivityMain extends BaseActivity {
    private AdView adView;
    private FrameLayout mainFrame;
    private boolean dualPane;
    /**
     * Fragment now in main_frame, kept up to date by each dual-pane show method so that permission
     * results reach it. It is only assigned in dual-pane branches, so it stays null on phones.
     */
    private Fragment currentFragment;
    // saved screen: 0 my ringtones, 1 choose contact, 2 select music, 3 recording
    private int selectedScreen = -1;
    /**
     * Switched by showTabletLayout, which hides the phone view and shows the tablet view once a
     * pane is chosen.
     */
    private View phoneView;
    private View tabletView;
    private View chooseContactButton;
    private View recordButton;
    private View myRingtonesButton;
    private View selectMusicButton;
    private MenuItem searchMenuItem;
    private View recordTab;
    private View selectMusicTab;
    private View myRingtonesTab;
    private View chooseContactTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the restored screen number is ready for the switch at the
        // end of this method; -1 means nothing to restore.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("screen")) {
            selectedScreen = savedInstanceState.getInt("screen");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        phoneView = findViewById(R.id.phone_view);
        tabletView = findViewById(R.id.tablet_view);

        mainFrame = (FrameLayout) findViewById(R.id.main_frame);

        FragmentManager fm = getFragmentManager();
        // main_frame exists only in the dual-pane layout, so its presence selects tablet behaviour
        // for the whole activity. All four tab views are looked up only inside this branch, so
        // they stay null on phones.
        if (mainFrame != null) {
            // tablet
            dualPane = true;

            // On first creation Select music is the default pane, with empty arguments. After
            // recreation the framework has restored the previous fragment, which is reused instead
            // of stacking a second one.
            if (fm.findFragmentById(R.id.main_frame) == null) {
                currentFragment = new SelectMusicFragment();
                Bundle args = new Bundle();
                currentFragment.setArguments(args);
                fm.beginTransaction().add(R.id.main_frame, currentFragment).commit();
            } else {
                currentFragment = fm.findFragmentById(R.id.main_frame);
            }

            recordTab = findViewById(R.id.search_tab);
            // The record tab, like the record button below, is shown only when the device has a
            // sound recorder; otherwise it is hidden and gets no listener.
            if (SystemSettingsUtils.hasSoundRecorder(this)) {
                recordTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRecordingEditor();
                    }
                });
            } else {
                recordTab.setVisibility(View.GONE);
            }

            selectMusicTab = findViewById(R.id.now_playing_tab);
            selectMusicTab.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View v) {
                    showSelectMusic();
                }
            });

            myRingtonesTab = findViewById(R.id.history_tab);
            myRingtonesTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMyRingtones();
                }
            });

            chooseContactTab = findViewById(R.id.supported_players_tab);
            chooseContactTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseContact();
                }
            });
        }

        // These four buttons exist in both layouts and call the same show methods as the tabs.
        selectMusicButton = findViewById(R.id.select_ringtone);
        selectMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectMusic();
            }
        });

        chooseContactButton = findViewById(R.id.supported_players);
        chooseContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseContact();
            }
        });

        recordButton = findViewById(R.id.search);
        if (SystemSettingsUtils.hasSoundRecorder(this)) {
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecordingEditor();
                }
            });
        } else {
            recordButton.setVisibility(View.GONE);
        }

        myRingtonesButton = findViewById(R.id.history);
        myRingtonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyRingtones();
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        AdHelper.setupAdView(adView);

        // Replays the saved screen. For example, a tablet rotated while on Choose contact saved 1,
        // so the contact picker is put back; 3 reopens the recording editor. The phone branches of
        // the show methods never change selectedScreen, so on a phone it stays -1 unless a value
        // was saved from the dual-pane layout.
        switch (selectedScreen) {
            case 0: {
                showMyRingtones();
                break;
            }
            case 1: {
                showChooseContact();
                break;
            }
            case 2: {
                showSelectMusic();
                break;
            }
            case 3: {
                openRecordingEditor();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Phone: opens ActivityMyRingtones. Dual-pane: puts a MyRingtonesFragment in main_frame, using
     * the same arguments that activity gives its list.
     */
    private void showMyRingtones() {
        if (mainFrame == null) {
            ActivityMyRingtones.start(this);
        } else {
            selectedScreen = 0;
            showTabletLayout();
            if (searchMenuItem != null) {
                searchMenuItem.expandActionView();
            }
            updateTabElevation(Tab.MY_RINGTONES);
            FragmentManager fmm = getFragmentManager();
            if (fmm != null) {
                if (fmm.findFragmentById(R.id.main_frame) == null) {
                    currentFragment = new MyRingtonesFragment();
                    currentFragment.setArguments(ActivityMyRingtones.buildRingtoneArguments());
                    FragmentTransaction ft = fmm.beginTransaction();
                    ft.replace(R.id.main_frame, currentFragment);
                    ft.commit();
                } else {
                    currentFragment = fmm.findFragmentById(R.id.main_frame);
                    // Keep the current fragment if it is already a MyRingtonesFragment; otherwise
                    // replace it.
                    if (!(currentFragment instanceof MyRingtonesFragment)) {
                        currentFragment = new MyRingtonesFragment();
                        currentFragment.setArguments(ActivityMyRingtones.buildRingtoneArguments());
                        FragmentTransaction ft = fmm.beginTransaction();
                        ft.replace(R.id.main_frame, currentFragment);
                        ft.commit();
                    }
                }
            }
        }
    }

    /**
     * Starts the recording editor with an ACTION_EDIT intent whose data is the plain URI "record",
     * addressed by explicit class name in this package. If starting fails, the exception is
     * dropped and DebugLog.initialize is called.
     */
    private void openRecordingEditor() {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("record"));
            intent.setClassName(this.getPackageName(), ActivityRingtoneEditRecording.class.getName());
            startActivity(intent);
        } catch (Exception e) {
            DebugLog.initialize();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the ad listener before destroy detaches the ad view from this activity. The
        // view fields and the menu item are then nulled so the activity releases them.
        super.onDestroy();
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        currentFragment = null;
        selectMusicButton = null;
        myRingtonesButton = null;
        recordButton = null;
        chooseContactButton = null;

        recordTab = null;
        selectMusicTab = null;
        myRingtonesTab = null;
        chooseContactTab = null;

        searchMenuItem = null;

        phoneView = null;
        tabletView = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Saved under the same key that onCreate checks on restore.
        outstate.putInt("screen", selectedScreen);
    }

    /**
     * Called by each dual-pane show method. Each view is skipped if the layout has no view with
     * that id.
     */
    private void showTabletLayout() {
        if (phoneView != null) {
            phoneView.setVisibility(View.GONE);
        }
        if (tabletView != null) {
            tabletView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Phone: opens ActivitySelectMusic. Dual-pane: shows a SelectMusicFragment, and an existing one
     * is reused.
     */
    private void showSelectMusic() {
        if (mainFrame == null) {
            ActivitySelectMusic.start(this);
        } else {
            selectedScreen = 2;
            showTabletLayout();
            if (searchMenuItem != null) {
                searchMenuItem.expandActionView();
            }
            updateTabElevation(Tab.SELECT_MUSIC);
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                if (fm.findFragmentById(R.id.main_frame) == null) {
                    currentFragment = new SelectMusicFragment();
                    Bundle args = new Bundle();
                    currentFragment.setArguments(args);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.main_frame, currentFragment);
                    ft.commit();
                } else {
                    currentFragment = fm.findFragmentById(R.id.main_frame);
                    // A fragment of another type is replaced by a new SelectMusicFragment. Unlike
                    // the empty-pane case above, no arguments bundle is set on it.
                    if (!(currentFragment instanceof SelectMusicFragment)) {
                        currentFragment = new SelectMusicFragment();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.main_frame, currentFragment);
                        ft.commit();
                    }
                }
            }
        }
    }

    /**
     * Same phone and dual-pane split as the other show methods, except that it does not expand the
     * search action view before raising its tab.
     */
    public final void showChooseContact() {
        if (mainFrame == null) {
            ActivityChooseContact.start(this);
        } else {
            selectedScreen = 1;
            showTabletLayout();
            updateTabElevation(Tab.CHOOSE_CONTACT);
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                if (fm.findFragmentById(R.id.main_frame) == null) {
                    currentFragment = new ContactPickerFragment();
                    Bundle args = new Bundle();
                    currentFragment.setArguments(args);
                    fm.beginTransaction().add(R.id.main_frame, currentFragment).commit();
                } else {
                    currentFragment = fm.findFragmentById(R.id.main_frame);
                    // The other fragment is removed and the picker added in one transaction, which
                    // leaves main_frame holding a single fragment, as replace would.
                    if (!(currentFragment instanceof ContactPickerFragment)) {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(currentFragment);
                        currentFragment = new ContactPickerFragment();
                        ft.add(R.id.main_frame, currentFragment);
                        ft.commit();
                    }
                }
            }
        }
    }

    /**
     * Raises the chosen tab by setting its elevation to 10 dp in pixels and flattening the other
     * three; at density 2.0 the chosen tab gets 20 px. Elevation exists only from API 21, and the
     * mainFrame check keeps out the phone layout, whose tab fields are null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateTabElevation(int tab) {
        if (DisplayUtils.isAtLeastApi21()) {
            if (mainFrame != null) {
                switch (tab) {
                    case Tab.SELECT_MUSIC: {
                        // Choosing Select music, Choose contact or My ringtones also collapses the
                        // search action view if one is set.
                        if (searchMenuItem != null) {
                            searchMenuItem.collapseActionView();
                        }
                        selectMusicTab.setElevation(10 * DisplayUtils.getDensity(RingtoneApp.instance));
                        recordTab.setElevation(0);
                        myRingtonesTab.setElevation(0);
                        chooseContactTab.setElevation(0);
                        break;
                    }
                    // Unlike the other tabs, RECORD leaves the search action view as it is.
                    case Tab.RECORD: {
                        recordTab.setElevation(10 * DisplayUtils.getDensity(RingtoneApp.instance));
                        myRingtonesTab.setElevation(0);
                        selectMusicTab.setElevation(0);
                        chooseContactTab.setElevation(0);
                        break;
                    }
                    case Tab.CHOOSE_CONTACT: {
                        if (searchMenuItem != null) {
                            searchMenuItem.collapseActionView();
                        }
                        chooseContactTab.setElevation(10 * DisplayUtils.getDensity(RingtoneApp.instance));
                        myRingtonesTab.setElevation(0);
                        recordTab.setElevation(0);
                        selectMusicTab.setElevation(0);
                        break;
                    }
                    case Tab.MY_RINGTONES: {
                        if (searchMenuItem != null) {
                            searchMenuItem.collapseActionView();
                        }
                        myRingtonesTab.setElevation(10 * DisplayUtils.getDensity(RingtoneApp.instance));
                        selectMusicTab.setElevation(0);
                        chooseContactTab.setElevation(0);
                        recordTab.setElevation(0);
                        break;
                    }
                    // A value outside the Tab constants changes nothing.
                    default: {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view follows the activity lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy, after which the field is null, hence the checks.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a Settings item with id 0, which onOptionsItemSelected matches in its case 0.
        menu.add(0, 0, 0, R.string.settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0: {
                try {
                    // Any exception from opening settings is ignored, and the item still counts as
                    // handled.
                    ActivitySettings.start(this);
                } catch (Exception e) {
                }

                return true;
            }

            case android.R.id.home:
                finish();
                return true;
            default:
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dual-pane screens ask through this activity; the answer reloads the one shown.
        if (currentFragment instanceof AudioListFragment) {
            ((AudioListFragment) currentFragment).reload();
        } else if (currentFragment instanceof ContactPickerFragment) {
            ((ContactPickerFragment) currentFragment).afterTextChanged(null);
        }
    }

    /**
     * Back does not close the activity directly. It shows a thank-you dialog whose Quit button
     * calls finish and whose More button opens the developer's store page; from the second session
     * on, it also shows a Rate us button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.thanks_for_using);
        builder.setMessage(R.string.thanks_for_using_our_app);

        // A session count above 1 means at least the second session. An ExitRateUs timing starts
        // when the dialog is built and ends only if the user taps Rate us, which opens this
        // package's store details through a market URI.
        if (AppPrefs.getSessionCount() > 1) {
            Analytics.startTiming("ExitRateUs");
            builder.setNegativeButton(R.string.rate_us,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                            Analytics.endTiming("ExitRateUs");
                        }
                    });
        }

        builder.setPositiveButton(R.string.Quit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        builder.setNeutralButton(R.string.More,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps"));
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Integer tab ids passed to updateTabElevation. values returns a copy, so callers cannot alter
     * the shared array.
     */
    public static final class Tab {
        public static final int SELECT_MUSIC = 1;

        public static final int RECORD = 2;

        public static final int MY_RINGTONES = 3;

        public static final int CHOOSE_CONTACT = 4;

        private static final int[] TAB_VALUES = new int[]{SELECT_MUSIC, RECORD, MY_RINGTONES, CHOOSE_CONTACT};

        public static int[] values() {
            return TAB_VALUES.clone();
        }

        protected Tab() {
        }
    }
}
