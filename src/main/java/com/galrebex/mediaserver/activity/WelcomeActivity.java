/*
 * Shows a two-page welcome pager over a looping background video, with two dot images marking the
 * current page. Selecting a page recolors the dots through updatePageIndicator. finishWelcome
 * stores "first_time" as false in the default shared preferences and then opens MainActivity.
 */
package com.galrebex.mediaserver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galrebex.mediaserver.BaseActivity;
import com.galrebex.mediaserver.BaseFragment;
import com.galrebex.mediaserver.R;
import com.galrebex.mediaserver.fragment.WelcomeOneFragment;
import com.galrebex.mediaserver.fragment.WelcomeTwoFragment;

public class WelcomeActivity extends BaseActivity {

    FragmentPagerAdapter pagerAdapter;

    private VideoView videoView = null;

    ImageView firstDot = null;
    ImageView secondDot = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The welcome screen runs without an action bar.
        getSupportActionBar().hide();

        videoView = (VideoView) findViewById(android.R.id.candidatesArea);

        firstDot = (ImageView) findViewById(R.id.circle1);
        secondDot = (ImageView) findViewById(R.id.circle2);

        Uri video = Uri.parse("android.resource://" + getPackageName() + "/2131427329");
        videoView.setVideoURI(video);
        // Looping can only be set once the media player is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.vpPager);

        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                updatePageIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // onPageSelected doesn't fire for the first page, so the dots are set here.
        updatePageIndicator(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback starts 300 ms after every resume. The Handler is created on the UI thread, so
        // start() runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.start();
            }
        }, 300);
    }

    public void finishWelcome() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // commit() writes the preference synchronously, before MainActivity starts.
        prefs.edit().putBoolean("first_time", false).commit();

        Intent newIntent = new Intent(this, MainActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
    }

    /**
     * Page 0 highlights the first dot; every other page highlights the second.
     */
    private void updatePageIndicator(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GradientDrawable firstDrawable = (GradientDrawable) firstDot.getDrawable();
                GradientDrawable secondDrawable = (GradientDrawable) secondDot.getDrawable();

                if (i == 0) {
                    firstDrawable.setColor(getResources().getColor(R.color.pagination_active));
                    secondDrawable.setColor(getResources().getColor(R.color.pagination_inactive));
                } else {
                    firstDrawable.setColor(getResources().getColor(R.color.pagination_inactive));
                    secondDrawable.setColor(getResources().getColor(R.color.pagination_active));
                }
            }
        });
    }

    public static class WelcomePagerAdapter extends FragmentPagerAdapter {

        /**
         * Two pages: the second welcome fragment at position 1, the first at position 0.
         */
        private static int PAGE_COUNT = 2;

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return createPage(i);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Page " + position;
        }

        /**
         * Position 1 builds WelcomeTwoFragment. Position 0, and any other position, builds
         * WelcomeOneFragment.
         */
        public BaseFragment createPage(int position) {
            BaseFragment f = null;

            switch (position) {
                case 1:
                    f = WelcomeTwoFragment.newInstance();
                    break;

                default:
                    f = WelcomeOneFragment.newInstance();
                    break;
            }

            return f;
        }
    }
}
