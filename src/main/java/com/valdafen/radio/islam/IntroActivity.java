/*
 * Shows a swipeable AppIntro2 walkthrough of the radio app's features. onCreate colours the status
 * bar, adds eleven slides in display order and requests phone-state and storage permissions.
 * Pressing done closes the activity, while skip and slide changes use the library's own handling.
 */
package com.valdafen.radio.islam;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // The arguments are title, title typeface, description, description typeface, image,
        // background colour and two text colours. The nulls keep the default typefaces, and every
        // slide uses the same colorPrimaryDark background.
        addSlide(AppIntroFragment.newInstance(
                "Please allow Phone Calls ও File access permission ",
                null,
                "When your phone is ringing the Radio need to stop. So Phone Call access is required. Also to save recorded program File Access permission is needed.",
                null,
                R.drawable.help_record,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        // Slides appear in the order they are added, so moving an addSlide call reorders the tour.
        addSlide(AppIntroFragment.newInstance(
                "Press button Play to start the Radio",
                null,
                "To listen your radio press ► button ",
                null,
                R.drawable.help_play_pause,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        addSlide(AppIntroFragment.newInstance(
                "Search any radio easily",
                null,
                "Press search button and write the radio name",
                null,
                R.drawable.help_search,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        addSlide(AppIntroFragment.newInstance(
                "Make your favourite radio list",
                null,
                "To make your own favourite radio list, just press ☆ button",
                null,
                R.drawable.help_favorite,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        addSlide(AppIntroFragment.newInstance(
                "Next/Previous Channels",
                null,
                "Swipe left-right to change the channels",
                null,
                R.drawable.help_swipe_change,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        addSlide(AppIntroFragment.newInstance(
                "Show radio as list",
                null,
                "To show radio stations as list press this button",
                null,
                R.drawable.help_hide_list,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        addSlide(AppIntroFragment.newInstance(
                "Set sleep timer",
                null,
                "Click to open timer set option",
                null,
                R.drawable.help_timer,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        // Reuses help_record, the image of the first slide.
        addSlide(AppIntroFragment.newInstance(
                "Save your favourite program and song",
                null,
                "Record your favourite song and program and listen anytime anywhere without internet",
                null,
                R.drawable.help_record,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));

        addSlide(AppIntroFragment.newInstance(
                "Play saved program",
                null,
                "To play saved/recorded program, go there",
                null,
                R.drawable.help_open_saved_file,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));

        addSlide(AppIntroFragment.newInstance(
                "Stop radio without launching the app",
                null,
                "Stop radio from notification without launching the app",
                null,
                R.drawable.help_stop_notification,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        addSlide(AppIntroFragment.newInstance(
                "Exit from radio",
                null,
                "To stop and exit from app press this button",
                null,
                R.drawable.help_exit,
                ContextCompat.getColor(this, R.color.colorPrimaryDark),
                0,
                0
        ));
        // Attaches the request to slide 1, the slide whose text explains why phone-call and file
        // access are needed, so AppIntro asks for both as the user moves past it.
        askForPermissions(
                new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                1);
        // Shows the next/done button, so the user can move on without swiping.
        setProgressButtonEnabled(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Closes the intro, which returns the user to the screen that opened it.
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
