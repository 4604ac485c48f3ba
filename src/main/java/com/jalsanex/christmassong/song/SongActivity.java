/*
 * Plays one bundled song, chosen by the "position" intent extra, and shows its lyrics and
 * scrolling title. A play button toggles the shared MediaPlayer. While the song plays, a
 * Handler-posted task reposts itself every 100 ms to refresh the seek bar and time labels.
 * Dragging the seek bar moves playback. Lifecycle callbacks pause playback and cancel the task,
 * and onDestroy releases the player and sets the field to null, so other code null-checks it
 * first.
 */
package com.jalsanex.christmassong.song;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalsanex.christmassong.Constant;
import com.jalsanex.christmassong.R;
import com.jalsanex.christmassong.permissionhelper.ActivityManagePermission;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class SongActivity extends ActivityManagePermission {

    /**
     * Raw resource id looked up by name: position 0 gives "s1", position 2 gives "s3".
     */
    int resID;
    private ImageView imageViewPlay;
    private SeekBar seekBar;
    MediaPlayer mediaPlayer;
    private boolean isPlaying = false;
    /**
     * Built with no looper argument, so it binds to the thread creating the activity, and the
     * posted task can update views there.
     */
    private Handler mHandler = new Handler();
    /**
     * One index shared by the lyrics list, the title list and the raw resource name; it stays 0
     * when no extra is given.
     */
    private int position;
    private TextView txtEndTime, txtStartTime;
    private List<String> songLyrics;
    private List<String> songName;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song);
        LinearLayout adViewContainer = findViewById(R.id.adView);
        Constant.showAMBanner(this,adViewContainer);
        // The two lists are parallel: the same index selects a song's lyrics and its title.
        songLyrics = Arrays.asList(this.getResources().getStringArray(R.array.songLyrics));
        songName = Arrays.asList(this.getResources().getStringArray(R.array.songName));
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("position")) {
                position = extras.getInt("position");
            }
        }
        // The raw files are numbered from 1 while position counts from 0, hence the +1.
        resID = getResources().getIdentifier("s" + (position + 1), "raw", getPackageName());
        mediaPlayer = MediaPlayer.create(this, resID);

        seekBar = findViewById(R.id.seekBar);
        // The seek bar works in milliseconds, the same unit used by seekTo and by the update
        // task's setProgress.
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is true only for user drags. Without this check, the update task's
                // rounded setProgress would seek playback back to the whole second every 100 ms.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        imageViewPlay = findViewById(R.id.imageViewPlay);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Chooses play or pause from the player's own state rather than from a
                    // separate flag.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        imageViewPlay.setImageResource(R.drawable.icon_play);
                        mediaPlayer.pause();
                        // Cancelling the refresh task freezes the labels and bar while paused.
                        mHandler.removeCallbacks(mUpdateTimeTask);
                    } else {
                        imageViewPlay.setImageResource(R.drawable.icon_pause);
                        mediaPlayer.start();
                        // The first refresh runs after 100 ms, and from then on the task keeps
                        // reposting itself.
                        mHandler.postDelayed(mUpdateTimeTask, 100);
                        isPlaying = true;
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        });

        txtEndTime = findViewById(R.id.txtEndTime);
        // Placeholder text until the first refresh writes real times.
        txtEndTime.setText("---");
        txtStartTime = findViewById(R.id.txtStartTime);
        txtStartTime.setText("---");

        TextView txtLyrics = findViewById(R.id.txtLyrics);
        // position must be below both arrays' length, or get throws IndexOutOfBoundsException.
        txtLyrics.setText(songLyrics.get(position));
        TextView txtName = findViewById(R.id.txtName);
        txtName.setText(songName.get(position));
        txtName.setSingleLine(true);
        // A marquee only scrolls while its view is selected and on a single line, so all three
        // calls are needed.
        txtName.setSelected(true);
        txtName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

    }


    @Override
    public void onBackPressed() {
        // Stops playback before leaving, and onDestroy later releases the player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Pausing keeps the playback position, so pressing play again resumes from there; the task
        // is cancelled so it stops polling a paused player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            imageViewPlay.setImageResource(R.drawable.icon_play);
            mediaPlayer.pause();
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            imageViewPlay.setImageResource(R.drawable.icon_play);
            mediaPlayer.pause();
        }
        // The task is removed before the release below, so it cannot run against a released or
        // null player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses any playback still running once the activity is hidden, keeping its position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            imageViewPlay.setImageResource(R.drawable.icon_play);
            mediaPlayer.pause();
        }
    }

    // Refreshes the time labels and seek bar every 100 ms while playing
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // "<=" also catches a reported position past the duration, and then the task stops
            // reposting and resets the icon and labels.
            if (totalDuration <= currentDuration) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                imageViewPlay.setImageResource(R.drawable.icon_play);
                txtEndTime.setText("00:00");
                txtStartTime.setText("00:00");
            } else {
                // Reposting first keeps the 100 ms refresh cycle running through the rest of this
                // run.
                mHandler.postDelayed(this, 100);
                imageViewPlay.setImageResource(R.drawable.icon_pause);
                // txtEndTime receives the elapsed time and txtStartTime the total length.
                txtEndTime.setText(MessageFormat.format("{0}", Constant.milliSecondsToTimer(currentDuration)));
                txtStartTime.setText(MessageFormat.format("{0}", Constant.milliSecondsToTimer(totalDuration)));
                // Integer division drops the milliseconds: 4730 ms gives 4, which is set as 4000,
                // so the bar moves in one-second steps.
                int progress = mediaPlayer.getCurrentPosition() / 1000;
                seekBar.setProgress(progress * 1000);
            }
        }
    };

}
