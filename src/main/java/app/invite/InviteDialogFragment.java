/*
 * Shows an invite prompt. Its OK button hands the stored displayWhen and displayCount to
 * InviteShareHelper.shareInvite, while No thanks just dismisses. Create it through newInstance.
 * The two values live only in fields, so onSaveInstanceState writes them to the bundle and
 * onCreate reads them back on recreation, under the same keys InviteShareHelper puts on its invite
 * broadcast.
 */
package app.invite;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import fragment.BaseDialogFragment;

import com.garveno.client.R;

/**
 * Dialog that asks the user to share an invite.
 */
public class InviteDialogFragment extends BaseDialogFragment {

    private String displayWhen;
    private int displayCount;

    public static InviteDialogFragment newInstance(String displayWhen, int displayCount) {
        InviteDialogFragment inviteDialogFragment = new InviteDialogFragment();
        // Values go into fields rather than fragment arguments, so they survive recreation only
        // through the instance-state bundle.
        inviteDialogFragment.setInviteParams(displayWhen, displayCount);
        return inviteDialogFragment;
    }

    protected void setInviteParams(String displayWhen, int displayCount) {
        this.displayWhen = displayWhen;
        this.displayCount = displayCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            displayWhen = savedInstanceState.getString(
                    "invite_display_when_bundle");
            displayCount = savedInstanceState.getInt(
                    "invite_display_count_bundle");
            savedInstanceState.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("invite_display_when_bundle", displayWhen);
        outState.putInt("invite_display_count_bundle", displayCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), R.style.GarvenoAlertDialog);
        builder.setTitle(
                getString(R.string.share_dialog_title));
        builder.setMessage(
                getString(R.string.share_dialog_body));
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // getActivity() is read at click time, so the share starts from whichever
                        // activity currently hosts the dialog.
                        InviteShareHelper.INSTANCE.shareInvite(
                                InviteDialogFragment.this.getActivity(), displayWhen, displayCount);
                    }
                }
        );
        builder.setNegativeButton(R.string.no_thanks,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing to do; AlertDialog dismisses itself after any button click.
                        return;
                    }
                }
        );
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
