package fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs: a plain support DialogFragment.
 */
public class BaseDialogFragment extends DialogFragment {
}
