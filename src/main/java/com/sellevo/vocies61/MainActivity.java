/*
 * Prepares the game's files in the app's internal files directory, then hands over to the AGS
 * runtime activity. On creation it shows a black screen with one status line, overwrites the two
 * config files from assets, and checks that every listed game file exists. If all are present it
 * launches the runtime at once. Otherwise a worker thread copies each missing asset through a
 * temporary file, updates the status line via the UI thread, and launches the runtime when done.
 * Progress percentages come from asset sizes summed up front and a running byte count that a field
 * carries across files.
 */
package com.sellevo.vocies61;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.adventuregamestudio.runtime.AGSRuntimeActivity;

public class MainActivity extends Activity
{
    private static final String TAG = "EndacopiaPort";

    // Game data bundled as assets; extracted to internal storage when missing.
    private static final String[] GAME_FILES = {
        "JustIgnoreThemRemake.exe", "audio (1).vox", "audio.vox",
        "English.tra", "French.tra", "German.tra",
        "Italian.tra", "Polish.tra", "Portuguese(Brazil).tra",
        "Portuguese(Brazilian) (1).tra", "Portuguese(Brazilian).tra",
        "Portuguese.tra", "Russian.tra", "Spanish.tra", "Turkish.tra"
    };

    private TextView statusView;
    // Bytes of the game files extracted so far, so the percentage runs over all missing files.
    private long extractedBytes;

