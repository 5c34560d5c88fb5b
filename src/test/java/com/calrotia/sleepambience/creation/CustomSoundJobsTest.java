/*
 * Tests custom sounds through the CreationJobsTest helpers it imports statically. startMain()
 * optionally marks the premium purchase as owned through IabHelper before MainActivity starts,
 * then asserts that Global.ambienceEnabled matches. Tab 7 of the picker lists the custom sounds,
 * with the add entry as the grid's last item. Files are written to the cache directory, handed to
 * CustomSoundAdd by answering its chooser, and create() returns the toast the add attempt showed,
 * or null when it showed none. Each test resets the static flag and the controllers map first,
 * because both outlive a single test.
 */
package com.calrotia.sleepambience.creation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.calrotia.sleepambience.BillingPurchaseHelper;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.MainActivity;
import com.calrotia.sleepambience.PlayerJobsTest;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.SoundDatabase;
import com.calrotia.sleepambience.TestSupport;
import com.calrotia.sleepambience.SoundServiceTemp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static com.calrotia.sleepambience.creation.CreationJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom sounds: the premium gate, CustomSoundAdd, using and deleting a custom sound. */
@RunWith(RobolectricTestRunner.class)
public class CustomSoundJobsTest {
    MainActivity main;

    @Before
    public void start() {
        Global.ambienceEnabled = false;
        controllers.clear();
    }

    void startMain(boolean premium) {
        // The purchase must be marked owned before MainActivity is built, so the activity sees it
        // on start.
        if (premium) IabHelper.setOwnedForTest("premium");
        TestSupport.pastFirstRun();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The premium state found on start is what turns the flag on; without the purchase it
        // stays false.
        assertEquals(premium, Global.ambienceEnabled);
    }

    /** Create track -> background picker on the custom tab. */
    SoundsActivity customTab(EditNew editNew) {
        click(editNew, R.id.bBackground);
        SoundsActivity sounds = next(editNew, SoundsActivity.class);
        ((ViewPager) sounds.findViewById(R.id.pager)).setCurrentItem(7);
        idle();
        return sounds;
    }

    static GridView grid(SoundsActivity sounds) {
        ViewPager pager = (ViewPager) sounds.findViewById(R.id.pager);
        return (GridView) ((SoundsPagerAdapter) pager.getAdapter()).getItem(7).getView().findViewById(R.id.gvSounds);
    }

    static void longPress(GridView grid, int position) {
        // Calls the grid's long-click listener directly, passing the grid as both parent and view,
        // since GridView has no long-click helper that takes a position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid, position, 0);
    }

    /** Writes a file in the cache dir: a raw sound's bytes, or a small PNG. */
    File file(String name) throws Exception {
        File f = new File(main.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            // Only a lower-case .png suffix gets an image. Every other name, including pic.gif and
            // rain.MP3, gets the campfire sound's bytes, so only the file name differs between
            // them.
            if (name.endsWith(".png")) {
                // An 8 by 8 ARGB bitmap compressed as PNG; PNG ignores the quality value of 100.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else try (InputStream in = main.getResources().openRawResource(R.raw.campfire)) {
                in.transferTo(out);
            }
        }
        return f;
    }

