/*
 * Stand-in for the cocos2d-x engine that plays the course files, which is not rebuilt here (no
 * engine, no scenes): a plain screen that shows which course folder it was given to play.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {

    private TextView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new TextView(this);
        screen.setGravity(Gravity.CENTER);
        setContentView(screen);
    }

    /** The folder the engine plays the course from. */
    protected void playFolder(String folder) {
        screen.setText("cocos2d-x: " + folder);
    }
}
