/*
 * Shows the phone-verification screen and mirrors VerificationManager's state onto four stacked
 * containers: loading, SMS code entry, flash-call wait and success. newInstance registers the
 * fragment as the manager's SignupView, so the manager drives it through the show* callbacks, most
 * of which post their work to the fragment's Handler. onResume instead reads the manager's current
 * state and rebuilds the matching screen without animation, starting verification if it has not
 * begun. Animated moves away from the loading view are held back until it has been visible long
 * enough, using loadingShownAtMs and delayed reposts. Button clicks forward call, resend, submit
 * and flash-retry requests to the manager.
 */
package com.garveno.client.signup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import account.PhoneAccount;

import com.garveno.client.R;
import com.garveno.client.ToolbarFragment;
import com.garveno.client.utils.AlertDialogFragment;
import com.garveno.client.utils.ScreenUtils;
import com.garveno.client.utils.SdkUtils;

/**
 * A fragment that allows the user to enter the code that was sent to their phone by SMS during
 * verification.
 */
public final class AwaitingVerificationFragment extends ToolbarFragment
	implements View.OnClickListener, SignupView
{
	private EditText codeField;
	private Button submitButton;
	private Button callButton;
	private Button flashRetryButton;
	private TextView callText;
	private ProgressBar flashProgressBar;

	private View loadingContainer;
	private View waitingCodeContainer;
	private View flashCallContainer;
	private View successContainer;
	private View validationProgressBar;
	/**
	 * Wall-clock time when the loading container last became visible, set only by
	 * showLoadingIndicator; the show* methods measure against it so the loading view stays up for
	 * a minimum time before an animated transition. While it is still zero the elapsed time is
	 * huge, so no delay is applied.
	 */
	private long loadingShownAtMs = 0;

	/**
	 * 1000 ms on Honeycomb and later, otherwise 0; the other delays add it so each wait also
	 * covers the slide, e.g. on Honeycomb+ shortDelayMs is 2000 and successDelayMs and
	 * finishDelayMs are 3000, below it 1000 and 2000.
	 */
	private static final int slideDurationMs = SdkUtils.isAtLeastHoneycomb() ? 1000 : 0;
	private static final int shortDelayMs = slideDurationMs + 1000;
	private static final int successDelayMs = slideDurationMs + 2000;
	private static final int finishDelayMs = slideDurationMs + 2000;

	/**
	 * Bound to the thread that constructs the fragment; the callbacks and delayed retries all go
	 * through it, and onPause clears every pending post at once.
	 */
	private final Handler handler = new Handler();

	public static AwaitingVerificationFragment newInstance() {
		final AwaitingVerificationFragment fragment = new AwaitingVerificationFragment();
		// Registration happens before the fragment is returned, so the manager's callbacks reach
		// this instance from the start.
		VerificationManager.INSTANCE.setSignupView(fragment);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps its handler, its timing field and its registration with the
		// manager across configuration changes, while onCreateView rebuilds the views.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.awaitingverification, container, false);
		setupToolbar(rootView, R.id.verification_toolbar, null, false, R.string.verify_via_sms);

		loadingContainer = rootView.findViewById(R.id.verification_loading_container);
		waitingCodeContainer = rootView.findViewById(R.id.waiting_code_container);
		flashCallContainer = rootView.findViewById(R.id.flash_call_waiting_code_container);
		successContainer = rootView.findViewById(R.id.success_container);
		// Both setup methods search inside the containers, so the container fields must be
		// assigned first.
		setupCodeViews();
		setupFlashCallViews();
		return rootView;
	}

	private void setupCodeViews() {

		codeField = (EditText) waitingCodeContainer.findViewById(R.id.talkray_setup_verification_code_field);

        TextView explainText = (TextView)waitingCodeContainer.findViewById(R.id.talkray_setup_verification_message_text);
        String formatString = getActivity().getString(R.string.verify_code);
        String displayNumber = PhoneAccount.INSTANCE.getDisplayPhoneNumber();
        // The placeholder is swapped by plain text replacement rather than String.format, so a
        // string phone number can fill a "%d" marker.
        explainText.setText(formatString.replace("%d", displayNumber));

		callButton = (Button) waitingCodeContainer.findViewById(R.id.talkray_setup_verification_call_button);
		callButton.setOnClickListener(this);
		// The call button stays hidden and the explanatory text shown until the manager reports
		// that a call is available.
		callButton.setVisibility(View.GONE);

		validationProgressBar = waitingCodeContainer.findViewById(R.id.validation_progress_bar);

		submitButton = (Button) waitingCodeContainer.findViewById(R.id.talkray_setup_verification_submit_button);
		submitButton.setOnClickListener(this);
		waitingCodeContainer.findViewById(R.id.talkray_setup_verification_resend_button).setOnClickListener(this);

		callText = (TextView) waitingCodeContainer.findViewById(R.id.talkray_setup_verification_call_text);
		callText.setVisibility(View.VISIBLE);
	}

	private void setupFlashCallViews() {
		flashRetryButton = (Button) flashCallContainer.findViewById(R.id.flash_call_waiting_retry_button);
		flashProgressBar = (ProgressBar) flashCallContainer.findViewById(R.id.flash_call_waiting_progress_bar);
		flashRetryButton.setVisibility(View.GONE);
		// The flash-call view starts with the spinner; the retry button appears only once the
		// manager allows a retry.
		flashProgressBar.setVisibility(View.VISIBLE);

		flashRetryButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every branch passes animate=false, so after rotation or a return to the screen the
		// container for the current state appears immediately.
		VerificationManager.VerificationState currentState = VerificationManager.INSTANCE.getState();

		switch (currentState){
		case NotStarted:
			// Verification starts only from here; the manager later answers through showCodeWait
			// or showFlashCallWait.
			showLoadingIndicator();
			VerificationManager.INSTANCE.startVerification();
			break;

		case WaitingCode:
			showCodeContainer(false, loadingContainer);
			validationProgressBar.setVisibility(View.GONE);
			codeField.setVisibility(View.VISIBLE);
			showCodeInput();
			// The same choice between call button and text is made live by showCallAvailable, but
			// only while resumed, so it is repeated here.
			if (VerificationManager.INSTANCE.callAvailable) {
				callButton.setVisibility(View.VISIBLE);
				callText.setVisibility(View.GONE);
			} else {
				callButton.setVisibility(View.GONE);
				callText.setVisibility(View.VISIBLE);
			}
			break;

		case WaitingFlashCall:
			showFlashCallContainer(false, loadingContainer);
			if (VerificationManager.INSTANCE.flashCallRetryAvailable) {
				flashRetryButton.setVisibility(View.VISIBLE);
				flashProgressBar.setVisibility(View.GONE);
			} else {
				flashRetryButton.setVisibility(View.GONE);
				flashProgressBar.setVisibility(View.VISIBLE);
			}
			break;

		case WaitingPA:
			showLoadingIndicator();
			break;

		case WaitingValidation:
			// A code is being checked: the spinner replaces the field and showValidating also
			// disables submit.
			showCodeContainer(false, loadingContainer);
			validationProgressBar.setVisibility(View.VISIBLE);
			codeField.setVisibility(View.INVISIBLE);
			showValidating();
			break;

		case WaitingSelfVerUserAccept:
			break;

		case Completed:
			showSuccess(false);
			break;

		case Failed:
			final String fragTag = "verification_error_fragtag";
			// The error dialog fragment can outlive a rotation, so a second copy with the same tag
			// is not added.
			if (getActivity().getSupportFragmentManager().findFragmentByTag(fragTag) == null) {
				showErrorDialog();
			}
			break;
		default:
			break;
		}
	}

	private void showLoadingIndicator(){
		if (isDetached() || isRemoving()) return;
		// Returning when the view is already visible keeps loadingShownAtMs at the first show, so
		// the minimum display time is not restarted.
		if (loadingContainer.getVisibility() == View.VISIBLE) return;
		loadingContainer.setVisibility(View.VISIBLE);
		loadingShownAtMs = System.currentTimeMillis();

		SetupActivity activity = (SetupActivity)getActivity();
		// getCurrentFocus can be null when no view holds focus; the resulting NullPointerException
		// is swallowed and the keyboard just stays as it is.
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {}
	}

	private void showCodeContainer(final boolean animate, final View from){
		final Context activity = getActivity();
		if (isDetached() || isRemoving() || activity == null) return;
		// Repeated calls from onResume and showCodeWait do nothing once the container is up, so it
		// is not animated twice.
		if (waitingCodeContainer.getVisibility() == View.VISIBLE) return;
		long currentTime = System.currentTimeMillis();
		// Example on Honeycomb+: loading shown at t=0 and called at t=500, so 500 < 2000 and the
		// call is reposted after 1500 ms; at t=2000 the elapsed time is no longer below
		// shortDelayMs and the slide runs. Calls with animate=false never wait.
		if (from.getVisibility() == View.VISIBLE && (currentTime - loadingShownAtMs) < shortDelayMs && animate) {
			handler.postDelayed(new Runnable(){
				@Override public void run() {
					showCodeContainer(animate, from);
				}
			}, shortDelayMs - (currentTime - loadingShownAtMs));
			return;
		}

		if (SdkUtils.isAtLeastHoneycomb() && animate) {
			slideBetween(from, waitingCodeContainer);
		} else {
			from.setVisibility(View.GONE);
			waitingCodeContainer.setVisibility(View.VISIBLE);
		}

		// Focus goes to the code field, and outside landscape the soft keyboard is forced open so
		// the code can be typed at once.
		codeField.requestFocus(View.FOCUS_DOWN);

		if (activity.getResources().getConfiguration().orientation
				!= Configuration.ORIENTATION_LANDSCAPE) {
			final InputMethodManager imm =
					(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	private void showFlashCallContainer(final boolean animate, final View from) {
		final FragmentActivity activity = getActivity();
		if (isDetached() || isRemoving() || activity == null) return;
		if (flashCallContainer.getVisibility() == View.VISIBLE) return;
		long currentTime = System.currentTimeMillis();
		// Same minimum-display wait as showCodeContainer, measured from the same loadingShownAtMs.
		if (from.getVisibility() == View.VISIBLE && (currentTime - loadingShownAtMs) < shortDelayMs && animate) {
			handler.postDelayed(new Runnable(){
				@Override public void run() {
					showFlashCallContainer(animate, from);
				}
			}, shortDelayMs - (currentTime - loadingShownAtMs));
			return;
		}

		if (SdkUtils.isAtLeastHoneycomb() && animate) {
			slideBetween(from, flashCallContainer);
		} else {
			from.setVisibility(View.GONE);
			flashCallContainer.setVisibility(View.VISIBLE);
		}

		// Show spinner
		flashRetryButton.setVisibility(View.GONE);
		flashProgressBar.setVisibility(View.VISIBLE);
	}

	private void showSuccess(final boolean animate){

		// The activity may be null here; the keyboard step is skipped then, but the view switch
		// and the delayed launch below still run.
		if (isDetached() || isRemoving()) return;
		final SetupActivity activity = (SetupActivity)getActivity();

		if (activity != null) {
			// Hide keyboard
			try {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(codeField.getWindowToken(), 0);
			} catch (NullPointerException e) {}
		}

		if (loadingContainer != null && loadingContainer.getVisibility() == View.VISIBLE) {
			long currentTime = System.currentTimeMillis();
			// Success waits longer than the code screen: with loading shown at t=0 on Honeycomb+,
			// a call at t=1000 is reposted after 2000 ms.
			if (loadingContainer.getVisibility() == View.VISIBLE && (currentTime - loadingShownAtMs) < successDelayMs && animate) {
				handler.postDelayed(new Runnable(){
					@Override public void run() {
						showSuccess(animate);
					}
				}, successDelayMs - (currentTime - loadingShownAtMs));
				return;
			}
		}

		View currentVis;
		// The slide starts from whichever container is showing, checking the code view first, then
		// the flash-call view, and otherwise the loading view.
		if (waitingCodeContainer != null && waitingCodeContainer.getVisibility() == View.VISIBLE) {
			currentVis = waitingCodeContainer;
		} else if (flashCallContainer != null && flashCallContainer.getVisibility() == View.VISIBLE) {
			currentVis = flashCallContainer;
		} else {
			currentVis = loadingContainer;
		}

		if (currentVis != null && successContainer != null) {
			if (SdkUtils.isAtLeastHoneycomb() && animate) {
				slideBetween(currentVis, successContainer);
			} else {
				currentVis.setVisibility(View.GONE);
				successContainer.setVisibility(View.VISIBLE);
			}
		}
		// The main activity is launched finishDelayMs after the switch so the success view is
		// seen; the post is cancelled by onPause, and onResume's Completed case posts it again
		// through showSuccess(false).
		handler.postDelayed(new Runnable(){
			@Override public void run() {
				if (activity != null) {
					activity.startMainActivity();
				}
			}
		}, finishDelayMs);
	}

	@TargetApi(11)
	private void slideBetween(final View from, final View to){
    	// The outgoing view slides left by one screen width while the incoming one enters from the
    	// right, both over slideDurationMs; start makes the target visible at its off-screen
    	// position and the end hides the source. Callers only use this on Honeycomb and later,
    	// matching the API 11 annotation.
    	AnimatorSet set = new AnimatorSet();
    	set.playTogether(
    			ObjectAnimator.ofFloat(from, "translationX", new float[]{ 0, -ScreenUtils.getScreenWidth() }),
    			ObjectAnimator.ofFloat(to, "translationX", new float[]{ ScreenUtils.getScreenWidth(), 0 })
    			);
    	set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				from.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				to.setVisibility(View.VISIBLE);
				to.setTranslationX(ScreenUtils.getScreenWidth());
			}
			@Override public void onAnimationCancel(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}

		});
    	set.setDuration(slideDurationMs).start();
	}

	@Override
	public void onClick(final View v) {
		final FragmentActivity activity = getActivity();

		if (v.getId() == R.id.talkray_setup_verification_call_button) {
			// Field text and error are cleared before any request so a stale code or error does
			// not stay on screen.
			codeField.setText("");
			codeField.setError(null);
		    // The manager's answer picks the dialog: 0 means the call is being placed now, a
		    // positive value is shown as the seconds still to wait, and a negative value shows
		    // nothing.
		    int secondsLeft = VerificationManager.INSTANCE.requestCall();
			if (secondsLeft == 0) {
				AlertDialogFragment.newInstance(
					getString(R.string.call_with_code),
					getString(R.string.now_calling),
					getString(R.string.ok),
					null,
					null
				).show(activity.getSupportFragmentManager(), "auth_resend_phone_fragtag");
			} else if (secondsLeft >= 0) {
				AlertDialogFragment.newInstance(
					String.format(getString(R.string.wait_for_seconds), secondsLeft),
					getString(R.string.now_calling),
					getString(R.string.ok),
					null,
					null
				).show(activity.getSupportFragmentManager(), "auth_resend_phone_delay_fragtag");
			}
		}

		if (v.getId() == R.id.talkray_setup_verification_resend_button) {
			codeField.setText("");
			codeField.setError(null);
			// The confirmation appears only when the manager accepts the resend.
			if (VerificationManager.INSTANCE.resendSms()) {
				AlertDialogFragment.newInstance(
					getString(R.string.resend_code),
					getString(R.string.now_texting),
					getString(R.string.ok),
					null,
					null
				).show(getActivity().getSupportFragmentManager(), "auth_resend_sms_fragtag");
			}
		}

		if (v.getId() == R.id.talkray_setup_verification_submit_button) {
			Editable code = codeField.getText();
			if (code != null) {
				// false here marks a typed code, while showReceivedCode passes true for text delivered
				// to it.
				VerificationManager.INSTANCE.submitCode(code.toString(), false);
			}
		}

		if (v.getId() == R.id.flash_call_waiting_retry_button) {
			// Retry confirmation appears only when the manager accepts it; the same tag as the SMS
			// resend dialog is used.
			if (VerificationManager.INSTANCE.retryFlashCall()) {
				AlertDialogFragment.newInstance(
					getString(R.string.resend_code),
					getString(R.string.verify_flash_call_desc),
					getString(R.string.ok),
					null,
					null
				).show(getActivity().getSupportFragmentManager(), "auth_resend_sms_fragtag");
			}
		}
	}

	@Override
	public void showVerified(VerificationManager.VerificationEvent event) {
		// The event argument is not used; any verification leads to the animated success screen.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showSuccess(true);
			}
		});
	}

	@Override
	public void showDone() {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void showCodeWait() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Animated, so it may be delayed until the loading view has been up for
				// shortDelayMs.
				showCodeContainer(true, loadingContainer);
			}
		});
	}

	@Override
	public void showCodeChecking() {
		handler.post(new Runnable() {
			@Override public void run() {
				showValidating();
			}
		});
	}

	@Override
	public void showFlashCallWait() {
		handler.post(new Runnable() {
			@Override public void run() {
				showFlashCallContainer(true, loadingContainer);
			}
		});
	}

	@Override
	public void showInvalidCode() {
		handler.post(new Runnable() {
			@Override public void run() {
				SpannableStringBuilder ssb = new SpannableStringBuilder(
					getString(R.string.invalid_verification_code));
				// Setting the error on the field shows the message, and showCodeInput brings the
				// field back and re-enables submit for another try.
				codeField.setError(ssb);
				showCodeInput();
			}
		});
	}

	@Override
	public void showCountryUnsupported() {
		handler.post(new Runnable() {
			@Override public void run() {
				SetupActivity activity = (SetupActivity)getActivity();
				// The dialog is shown only while the fragment is attached to its activity and
				// resumed.
				if (activity != null && isResumed()) {
					AlertDialogFragment.newInstance(
						getString(R.string.talkrayalert_awaitingverification_country_unsupported),
						getString(R.string.talkrayalert_awaitingverification_country_unsupported_detail),
						getString(R.string.ok),
						null,
						null
					).show(getActivity().getSupportFragmentManager(), "unsupported_country_fragtag");
				}
			}
		});
	}

	@Override
	public void showCallAvailable() {
		handler.post(new Runnable() {

			@Override public void run() {
				// Views change only while visible, resumed and still in WaitingCode; otherwise
				// onResume's WaitingCode branch reads callAvailable again later.
				if (isVisible() && isResumed() &&
						VerificationManager.INSTANCE.getState().equals(VerificationManager.VerificationState.WaitingCode)) {
					if (VerificationManager.INSTANCE.callAvailable) {
						callButton.setVisibility(View.VISIBLE);
						callText.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void showFlashCallRetry() {
		handler.post(new Runnable() {

			@Override public void run() {
				// Same guard as showCallAvailable, for the WaitingFlashCall state and
				// flashCallRetryAvailable.
				if (isVisible() && isResumed() &&
						VerificationManager.INSTANCE.getState().equals(VerificationManager.VerificationState.WaitingFlashCall)) {
					if (VerificationManager.INSTANCE.flashCallRetryAvailable) {
						flashRetryButton.setVisibility(View.VISIBLE);
						flashProgressBar.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void showReceivedCode(String text) {
		// Runs directly on the caller's thread without posting; the text goes into the field only
		// while resumed, but any non-null text is still validated and submitted, marked as
		// delivered.
		if (isResumed()) {
			codeField.setText(text);
		}
		if (text != null) {
			showValidating();
			VerificationManager.INSTANCE.submitCode(text, true);
		}
	}

	@Override
	public void showNetworkError() {
		handler.post(new Runnable() {
			@Override public void run() {
				// Acted on only while a code is being validated; input is restored and a dialog
				// shown under a tag other than the one onResume checks for failures.
				if (VerificationManager.INSTANCE.getState() != VerificationManager.VerificationState.WaitingValidation) return;
				SetupActivity activity = (SetupActivity)getActivity();
				if (activity != null && isResumed()) {
					showCodeInput();
					AlertDialogFragment fragment = AlertDialogFragment.newInstance(
						getString(R.string.error_try_again),
						getString(R.string.connection_failure),
						getString(R.string.ok),
						null,
						null
					);
					fragment.show(getActivity().getSupportFragmentManager(), "connection_error_fragtag");
				}
			}
		});
	}

	@Override
	public void showFailure() {
		handler.post(new Runnable() {
			@Override public void run() {
				SetupActivity activity = (SetupActivity)getActivity();
				if (activity != null && isResumed()) {
					// The failure dialog is shown and the code input restored for another attempt.
					showErrorDialog();
					showCodeInput();
				}
			}
		});
	}

	/**
	 * Counterpart of showValidating: the two toggle submit, spinner and field together.
	 */
	private void showCodeInput() {
		submitButton.setEnabled(true);
		validationProgressBar.setVisibility(View.INVISIBLE);
		codeField.setVisibility(View.VISIBLE);
	}

	private void showValidating() {
		submitButton.setEnabled(false);
		validationProgressBar.setVisibility(View.VISIBLE);
		codeField.setVisibility(View.INVISIBLE);
	}

	private void showErrorDialog() {
		AlertDialogFragment fragment = AlertDialogFragment.newInstance(
			getString(R.string.error_try_again),
			getString(R.string.connection_failure),
			getString(R.string.ok),
			null,
			null
		);
		// Not cancelable; its tag is the one onResume's Failed case looks up before showing
		// another.
		fragment.setCancelable(false);
		fragment.show(getActivity().getSupportFragmentManager(), "verification_error_fragtag");
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume rebuilds the screen from the manager's state and posts again what is still due.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained instance outlives its views, so references to the old view tree are dropped
		// here.
		codeField = null;
		submitButton = null;
		callButton = null;
		callText = null;
		loadingContainer = null;
		waitingCodeContainer = null;
		flashCallContainer = null;
		successContainer = null;
		validationProgressBar = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The manager is told on final destruction, not on view destruction, since the instance is
		// retained across rotation.
		VerificationManager.INSTANCE.onViewDestroyed();
	}
}
