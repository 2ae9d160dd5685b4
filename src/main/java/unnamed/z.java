package unnamed;

import android.app.Activity;

/** The activity base of MainActivity: every call that MainActivity makes on it is Activity's own. */
public class z extends Activity {
}
