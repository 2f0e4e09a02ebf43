package fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screen fragments: a plain support Fragment.
 */
public class BaseFragment extends Fragment {
}
