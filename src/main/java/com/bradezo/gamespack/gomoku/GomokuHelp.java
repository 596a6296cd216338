/*
 * Shows the Gomoku help screen by loading its layout and letting the help text scroll by touch, so
 * text longer than the screen can still be read.
 */
package com.bradezo.gamespack.gomoku;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import f3.LayoutIds;
import f3.ViewIds;

public class GomokuHelp extends Activity {
    TextView helpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.gomokuHelp);

        helpText = findViewById(ViewIds.helpText);
        helpText.setMovementMethod(new ScrollingMovementMethod());
    }
}
