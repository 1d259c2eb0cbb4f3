/*
 * Static helpers shared across the app, with no state of their own. Many methods read or write
 * single keys in the private preferences file named by Constants, and fall back to 0, false, an
 * empty string or null when no context is given. Another group maps between server option strings,
 * French radio-button labels and 1-based radio positions for the expertise screens, and others
 * format numbers, prices, dates and durations or build a registration JSON body. initImageLoader
 * fills shared image-loading fields on Constants, so it has to run before code reads them. File
 * helpers write to external storage and decode images at a reduced size.
 */
package com.zenlenor.wafalld.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.utils.Constants.BundleTypes;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Get the network info
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isOnline(Context context) {
        // Returns true whenever the system reports an active network at all, without looking at
        // its connected state.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null);
    }

    /**
     * Save username, password and remember password credentials into Shared preferences, or remove
     * those saved earlier when the box is unchecked
     *
     * @param context          context
     * @param usernameTextView Username TextView
     * @param passwordTextView Password TextView
     * @param checkBox         Checkebox
     */
    public static void saveLoginInformationToSharedPreferences(Context context, EditText usernameTextView, EditText passwordTextView,
                                                               CheckBox checkBox) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // Remembering is tied to the box. When it is checked, each value is written with its
            // own commit, so the stored remind flag is always true here. When it is unchecked, all
            // three keys are removed in one commit, so a later read gives empty fields and an
            // unchecked box.
            if (sharedPreferences != null && checkBox.isChecked()) {
                sharedPreferences.edit().putString(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_USERNAME, usernameTextView.getEditableText().toString()).commit();

                sharedPreferences.edit().putString(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_PASSWORD, passwordTextView.getEditableText().toString()).commit();

                sharedPreferences.edit().putBoolean(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_REMIND, checkBox.isChecked()).commit();
            } else if (sharedPreferences != null) {
                sharedPreferences.edit().remove(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_USERNAME)
                        .remove(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_PASSWORD)
                        .remove(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_REMIND).commit();
            }
        }
    }

    /**
     * Get username, password and remember password credentials from the Shared preferences
     *
     * @param context          context
     * @param usernameTextView Username TextView
     * @param passwordTextView Password TextView
     * @param checkBox         Checkebox
     */
    public static void readLoginInformationFromSharedPreferences(Context context, EditText usernameTextView, EditText passwordTextView,
                                                               CheckBox checkBox) {

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Missing keys fall back to empty text and an unchecked box, which is also what is
                // shown after the unchecked branch of saveLoginInformationToSharedPreferences has
                // cleared them.
                usernameTextView.setText(sharedPreferences.getString(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_USERNAME, ""));
                passwordTextView.setText(sharedPreferences.getString(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_PASSWORD, ""));
                checkBox.setChecked(sharedPreferences.getBoolean(Constants.SHARED_PREFERENCES_AUTHENTIFICATION_REMIND, false));
            }
        }
    }

    /**
     * Save any information to the shared preferences.
     *
     * @param context Context
     * @param key     Key
     * @param value   Value
     */
    public static void saveToSharedPreferences(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                // commit writes synchronously on the calling thread, and every key lives in the
                // same preferences file as the other helpers here.
                sharedPreferences.edit().putString(key, value).commit();
            }
        }
    }

    /**
     * Read the version from shared preferences
     *
     * @param context context
     * @param key     key
     * @return int
     */
    public static int readVersionFromSharedPreferences(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                // Returns 0 both for a key never saved and for a missing context, so callers
                // cannot tell a stored 0 from an absent one.
                return sharedPreferences.getInt(key, 0);
            }
        }

        return 0;
    }

    /**
     * Save the version to the shared preferences.
     *
     * @param context Context
     * @param key     Key
     * @param value   Value
     */
    public static void saveVersionToSharedPreferences(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                // Stored as an int, so it must be read back with readVersionFromSharedPreferences
                // and not with the String reader.
                sharedPreferences.edit().putInt(key, value).commit();
            }
        }
    }

    /**
     * Read from shared preferences
     *
     * @param context
     * @param key
     * @return
     */
    public static String readFromSharedPreferences(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // An empty string, not null, is returned for a missing key or a missing context.
                return sharedPreferences.getString(key, "");
            }
        }
        return "";
    }

    public static void saveStatToSharedPreferences(Context context, boolean status) {
        if (context != null) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                // Uses one fixed key, and readStatFromSharedPreferences reports false until this
                // has been called with true.
                sharedPreferences.edit().putBoolean(Constants.SHARED_PREFERENCES_STATUS, status).commit();
            }
        }
    }


    public static boolean readStatFromSharedPreferences(Context context) {

        if (context != null) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                return sharedPreferences.getBoolean(Constants.SHARED_PREFERENCES_STATUS, false);
            }
        }
        return false;

    }


    /**
     * Increment and save the number of uses in shared preferences
     *
     * @param context
     */
    public static void incrementAndSaveUsesToSharedPreferences(Context context) {

        if (context != null) {

            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                // The current count is read through readUsesFromSharedPreferences, which uses the
                // same file and key, so the first call stores 0 + 1 = 1.
                int numberOfuses = readUsesFromSharedPreferences(context) + 1;
                sharedPreferences.edit().putInt(Constants.SHARED_PREFERENCES_NUMBER_OF_USES, numberOfuses).commit();
            }
        }
    }

    public static void openActivityAnimation(Activity activity) {

        if (activity != null) {
            // Takes effect only when called right after the caller's startActivity: the new screen
            // slides in from the right while the current one leaves to the left.
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    public static void closeActivityAnimation(Activity activity) {

        if (activity != null) {
            // Mirror of openActivityAnimation, meant to follow finish(): the previous screen
            // returns from the left and the closing one exits to the right.
            activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }


    /**
     * Read number of uses from sharedpreferences
     *
     * @param context
     * @return
     */
    public static int readUsesFromSharedPreferences(Context context) {

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                return sharedPreferences.getInt(Constants.SHARED_PREFERENCES_NUMBER_OF_USES, 0);
            }
        }
        return 0;
    }

    /**
     * Read GCM token from sharedpreferences
     *
     * @param context
     * @return
     */
    public static String readTokenFromSharedPreferences(Context context) {

        if (context != null) {
            // Reads from a separate preferences file with its own fixed name and key, not the
            // Constants file used by the other helpers, and returns an empty string when nothing
            // was stored.
            SharedPreferences sharedPreferences = context.getSharedPreferences("slice_preferences", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                return sharedPreferences.getString("slice_preferencesgcm_token", "");
            }
        }
        return "";
    }


    /**
     * This is to convert the stream to its string equivalent, read as UTF-8.
     *
     * @param inputStream
     * @return
     * @throws IOException when the stream fails before its end, so no partial text is returned
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();
        BufferedReader reader;
        try {
            // Decodes as UTF-8 through an 8 KB buffer. readLine drops each line terminator and the
            // loop re-adds '\n', so "a\r\nb" comes out as "a\nb\n" and any non-empty result ends
            // with a newline.
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);

            while ((line = reader.readLine()) != null) {
                total.append(line + '\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The stream is closed here on every path, so the caller must not reuse it. A failure
            // while closing is only logged and does not replace the result or a rethrown read
            // error.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return total.toString();
    }

    /**
     * Show Toast on UI Thread
     *
     * @param activity
     * @param text
     */
    public static void showToastOnUiTread(Activity activity, final String text) {

        // runOnUiThread lets this be called from a background thread, and the toast is built with
        // the application context rather than with the activity.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showToast(Context context, String str) {
        // Unlike showToastOnUiTread, this creates the toast on the calling thread, which needs a
        // Looper and is normally the UI thread.
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Save the credentials to the shared preferences
     *
     * @param context
     * @param username
     * @param password
     */
    public static void saveUserCredentials(Context context, String username, String password) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {
                // Both values go through one editor and are committed together, so they are stored
                // as a pair.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(Constants.SHARED_PREFERENCES_USERNAME_KEY, username);
                editor.putString(Constants.SHARED_PREFERENCES_PASSWORD_KEY, password);
                editor.commit();
            }
        }
    }

    /**
     * Read credentials from shared preferences
     *
     * @param context
     * @return
     */
    public static String readUserCredentials(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES_NAME,
                    Context.MODE_PRIVATE);

            if (sharedPreferences != null) {

                // Null defaults let a missing value be told apart from an empty one. Only when
                // both exist is a pair such as u1 and p1 joined as "u1:p1"; otherwise null is
                // returned.
                String username = sharedPreferences.getString(Constants.SHARED_PREFERENCES_USERNAME_KEY, null);
                String password = sharedPreferences.getString(Constants.SHARED_PREFERENCES_PASSWORD_KEY, null);

                if (username != null && password != null) {
                    return username + ":" + password;
                }
            }
        }

        return null;
    }

    public static String getBundleType(Context context, String bundleType) {

        // The value must be non-null and match exactly, case included. A recognised value is
        // routed through getBundleName so the label comes from string resources, and any other
        // value gives null.
        if (bundleType.equals("submit")) {
            return getBundleName(context, Constants.BundleTypes.SUBMIT);
        } else if (bundleType.equals("auction")) {
            return getBundleName(context, Constants.BundleTypes.AUCTIONS);
        } else if (bundleType.equals("fixed price")) {
            return getBundleName(context, Constants.BundleTypes.FIXED);
        } else {
            return null;
        }
    }

    public static String getBundleName(Context context, BundleTypes bundleType) {

        // Turns the enum into its localized label, and gives null for a null or unhandled value.
        if (bundleType == BundleTypes.SUBMIT) {
            return context.getString(R.string.bundle_type_submit);
        } else if (bundleType == BundleTypes.AUCTIONS) {
            return context.getString(R.string.bundle_type_auction);
        } else if (bundleType == BundleTypes.FIXED) {
            return context.getString(R.string.bundle_type_fixed_price);
        } else {
            return null;
        }
    }

    public static BundleTypes getBundleType(String bundleType) {

        // Uses the same exact, case-sensitive matching as the Context overload, but returns the
        // enum itself rather than its label.
        if (bundleType.equals("submit")) {
            return BundleTypes.SUBMIT;
        } else if (bundleType.equals("auction")) {
            return BundleTypes.AUCTIONS;
        } else if (bundleType.equals("fixed price")) {
            return BundleTypes.FIXED;
        } else {
            return null;
        }
    }

    /*
    *  This initializes the Image Loader and create the Disk cache and the Display options
    *  */
    public static void initImageLoader(Context context) {
        // Order matters. The cache directory is resolved before the configuration that points the
        // unlimited disk cache at it, and init receives that configuration before any display
        // call. Images decoded into memory are capped at 480x800 pixels, the frequency-limited
        // memory cache holds 2 MB, three loader threads run, and only one size per image is kept
        // in memory.
        Log.d("ImageLoader()", "http prblm");
        Constants.cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "WAFA VO/Cache");
        // Get singleton instance of ImageLoader
        Constants.imageLoader = ImageLoader.getInstance();
        // Create configuration for ImageLoader
        Constants.config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3).threadPriority(4).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .discCache(new UnlimitedDiscCache(Constants.cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();

        // Initialize ImageLoader with
        // configuration.
        Constants.imageLoader.init(Constants.config);
        // Per-display options are kept on Constants: images are cached in memory and on disk,
        // downsampled by powers of two, and resource id 0 is passed for the stub and empty-URI
        // images.
        Constants.options = new DisplayImageOptions.Builder()
                .showStubImage(0).showImageForEmptyUri(0).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }

    /**
     * Gets a string for a chronometer.
     *
     * @param milliseconds long
     * @return chronometerValue String
     */
    public static String getChronometerValue(Context context, long milliseconds) {

        // Integer division drops the sub-second part before the conversion to float, so 1999 ms
        // counts as 1 s.
        float aux = milliseconds / 1000;

        // Each unit subtracts the larger units already taken. For example, 90061000 ms is 90061 s,
        // which gives 1 day, 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1 minute and 1 second.
        long days = Math.round(aux) / 60 / 60 / 24;
        long hours = Math.round(aux) / 60 / 60 - 24 * days;
        long minutes = Math.round(aux) / 60 - 24 * 60 * days - 60 * hours;
        long seconds = Math.round(aux) % 60;

        String value = "";

        // Zero days, hours or minutes are left out, but seconds always print. The example above
        // yields "1Jour 01h 01m 01s" and 5000 ms yields "05s", and a day count other than 1 gets
        // the plural suffix.
        if (days > 0) {
            value = String.format("%dJour" + (days == 1 ? " " : "s "), days);
        }
        if (hours > 0) {
            value += String.format("%02dh ", hours);
        }
        if (minutes > 0) {
            value += String.format("%02dm ", minutes);
        }
        value += String.format("%02ds", seconds);

        return value;
    }

    public static String getRegisterJson(String username, String password, String firstName, String lastname, String address, String city,
                                         String phone, String zipCode) {
        String json = "";

        // The body is built by concatenation, so every value passes through escapeJson to keep
        // quotes and backslashes inside the string literals. The password is sent a second time as
        // its confirmation, and the address fields sit in a profile object nested under buyer.
        json += "{\"buyer\":{\"email_address\":\"" + escapeJson(username) + "\",\"password\":\"" + escapeJson(password) + "\",\"password_confirmation\":\""
                + escapeJson(password) + "\",\"first_name\":\"" + escapeJson(firstName) + "\",\"last_name\":\"" + escapeJson(lastname) + "\",\"profile\":{\"address\":\""
                + escapeJson(address) + "\",\"city\":\"" + escapeJson(city) + "\",\"zip_code\":\"" + escapeJson(zipCode) + "\",\"phone\":\"" + escapeJson(phone) + "\"}";

        // The first part already closed the profile object, and these two braces close buyer and
        // then the outer object.
        json += "}}";

        return json;
    }

    // Escapes a value for use inside a JSON string literal; null stays "null"
    private static String escapeJson(String value) {
        if (value == null) {
            return "null";
        }
        // JSONObject.quote returns the value wrapped in double quotes with special characters
        // escaped. Dropping the first and last character leaves only the escaped content, so a"b
        // becomes a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    public static String formatNumber(String number) {
        // Non-numeric text throws NumberFormatException here. The fraction is floored rather than
        // rounded before French grouping is applied, so "1234.7" is formatted as 1234 with the
        // French thousands separator.
        Double inputNum = Double.parseDouble(number);
        Locale locale = Locale.FRANCE;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

        return numberFormat.format(Math.floor(inputNum));
    }

    public static String formatNumber(Double number) {
        Locale locale = Locale.FRANCE;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

        // Works like the String overload without the parsing step; a null number throws when it is
        // unboxed.
        return numberFormat.format(Math.floor(number));
    }

    public static String formatPrice(double price) {
        // Floors and then casts to int, so 12.9 gives "12" and -1.5 gives "-2"; the cast clamps
        // values beyond the int range.
        return String.valueOf((int) Math.floor(price));
    }

    public static void checkAndCreateDirectory(String dirName) {
        // dirName is appended to the external storage path as is, so it needs its own leading
        // slash, as in "/Photos"; mkdirs also creates any missing parent folders.
        File f_exist = new File(Environment.getExternalStorageDirectory() + dirName);
        if (!f_exist.exists()) {
            f_exist.mkdirs();
        }
    }

    public static Bitmap decodeFile(Context context, File f) {
        Bitmap b = null;
        int orientation = 1;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(f.getCanonicalPath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass fills in only the dimensions of o, without allocating pixels, so the
            // sample size can be chosen before the real decode.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int IMAGE_MAX_SIZE = 256;
            int scale = 1;
            // scale is the power of two nearest to how many times the longer side exceeds 256. A
            // 1024-pixel side gives log(0.25)/log(0.5) = 2 and so scale 4, and a 600-pixel side
            // gives 1.23, which rounds to 1 and so scale 2. Images within 256 on both sides keep
            // scale 1.
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth))
                        / Math.log(0.5)));
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The stream is reopened because the bounds pass has consumed the first one. Any
            // failure in either pass is logged and leaves null as the result.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    public static String formatSpaces(double num) {
        // US formatting with a space as the grouping separator keeps '.' as the decimal mark, so
        // 1234567.891 gives "1 234 567.891", with at most three fraction digits from the default
        // instance.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(' ');
        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(num);
    }

    public static String formating(double num) {
        // Keeps at most two decimals, drops trailing zeros and uses no grouping, so 3.14159 gives
        // "3.14" and 2.0 gives "2".
        return new DecimalFormat("0.##").format(num);
    }

    public static String getSelectedRadio(RadioGroup group, int step) {
        // With nothing checked the id is -1, no view is found and an empty string is returned;
        // otherwise the visible label is translated through getEtat.
        RadioButton radioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
        if (radioButton != null) {
            return getEtat(radioButton.getText().toString(), step);
        }
        else {
            return "";
        }
    }


    public static String getEtat(String etat, int step) {
        // step selects which set of French labels is compared, ignoring case, and the matching
        // internal constant is returned. An unknown step or an unmatched label falls through to an
        // empty string, and the good label is accepted in both step 1 and step 2.
        switch (step){
            case 1:
                if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_BAD_FR)) return Constants.EXPERTISE_OPTION_BAD;
                else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_GOOD_FR)) return Constants.EXPERTISE_OPTION_GOOD;
                else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_MIDDLE_FR)) return Constants.EXPERTISE_OPTION_MIDDLE;

                break;
            case 2:
                if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_BROKEN_FR)) return Constants.EXPERTISE_OPTION_BROKEN;
                else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_CRACKED_FR)) return Constants.EXPERTISE_OPTION_CRACKED;
                else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_STRIPED_FR)) return Constants.EXPERTISE_OPTION_STRIPED;
                else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_GOOD_FR)) return Constants.EXPERTISE_OPTION_GOOD;
                break;
            case 3:
                if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_FUNCTIONNAL_FR)) return Constants.EXPERTISE_OPTION_FUNCTIONNAL;
                else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_BROKEN_DOWN_FR)) return Constants.EXPERTISE_OPTION_BROKEN_DOWN;
                break;
            case 4:
                if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_YES_FR)) return Constants.EXPERTISE_OPTION_YES;
                else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_NO_FR)) return Constants.EXPERTISE_OPTION_NO;
                break;
        }

        return "";
    }

    public static int getRadioStep3(String etat) {
        // Works in the reverse direction when a screen is restored: the stored constant becomes a
        // 1-based position of the kind the checkRadiotype helpers take, or 0 for an unknown value.
        // Only the position matters here, so the order good, middle, bad need not match getEtat.
        if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_GOOD)) return 1;
        else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_MIDDLE)) return 2;
        else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_BAD)) return  3;

        return 0;
    }

    public static int getRadioStep4(String etat) {
        // Positions follow the order broken, cracked, striped, good, so radio ids must be passed
        // to the helper in that same order.
        if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_BROKEN)) return 1;
        else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_CRACKED)) return 2;
        else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_STRIPED)) return 3;
        else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_GOOD)) return  4;

        return 0;
    }

    public static int getRadioStep51(String etat) {
        // Only two values are recognised, functional as 1 and broken down as 2, and anything else
        // gives 0.
        if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_FUNCTIONNAL)) return 1;
        else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_BROKEN_DOWN)) return 2;


        return 0;
    }

    public static int getRadioStep52(String etat) {
        // Yes maps to 1 and no to 2; any other value gives 0, which selects nothing.
        if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_YES)) return 1;
        else if (etat.equalsIgnoreCase(Constants.EXPERTISE_OPTION_NO)) return 2;

        return 0;
    }


 public static void checkRadiotype5(RadioGroup radioGroup, int step, int checkValOne, int checkValTwo) {
        // Any position other than 1 or 2, including the 0 returned for unknown values, leaves the
        // group's current selection unchanged.
        switch (step) {
            case 1:

                radioGroup.check(checkValOne);
                break;

            case 2:
                radioGroup.check(checkValTwo);
                break;
        }
    }

    public static void checkRadiotype4(RadioGroup radioGroup, int step, int checkValOne, int checkValTwo, int checkValThree, int checkValFour) {
        // Positions 1 to 4 select the matching id in argument order, and any other value leaves
        // the group as it is.
        switch (step) {
            case 1:
                radioGroup.check(checkValOne);
                break;
            case 2:
                radioGroup.check(checkValTwo);
                break;
            case 3:
                radioGroup.check(checkValThree);
                break;
            case 4:
                radioGroup.check(checkValFour);
                break;
        }
    }

    public static void checkRadiotype3(RadioGroup radioGroup, int step, int checkValOne, int checkValTwo, int checkValThree) {
        // Positions 1 to 3 select the matching id in argument order, and 0 or any other value
        // changes nothing.
        switch (step) {
            case 1:
                radioGroup.check(checkValOne);
                break;

            case 2:
                radioGroup.check(checkValTwo);
                break;
            case 3:
                radioGroup.check(checkValThree);
                break;
        }

    }

    public static void checkRadiotype2(RadioGroup radioGroup, int step, int checkValYes, int checkValNo) {
        // 1 checks the yes id and 2 checks the no id; any other value keeps the existing
        // selection.
        switch (step) {
            case 1:
                radioGroup.check(checkValYes);
                break;
            case 2:
                radioGroup.check(checkValNo);
                break;
        }
    }

    /**
     * @param date
     * @return
     */
    public static Date parseDate(String date) {


        SimpleDateFormat sdf;
        Date d = null;
        // The pattern uses the default locale and lenient parsing, so an out-of-range day such as
        // 32 rolls into the next month instead of failing. Text that cannot be parsed is logged
        // and returns null.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }


    /**
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf;
        // Writes the same dd/MM/yyyy pattern that parseDate reads, so the output of one can be fed
        // to the other. A new formatter is made on each call, so no SimpleDateFormat is shared
        // between threads.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(date);
    }

    /**
     * @param editText
     * @return
     */
    public static boolean hasText(EditText editText) {

        // Only the empty string counts as no text, so input made only of spaces returns true.
        if (!editText.getEditableText().toString().equals("")) {

            return true;
        } else {
            return false;
        }

    }

    /**
     * @param nametest
     */
    public static void debuging(String nametest) {

        // Null messages are skipped, and any other message goes to the warning log under a fixed
        // tag.
        if (nametest != null) {
            Log.w("TAG", nametest);
        }

    }

    public static String printFile(String text) {
        File Root = Environment.getExternalStorageDirectory();
        // The same folder and file name are used on every call, so each write replaces the
        // previous content.
        File dir = new File(Root + "/BoxOne");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filePath = "error";
        // try-with-resources closes the writer even when writing fails. The path is assigned only
        // after write and flush succeed, so callers get "error" when writing failed.
        try (FileWriter filewriter = new FileWriter(Root + "/BoxOne/image_b64")) {

            filewriter.write(text);
            filewriter.flush();

            filePath = Root + "/BoxOne/image_b64";

        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;

    }


    /**
     * This is used to get the device primary email
     *
     * @param context
     * @return
     */
    public static String getDevicePrimaryEmail(Context context) {

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Accounts are checked in the order AccountManager returns them, and the first name that
        // matches the email pattern wins. Only accounts visible to the app are listed, and an
        // empty string means none matched.
        Account[] accounts = AccountManager.get(context).getAccounts();

        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }

        return "";
    }
}
