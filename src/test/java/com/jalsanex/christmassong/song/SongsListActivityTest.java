/*
 * Checks the song list screen under Robolectric. The recycler must show one row per entry of the
 * songName array, in order, and each tap must open SongActivity with the tapped position. Taps go
 * through tapSong, which clicks a bound row and only peeks at the started intent, so the loop
 * consumes each one. On the sixth tap nothing starts until the main looper runs the posted ad
 * callbacks. A back press must finish the screen.
 */
package com.jalsanex.christmassong.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsanex.christmassong.Constant;
import com.jalsanex.christmassong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongsListActivityTest {

    /**
     * Opens the song list and taps the row at position, as the user does.
     */
    static Intent tapSong(SongsListActivity list, int position) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // This peeks without removing the intent, so the caller must consume it before the next
        // tap.
        return shadowOf(list).peekNextStartedActivity();
    }

    @Test
    public void listsEverySongAndEverySixthTapGoesThroughTheAdChain() {
        Constant.AMInterstitial = "stub-admob";
        Constant.FBInterstitial = "stub-facebook";
        // setup() runs create, start and resume and makes the view visible, so the recycler has
        // laid out its rows.
        SongsListActivity list = Robolectric.buildActivity(SongsListActivity.class).setup().get();
        String[] names = list.getResources().getStringArray(R.array.songName);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(names.length, rows.getAdapter().getItemCount());
        for (int position = 0; position < names.length; position++) {
            TextView name = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtName);
            assertEquals(names[position], name.getText().toString());
        }

        for (int tap = 1; tap <= 7; tap++) {
            // This wraps the position into the list: with five songs, taps 1 to 7 hit rows 1, 2,
            // 3, 4, 0, 1, 2.
            int position = tap % names.length;
            Intent song = tapSong(list, position);
            if (tap == 6) {
                // The sixth tap waits for the ad chain, and the count starts again.
                assertNull(song);
                // This runs the tasks posted to the main looper, which is where the stub ad SDKs
                // deliver their load failures.
                shadowOf(Looper.getMainLooper()).idle();
                song = shadowOf(list).peekNextStartedActivity();
            }
            assertEquals(SongActivity.class.getName(), song.getComponent().getClassName());
            assertEquals(position, song.getIntExtra("position", -1));
            // Consuming the intent here matters, because otherwise the next peek would see this
            // one again and the sixth-tap null check could not hold.
            shadowOf(list).getNextStartedActivity();
        }

        list.onBackPressed();
        assertTrue(list.isFinishing());
    }
}