    /** Answers the chooser the add screen opened with the file. */
    static void choose(CustomSoundAdd add, File f) {
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The result carries a file: URI to the cache file, the way a file picker returns one.
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    static String create(CustomSoundAdd add) {
        // The toast record is cleared first, so null afterwards means this call showed no toast.
        ShadowToast.reset();
        // createSound is called as a click handler with a null view.
        add.createSound(null);
        return ShadowToast.getTextOfLatestToast();
    }

    CustomSoundAdd openAdd(SoundsActivity sounds) {
        // The add entry is the grid's last item, after any custom sounds.
        grid(sounds).performItemClick(null, grid(sounds).getCount() - 1, 0);
        idle();
        return next(sounds, CustomSoundAdd.class);
    }

    @Test
    public void unpaidUserGetsThePremiumPrompt() {
        startMain(false);
        SoundsActivity sounds = customTab(openEditNew(main));
        // Without premium the custom tab holds only the add entry.
        assertEquals(1, grid(sounds).getCount());
        grid(sounds).performItemClick(null, 0, 0);
        idle();
        assertEquals(text(R.string.custom_sound_requires_premium), answer(R.id.buttonRight));
        BillingPurchaseHelper purchase = next(sounds, BillingPurchaseHelper.class);
        back(sounds, purchase);
        // The purchase screen finishes cancelled, and the flag stays off.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
        assertFalse(Global.ambienceEnabled);
    }

    @Test
    public void addACustomSoundUseItInATrackAndKeepItWhileUsed() throws Exception {
        startMain(true);
        EditNew editNew = openEditNew(main);
        SoundsActivity sounds = customTab(editNew);
        CustomSoundAdd add = openAdd(sounds);
        ((EditText) add.findViewById(R.id.etSoundName)).setText("My Rain");
        add.showChooserSound(null);
        choose(add, file("rain.ogg"));
        add.showChooserImage(null);
        choose(add, file("rain.png"));
        // Passing every check shows no toast at all.
        assertNull(create(add));
        back(sounds, add);
        // The new sound plus the add entry.
        assertEquals(2, grid(sounds).getCount());

        // Picked, test-played from its copied file, and added as a custom tile
        grid(sounds).performItemClick(null, 0, 0);
        idle();
        ContDialog cont = next(sounds, ContDialog.class);
        assertEquals("My Rain", ((TextView) cont.findViewById(R.id.tvSoundName)).getText().toString());
        click(cont, R.id.bTestCont);
        // The test button plays the sound from the file copied into the app, and the player
        // reaches STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(cont.player).getState());
        click(cont, R.id.bContAdd);
        back(sounds, cont);
        back(editNew, sounds);
        SoundView tile = tiles(editNew, R.id.soundListCont).get(0);
        assertEquals("My Rain", tile.getSoundName());
        // Custom tiles get their own background, unlike the green one of built-in sounds.
        assertEquals(R.drawable.background_button_custom,
                shadowOf(tile.findViewById(R.id.rootView).getBackground()).getCreatedFromResId());

        // Its tile can be edited from the popup
        tile.performLongClick();
        popup().findViewById(R.id.popupEdit).performClick();
        ContDialog edit = next(editNew, ContDialog.class);
        click(edit, R.id.bContAdd);
        back(editNew, edit);
        assertEquals("My Rain", tiles(editNew, R.id.soundListCont).get(0).getSoundName());
        // The mix plays it from its file
        ShadowToast.reset();
        click(editNew, R.id.bTestTrack);
        // The service is built from the started intent and run with flags 0 and start id 1. No
        // toast means it found the custom sound's file.
        Robolectric.buildService(SoundServiceTemp.class, shadowOf(main.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        assertNull(ShadowToast.getTextOfLatestToast());
        click(editNew, R.id.bTestTrack);
        ((EditText) editNew.findViewById(R.id.etName)).setText("Rain night");
        click(editNew, R.id.bSaveTrack);
        assertTrue(editNew.isFinishing());

        // Edit finds the tile of the saved track's custom sound too
        Edit editTrack = openEdit(main, "Rain night");
        // Edit resolves the saved track's entry back to the custom sound, so its dialog shows the
        // custom name.
        tiles(editTrack, R.id.soundListCont).get(0).performClick();
        ContDialog again = next(editTrack, ContDialog.class);
        assertEquals("My Rain", ((TextView) again.findViewById(R.id.tvSoundName)).getText().toString());

        // A sound a track uses is not deleted
        sounds = customTab(openEditNew(main));
        longPress(grid(sounds), 0);
        ShadowToast.reset();
        popup().findViewById(R.id.popupDelete).performClick();
        // The delete is refused with a toast that names the track using the sound.
        assertEquals(text(R.string.cannot_delete_sound) + " Rain night", ShadowToast.getTextOfLatestToast());
        // The count stays at 1 after the refused delete.
        assertEquals(1, Global.getContinuousSoundNames(main).length);
    }

    @Test
    public void anIntermittentCustomSoundThatCannotBeReadIsReportedWhenTested() throws Exception {
        startMain(false);
        // A three-byte file and a database row set up a custom sound without going through
        // CustomSoundAdd, so no premium is needed to reach it.
        Files.write(new File(Global.getCustomSoundsDir(main), "chirp.ogg").toPath(), new byte[] {1, 2, 3});
        new SoundDatabase(main).insertSound("My chirp", "chirp.ogg", 1, "chirp.png");
        PlayerJobsTest.userFilesUnreadable();
        // Intermittent picker, custom tab, first item: the custom sound comes before the add
        // entry.
        InterDialog inter = next(pick(openEditNew(main), R.id.bIntermittent, 7, 0), InterDialog.class);
        ShadowToast.reset();
        click(inter, R.id.bTestInter);
        assertEquals(text(R.string.this_sound_not_found), ShadowToast.getTextOfLatestToast());
        // After the failed test the button shows its plain label again rather than staying in the
        // playing state.
        assertEquals(text(R.string.test), ((TextView) inter.findViewById(R.id.bTestInter)).getText().toString());
    }

    @Test
    public void customSoundAddChecksAndDeletingAnUnusedSound() throws Exception {
        startMain(true);
        SoundsActivity sounds = customTab(openEditNew(main));
        CustomSoundAdd add = openAdd(sounds);
        EditText name = (EditText) add.findViewById(R.id.etSoundName);
        // The checks run in this order: a sound is picked, an image is picked, the sound's type,
        // the image's type, then the name.
        assertEquals(text(R.string.select_sound), create(add));
        add.showChooserSound(null);
        choose(add, file("rain.wav"));
        assertEquals(text(R.string.select_image), create(add));
        add.showChooserImage(null);
        choose(add, file("rain.png"));
        // With both files present, the .wav sound is now rejected by type.
        assertEquals(text(R.string.select_sound_file), create(add));
        add.showChooserSound(null);
        choose(add, file("rain.MP3"));
        add.showChooserImage(null);
        choose(add, file("pic.gif"));
        // rain.MP3 passes with its upper-case suffix, so the failure is the .gif image.
        assertEquals(text(R.string.select_image_file), create(add));
        add.showChooserImage(null);
        choose(add, file("rain.png"));
        assertEquals(text(R.string.enter_sound_name), create(add));
        name.setText("Campfire");
        // A built-in sound's name is taken as well.
        assertEquals(text(R.string.sound_name_taken), create(add));
        name.setText("Soft rain");
        assertNull(create(add));
        back(sounds, add);

        // A second sound may not take a custom sound's name
        add = openAdd(sounds);
        add.showChooserSound(null);
        choose(add, file("rain.ogg"));
        add.showChooserImage(null);
        choose(add, file("rain.png"));
        ((EditText) add.findViewById(R.id.etSoundName)).setText("Soft rain");
        // A custom sound's name counts as taken too.
        assertEquals(text(R.string.sound_name_taken), create(add));

        // A picked file that can no longer be read when copied stores nothing
        ((EditText) add.findViewById(R.id.etSoundName)).setText("Gone");
        File gone = file("gone.ogg");
        add.showChooserSound(null);
        choose(add, gone);
        gone.delete();
        // The sound file is deleted after being picked, so copying it fails and the add stops with
        // the sound-file message.
        assertEquals(text(R.string.select_sound_file), create(add));
        add.showChooserSound(null);
        choose(add, file("rain.ogg"));
        gone = file("gone.png");
        add.showChooserImage(null);
        choose(add, gone);
        gone.delete();
        // The image is deleted after being picked, which fails the same way with the image-file
        // message.
        assertEquals(text(R.string.select_image_file), create(add));
        assertNull(new SoundDatabase(main).getSoundByName("Gone"));
        // Only Soft rain's copies remain, so neither failed attempt left a file behind.
        assertEquals(1, Global.getCustomSoundsDir(main).list().length);
        assertEquals(1, Global.getCustomImagesDir(main).list().length);

        // Deleting the unused sound removes its row and both copied files
        String[] row = new SoundDatabase(main).getSoundByName("Soft rain");
        // The row's third and fifth values name the copied sound and image files in their
        // directories.
        File sound = new File(Global.getCustomSoundsDir(main), row[2]);
        File image = new File(Global.getCustomImagesDir(main), row[4]);
        assertTrue(sound.exists() && image.exists());
        longPress(grid(sounds), 0);
        popup().findViewById(R.id.popupDelete).performClick();
        idle();
        assertNull(new SoundDatabase(main).getSoundByName("Soft rain"));
        assertFalse(sound.exists() || image.exists());
        // Only the add entry is left after the delete.
        assertEquals(1, grid(sounds).getCount());
    }
}
