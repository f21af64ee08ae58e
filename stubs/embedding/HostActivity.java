package embedding;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's host activity, which no registry here serves: a plain Activity.
 */
public class HostActivity extends Activity {
}
