package base;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens; a FragmentActivity, so it can host HeaderFragment.
 */
public class BaseActivity extends FragmentActivity {
}
