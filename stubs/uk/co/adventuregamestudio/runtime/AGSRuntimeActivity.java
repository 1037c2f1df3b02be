/*
 * Stand-in for the AGS engine's Android runtime activity. The real engine is a whole game engine
 * that no registry serves, so it is not rebuilt here: this activity only shows, in one TextView,
 * the request that MainActivity.startGame hands it (filename, directory, loadLastSave).
 */
package uk.co.adventuregamestudio.runtime;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AGSRuntimeActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        TextView text = new TextView(this);
        text.setText("AGS engine stand-in\nfilename = " + extras.getString("filename")
                + "\ndirectory = " + extras.getString("directory")
                + "\nloadLastSave = " + extras.getBoolean("loadLastSave"));
        setContentView(text);
    }
}
