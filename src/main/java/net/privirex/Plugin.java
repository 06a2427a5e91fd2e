/*
 * Declares one initialization hook that receives an Android Context.
 */
package net.privirex;

import android.content.Context;

public interface Plugin {
    void init(Context context);
}
