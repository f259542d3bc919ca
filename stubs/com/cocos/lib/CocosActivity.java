// Stand-in for the Cocos engine's activity: the engine itself is not rebuilt here.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {

    /**
     * The engine hands the back key to the game instead of finishing, so the activity keeps
     * running; the game's own exit flow finishes it.
     */
    @Override
    public void onBackPressed() {
    }
}
