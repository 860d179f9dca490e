/*
 * Static helpers for the UI layer. They convert units, check sign-in and sign-up input, fade
 * views, post events to the engine bus, show snackbar messages, load avatars, control the soft
 * keyboard and copy a list to an array. Most helpers reach the current screen through
 * MyApplication.getActivity(), and only postEvent checks whether that is null. The popups that use
 * runOnUiThread can be called from any thread. The overloads taking a click listener build and
 * show their snackbar on the calling thread. Error popups use a red background, warnings a grey
 * one, and the success message a green color resource.
 */
package com.dorvira.mark2ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dorvira.android.DorviRaEngine;
import com.dorvira.murge.R;
import com.dorvira.murge.view.TopSnackbar.TopSnackbar;

import java.util.ArrayList;

public class UiUtil {

    /**
     * Uses the system display metrics rather than a context, and truncates the result. For
     * example, 16 dp at density 2.0 gives 32 px.
     */
    public static int dpToPx(int dp) {
        Resources r = Resources.getSystem();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static float pxToDp(float px) {
        Resources r = Resources.getSystem();
        // The int cast drops the fraction before the result is returned as a float. For example,
        // 45 px at density 2.0 gives 22.5, which is returned as 22.0.
        return (int) (px /r.getDisplayMetrics().density);
    }

    public static int randomInt(int max) {
        // Returns a value from 0 to max - 1, and returns 0 when max is 0.
        return (int)(Math.random() * max);
    }


    /* validation */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidUsername(String username) {
        // Needs at least 2 characters.
        return username != null && username.length() >= 2;
    }

    public static boolean isValidUsernameForSignUp(String username) {
        // Allows 2 to 15 characters, both limits inclusive.
        return username != null && username.length() >= 2 && username.length() <= 15;
    }

    public static boolean isValidPassword(String username) {
        // Needs at least 5 characters.
        return username != null && username.length() >= 5;
    }

    public static boolean isValidSignupPassword(String username) {
        // Applies the same at-least-5-characters rule as isValidPassword.
        return username != null && username.length() >= 5;
    }

    public static boolean isNull(String str) {
        // Returns true for null, the empty string and "null" in any letter case, such as "NULL".
        return str == null || str.toLowerCase().equals("null") || str.toLowerCase().equals("");
    }

    /* animations */
    public static void fadeOut(final View v) {
        // A null view is ignored, so callers may pass views that are not present.
        if (v == null) {
            return;
        }
        v.animate()
                .setDuration(200)
                .alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the 200 ms fade to transparent, GONE also removes the view from
                        // layout.
                        v.setVisibility(View.GONE);
                    }
                });
    }

    public static void fadeIn(final View v) {
        // The view becomes visible before the alpha animates. A view hidden by fadeOut still has
        // alpha 0, so it fades in from fully transparent.
        v.setVisibility(View.VISIBLE);
        v.animate()
                .setDuration(200)
                .setListener(null)
                .alpha(1.0f);
    }

    /* event handling */
    public static void postEvent(EventsBase.Event event) {
        BaseActivity activity = MyApplication.getActivity();
        if (activity != null) {
            // The event is posted on the UI thread. When no activity is registered, the event is
            // dropped.
            activity.runOnUiThread(() -> DorviRaEngine.engine().eventBus().post(event));
        }
    }

    /* snackbars, toasts */
    public static void showInfo(int strId, Object... params) {
        // Formats the string resource with params, then shows it the same way as the String
        // overload.
        String str = MyApplication.getActivity().getString(strId, params);
        showInfo(str);
    }

    public static void showErrorPopup(int strId, final View view) {

        String str = MyApplication.getActivity().getString(strId);
        showErrorPopup(str, view);
    }

    public static void showErrorPopup(final String str) {
        showErrorPopup(str, null);
    }

    public static void showErrorPopup(final String str, final View targetView) {
        MyApplication.getActivity().runOnUiThread(() -> {
            View anchor = targetView;
            // Without a target view, the popup anchors to the current activity's content view.
            if (anchor == null) {
                Window window = MyApplication.getActivity().getWindow();
                anchor = window.getDecorView().findViewById(android.R.id.content);
            }

            TopSnackbar snackbar = TopSnackbar.make(anchor, str, Snackbar.LENGTH_LONG);
            // A null snackbar ends the call without showing anything.
            if (snackbar == null) {
                return;
            }

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#FF5B6C"));
            TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
            snackText.setTextColor(Color.WHITE);
            snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackText.setGravity(Gravity.CENTER);
            snackBarView.setAlpha(0.9f);

            snackbar.show();
        });
    }

    public static void showWarningPopup(final String str, final View view) {
        MyApplication.getActivity().runOnUiThread(() -> {
            // The anchor is used exactly as passed, with no fallback to the content view.
            View anchor = view;

            TopSnackbar snackbar = TopSnackbar.make(anchor, str, Snackbar.LENGTH_LONG);

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#A7AFB7"));
            TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
            snackText.setTextColor(Color.WHITE);
            snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackText.setGravity(Gravity.CENTER);
            snackBarView.setAlpha(0.9f);

            snackbar.show();
        });
    }

    public static void showWarningPopup(final int strId, final View view) {
        MyApplication.getActivity().runOnUiThread(() -> {
            View anchor = view;

            // The string is looked up inside the UI-thread task.
            TopSnackbar snackbar = TopSnackbar.make(anchor, MyApplication.getActivity().getString(strId), Snackbar.LENGTH_LONG);

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#A7AFB7"));
            TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
            snackText.setTextColor(Color.WHITE);
            snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackText.setGravity(Gravity.CENTER);
            snackBarView.setAlpha(0.9f);

            snackbar.show();
        });
    }

    public static void showErrorPopup(int strId, final View view, View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the message up until it is dismissed, for example by the OK
        // action, which also runs listener.
        TopSnackbar snackbar = TopSnackbar.make(view, MyApplication.getActivity().getString(strId), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction(MyApplication.getActivity().getString(R.string.ok), listener);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(Color.parseColor("#FF5B6C"));
        TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
        snackText.setTextColor(Color.WHITE);
        snackBarView.setAlpha(0.9f);

        snackbar.show();
    }

    public static void showWarningPopup(int strId, final View view, View.OnClickListener listener) {
        TopSnackbar snackbar = TopSnackbar.make(view, MyApplication.getActivity().getString(strId), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction(MyApplication.getActivity().getString(R.string.ok), listener);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(Color.parseColor("#A7AFB7"));
        TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
        snackText.setTextColor(Color.WHITE);
        snackBarView.setAlpha(0.9f);

        snackbar.show();
    }

    public static void showSuccessMessage(int strId, final View view, View.OnClickListener listener) {

        TopSnackbar snackbar = TopSnackbar.make(view, MyApplication.getActivity().getString(strId), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction(MyApplication.getActivity().getString(R.string.ok), listener);

        View snackBarView = snackbar.getView();
        // The green comes from a color resource resolved with the application context.
        snackBarView.setBackgroundColor(ContextCompat.getColor(MyApplication.getContext(), R.color.redesign_murge_green));
        TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
        snackText.setTextColor(Color.WHITE);
        snackBarView.setAlpha(0.9f);

        snackbar.show();
    }

    public static void showInfo(final String str) {
        MyApplication.getActivity().runOnUiThread(() -> {
            // Prefers the coordinator layout from MyApplication and falls back to the activity
            // content view. This method shows a standard Snackbar rather than a TopSnackbar.
            View anchor = MyApplication.getCoordinatorLayout();
            if (anchor == null) {
                Window window = MyApplication.getActivity().getWindow();
                anchor = window.getDecorView().findViewById(android.R.id.content);
            }

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
            SpannableStringBuilder sb = new SpannableStringBuilder(str);
            // The span covers the whole text and colors it white.
            sb.setSpan(foregroundColorSpan, 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Snackbar.make(anchor, sb, Snackbar.LENGTH_LONG).show();
        });
    }

    public static void showWarning(final String str) {
        MyApplication.getActivity().runOnUiThread(() -> {
            // Uses the same anchor fallback as showInfo, but shows a grey TopSnackbar.
            View anchor = MyApplication.getCoordinatorLayout();

            if (anchor == null) {
                Window window = MyApplication.getActivity().getWindow();
                anchor = window.getDecorView().findViewById(android.R.id.content);
            }
            TopSnackbar snackbar = TopSnackbar.make(anchor, str, Snackbar.LENGTH_LONG);

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.parseColor("#A7AFB7"));
            TextView snackText = snackBarView.findViewById(R.id.snackbar_text);
            snackText.setTextColor(Color.WHITE);
            snackText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackText.setGravity(Gravity.CENTER);
            snackBarView.setAlpha(0.9f);

            snackbar.show();
        });


    }

    /* avatars, images */
    public static void loadAvatarIfExists(ImageView imageView, String filename, int defaultImageId) {
        // Without a usable avatar, the loader shows the default resource. Otherwise it loads the
        // filename and is also given defaultImageId.
        if (!isValidAvatar(filename)) {
            ImageLoader.into(imageView)
                    .circle()
                    .load(defaultImageId);
        } else {
            ImageLoader.into(imageView)
                    .circle()
                    .defaultImageId(defaultImageId)
                    .load(filename);
        }
    }

    public static boolean isValidAvatar(String avatar) {
        // Names ending in default_image_large.png count as no avatar, so they are replaced by the
        // local default image.
        return avatar != null && !avatar.endsWith("default_image_large.png");
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) MyApplication.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window that view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //hide keyboard
    }

    public static void showKeyboard(View view) {
        InputMethodManager inputMgr = (InputMethodManager) MyApplication.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this a request that the input method may ignore.
        inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /* misc */
    public static long[] toLongArray(ArrayList<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each element is unboxed, so a null element throws NullPointerException.
            array[i] = list.get(i);
        }
        return array;
    }
}
