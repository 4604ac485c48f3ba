/*
 * Tests the player screen on the third song (index 2), opened from SongsListActivity. Before each
 * test every raw song is registered with Robolectric's media player as 75 s long, so the time
 * labels and seek bar values are fixed. The tests move the looper clock so that playback and the
 * screen's refresh work advance together. They then read the two time labels, the seek bar and the
 * play button's icon.
 */
package com.jalsanex.christmassong.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsanex.christmassong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SongActivityTest {

    /**
     * Constant.milliSecondsToTimer shows 75,000 ms as "01:15".
     */
    private static final int DURATION = 75_000;

    private ActivityController<SongActivity> controller;
    private SongActivity song;

    @Before
    public void openThirdSong() {
        // The host's part: the media player knows each raw song, 1 min 15 s long.
        for (int id : new int[]{R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s4, R.raw.s5, R.raw.s6}) {
            // Robolectric's player needs each data source registered before it is prepared. The
            // second argument is the preparation delay, and 0 makes preparation finish at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.jalsanex.christmassong/" + id),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        SongsListActivity list = Robolectric.buildActivity(SongsListActivity.class).setup().get();
        // tapSong returns the intent that tapping position 2 of the list starts.
        controller = Robolectric.buildActivity(SongActivity.class, SongsListActivityTest.tapSong(list, 2)).setup();
        song = controller.get();
    }

    private String text(int id) {
        return ((TextView) song.findViewById(id)).getText().toString();
    }

    private int icon() {
        // Reads which drawable resource the button was last given, which tells play from pause.
        return shadowOf(((ImageView) song.findViewById(R.id.imageViewPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheChosenSongAndPlaysIt() {
        assertEquals(song.getResources().getStringArray(R.array.songName)[2], text(R.id.txtName));
        assertEquals(song.getResources().getStringArray(R.array.songLyrics)[2], text(R.id.txtLyrics));
        assertEquals(DataSource.toDataSource("android.resource://com.jalsanex.christmassong/" + R.raw.s3),
                shadowOf(song.mediaPlayer).getDataSource());

        song.findViewById(R.id.imageViewPlay).performClick();
        assertTrue(song.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_pause, icon());

        // Trace for 61,550 ms of looper time: txtEndTime shows the elapsed 61 s as "01:01", and
        // txtStartTime shows the 75 s total. The bar reads 61,000 rather than 61,550, so it was
        // last set on a whole second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61_550));
        assertEquals("01:01", text(R.id.txtEndTime));
        assertEquals("01:15", text(R.id.txtStartTime));
        assertEquals(61_000, ((SeekBar) song.findViewById(R.id.seekBar)).getProgress());

        song.findViewById(R.id.imageViewPlay).performClick();
        assertFalse(song.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, icon());
    }

    @Test
    public void dragSeeksAndTheEndResetsTheLabels() {
        SeekBar seekBar = song.findViewById(R.id.seekBar);
        song.findViewById(R.id.imageViewPlay).performClick();
        // Calls the listener directly with fromUser true, as a drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 70_000, true);
        // Runs the work the seek posted, so the player's position is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(70_000, song.mediaPlayer.getCurrentPosition());

        // 70,000 + 6,000 passes the 75,000 ms length, so playback completes, both labels return to
        // "00:00" and the icon goes back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6_000));
        assertEquals("00:00", text(R.id.txtStartTime));
        assertEquals("00:00", text(R.id.txtEndTime));
        assertEquals(R.drawable.icon_play, icon());
    }

    @Test
    public void leavingPausesAndBackStops() {
        song.findViewById(R.id.imageViewPlay).performClick();
        // Pausing the activity must pause playback and show the play icon.
        controller.pause();
        assertFalse(song.mediaPlayer.isPlaying());
        assertEquals(R.drawable.icon_play, icon());

        controller.resume();
        song.findViewById(R.id.imageViewPlay).performClick();
        song.onBackPressed();
        // Back must stop the player, not just pause it.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(song.mediaPlayer).getState());

        // Leaving the screen for good releases the player, and no refresh runs after it.
        MediaPlayer player = song.mediaPlayer;
        // Runs the full teardown. The 200 ms idle afterwards gives any refresh still posted a
        // chance to run.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // END is the player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
