/*
 * Checks how MainActivity copies the bundled assets into the app's files directory and then hands
 * off to AGSRuntimeActivity. Each test prepares filesDir, builds MainActivity from the package
 * launch intent, and polls until an activity start or an "Extraction failed" status appears. It
 * then compares the extracted files byte for byte with the assets. The three cases are an empty
 * directory, a directory already filled with other bytes (only the two .cfg files are rewritten),
 * and a blocked temporary path that makes extraction fail partway, after which a second launch
 * completes the copy.
 */
package com.sellevo.vocies61;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import uk.co.adventuregamestudio.runtime.AGSRuntimeActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Content written over files so that reading it back shows a file was kept rather than
     * extracted again.
     */
    private static final byte[] OTHER = "other bytes".getBytes(StandardCharsets.UTF_8);

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * bundled lists src/main/assets relative to the working directory, so these tests must run
     * from the module root.
     */
    private final File filesDir = context.getFilesDir();
    // The configs and every game file, as bundled.
    private final String[] bundled = new File("src/main/assets").list();

    @Test
    public void firstLaunchExtractsEverythingAndStartsTheEngine() throws Exception
    {
        Activity launcher = launch();
        waitForEngineOrFailure(launcher);

        // The file name is the assertion message, so a mismatch names the file.
        for (String name : bundled) assertArrayEquals(name, asset(name), read(name));
        // Counting entries means any extra file fails the test, not only a leftover temporary.
        assertEquals(bundled.length, filesDir.list().length); // no ".tmp" left
        assertEngineStarted(launcher);
    }

    @Test
    public void laterLaunchStartsAtOnceAndReplacesOnlyTheConfigs() throws Exception
    {
        // Every name already exists, so the app should treat extraction as done.
        for (String name : bundled) write(name, OTHER);

        Activity launcher = launch();

        assertEquals("", status(launcher)); // no extraction began
        assertEngineStarted(launcher);
        // The game file keeps OTHER, while the two configs below are restored from the assets.
        assertArrayEquals(OTHER, read("JustIgnoreThemRemake.exe"));
        assertArrayEquals(asset("android.cfg"), read("android.cfg"));
        assertArrayEquals(asset("acsetup.cfg"), read("acsetup.cfg"));
    }

    @Test
    public void failedExtractionKeepsFinishedFilesAndTheNextLaunchCopiesTheRest() throws Exception
    {
        // A non-empty directory occupies the temporary path that English.tra would be copied
        // through, so that copy fails.
        File obstacle = new File(filesDir, "English.tra.tmp");
        assertTrue(obstacle.mkdirs());
        write("English.tra.tmp/in the way", OTHER);
        write("Spanish.tra.tmp", OTHER); // left by an interrupted copy

        Activity launcher = launch();
        waitForEngineOrFailure(launcher);

        assertTrue(status(launcher), status(launcher).startsWith("Extraction failed: "));
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        assertFalse(launcher.isFinishing());
        assertArrayEquals(asset("audio.vox"), read("audio.vox")); // extracted before the failure
        // English.tra never appears, and the stale Spanish.tra.tmp is removed even though the run
        // failed.
        assertFalse(new File(filesDir, "English.tra").exists());
        assertFalse(new File(filesDir, "Spanish.tra.tmp").exists());

        // Clearing the obstacle lets the second launch finish; audio.vox is set to OTHER first, to
        // show that a finished file is kept while the missing English.tra is copied.
        new File(obstacle, "in the way").delete();
        obstacle.delete();
        write("audio.vox", OTHER);
        Activity next = launch();
        waitForEngineOrFailure(next);

        assertArrayEquals(OTHER, read("audio.vox"));
        assertArrayEquals(asset("English.tra"), read("English.tra"));
        assertEngineStarted(next);
    }

    /**
     * Also checks that the manifest's launch entry is MainActivity before building it with
     * setup().
     */
    private Activity launch()
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * After 500 rounds (at least 10 seconds of sleep) it returns without failing, leaving the
     * caller's assertions to report the state reached.
     */
    private static void waitForEngineOrFailure(Activity launcher) throws InterruptedException
    {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (shadowOf(launcher).peekNextStartedActivity() != null
                    || status(launcher).startsWith("Extraction failed")) return;
            Thread.sleep(20);
        }
    }

    private void assertEngineStarted(Activity launcher)
    {
        // peek does not consume the recorded intent, so it is still visible after
        // waitForEngineOrFailure has looked at it.
        Intent started = shadowOf(launcher).peekNextStartedActivity();
        assertNotNull("engine not started; status: " + status(launcher), started);
        assertEquals(AGSRuntimeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(filesDir + "/JustIgnoreThemRemake.exe", started.getStringExtra("filename"));
        assertEquals(filesDir.toString(), started.getStringExtra("directory"));
        // The default is true, so a missing extra fails this check as surely as a wrong one.
        assertFalse(started.getBooleanExtra("loadLastSave", true));
        assertTrue(launcher.isFinishing());
    }

    /**
     * Assumes the content view's first child is a ViewGroup whose first child is the status
     * TextView; any other layout throws ClassCastException.
     */
    private static String status(Activity launcher)
    {
        ViewGroup content = launcher.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /**
     * Reads the packaged copy through the AssetManager, whereas bundled was listed from the source
     * folder.
     */
    private byte[] asset(String name) throws IOException
    {
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private byte[] read(String name) throws IOException
    {
        return Files.readAllBytes(new File(filesDir, name).toPath());
    }

    private void write(String name, byte[] bytes) throws IOException
    {
        Files.write(new File(filesDir, name).toPath(), bytes);
    }
}
