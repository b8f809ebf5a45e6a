// Stand-in for the game engine's loader activity, which hosts the game itself; here a plain Activity
// so that Main starts.
package com.ideaworks3d.marmalade;

import android.app.Activity;

public class LoaderActivity extends Activity {
}
