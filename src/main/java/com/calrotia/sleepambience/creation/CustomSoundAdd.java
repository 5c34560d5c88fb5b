/*
 * Lets the user pick a sound file and an image file through a system chooser, checks both along
 * with a typed name, copies the files under random names into the app's custom sound and image
 * directories, and records them in the sound database. The two chooser methods start a chooser for
 * a result with request codes 6384 and 6385. onActivityResult stores the resolved path for each
 * request and, for the image, decodes a square thumbnail onto the button. createSound reads those
 * two path fields and the name input, so it can only succeed after both results have arrived. On
 * success it sets RESULT_OK and finishes.
 */
package com.calrotia.sleepambience.creation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.calrotia.sleepambience.SoundDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CustomSoundAdd extends Activity {

    private Global global;

    private TextView selectedSoundText;
    private TextView addImageText;
    private EditText soundNameInput;
    private ImageButton imageButton;
    /**
     * Holds a path only while the chosen image decodes; onActivityResult sets it back to null when
     * decoding fails.
     */
    private String imageFilePath;
    /**
     * Set from the sound chooser result without any check; createSound checks its extension later.
     */
    private String soundFilePath;
    private SoundDatabase soundLibrary;

    /**
     * Compared case-insensitively against the text after the last dot of a path.
     */
    private static final String[] SOUND_EXTENSIONS = new String[] {"ogg","mp3"};
    private static final String[] IMAGE_EXTENSIONS = new String[] {"png","bmp","jpg","jpeg"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application object must be a Global, or this cast throws ClassCastException.
        global = (Global)getApplicationContext();
        Global.logBreadcrumb(0);
        soundLibrary = new SoundDatabase(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_sound_add);
        getWindow().setBackgroundDrawable(global.createBackgroundDrawable(this,false,false));
        selectedSoundText = (TextView)findViewById(R.id.tvFileSelected);
        addImageText = (TextView)findViewById(R.id.tvAddImage);
        soundNameInput = (EditText)findViewById(R.id.etSoundName);
        imageButton = (ImageButton)findViewById(R.id.bSelectImage);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(53);
        super.onStop();
    }

    /**
     * Takes a View so it can serve as a layout click handler; the view itself is not used.
     */
    public void showChooserSound(View v) {
        Global.logBreadcrumb(67);
        Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), getString(R.string.file_chooser_title));
        try {
            // The request code 6384 is matched in onActivityResult. If no app can handle the
            // chooser, the exception is swallowed and nothing happens.
            startActivityForResult(intent, 6384);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void showChooserImage(View v) {
        Global.logBreadcrumb(68);
        Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), getString(R.string.file_chooser_title));
        try {
            startActivityForResult(intent, 6385);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Global.logBreadcrumb(236);
        switch (requestCode) {
            case 6384:
                // A cancelled result or a missing Intent leaves the previous path and label
                // unchanged.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            // If resolving the path throws, soundFilePath keeps its earlier value
                            // because the assignment never completes.
                            soundFilePath = FileUtils.getPath(this, uri);
                            selectedSoundText.setText(soundFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 6385:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            // The path is assigned before decoding and cleared again when the
                            // decode below throws and the button is reset.
                            imageFilePath = FileUtils.getPath(this, uri);
                            // For a file that is not an image, decodeFile returns null and
                            // createScaledBitmap throws, so the catch below runs.
                            Bitmap imageBitmap = decodeScaledBitmap(imageFilePath);
                            imageButton.setBackgroundResource(R.drawable.image_border);
                            imageButton.setImageBitmap(imageBitmap);
                            addImageText.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageFilePath = null;
                            // Returns the button to its empty add-image look, so the screen
                            // matches the cleared path.
                            Toast.makeText(getApplicationContext(), R.string.select_image_file, Toast.LENGTH_LONG).show();
                            addImageText.setVisibility(View.VISIBLE);
                            imageButton.setBackgroundResource(R.drawable.add_image);
                            imageButton.setImageDrawable(null);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with a
     * power-of-two sample size. The result is then scaled to an exact square. For example, with a
     * 100 px target and a 1000x800 image, the sample size is 4, the decode yields about 250x200,
     * and that is stretched to 100x100.
     */
    private Bitmap decodeScaledBitmap(String filePath) {
        // getDimension returns pixels as a float, and the cast truncates it; the target is square.
        int targetWidth = (int)(getResources().getDimension(R.dimen.sounds_activity_image_size));
        int targetHeight = targetWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int scaleFactor;
        // Sampling applies only when a side is more than twice the target. For example, a 150x150
        // image with a 100 px target is decoded whole and then scaled down.
        if (options.outWidth > targetWidth * 2 || options.outHeight > targetHeight * 2)
            scaleFactor = computeSampleSize(options, targetWidth, targetHeight);
        else
            scaleFactor = 1;
        // A fresh Options object keeps the bounds-only flag and outWidth/outHeight of the first
        // pass out of the real decode.
        options = new BitmapFactory.Options();
        if (scaleFactor > 1) {
            Global.logBreadcrumb(14);
            options.inSampleSize = scaleFactor;
        }
        options.inJustDecodeBounds = false;
        // Keeps the decoded bitmap at the pixel size the sample size gives, with no density
        // scaling.
        options.inScaled = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bitmapProper = BitmapFactory.decodeFile(filePath, options);
        // The output is always targetWidth square, so images that are not square are stretched
        // rather than cropped.
        return Bitmap.createScaledBitmap(bitmapProper, targetWidth, targetHeight, true);
    }

    /**
     * Doubles the sample size while both halved dimensions, divided by it, stay above the request.
     * For example, 1000x800 with a 100x100 request gives halves 500 and 400. At 1, both exceed
     * 100, so it becomes 2. At 2, 250 and 200 exceed 100, so it becomes 4. At 4, 125 and 100 do
     * not both exceed 100, so the result is 4.
     */
    private static int computeSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and returns before any
     * file is copied. Only then are the sound and image copied, in that order.
     */
    public void createSound(View v) {
        Global.logBreadcrumb(242);
        if (soundFilePath == null || soundFilePath.length() < 1) {
            Toast.makeText(getApplicationContext(), R.string.select_sound, Toast.LENGTH_LONG).show();
            return;
        }
        if (imageFilePath == null || imageFilePath.length() < 1) {
            Toast.makeText(getApplicationContext(), R.string.select_image, Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasSoundExtension(soundFilePath)) {
            Toast.makeText(getApplicationContext(), R.string.select_sound_file, Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasImageExtension(imageFilePath)) {
            Toast.makeText(getApplicationContext(), R.string.select_image_file, Toast.LENGTH_LONG).show();
            return;
        }
        // Trimming makes a name of only whitespace count as empty.
        String soundName = soundNameInput.getText().toString().trim();
        if (soundName.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.enter_sound_name, Toast.LENGTH_LONG).show();
            return;
        }
        if (!isSoundNameAvailable(soundName)) {
            Toast.makeText(getApplicationContext(), R.string.sound_name_taken, Toast.LENGTH_LONG).show();
            return;
        }
        File mp3File = new File(soundFilePath);
        File imageFile = new File(imageFilePath);
        // The extension keeps its dot and is lowercased; for example, "/x/Song.MP3" gives ".mp3".
        String mp3Extension = extensionOf(soundFilePath);
        String imageExtension = extensionOf(imageFilePath);
        // The bit pattern of a random double in [0,1) is written as a hex string of up to 16
        // digits and serves as the stored file name.
        String newMp3Name = Long.toHexString(Double.doubleToLongBits(Math.random())) + mp3Extension;
        String newImageName = Long.toHexString(Double.doubleToLongBits(Math.random())) + imageExtension;
        // On a clash a single "a" is prefixed, and the new name is not checked again.
        if (soundFileExists(newMp3Name))
            newMp3Name = "a"+newMp3Name;
        if (imageFileExists(newImageName))
            newImageName = "a"+newImageName;
        File copyOfMp3File = new File(Global.getCustomSoundsDir(this),newMp3Name);
        File copyOfImageFile = new File(Global.getCustomImagesDir(this),newImageName);
        // Space is checked in the destination directory before each copy.
        if (hasFreeSpaceFor(Global.getCustomSoundsDir(this),mp3File)) {
            try {
                copyFile(mp3File,copyOfMp3File);
            } catch (IOException e) {
                // Nothing is stored for a sound that could not be copied whole.
                e.printStackTrace();
                // Removes any partial copy left in the sounds directory.
                copyOfMp3File.delete();
                Toast.makeText(getApplicationContext(), R.string.select_sound_file, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.not_enough_disk_space, Toast.LENGTH_LONG).show();
            return;
        }
        if (hasFreeSpaceFor(Global.getCustomImagesDir(this),imageFile)) {
            try {
                copyFile(imageFile,copyOfImageFile);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed image copy also deletes the sound copy already made, so nothing from
                // this attempt stays stored.
                copyOfMp3File.delete();
                copyOfImageFile.delete();
                Toast.makeText(getApplicationContext(), R.string.select_image_file, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.not_enough_disk_space, Toast.LENGTH_LONG).show();
            return;
        }
        // The database stores the generated file names, not the original paths, together with the
        // current sound mode from Global.
        soundLibrary.insertSound(soundName,newMp3Name,global.getSoundMode(),newImageName);
        setResult(RESULT_OK);
        finish();
        // Zero animation resources turn off the closing transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Requires the source size plus a 1,000,000-byte margin, and the free space must be strictly
     * greater. For example, a 3,000,000-byte file needs more than 4,000,000 free bytes. A missing
     * source has length 0, so only the margin is required.
     */
    private boolean hasFreeSpaceFor(File destination,File source) {
        final long FILE_FS_BUFFER = 1000000L;
        long spaceNeededForSound = source.length() + FILE_FS_BUFFER;
        if (destination.getFreeSpace() > spaceNeededForSound) {
            return true;
        }
        return false;
    }

    /**
     * Copies in 1024-byte chunks. FileOutputStream replaces any existing file at dst. Both streams
     * are closed, also when the copy fails.
     */
    private void copyFile(File src, File dst) throws IOException {
        // The input is opened first, so if opening the output throws, the outer finally still
        // closes the input.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private boolean soundFileExists(String fileName) {
        File file = new File(Global.getCustomSoundsDir(this),fileName);
        return file.exists();
    }

    private boolean imageFileExists(String fileName) {
        File file = new File(Global.getCustomImagesDir(this),fileName);
        return file.exists();
    }

    /**
     * With no dot, lastIndexOf gives -1 and the whole lowercased path is compared. For example,
     * "/a/b.OGG" yields "ogg", which matches.
     */
    private boolean hasSoundExtension(String filePath) {
        int dotIndex = filePath.lastIndexOf('.');
        String extension = filePath.substring(dotIndex + 1).toLowerCase();
        for (String goodExtension: SOUND_EXTENSIONS) {
            if (extension.equalsIgnoreCase(goodExtension))
                return true;
        } return false;
    }

    private boolean hasImageExtension(String filePath) {
        int dotIndex = filePath.lastIndexOf('.');
        String extension = filePath.substring(dotIndex + 1).toLowerCase();
        for (String goodExtension: IMAGE_EXTENSIONS) {
            if (extension.equalsIgnoreCase(goodExtension))
                return true;
        } return false;
    }

    /**
     * The returned extension includes the leading dot.
     */
    private String extensionOf(String filePath) {
        int dotIndex = filePath.lastIndexOf('.');
        return filePath.substring(dotIndex).toLowerCase();
    }

    // A name is taken if it matches a built-in sound (raw or display name) or a stored custom sound.
    private boolean isSoundNameAvailable(String soundName) {
        // Each built-in name is matched exactly and case-sensitively, both as stored and through
        // Global.getDisplayName. The continuous arrays are checked first and the intermittent
        // arrays after.
        String[] beachContNames = getResources().getStringArray(R.array.beachContSoundNames);
        String[] cityContNames = getResources().getStringArray(R.array.cityContSoundNames);
        String[] forestContNames = getResources().getStringArray(R.array.forestContSoundNames);
        String[] houseContNames = getResources().getStringArray(R.array.houseContSoundNames);
        String[] meditationContNames = getResources().getStringArray(R.array.meditationContSoundNames);
        String[] countryContNames = getResources().getStringArray(R.array.countryContSoundNames);
        String[] instrumentalContNames = getResources().getStringArray(R.array.instrumentalContSoundNames);
        for (int i=0; i<cityContNames.length; i++)
            if (soundName.equals(cityContNames[i]) || soundName.equals(global.getDisplayName(cityContNames[i]))) { return false; }
        for (int i=0; i<forestContNames.length; i++)
            if (soundName.equals(forestContNames[i]) || soundName.equals(global.getDisplayName(forestContNames[i]))) { return false; }
        for (int i=0; i<houseContNames.length; i++)
            if (soundName.equals(houseContNames[i]) || soundName.equals(global.getDisplayName(houseContNames[i]))) { return false; }
        for (int i=0; i<meditationContNames.length; i++)
            if (soundName.equals(meditationContNames[i]) || soundName.equals(global.getDisplayName(meditationContNames[i]))) { return false; }
        for (int i=0; i<beachContNames.length; i++)
            if (soundName.equals(beachContNames[i]) || soundName.equals(global.getDisplayName(beachContNames[i]))) { return false; }
        for (int i=0; i<countryContNames.length; i++)
            if (soundName.equals(countryContNames[i]) || soundName.equals(global.getDisplayName(countryContNames[i]))) { return false; }
        for (int i=0; i<instrumentalContNames.length; i++)
            if (soundName.equals(instrumentalContNames[i]) || soundName.equals(global.getDisplayName(instrumentalContNames[i]))) { return false; }
        String[] beachInterNames = getResources().getStringArray(R.array.beachInterSoundNames);
        String[] cityInterNames = getResources().getStringArray(R.array.cityInterSoundNames);
        String[] forestInterNames = getResources().getStringArray(R.array.forestInterSoundNames);
        String[] houseInterNames = getResources().getStringArray(R.array.houseInterSoundNames);
        String[] meditationInterNames = getResources().getStringArray(R.array.meditationInterSoundNames);
        String[] countryInterNames = getResources().getStringArray(R.array.countryInterSoundNames);
        String[] instrumentalInterNames = getResources().getStringArray(R.array.instrumentalInterSoundNames);
        for (int i=0; i<cityInterNames.length; i++)
            if (soundName.equals(cityInterNames[i]) || soundName.equals(global.getDisplayName(cityInterNames[i]))) { return false; }
        for (int i=0; i<forestInterNames.length; i++)
            if (soundName.equals(forestInterNames[i]) || soundName.equals(global.getDisplayName(forestInterNames[i]))) { return false; }
        for (int i=0; i<houseInterNames.length; i++)
            if (soundName.equals(houseInterNames[i]) || soundName.equals(global.getDisplayName(houseInterNames[i]))) { return false; }
        for (int i=0; i<meditationInterNames.length; i++)
            if (soundName.equals(meditationInterNames[i]) || soundName.equals(global.getDisplayName(meditationInterNames[i]))) { return false; }
        for (int i=0; i<beachInterNames.length; i++)
            if (soundName.equals(beachInterNames[i]) || soundName.equals(global.getDisplayName(beachInterNames[i]))) { return false; }
        for (int i=0; i<countryInterNames.length; i++)
            if (soundName.equals(countryInterNames[i]) || soundName.equals(global.getDisplayName(countryInterNames[i]))) { return false; }
        for (int i=0; i<instrumentalInterNames.length; i++)
            if (soundName.equals(instrumentalInterNames[i]) || soundName.equals(global.getDisplayName(instrumentalInterNames[i]))) { return false; }
        // A null or empty result means no stored custom sound has this name.
        String[] customResult = soundLibrary.getSoundByName(soundName);
        if (customResult == null) { return true; }
        if (customResult.length > 0) { return false; }
        return true;
    }

}