    /**
     * Passes the game file and its folder to the runtime with loadLastSave off, then calls finish
     * so this loading screen leaves the back stack; it is called from the UI thread in onCreate
     * and from the extraction worker.
     */
    private void startGame(String filename, String directory)
    {
        Intent intent = new Intent(MainActivity.this, AGSRuntimeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("filename", filename);
        bundle.putString("directory", directory);
        bundle.putBoolean("loadLastSave", false);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private boolean FileExists( String file)
    {
        return new File(file).exists();
    }

    /**
     * Keeps only the names that have no file of that name in the cache directory, in their
     * original order; for example {a, b} with only cache/b present yields {a}.
     */
    private String[] RemoveFileFromListIfExistInCache( String [] list)
    {
        List<String> resultList = new ArrayList<String>();
        for (String itemFromList : list) {
            if( !FileExists( getCacheDir() + "/" + itemFromList))
                resultList.add( itemFromList);
        }
        String [] result = new String[resultList.size()];
        resultList.toArray( result);
        return result;
    }

    private void copyAssetListToDir(String[] sources, String destinationFolder)
    {
        // Each asset is handled on its own: a name that cannot be opened, or whose destination
        // cannot be created, is skipped, so one failure never stops the rest.
        for (String source : sources) {
            InputStream stream = null;
            try {
                stream = getAssets().open(source);
                if (null != stream)
                    Log.d("ITWORKED", stream.toString());
            } catch (IOException e) {
                continue;
            }

            OutputStream fileStream = null;
            try {
                fileStream = new FileOutputStream(destinationFolder + "/" + source);
            } catch (IOException e) {
                // The input is already open at this point, so it is closed before skipping to
                // avoid leaking it.
                try { stream.close(); } catch (IOException ignored) { }
                continue;
            }

            final int BUFFER_SIZE = 100 * 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = 0;
            try {
                while ((length = stream.read(buffer)) != -1) {
                    fileStream.write(buffer, 0, length);
                }
            } catch (IOException e) {
                // A partly copied config is removed, so the game never loads a truncated one.
                new File(destinationFolder + "/" + source).delete();
            } finally {
                // Both streams are closed on success and on failure; an existing destination is
                // overwritten because FileOutputStream truncates it.
                try { stream.close(); } catch (IOException ignored) { }
                try { fileStream.close(); } catch (IOException ignored) { }
            }
        }
    }

    private void copyAssetListIfDontExist( String [] list, String destinationFolder)
    {
        String [] sources = RemoveFileFromListIfExistInCache(list);

        // Copies only when the filter leaves something, so a fully cached list does no asset work.
        if( sources.length > 0)
        {
            copyAssetListToDir(sources, destinationFolder);
        }
    }

    private void copyConfigToDestination(String destinationFolder)
    {
        // Runs on every launch and overwrites both configs, so the bundled settings replace any
        // earlier copy before the runtime reads them.
        copyAssetListToDir(new String[]{"android.cfg", "acsetup.cfg"}, destinationFolder);
    }

    /**
     * msg is final so the Runnable can capture it; posting through runOnUiThread lets the worker
     * thread update the TextView, which may only be touched on the UI thread.
     */
    private void setStatus(final String msg) {
        runOnUiThread(new Runnable() {
            @Override public void run() { statusView.setText(msg); }
        });
    }

    // bundled file size is only used for an approximate progress %; 0 -> no percentage
    private long assetSize(String name) {
        // openFd throws for assets stored compressed in the package; returning 0 then makes that
        // file add nothing to the total.
        try (AssetFileDescriptor fd = getAssets().openFd(name)) { return fd.getLength(); } catch (IOException e) {
            Log.w(TAG, "assetSize fallback for " + name, e); return 0; }
    }

    private boolean allGameFilesPresent(String dir) {
        // Only final names are checked, so leftover .tmp files from an interrupted run never count
        // as present.
        for (String f : GAME_FILES) if (!FileExists(dir + "/" + f)) return false;
        return true;
    }

    private void extractMissingGameData(final String writeDir) {
        // Copying runs on its own thread so large assets don't block the UI thread.
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    // 1. work out what is missing and the total size (for progress)
                    List<String> missing = new ArrayList<String>();
                    long totalBytes = 0;
                    for (String f : GAME_FILES) {
                        if (!FileExists(writeDir + "/" + f)) {
                            missing.add(f);
                            totalBytes += assetSize(f);
                        }
                    }
                    // If every size lookup returned 0, the total becomes -1 and
                    // extractToTmpAndRename skips the percentage instead of dividing by zero.
                    if (totalBytes <= 0) totalBytes = -1; // unknown -> no percentage

                    // 2. extract each one (taken from the bundled assets)
                    for (String f : missing) {
                        setStatus("Extracting " + f + "...");
                        extractToTmpAndRename(f, writeDir, totalBytes, assetSize(f));
                        setStatus("Extracted " + f);
                    }

                    // 3. start the game
                    setStatus("Starting game...");
                    startGame(writeDir + "/" + mainFile(), writeDir);
                } catch (Exception e) {
                    Log.e(TAG, "extract failed", e);
                    // Any failure, including a failed rename, stops the loop and leaves this
                    // screen showing the message; files already renamed stay in place and are not
                    // extracted again on the next launch.
                    setStatus("Extraction failed: " + e.getMessage());
                    cleanupPartial(writeDir);
                }
            }
        }).start();
    }

    private String mainFile() {
        // Matching ignores case: an .ags file wins, then the first .exe or .dat, then the first
        // entry; with the current list the second loop returns JustIgnoreThemRemake.exe.
        for (String f : GAME_FILES) if (f.toLowerCase().endsWith(".ags")) return f;
        for (String f : GAME_FILES) {
            String l = f.toLowerCase();
            if (l.endsWith(".exe") || l.endsWith(".dat")) return f;
        }
        return GAME_FILES[0];
    }

    private void extractToTmpAndRename(String name, String dir, long totalBytes, long fileSize) throws IOException {
        // Data goes to name.tmp and is renamed only after a full copy, so a file under the final
        // name is always complete.
        File tmp = new File(dir + "/" + name + ".tmp");
        File dst = new File(dir + "/" + name);
        InputStream in = getAssets().open(name);
        OutputStream out = new FileOutputStream(tmp);
        byte[] buf = new byte[4 * 1024 * 1024];
        // Starting from the bytes of earlier files makes the percentage cover all missing files:
        // with 50 bytes done, 25 read now and a total of 200, it shows 100*75/200 = 37%.
        long read = extractedBytes;
        try {
            int r;
            while ((r = in.read(buf)) != -1) {
                out.write(buf, 0, r);
                read += r;
                if (totalBytes > 0) {
                    // Multiplying by 100 before dividing keeps integer precision, and long
                    // arithmetic avoids overflow for large files.
                    setStatus("Extracting " + name + "  " + (100 * read / totalBytes) + "%");
                }
            }
        } finally {
            in.close();
            out.close();
        }
        // This is set only after a complete copy; if a read or write throws, the finally block
        // closes both streams and the count keeps its earlier value.
        extractedBytes = read;
        if (!tmp.renameTo(dst)) throw new IOException("could not finalize " + name);
    }

    private void cleanupPartial(String dir) {
        for (String f : GAME_FILES) {
            // Only temporary files are removed; delete on a file that does not exist just returns
            // false.
            new File(dir + "/" + f + ".tmp").delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        statusView.setTextColor(Color.WHITE);
        statusView.setTextSize(16);
        layout.addView(statusView);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);

        // The internal files directory holds both configs and game data and is also passed to the
        // runtime as its directory.
        String destinationFolder = getApplicationContext().getFilesDir().toString();
        // Configs are copied before the check so they exist whether the game starts at once or
        // after extraction.
        copyConfigToDestination(destinationFolder);

        if (allGameFilesPresent(destinationFolder))
            startGame(destinationFolder + "/" + mainFile(), destinationFolder);
        else {
            setStatus("Preparing game data...");
            extractMissingGameData(destinationFolder);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Nothing here is started for a result, since startGame uses startActivity, so there is
     * nothing to handle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
}
