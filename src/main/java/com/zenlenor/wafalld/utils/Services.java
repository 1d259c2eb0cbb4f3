/*
 * Wraps the app's calls to its web backend: each public method builds a URL from Constants, calls
 * one of the GET or POST helpers, and mostly turns the JSON reply into beans such as Lot,
 * ExpertBundle, Vehicule or User. The helpers send HTTP Basic credentials built as
 * "user:password", retry a failed request with a doubling sleep between attempts, and return the
 * body as a string or null. Many methods also pass the raw reply to Utils.saveToSharedPreferences
 * keyed by the request URL. The login variants save the credentials only after the reply parses.
 * Every public call blocks on the network and may sleep, so callers have to run them off the UI
 * thread.
 */
package com.zenlenor.wafalld.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.zenlenor.wafalld.R;
import com.zenlenor.wafalld.beans.ExpertBundle;
import com.zenlenor.wafalld.beans.Expertise;
import com.zenlenor.wafalld.beans.Lot;
import com.zenlenor.wafalld.beans.User;
import com.zenlenor.wafalld.beans.Vehicule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no fields; state outlives a call only through what Utils saves and, after
 * SSLVerification, the process-wide HttpsURLConnection defaults.
 */
public class Services {

	/**
	 * Posts params as a form body to URL and returns the body of the first reply with status 200.
	 * It returns null once every attempt fails, when the sleep is interrupted, or when building
	 * the form entity throws. With null userCredentials neither the Authorization nor the
	 * Content-Type header is set, and null params sends a post with no body.
	 */
	private static String callPostWebServiceAtUrl(Context context,
			String URL, Map<String, String> params, String userCredentials) {
		// A new client per call, reused across the retries; the finally block shuts its connection
		// manager down when the call ends.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			HttpPost httpost = new HttpPost(URL);
			if(userCredentials!=null){
				// NO_WRAP keeps the Base64 text on one line, because a line break inside a header
				// value would split the header.
				httpost.setHeader("Authorization",  "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP));
				httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			if (params!=null){
				Iterator<Entry<String, String>> it = params.entrySet().iterator();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				while (it.hasNext()) {
					Entry<String, String> pairs = it.next();
					nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
				}
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}
			int maxRetry = Constants.MAX_WS_CALL_ATTEMPTS;
			// The first sleep is the base delay plus a random jitter drawn with nextInt(1000), so
			// retries from different devices do not land at the same moment.
			long backoff = Constants.BACKOFF_MILLI_SECONDS + Constants.random.nextInt(1000);
			 // Attempts run from 1 to maxRetry: with three attempts the loop sleeps after the
			 // first and second failures and returns null when the third fails, so the last
			 // attempt is never followed by a sleep.
			 for (int i = 1; i <= maxRetry; i++) {
		            Log.d(context.getString(R.string.app_name),
		                    "Attempt #" + i + " to call service : " + URL);
		            try {
		                HttpResponse response = httpClient.execute(httpost);
		                int status = response.getStatusLine().getStatusCode();
		                Utils.debuging(status +"  1");
			            // Any status other than 200, including other 2xx codes, is printed and
			            // turned into an IOException so it follows the same retry path as a
			            // network error.
			            if (status != HttpStatus.SC_OK) {
			            	String content = Utils.convertStreamToString(response.getEntity().getContent());
			            	System.err.println("Server Response " + content);
			            	throw new IOException("Post failed with error code " + status);
			            }
			            // The entity stream is read here only on success; on failure it has
			            // already been consumed by the print above.
			            return Utils.convertStreamToString(response.getEntity().getContent());
		            } catch (IOException e) {
		                if (i == maxRetry) {
		                    return null;
		                }
		                try {
		                    Log.d(context.getString(R.string.app_name),
		                            "Sleeping for " + backoff + " ms before retry");
		                    Thread.sleep(backoff);
		                    // If the base were 2000 ms and the jitter 300, the sleeps would run
		                    // 2300 ms, then 4600 ms, then 9200 ms.
		                    backoff *= 2;
		                } catch (InterruptedException ex) {
		                    Log.d(context.getString(R.string.app_name),
		                            "Thread interrupted: abort remaining retries!");
		                    // Thread.sleep clears the interrupt flag when it throws, so it is set
		                    // again here for code further up the stack to see.
		                    Thread.currentThread().interrupt();
		                    return null;
		                }
		            }
		        }

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the returns inside the loop, so no connection is left
			// open after the call.
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only after the outer catch handled an IOException, or when maxRetry is below 1
		// and the loop never runs.
		return null;
	}

	
	
	
	
	/**
	 * Installs process-wide defaults for HttpsURLConnection: a socket factory whose server check
	 * delegates to the platform trust manager, and a hostname verifier that delegates to the
	 * previous default. It then opens url and writes its body to standard output one character at
	 * a time. Failures propagate to the caller as exceptions. The DefaultHttpClient helpers in
	 * this class do not go through HttpsURLConnection, so these defaults leave them unchanged.
	 */
	public static void SSLVerification(String url) throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trusted certificates.
		tmf.init((KeyStore) null);
		// The cast expects the first manager returned to be the X509 one and throws
		// ClassCastException otherwise.
		final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
		 TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] certs,
					String authType) {
				Log.i("Auth type", "SSL checkClientTrusted auth type : **** "
						+ authType);
			}

