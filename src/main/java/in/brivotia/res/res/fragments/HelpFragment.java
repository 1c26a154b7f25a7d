/*
 * Shows the logged-in user's id and role from shared preferences, opens the change-password
 * screen, and handles logout. Logout asks for confirmation in a dialog. It then clears the
 * preferences, wipes the database and, on a background thread, has ResetUtility run six numbered
 * reset actions. handleResult then builds a success or error line for each action and leaves for
 * LoginActivity, finishing the host activity.
 */
package in.brivotia.res.res.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.brivotia.res.R;
import in.brivotia.res.res.PrefManager;
import in.brivotia.res.res.activity.ChangePasswordActivity;
import in.brivotia.res.res.activity.LoginActivity;
import in.brivotia.res.res.db.DatabaseHelper;
import in.brivotia.res.utilities.ResetUtility;
import in.brivotia.res.utilities.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {

    /**
     * Loaded in onViewCreated and reused later by clearData.
     */
    private SharedPreferences sp;
    private TextView tv_logged_user_id, tv_logged_user_role;
    // The activity the logout started from; the reset thread still uses it after a detach.
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_bottom_sheet, container, false);
        tv_logged_user_id = (TextView) rootView.findViewById(R.id.tv_logged_user_id);
        tv_logged_user_role = (TextView) rootView.findViewById(R.id.tv_logged_user_role);
        View ll_help_logout = rootView.findViewById(R.id.ll_help_logout);
        ll_help_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        rootView.findViewById(R.id.ll_help_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password screen on top of this one; nothing else here changes.
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the stored id and role, or empty text when they are unset.
        sp = PrefManager.with(getActivity()).getSharedPreferences();
        tv_logged_user_id.setText(sp.getString("userId", ""));
        tv_logged_user_role.setText(sp.getString("loggedInUserRole", ""));
    }

    /**
     * Always requests all six actions, numbered 0 to 5, and runs them on a new thread so the reset
     * work does not block the UI thread.
     */
    private void resetSelected() {
        // settings, saved forms, blank forms, layers, cache, OSM tiles
        List<Integer> resetActions = new ArrayList<Integer>();
        resetActions.add(0);
        resetActions.add(1);
        resetActions.add(2);
        resetActions.add(3);
        resetActions.add(4);
        resetActions.add(5);

        if (!resetActions.isEmpty()) {
            // The list of actions is passed to a utility object to be performed.
            activity = getActivity();
            Runnable reset = new Runnable() {
                @Override
                public void run() {
                    // The returned list holds the numbers of the actions that failed; an empty
                    // list means every action succeeded.
                    List<Integer> itemsNotDeleted = new ResetUtility().reset(activity, resetActions);
                    handleResult(resetActions, itemsNotDeleted);
                }
            };

            // The runnable is used as an argument for the thread that starts resetting.
            Thread t = new Thread(reset);
            t.start();

        } else {
            ToastUtils.showLongToast(R.string.reset_dialog_nothing);
        }
    }

    /**
     * Handles the result of the reset dialog based on the utility class result.
     *
     * @param itemsToReset the items selected for reset.
     * @param result       containing the items not deleted due to an error.
     */
    private void handleResult(List<Integer> itemsToReset, List<Integer> result) {
        // Runs on the reset thread, not the main thread, and uses the captured activity for both
        // strings and navigation.
        StringBuilder message = new StringBuilder();
        // Analyzes the result and creates the result message.
        for (int i : itemsToReset) {
            // E.g. items 0 to 5 with result [3] make the layers line use the error string and the
            // other five lines use the success string.
            switch (i) {
                case 0: // settings
                    if (result.contains(i)) {
                        message
                                .append(String.format(activity.getString(R.string.reset_settings_result), activity.getString(
                                        R.string.error_occured)));
                    } else {
                        message
                                .append(String.format(activity.getString(R.string.reset_settings_result), activity.getString(
                                        R.string.success)));
                    }
                    break;
                case 1: // saved forms
                    if (result.contains(i)) {
                        message
                                .append(String.format(activity.getString(R.string.reset_saved_forms_result), activity.getString(
                                        R.string.error_occured)));
                    } else {
                        message
                                .append(String.format(activity.getString(R.string.reset_saved_forms_result), activity.getString(
                                        R.string.success)));
                    }
                    break;
                case 2: // blank forms
                    if (result.contains(i)) {
                        message
                                .append(String.format(activity.getString(R.string.reset_blank_forms_result), activity.getString(
                                        R.string.error_occured)));
                    } else {
                        message
                                .append(String.format(activity.getString(R.string.reset_blank_forms_result), activity.getString(
                                        R.string.success)));
                    }
                    break;
                case 3: // layers
                    if (result.contains(i)) {
                        message
                                .append(String.format(activity.getString(R.string.reset_layers_result), activity.getString(
                                        R.string.error_occured)));
                    } else {
                        message
                                .append(String.format(activity.getString(R.string.reset_layers_result), activity.getString(
                                        R.string.success)));
                    }
                    break;
                case 4: // cache
                    if (result.contains(i)) {
                        message
                                .append(String.format(activity.getString(R.string.reset_cache_result), activity.getString(
                                        R.string.error_occured)));
                    } else {
                        message
                                .append(String.format(activity.getString(R.string.reset_cache_result), activity.getString(
                                        R.string.success)));
                    }
                    break;
                case 5: // OSM tiles
                    if (result.contains(i)) {
                        message
                                .append(String.format(activity.getString(R.string.reset_osm_tiles_result), activity.getString(
                                        R.string.error_occured)));
                    } else {
                        message
                                .append(String.format(activity.getString(R.string.reset_osm_tiles_result), activity.getString(
                                        R.string.success)));
                    }

                default:
                    break;
            }

            // Adds a blank-line gap after every entry but the last, so six entries get five gaps;
            // indexOf finds the first match, so this relies on no action number repeating.
            if (itemsToReset.indexOf(i) < itemsToReset.size() - 1) {
                message.append("\n\n");
            }
        }

        // Ends the session by opening the login screen and finishing the host activity, so Back
        // does not return to it.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();

    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.alert));
        builder.setIcon(getResources().getDrawable(R.drawable.ic_alert));
        builder.setMessage("Are you sure you want to logout ?");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearData();

                    }
                });
        // With a null listener, Cancel just closes the dialog and nothing is cleared.
        builder.setNegativeButton("Cancel", null);
        // Back and outside taps cannot close the dialog, so the user must choose OK or Cancel.
        builder.setCancelable(false);
        builder.show();
    }

    private void clearData() {
        // commit writes synchronously, so the preferences are empty before the database wipe and
        // the reset begin.
        sp.edit().clear().commit();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());
        dbHelper.clearDataBase();
        // Reset runs last, and its thread ends by moving to LoginActivity.
        resetSelected();
    }
}
