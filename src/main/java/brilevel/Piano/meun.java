/*
 * Empty Activity subclass that the splash screen starts when it finishes.
 */
package brilevel.Piano;

import android.app.Activity;

public class meun extends Activity {
}
