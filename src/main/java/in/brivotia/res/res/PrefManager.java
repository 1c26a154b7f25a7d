/*
 * Keeps one private SharedPreferences store named "RES", opened on the application context and
 * reached through a lazily created shared instance from with(). A static helper also turns a
 * string into a 64-digit lowercase hex SHA-256 digest.
 */
package in.brivotia.res.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PrefManager {

    private final SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "RES";

    SharedPreferences pref;

    private static PrefManager instance;


    public PrefManager(Context context) {
        // Opening the store on the application context means the instance is not tied to the
        // caller's own context object.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance and later calls return that same one, so the context
     * passed to a later call is ignored.
     */
    public static PrefManager with(Context context) {

        if (instance == null) {
            instance = new PrefManager(context);
        }
        return instance;
    }

    public android.content.SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static String convertSHA_256(String string) {
        String generatedPassword = null;
        try {

            MessageDigest md = MessageDigest.getInstance("SHA-256");

            byte[] bytes;
            // Before KITKAT the string is encoded with the platform default charset instead of
            // UTF-8.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bytes = md.digest(string.getBytes(StandardCharsets.UTF_8));
            } else {
                bytes = md.digest(string.getBytes());
            }

            // Signum 1 reads the 32 digest bytes as a non-negative number, and %064x pads with
            // leading zeros, so a digest starting with 0x00 still gives 64 digits.
            generatedPassword = String.format("%064x", new BigInteger(1, bytes));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string comes back if SHA-256 is unavailable.
            generatedPassword = "";
        }

        return generatedPassword;
    }
}
