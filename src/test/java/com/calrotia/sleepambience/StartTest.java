/*
 * Checks what MainActivity shows on its first start, and that hand-kept resource constants agree
 * with the generated R classes. The first test writes one extra track through TrackDatabase before
 * the activity is built. It then reads the grid's items from its adapter and the gradient colours
 * of the window background. The second test compares each public field of SoundResources and
 * DrawableRes with the R field of the same name.
 */
package com.calrotia.sleepambience;

import android.graphics.drawable.GradientDrawable;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startListsTheSeededTracksSortedOnTheThemeGradient() {
        // One track of the user's, in lower case, must sort among the seeded ones regardless of case.
        TrackDatabase tracks = new TrackDatabase(RuntimeEnvironment.getApplication()).openWritable();
        // The row is written before MainActivity is built, so the list the activity loads during
        // setup already holds it.
        tracks.insertTrack("ocean drift", "scuba,50", "");
        tracks.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListAdapter adapter = ((GridView) main.findViewById(R.id.trackList)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(adapter.getItem(i));
        // "ocean drift" sits between "Night under the stars" and "Peaceful garden". In plain
        // character order a lower-case o would follow every capitalised name, so this place holds
        // only if the sort ignores case.
        assertEquals(Arrays.asList("Deep oceans of calm", "Dreaming of you", "Eden's rain", "Garden soul",
                "Healing drums", "Heavenly circuit", "Intertwining realms", "Laundry cat", "Mid-day nap",
                "Night under the stars", "ocean drift", "Peaceful garden", "Rainy forest", "River of renewal",
                "Soothing rest", "Summer home", "Winter beach"), shown);

        GradientDrawable background = (GradientDrawable) main.getWindow().getDecorView().getBackground();
        assertArrayEquals(new int[] {main.getResources().getColor(R.color.gradient_start_default),
                main.getResources().getColor(R.color.gradient_end_default)}, background.getColors());
    }

    /** R.raw and R.drawable ids must equal the constants SoundResources and DrawableRes hold. */
    @Test
    public void resourceIdsMatchTheCodesConstants() throws Exception {
        for (Field field : SoundResources.class.getFields()) {
            // getInt(null) needs static int fields. A name missing from R.raw makes getField throw
            // and fail the test, and the field name is the failure message.
            assertEquals(field.getName(), field.getInt(null), R.raw.class.getField(field.getName()).getInt(null));
        }
        for (Field field : DrawableRes.class.getFields()) {
            assertEquals(field.getName(), field.getInt(null), R.drawable.class.getField(field.getName()).getInt(null));
        }
    }
}