			public void checkServerTrusted(X509Certificate[] certs,
					String authType) throws CertificateException {
				Log.i("Auth type", "SSL checkServerTrusted type : **** "
						+ authType);
				// Server chains are accepted or rejected exactly as the platform default decides;
				// the wrapper only adds a log line.
				defaultTrustManager.checkServerTrusted(certs, authType);
			}
		} };

		// Install the trust manager, which checks servers against the platform trust store
		SSLContext sc = SSLContext.getInstance("SSL");
		// A null first argument means no key managers, so connections through this context present
		// no client certificate.
		sc.init(null, trustManagers, new java.security.SecureRandom());
		// Replaces the factory for every HttpsURLConnection opened later in the process, not only
		// the connection below.
		HttpsURLConnection
				.setDefaultSSLSocketFactory(sc.getSocketFactory());

		// Host names are checked by the platform's default verifier
		final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return defaultHostnameVerifier.verify(hostname, session);
			}
		};
		// Like the socket factory, this default applies to every later HttpsURLConnection in the
		// process.
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

		// Read the URL and print its content
		URLConnection con = new URL(url).openConnection();
		// Without a charset argument the reader decodes with the platform default charset.
		Reader reader = new InputStreamReader(con.getInputStream());
		try {
			while (true) {
				int ch = reader.read();
				if (ch == -1) {
					break;
				}
				// Each value is one UTF-16 unit, so a character outside the basic plane prints as
				// two surrogate units in a row.
				System.out.print((char) ch);
			}
		} finally {
			reader.close();
		}
	}
	
	
	
	
	/**
	 * Performs the same trust setup as SSLVerification, without the logging, without changing the
	 * hostname verifier and without opening a connection. A checked exception during setup is
	 * printed, and the earlier default socket factory stays in place.
	 */
	private static void installDefaultCertificateChecking() {
	    try {
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        tmf.init((KeyStore) null);
	        final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
	        TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {

	            @Override
	            public X509Certificate[] getAcceptedIssuers() {
	                return null;
	            }

	            @Override
	            public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
	                // Client certificates are not checked
	            }

	            @Override
	            public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
	                defaultTrustManager.checkServerTrusted(arg0, arg1);
	            }
	        } };

	        SSLContext sc = SSLContext.getInstance("SSL");

	        sc.init(null, trustManagers, new java.security.SecureRandom());

	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

	    } catch (KeyManagementException e) {
	        e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (KeyStoreException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Sends a Basic-authenticated GET and returns the first body with status 200, or null after
	 * the last failed attempt or an interrupted sleep. userCredentials is read without a null
	 * check, so it has to be non-null. A non-200 reply whose JSON has an errors array with code
	 * "402" or "401" shows a message through Utils. That needs context to be an Activity;
	 * otherwise the cast throws and the exception is only printed.
	 */
	private static String callGETWebServiceAtUrl(Context context,
			String URL, String userCredentials) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(URL);
		httpget.setHeader("Authorization",  "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP));
		httpget.setHeader("Content-Type", "application/json");
		
		try {
			int maxRetry = Constants.MAX_WS_CALL_ATTEMPTS;
			long backoff = Constants.BACKOFF_MILLI_SECONDS + Constants.random.nextInt(1000);
			for (int i = 1; i <= maxRetry; i++) {
				Log.d(context.getString(R.string.app_name),
						"Attempt #" + i + " to call service : " + URL);
				try {
					HttpResponse response = httpClient.execute(httpget);
					int status = response.getStatusLine().getStatusCode();
					if (status != HttpStatus.SC_OK) {
						String content = Utils.convertStreamToString(response
								.getEntity().getContent());
						// The inner catch also covers bodies that are not JSON, so a plain error
						// page still reaches the IOException below and is retried.
						try {
							System.err.println(content);
							JSONObject jsonContent = new JSONObject(content);
							// Entries are checked in order: with errors
							// [{"code":"401"},{"code":"402"}] the wrong-credentials message shows
							// first, then the blocked-account one.
							if (jsonContent.has("errors")) {
								JSONArray jsonArrayError = jsonContent
										.getJSONArray("errors");
								for (int j = 0; j < jsonArrayError.length(); j++) {
									if (jsonArrayError.getJSONObject(j).has("code")) {
										if (jsonArrayError.getJSONObject(j)
												.getString("code").equals("402")) {
											Utils.showToastOnUiTread((Activity)context, "Votre compte est temporairement bloqué !");
										}else if(jsonArrayError.getJSONObject(j)
												.getString("code").equals("401")){
											Utils.showToastOnUiTread((Activity)context, "Compte ou mot de passe erroné !");
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The loop repeats the same request after this, so the same credentials
						// are sent again on each attempt and a message can appear once per
						// attempt.
						throw new IOException("Post failed with error code "
								+ status);
					}
					return Utils.convertStreamToString(response.getEntity()
							.getContent());
				} catch (IOException e) {
					if (i == maxRetry) {
						return null;
					}
					try {
						Log.d(context.getString(R.string.app_name),
								"Sleeping for " + backoff + " ms before retry");
						Thread.sleep(backoff);
						backoff *= 2;
					} catch (InterruptedException ex) {
						Log.d(context.getString(R.string.app_name),
								"Thread interrupted: abort remaining retries!");
						Thread.currentThread().interrupt();
						return null;
					}
				}
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only when maxRetry is below 1.
		return null;
	}

	/**
	 * Fetches a document without credentials and returns the string under the reply's "content"
	 * key, also saved under the key "cgws". The status code is not checked, so any reply whose
	 * body is JSON with "content" is accepted.
	 */
	public static String callGETWebServiceConditionGenerales(Context context,
			String URL) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(URL);
		httpget.setHeader("Content-Type", "application/json");
		try {
			int maxRetry = Constants.MAX_WS_CALL_ATTEMPTS;
			long backoff = Constants.BACKOFF_MILLI_SECONDS + Constants.random.nextInt(1000);
			for (int i = 1; i <= maxRetry; i++) {
				Log.d(context.getString(R.string.app_name),
						"Attempt #" + i + " to call service : " + URL);
				try {
					HttpResponse response = httpClient.execute(httpget);
					HttpEntity entity = response.getEntity();
					// A body that is not JSON or lacks "content" throws JSONException, which is
					// printed, and the loop moves to the next attempt without sleeping. Only an
					// IOException leads to the backoff, and after the last such attempt the method
					// returns null.
					try {
						String content = Utils.convertStreamToString(entity
								.getContent());
						System.err.println(content);
						JSONObject jobj = new JSONObject(content);
						if (jobj.has("content")) {
							System.err.println("json objet : " + jobj.getString("content"));
						}
						// getString throws when the key is missing, so the has check above only
						// decides whether the log line is printed.
						String contentcg = jobj.getString("content");
						Utils.saveToSharedPreferences(context, "cgws", contentcg);
						return contentcg;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					if (i == maxRetry) {
						return null;
					}
					try {
						Log.d(context.getString(R.string.app_name),
								"Sleeping for " + backoff + " ms before retry");
						Thread.sleep(backoff);
						backoff *= 2;
					} catch (InterruptedException ex) {
						Log.d(context.getString(R.string.app_name),
								"Thread interrupted: abort remaining retries!");
						Thread.currentThread().interrupt();
						return null;
					}
				}
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Sends the given credentials to the bundles URL and saves the raw reply keyed by that URL
	 * before parsing. The credentials are saved only if the reply parses as a JSON array into a
	 * non-null list. Any failure returns null, and a reply that did arrive stays saved.
	 */
	public static ArrayList<Lot> login(Context context, String username,
			String password) {
		String URL = Constants.URL_BUNDLES;
		String userCredentials = username+":"+password;
		String response = callGETWebServiceAtUrl(context, URL, userCredentials);
		if (response != null) {
			System.err.println("Server Response = " + response);
			Utils.saveToSharedPreferences(context, URL, response);
			try {
				JSONArray jsonArrayBundle = new JSONArray(response);
				ArrayList<Lot> listLot = Lot.parseBundles(jsonArrayBundle);
				if (listLot != null) {
					Utils.saveUserCredentials(context, username, password);
					return listLot;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Fetches the bundles again with the stored credentials and only saves the reply; nothing is
	 * parsed, and a failed call leaves the earlier saved reply untouched.
	 */
	public static void refresh(Context context) {
		String URL = Constants.URL_BUNDLES;
		String response = callGETWebServiceAtUrl(context, URL, Utils.readUserCredentials(context));
		if (response != null) {
				System.err.println("Server Response = " + response);
			Utils.saveToSharedPreferences(context, URL, response);
		}
	}

	/**
	 * Uses the stored credentials against the experts URL and parses a JSON object rather than an
	 * array; no credentials are saved here.
	 */
	public static ArrayList<ExpertBundle> loginExpert(Context context) {
		String URL = Constants.URL_EXPERTS;
		String response = callGETWebServiceAtUrl(context, URL, Utils.readUserCredentials(context));
		if (response != null) {
			System.err.println("Server Response = " + response);
			Utils.saveToSharedPreferences(context, URL, response);

			try {
				JSONObject jsonObject = new JSONObject(response);
				ArrayList<ExpertBundle> listexpertise = ExpertBundle.parseExpertBundles(jsonObject);
				if ((listexpertise != null)) {
					return listexpertise;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	return null;
	}
	
	/**
	 * Follows the same flow as login but against the experts URL with an object reply; the
	 * credentials are saved only when parseExpertBundles returns non-null.
	 */
	public static ArrayList<ExpertBundle> loginExpert(Context context, String username,
			String password) {
		String URL = Constants.URL_EXPERTS;
		String userCredentials = username+":"+password;
		String response = callGETWebServiceAtUrl(context, URL, userCredentials);
		if (response != null) {
			System.err.println("Server Response = " + response);
			Utils.saveToSharedPreferences(context, URL, response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				ArrayList<ExpertBundle> listexpertise = ExpertBundle.parseExpertBundles(jsonObject);
				if (listexpertise!=null) {
					Utils.saveUserCredentials(context, username, password);
					return listexpertise;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Does for the experts URL what refresh does for bundles: fetch with stored credentials and
	 * save the raw reply.
	 */
	public static void refreshExpertises(Context context) {
		String URL = Constants.URL_EXPERTS;
		String response = callGETWebServiceAtUrl(context, URL, Utils.readUserCredentials(context));
		if (response != null) {
			System.err.println("Server Response = " + response);
			Utils.saveToSharedPreferences(context, URL, response);
		}
	}

	/**
	 * Posts the registration JSON as a single json_data form field with null credentials, so no
	 * Authorization header is sent. Returns true only when the reply holds a "success" object
	 * whose "code" is 200. A missing key, a body that is not JSON, or a failed call gives false.
	 */
	public static Boolean register(Context context,
			String email, String password, String firstName, String lastName,
			String address, String city, String phone, String zipCode) {
		
		final String json = Utils.getRegisterJson(email, password, firstName, lastName,
				address, city, phone, zipCode);
		// Parsing here only feeds the log; a malformed json string is still sent.
		try {
			System.err.println(new JSONObject(json));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String URL = Constants.URL_REGISTER;
		// The anonymous HashMap subclass fills itself in an instance initializer; serialVersionUID
		// is declared because HashMap is Serializable.
		String response = callPostWebServiceAtUrl(context, URL, new HashMap<String, String>() {
					private static final long serialVersionUID = 1L;
					{
						put("json_data", json);
					}					
				},null);
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("success")) {
					// This 200 is a value inside the body, separate from the HTTP status that
					// callPostWebServiceAtUrl has already required to be 200.
					if (jsonObject.getJSONObject("success").getInt("code") == 200) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Replaces the ":id:" placeholder in the URL template with id, so each bundle's reply is saved
	 * under its own URL.
	 */
	public static ArrayList<Vehicule> getBundleVehicules(Context context, String id) {
		String URL = Constants.URL_BUNDLE_VEHICULES.replace(":id:", id);
		String response = callGETWebServiceAtUrl(context, URL, Utils.readUserCredentials(context));
		System.out.println("***** response:   " + response);
		if (response != null) {
			
			Utils.saveToSharedPreferences(context, URL, response);
			
			try {
				JSONArray arrayVehicules = new JSONArray(response);
				ArrayList<Vehicule> listVehicules = Vehicule.parseVehicules(arrayVehicules);
				
				// The loop only logs each item and its key count; it does not affect the returned
				// list.
				for (int i = 0; i < arrayVehicules.length(); i++) {
					JSONObject jsonVehicule = arrayVehicules.getJSONObject(i);
					Log.d("vehicules log ", "vehicules :"  + jsonVehicule.toString() + " " + jsonVehicule.length());
				}
				
				return listVehicules;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * Works like getBundleVehicules for the fixed submissions URL, without the per-item logging.
	 */
	public static ArrayList<Vehicule> getBundleVehiculesBeingSubmits(Context context) {
		String URL = Constants.URL_BEING_SUBMITS;
		String response = callGETWebServiceAtUrl(context, URL, Utils.readUserCredentials(context));
		if (response != null) {
			Utils.saveToSharedPreferences(context, URL, response);
			try {
				JSONArray arrayVehicules = new JSONArray(response);
				return Vehicule.parseVehicules(arrayVehicules);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	

	/**
	 * Uses the stored credentials; parseUser runs twice, once for the debug line and once for the
	 * result, and a JSONException from either returns null.
	 */
	public static User getProfilInformations(Context context) {
		String URL = Constants.URL_VERIFY_CREDENTIALS;
		String response = callGETWebServiceAtUrl(context, URL, Utils.readUserCredentials(context));
		Utils.debuging(response);
		 
		if (response != null) {
			Utils.saveToSharedPreferences(context, URL, response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				Utils.debuging(User.parseUser(jsonObject).toString());
				return User.parseUser(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Checks the given credentials against the same URL; unlike login, this variant does not save
	 * them.
	 */
	public static User getProfilInformations(Context context, String username,
			String password) {
		String URL = Constants.URL_VERIFY_CREDENTIALS;
		String userCredentials = username+":"+password;
		String response = callGETWebServiceAtUrl(context, URL, userCredentials);
		Utils.debuging(response);
		if (response != null) {
			Utils.saveToSharedPreferences(context, URL, response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				Utils.debuging(User.parseUser(jsonObject).toString());
				return User.parseUser(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Saves the reply and returns it unparsed; null when the call fails.
	 */
	public static String getSearchParameters(Context context){
		String URL = Constants.URL_SEARCH_PARAMS;
		String response = callGETWebServiceAtUrl(context, URL, Utils.readUserCredentials(context));
		if (response != null) {
			Utils.saveToSharedPreferences(context, URL, response);
			return response;
		}
		return null;
	}

	
	/**
	 * Posts the search JSON as json_data with the stored credentials and parses the reply as a
	 * vehicle array. Unlike the GET lookups, the reply is not saved. Any exception while parsing
	 * is printed and gives null.
	 */
	public static ArrayList<Vehicule> getSearchResults(Context context, final String json) {
		try {
			System.err.println(new JSONObject(json));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String response = callPostWebServiceAtUrl(context, Constants.URL_SEARCH_RESULTS, new HashMap<String, String>() {
					private static final long serialVersionUID = 1L;
					{
						put("json_data", json);
					}					
				},Utils.readUserCredentials(context));
		
		try {
			if (response != null) {
				JSONArray jsonArray = new JSONArray(response);
				return Vehicule.parseVehicules(jsonArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Runs the same post-and-retry flow as callPostWebServiceAtUrl, written out inline for the
	 * transactions URL with the stored credentials, and returns the raw reply. An exception
	 * outside the inner retry catch, such as a failure to build the form entity, returns null with
	 * nothing printed.
	 */
	public static String getTransactionResults(Context context, final String json) {
		try {
			System.err.println(new JSONObject(json));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params =  new HashMap<String, String>() {
					private static final long serialVersionUID = 1L;
					{
						put("json_data", json);
					}					
				};
		// Created before the try so the finally can always shut it down.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {

			HttpPost httpost = new HttpPost(Constants.URL_TRANSACTIONS);
			 String userCredentials = Utils.readUserCredentials(context);
			if(userCredentials!=null){
				httpost.setHeader("Authorization",  "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP));
				httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			Iterator<Entry<String, String>> it = params.entrySet().iterator();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			while (it.hasNext()) {
				Entry<String, String> pairs = it.next();
				nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
			}
			httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			int maxRetry = Constants.MAX_WS_CALL_ATTEMPTS;
			long backoff = Constants.BACKOFF_MILLI_SECONDS + Constants.random.nextInt(1000);
			 for (int i = 1; i <= maxRetry; i++) {
		            Log.d(context.getString(R.string.app_name),
		                    "Attempt #" + i + " to call service : " + Constants.URL_TRANSACTIONS);
		            try {
		                HttpResponse response = httpClient.execute(httpost);
		                int status = response.getStatusLine().getStatusCode();

		            	
			            // A non-200 status becomes an IOException so it shares the retry path with
			            // network errors.
			            if (status != HttpStatus.SC_OK) {
			            	String content = Utils.convertStreamToString(response.getEntity().getContent());
			            	System.err.println("Server Response " + content);
			            	throw new IOException("Post failed with error code " + status);
			            }
			            return Utils.convertStreamToString(response.getEntity().getContent());
		            } catch (IOException e) {
		                if (i == maxRetry) {
		                    return null;
		                }
		                try {
		                    Log.d(context.getString(R.string.app_name),
		                            "Sleeping for " + backoff + " ms before retry");
		                    Thread.sleep(backoff);
		                    backoff *= 2;
		                } catch (InterruptedException ex) {
		                    Log.d(context.getString(R.string.app_name),
		                            "Thread interrupted: abort remaining retries!");
		                    Thread.currentThread().interrupt();
		                    return null;
		                }
		            }
		        }

		} catch (Exception e) {
			
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
		
	}

	
	
	
	/**
	 * Fits bmp within 960 by 720, encodes it as JPEG at quality 90, and posts it as Base64 with
	 * the vehicle id and image_type. Returns the reply's "id" string, or null when the upload
	 * fails, the reply lacks "id", or any step throws.
	 */
	public static String callPostWebServicePictures(final Context context, final Bitmap bmp, final Vehicule vehicule, final String image_type ){
		try {	
			final int THUMBSIZE_WIDTH = 960;
			final int THUMBSIZE_HEIGHT = 720;
			// Scaled to fit within the bounds, keeping the photo's proportions
			float scale = Math.min((float) THUMBSIZE_WIDTH / bmp.getWidth(), (float) THUMBSIZE_HEIGHT / bmp.getHeight());
			// A 1920x1080 photo gets scale min(0.5, 0.667) = 0.5 and becomes 960x540. A 400x300
			// photo gets 2.4 and is enlarged to 960x720, because the scale is not capped at 1. The
			// false flag turns off filtering.
			Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
					Math.round(bmp.getHeight() * scale), false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmpScaled.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			// Base64.DEFAULT adds line breaks to the output; the form entity later percent-encodes
			// them along with '+' and '/'.
			final String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

				String response;
				// Appending "" turns the id into a string whatever its numeric type.
				String id = vehicule.getId()+"";
				Map<String,String> params = new HashMap<String,String>();
				params.put("vehicle", id);
				params.put("photo", encodedImage);
				params.put("type", image_type);

				response = callPostWebServiceAtUrl(context,
						Constants.URL_UPLOAD_IMAGE,
						params,
						Utils.readUserCredentials(context));
				Utils.debuging(response);
				if (response != null) {

					try {
						return new JSONObject(response).getString("id");

					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}	
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts an expertise report with kilometers, the action_save value and the expertise id, and
	 * returns the raw reply or null. The json_data value is URL-encoded here and then form-encoded
	 * again by the entity, so it reaches the server encoded twice.
	 */
	public static String sendExpertiseRapport(final Context context, final String json,
			final Expertise expertise, final String acation_save, final String kilometers) {
		try {
			System.err.println(new JSONObject(json));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		 // If the encoding throws, params stays null and the post goes out with no body.
		 Map<String,String> params = null;
		try {
			params = new HashMap<String,String> () {
			private static final long serialVersionUID = 1L;
			{
				put("kilometers", kilometers);
				put("json_data", URLEncoder.encode(json, "utf8"));
				put("id", expertise.getId()+"");
				Logcat.d("id " + expertise.getId());
				put("action_save", acation_save);
			}					
				};
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		String response = callPostWebServiceAtUrl(context,
				Constants.URL_ADD_EXPERTISE, params, Utils.readUserCredentials(context));
		if (response != null) {
			try {
					Utils.debuging(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	


	/**
	 * Posts the profile JSON as json_data with the stored credentials and returns the raw reply,
	 * or null on failure.
	 */
	public static String sendModifingProfil(Context context, final String json) {
		try {
			System.err.println(new JSONObject(json));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String response = callPostWebServiceAtUrl(context,
				Constants.URL_MODIFY_PROFIL, new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("json_data", json);
			}					
		}, Utils.readUserCredentials(context));

		if (response != null) {
			return response;
		}
		return null;
	}

	/**
	 * Posts the fixed amount value with the stored credentials and returns the raw reply, which is
	 * also logged at error level.
	 */
	public static String payedByMTC(Context context) {
		String response = callPostWebServiceAtUrl(context,
				Constants.URL_MTC, new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("amount", "5000");
			}					
		},Utils.readUserCredentials(context));

		if (response != null) {
			Logcat.e(response);
			return response; 
		}
		return null;
	}

	/**
	 * Appends token and os as query parameters to the credentials URL without URL-encoding, so the
	 * token must not contain characters reserved in a query string; returns the raw reply or null.
	 */
	public static String registerToken(Context context, String token) {
		
		String parameters = "?token="+token+"&os=android";
		return callGETWebServiceAtUrl(context, (Constants.URL_VERIFY_CREDENTIALS+parameters), Utils.readUserCredentials(context));
	}

}
