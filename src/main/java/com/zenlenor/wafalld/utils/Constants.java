/*
 * Holds app-wide constants plus a few mutable static fields shared across screens. The constants
 * include intent extra values, status and option keys, and picture request codes. French option
 * labels are listed beside their English keys. Endpoint URLs are built once from a base that a
 * system property can override. Two helpers return fresh lists of zone numbers and localized
 * damage types.
 */
package com.zenlenor.wafalld.utils;

import android.app.Activity;
import android.content.Context;

import com.zenlenor.wafalld.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class Constants {

	public static enum BundleTypes {
		SUBMIT, AUCTIONS, FIXED;
	}

	/**
	 * Constantes de l'activité des véhicules
	 */
	public static final int VEHICULES_ACTIVITY_EXTRA_AUCTIONS = 1;
	public static final int VEHICULES_ACTIVITY_EXTRA_FIXED_PRICE = 2;
	public static final int VEHICULES_ACTIVITY_EXTRA_SUBMISSIONS = 3;
	public static final int VEHICULES_ACTIVITY_EXTRA_SEARCH = 4;

	/**
	 * Compared as exact strings, so the space in "FIXED PRICE" is part of the value.
	 */
	public static final String BUNDLE_AUCTION = "AUCTION";
	public static final String BUNDLE_FIXED_PRICE = "FIXED PRICE";
	public static final String BUNDLE_SUBMIT = "SUBMIT";

	/**
	 * Profile labels are French text, including the accented "Salarié", and must match exactly.
	 */
	public static final String PROFIL_BUYER = "Acheteur";
	public static final String PROFIL_EXPERT = "Expert";
	public static final String PROFIL_SALARY_GROUP = "Salarié du groupe";

	/**
	 * Statuts des bundles d'un expert
	 */
	public static final String BUNDLE_EXPERT_PROGRESS = "status_progress";
	/**
	 * ActivityVehiculesExpertProgress sends BUNDLE_EXPERT_PROGRESS to the detail screen under the
	 * "bundle" extra.
	 */
	public static final String BUNDLE_EXPERT_PENDING = "status_pending";
	public static final String BUNDLE_EXPERT_COMPLETED = "status_completed";

	public static final String PICTURE_FACE = "front_view";
	public static final String PICTURE_RIGHT = "right_side_view";
	public static final String PICTURE_LEFT = "left_side_view";
	public static final String PICTURE_BACK = "back_view";
	public static final String PICTURE_INSIDE = "inside_view";

	/**
	 * Validation des options d'expertise
	 */
	public static final String EXPERTISE_OPTION_GOOD = "good";
	/**
	 * English option keys; each French label below shares its key's suffix, except STRIP_FR, which
	 * pairs with STRIPE.
	 */
	public static final String EXPERTISE_OPTION_FUNCTIONNAL = "functionnal";
	public static final String EXPERTISE_OPTION_TRENCHING = "trenching";
	public static final String EXPERTISE_OPTION_CHOC = "shock";
	public static final String EXPERTISE_OPTION_STRIPED = "striped";
	public static final String EXPERTISE_OPTION_STRIPE = "stripe";
	public static final String EXPERTISE_OPTION_CRACKED = "cracked";
	public static final String EXPERTISE_OPTION_BROKEN = "broken";
	public static final String EXPERTISE_OPTION_BROKEN_DOWN = "broken_down";
	public static final String EXPERTISE_OPTION_MIDDLE = "middle";
	public static final String EXPERTISE_OPTION_BAD = "bad";
	public static final String EXPERTISE_OPTION_YES = "yes";
	public static final String EXPERTISE_OPTION_NO = "no";

	public static final String EXPERTISE_OPTION_CHOC_FR = "choc";
	/**
	 * Several labels hold accented characters, so the source encoding must keep them intact.
	 */
	public static final String EXPERTISE_OPTION_STRIPED_FR = "rayé";
	public static final String EXPERTISE_OPTION_CRACKED_FR = "fêlé";
	public static final String EXPERTISE_OPTION_BROKEN_FR = "brisé";
	public static final String EXPERTISE_OPTION_BROKEN_DOWN_FR = "en panne";
	public static final String EXPERTISE_OPTION_MIDDLE_FR = "moyen";
	public static final String EXPERTISE_OPTION_GOOD_FR = "bon";
	public static final String EXPERTISE_OPTION_BAD_FR = "mauvais";
	public static final String EXPERTISE_OPTION_YES_FR = "oui";
	public static final String EXPERTISE_OPTION_NO_FR = "non";
	public static final String EXPERTISE_OPTION_TRENCHING_FR = "défoncement";
	public static final String EXPERTISE_OPTION_STRIP_FR = "rayure";
	public static final String EXPERTISE_OPTION_FUNCTIONNAL_FR = "fonctionnel";

	/**
	 * Informations des précharges et les sauvegardes des expertises
	 */
	public static final String PRE_SAVE = "preSave";
	public static final String SAVE = "save";

	public static final int LEVEL_HARD = 18;
	public static final int LEVEL_MIDIUM = 6;

	/**
	 * These fields are not final and stay null until code elsewhere assigns them.
	 */
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	public static ImageLoaderConfiguration config;
	public static File cacheDir;

	/**
	 * Config Server GCM
	 */
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Preference keys for storing the GCM registration id and the app version it was stored with.
	 */
	public static final String PROPERTY_REG_ID = "WafaLLD_registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final Random random = new Random();
	/**
	 * Named in milliseconds, so 2000 is two seconds.
	 */
	public static final int BACKOFF_MILLI_SECONDS = 2000;

	/**
	 * Mutable list shared by every screen; activities add themselves in onCreate.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();

	/**
	 * Flurry app key
	 */
	public static final String FLURRY = "YOUR_FLURRY_API_KEY";

	/**
	 * Charger la valeur de SharedPreferences
	 */
	public static final String SHARED_PREFERENCES_NAME = "wafa_vo_preferences";
	/**
	 * Key names inside the preferences file named by SHARED_PREFERENCES_NAME.
	 */
	public static final String SHARED_PREFERENCES_STATUS = "wafa_vo_preferences_status";
	public static final String SHARED_PREFERENCES_USERNAME_KEY = "wafa_vo_preferences_username";
	public static final String SHARED_PREFERENCES_PASSWORD_KEY = "wafa_vo_preferences_password";
	public static final String SHARED_PREFERENCES_NUMBER_OF_USES = "wafa_vo_preferences_number_of_uses";
	public static final String SHARED_PREFERENCES_AUTHENTIFICATION_USERNAME = "wafa_vo_preferences_authentification_username";
	public static final String SHARED_PREFERENCES_AUTHENTIFICATION_PASSWORD = "wafa_vo_preferences_authentification_password";
	public static final String SHARED_PREFERENCES_AUTHENTIFICATION_REMIND = "wafa_vo_preferences_authentification_remind";

	/**
	 * Read once when the class is initialized; every URL below built from URL_BASE is fixed at
	 * that moment, so setting the property later changes nothing.
	 */
	public static final String URL_BASE = System.getProperty("wafalld.url.base", "https://www.auto-market.example/api.php");
	public static final String URL_BUNDLES = URL_BASE + "/bundles";
	/**
	 * The path holds the literal token ":id:", which is not filled in here.
	 */
	public static final String URL_BUNDLE_VEHICULES = URL_BASE + "/bundle/:id:/vehicles";
	/**
	 * Not built from URL_BASE, so the system property does not change it.
	 */
	public static final String URL_FORGOT_PASSWD = "https://www.auto-market.example/forgot_password";
	public static final String URL_REGISTER = URL_BASE + "/users/buyer";
	public static final String URL_MODIFY_PROFIL = URL_BASE + "/users/buyer/update";
	public static final String URL_VERIFY_CREDENTIALS = URL_BASE + "/account/verify_credentials";
	public static final String URL_MTC = URL_BASE + "/mtc";
	public static final String URL_SEARCH_PARAMS = URL_BASE + "/research/data";
	public static final String URL_SEARCH_RESULTS = URL_BASE + "/research/result";
	public static final String URL_BEING_SUBMITS = URL_BASE + "/vehicles/being_submits";
	public static final String URL_CONDITIONS_GENERALES = URL_BASE + "/static/conditions_generales_de_vente";
	/**
	 * Also used as the shared-preferences key under which the expert data is cached.
	 */
	public static final String URL_EXPERTS = URL_BASE + "/expertises/get";
	public static final String URL_ADD_EXPERTISE = URL_BASE + "/expertise/add";
	public static final String URL_UPLOAD_IMAGE = URL_BASE + "/expert/upload_image";
	public static final String URL_TRANSACTIONS = URL_BASE + "/transaction";

	/**
	 * Nombre de tentatives d'accés aux Web services
	 */
	public static final int MAX_WS_CALL_ATTEMPTS = 2;

	/**
	 * Camera request codes run from 11 (face) to 15 (back). Each gallery code is its camera code
	 * times ten, e.g. RIGHT 12 becomes 120, so the two sets never collide.
	 */
	public static final int TAKE_PICTURE_RIGHT = 12;
	public static final int TAKE_PICTURE_LEFT = 13;
	public static final int TAKE_PICTURE_BACK = 15;
	public static final int TAKE_PICTURE_INSIDE = 14;
	public static final int TAKE_PICTURE_FACE = 11;

	public static final int TAKE_PICTURE_RIGHT_GALLERY = 120;
	public static final int TAKE_PICTURE_LEFT_GALLERY = 130;
	public static final int TAKE_PICTURE_BACK_GALLERY = 150;
	public static final int TAKE_PICTURE_INSIDE_GALLERY = 140;
	public static final int TAKE_PICTURE_FACE_GALLERY = 110;

	/**
	 * Builds a new list on each call: the header "Zone" followed by "1" to "17", 18 entries, so
	 * callers may change it freely.
	 */
	public static ArrayList<String> getZones() {

		ArrayList<String> values = new ArrayList<String>();

		values.add("Zone");
		values.add("1");
		values.add("2");
		values.add("3");
		values.add("4");
		values.add("5");
		values.add("6");
		values.add("7");
		values.add("8");
		values.add("9");
		values.add("10");
		values.add("11");
		values.add("12");
		values.add("13");
		values.add("14");
		values.add("15");
		values.add("16");
		values.add("17");

		return values;
	}

	/**
	 * Reads three localized strings from resources in a fixed order, so it needs a live Context.
	 */
	public static ArrayList<String> getTypes(Context context) {

		ArrayList<String> types = new ArrayList<String>();

		types.add(context.getString(R.string.defoncement));
		types.add(context.getString(R.string.choc));
		types.add(context.getString(R.string.rayure));

		return types;
	}
}
