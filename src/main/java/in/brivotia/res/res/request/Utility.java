/*
 * Static helpers read the app's own version code, hide the soft keyboard, delete files under
 * external storage, and turn an image file into Base64 JPEG text. The class also holds string
 * constants for a server base URL, endpoint paths and category codes. No helper keeps state or
 * depends on another, so they can be called in any order.
 */
package in.brivotia.res.res.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Utility {
    /**
     * Looks up the PackageInfo of this app's own package name. If that lookup throws
     * NameNotFoundException, the stack trace is printed and -1 is returned, so callers can test
     * for -1.
     */
    public static int getCurrentVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The window token comes from the currently focused view, so nothing is hidden when no view
     * has focus. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * The path is joined to the external storage root as plain text, so it must start with a
     * separator, e.g. "/Reports" rather than "Reports".
     */
    public static void deleteDirectry(String path) {

        File dir = new File(Environment.getExternalStorageDirectory() + path);

        // Only the direct children are deleted, and the directory itself is kept. File.delete
        // fails on a non-empty subdirectory, so such a subdirectory survives.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Children are deleted first, depth-first, so each directory is already empty when its own
     * delete runs. A plain file skips the loop and is deleted at once. Every delete result is
     * ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles()) {
                Log.e("Name", child.getName());
                deleteRecursive(child);
            }
        fileOrDirectory.delete();
    }
    public static  String convertToBase64(String image_path) {
        // The file is decoded to a Bitmap and re-encoded as JPEG at quality 90. The output can
        // therefore differ in size and format from the file on disk.
        Bitmap bm = BitmapFactory.decodeFile(image_path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos); //bm is the bitmap object
        byte[] b = baos.toByteArray();

        // NO_WRAP leaves out line breaks, so the result is a single line of Base64 text.
        String encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
        return  encodedImage;
    }
    /**
     * The base URL ends in a slash and the paths below have no leading slash, so HOST_URL +
     * TAG_LOGIN forms a full address. Some paths end in a slash, so whatever the caller appends
     * lands in a new path segment.
     */
    public static final String HOST_URL = "https://inspection-portal.example/";
    // Login
    public static final String TAG_LOGIN = "authenticateUserByMobileApp";
    //Reset Password
    public static final String TAG_RESET_PASSWORD = "ws/resetPasswordMobileApp";
    //Change Password
    public static final String TAG_CHANGE_PASSWORD = "ws/changePasswordMobileApp";
    public static final String TAG_FETCH_INSPECTION_LIST_RES = "ws/fetchInspectionPendingBills/";
    public static final String TAG_FETCH_INSPECTION_LIST_RES_SQM = "sqm/ws/fetchInspectionPendingWorks/";
    public static final String TAG_FETCH_RANDOM_INSPECTION_LIST = "ws/fetchRandomInspection/";
    public static final String TAG_FETCH_UPLOADED_INSPECTION_LIST_RES_SQM = "sqm/ws/fetchInspectionCompletedWorks/";
    public static final String TAG_FETCH_UPLOADED_INSPECTION_DETAILS_RES_SQM = "sqm/ws/fetchUploadedInspectionAnswersSqm/";
    public static final String TAG_FETCH_UPLOADED_INSPECTION_LIST_RES = "ws/fetchInspectionCompletedRESBills/";
    public static final String TAG_FETCH_UPLOADED_INSPECTION_LIST_RANDOM = "ws/fetchInspectionCompletedRandom/";
    public static final String TAG_FETCH_UPLOADED_INSPECTION_DETAILS_RES = "ws/fetchUploadedInspectionAnswers/";
    //CC//
    public static final String TAG_FETCH_CC_INSPECTION_PENDING_WORK_LIST = "ws/fetchCCInspectionPendingWorks/";
    public static final String TAG_FETCH_CC_INSPECTION_UPLOADED_WORK_LIST = "ws/fetchCCInspectionCompletedWorks/";
    public static final String TAG_FETCH_CC_INSPECTION_UPLOADED_ANSWER_LIST = "ws/fetchUploadedInspectionAnswersCC/";
    public static final String TAG_SUBMIT_RANDOM_AS_FINAL_INSPECTION = "ws/submitRandomInspectionAsCompleteAnswer";

    public static final String TAG_FETCH_INSPECTION_LIST_GP = "ws/fetchInspectionPendingBillsForGP/";
    public static final String TAG_FETCH_INSPECTION_LIST_COMPLETED_GP = "ws/fetchInspectionCompletedGPBills/";
    public static final String TAG_FETCH_INSPECTION_LIST_COMPLETED_RES = "ws/fetchInspectionCompletedRESBills/";
    public static final String TAG_FETCH_RANDOM_INSPECTION_ALREADY_DONE_LIST = "ws/fetchAlreadyDoneRandomInspectionList/";
    /**
     * These short codes share their names with the CC, GP, RES and random endpoint groups above.
     */
    public static final String CONSTANT_CC = "CC";
    public static final String CONSTANT_GP = "GP";
    public static final String CONSTANT_RES = "RES";
    public static final String CONSTANT_RANDOM = "RANDOM";

    public static final String TAG_FETCH_WORK_TYPE_LIST = "ws/getWorkTypeList/";

    //District Wise Work Status
    public static final String TAG_DISTRICT_WISE_WORK_STATUS_PIE = "districtWisePieChart";
    public static final String TAG_DISTRICT_WISE_WORK_STATUS_BAR = "districtWiseWorkStatus";

    //Status Wise Work Status
    public static final String TAG_STATUS_WISE_WORK_STATUS = "statusWiseWorkStatus";

    //Work Type Wise Status
    public static final String TAG_WORK_TYPE_WISE_WORK_STATUS = "workTypeWiseStatus";


}
