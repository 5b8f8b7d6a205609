/*
 * Client for one HTTP web service. Public methods check the inputs they need, build a form map,
 * and wrap a POST to API_URL plus an "?op=" name in a RoboSpice request that the caller's
 * SpiceManager runs off the calling thread. Each RequestListener turns the outcome into a
 * ResourceCallback call with a success flag and a payload. Many listeners also write the returned
 * user ticket, or other fields, into a Profile or the shared InstanceInfo singleton. Inputs
 * rejected before any network call are reported through objects from fail or failWSResponse. The
 * single instance also holds a user map read from SharedPreferences and a userTicket field that
 * loginWithUsernamePassword sets and topUp reads.
 */
package com.belderen.ws;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belderen.MSCApplication;
import com.belderen.ResourceCallback;
import com.belderen.components.DialogManager;
import com.belderen.enums.APIError;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;
import com.belderen.models.PurchaseItem;
import com.belderen.models.ws.CountryList;
import com.belderen.models.ws.CountryRate;
import com.belderen.models.ws.SupportList;
import com.belderen.models.ws.WSContactCost;
import com.belderen.models.ws.WSCredenziali;
import com.belderen.models.ws.WSInfo;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Tools;
import com.belderen.utils.Vars;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * The constructor is private, so the only instance is the one from getInstance. The request
 * methods are instance methods, which lets their anonymous requests call prepareRestTemplate and
 * read the shared constants and the userTicket field.
 */
public class DataManager {

	public Integer idCountry;
	public String cli;
	public String pushtoken;

	/**
	 * Set only by loginWithUsernamePassword when the server accepts the login, and read by topUp.
	 * Most other calls read the ticket from a Profile instead.
	 */
	public String userTicket;
	public String userCredit;
	public String numberToCall;

	/**
	 * Built lazily by getInstance and then returned on every later call.
	 */
	private static DataManager dataManager = null;
	/**
	 * Both debug flags are constant true, so every guarded Log call runs. Request logs print only
	 * the form keys, except the language lookups, which print the whole map.
	 */
	private static final Boolean DEBUG_POST_REQUESTS = true;
	private static final Boolean DEBUG_POST_RESPONSES = true;
	private static final String TAG = DataManager.class.getSimpleName();

	// user saved during registration
	public HashMap user;

	// server URL
	public static final String API_URL = System.getProperty("belderen.api.url", "https://api.callservice.example/WebService/WSService.aspx");

	/**
	 * Builds the instance on first use. The constructor reads SharedPreferences through
	 * MSCApplication.getInstance(), so the first call needs that application object to be
	 * available.
	 */
	public static DataManager getInstance() {
		if (dataManager == null) {
			dataManager = new DataManager();
		}
		return dataManager;
	}

	/**
	 * Name of the private SharedPreferences file that loadUser and isAuthenticated read and
	 * registerUser writes.
	 */
	public static final String PREFERENCES = "InnovationPartyPrefs"; // preferences
	public static final String GCM_REFRESH_DRINKS = "refreshDrinks";
	public static final String GCM_REFRESH_PHOTOS = "refreshPhotos";
	public static final String GCM_REFRESH_USER = "refreshUser";
	public static final String GCM_GENERIC_MESSAGE = "GCM_GENERIC_MESSAGE";
	public static final String DATA_CHANGED_NOTIFICATION = "DATA_CHANGED_NOTIFICATION";
	public static final String USER_CHANGED_NOTIFICATION = "USER_CHANGED_NOTIFICATION";
	public static final String COUNTDOWN_FINISHED_NOTIFICATION = "COUNTDOWN_FINISHED_NOTIFICATION";

	/**
	 * Cache lifetime of 1 * 60 * 1000 = 60,000 ms, one minute. It is used for the per-language
	 * lookups (countries, URLs, share texts, default messages, support list) and for contact rate,
	 * country rate and SMS cost.
	 */
	private final long DEFAULT_CACHE_DURATION = 1 * 60 * 1000;
	/**
	 * Costanti del WS utilizzate per crare l'url del servizio
	 */
	private final String WS_GETLISTCOUNTRIES = "WS_GetListCountries";
	/**
	 * Some methods build their URL as "?op=" + one of these constants. Others write the op name as
	 * a literal, and WS_Login and WS_TopUp have no constant here.
	 */
	private final String WS_REGISTER = "WS_Register";
	private final String WS_REGISTER_CALLBACK = "WS_RegisterCallBack";
	private final String WS_CHECKPINCODE = "WS_CheckPincode";
	private final String WS_GETSMSPASSWORD = "WS_GetSmsPassword";
	private final String WS_GETCREDIT = "WS_GetCredit";
	private final String WS_FASTCALL = "WS_FastCall";
	private final String WS_SENDSMS = "WS_SendSms";
	private final String WS_GETCONTACTRATE = "WS_GetContactRate";
	private final String WS_GETCOUNTRYRATE = "WS_GetCountryRate";
	private final String WS_GETALLCOUNTRIES = "WS_GetAllCountries";
	private final String WS_TOPUP_ANDROID = "WS_TopUp_Android";
	private final String WS_COMPLETEINFO = "WS_CompleteInfo";
	private final String WS_GETURLFAQ = "WS_GetUrlFaq";
	private final String WS_SENDQUESTION = "WS_SendQuestion";
	private final String WS_SENDFEEDBACK = "WS_SendFeedback";
	private final String WS_GETURLPRIVACY = "WS_GetUrlPrivacy";
	private final String WS_GETMESSAGESMS = "WS_GetMessageSms";
	private final String WS_SENDSMSFRIEND = "WS_SendSmsFriend";
	private final String WS_GETMESSAGEEMAIL = "WS_GetMessageEmail";
	private final String WS_SENDEMAILFRIEND = "WS_SendEmailFriend";
	private final String WS_GETMESSAGETWITTER = "WS_GetMessageTwitter";
	private final String WS_GETMESSAGEFACEBOOK = "WS_GetMessageFacebook";
	private final String WS_GETCOSTSMS = "WS_GetCostSms";
	private final String WS_GETDEFAULTMESSAGEFEEDBACK = "WS_GetDefaultMessageFeedback";
	private final String WS_GETDEFAULTMESSAGESUPPORT = "WS_GetDefaultMessageSupport";
	private final String WS_GETLISTSUPPORT = "WS_GetListSupport";

	public HashMap<Integer, Object> countryRatesCache;

	/**
	 * Runs once, from getInstance. loadUser fills the user map, so isAuthenticated finds it
	 * non-null afterwards.
	 */
	private DataManager() {
		countryRatesCache = new HashMap<Integer, Object>();
		loadUser();
	}

	/**
	 * Reconfigures the RestTemplate that RoboSpice hands to each request before it posts. The
	 * converter list is replaced by a single Jackson converter, and connect and read timeouts from
	 * Vars are applied when the request factory is one of two known Spring types. It changes and
	 * returns the same template, and returns null when given null.
	 */
	private RestTemplate prepareRestTemplate(RestTemplate template) {
		if (template == null) {
			Log.e(TAG, "ILLEGAL ARGUMENT: template is null");
			return null;
		}

		// The new list holds only this converter, so Jackson handles both the form maps sent as
		// request bodies and the replies that come back.
		List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
		MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();
		List<MediaType> types = new ArrayList<MediaType>();
		// Only text/html is declared as supported, so replies labelled text/html are parsed as
		// JSON. A reply with any other content type finds no matching converter for reading.
		types.add(MediaType.TEXT_HTML);
		jsonConverter.setSupportedMediaTypes(types);
		converters.add(jsonConverter);

		// customize template
		template.setMessageConverters(converters);
		ClientHttpRequestFactory requestFactory = template.getRequestFactory();
		// Timeouts are set per factory type. A factory of any other type keeps its own defaults.
		if (requestFactory instanceof HttpComponentsClientHttpRequestFactory) {
			HttpComponentsClientHttpRequestFactory httpRequestFactory = (HttpComponentsClientHttpRequestFactory) requestFactory;
			httpRequestFactory.setConnectTimeout(Vars.CONNECTION_TIMEOUT);
			httpRequestFactory.setReadTimeout(Vars.READ_TIMEOUT);
		} else if (requestFactory instanceof SimpleClientHttpRequestFactory) {
			SimpleClientHttpRequestFactory httpRequestFactory = (SimpleClientHttpRequestFactory) requestFactory;
			httpRequestFactory.setConnectTimeout(Vars.CONNECTION_TIMEOUT);
			httpRequestFactory.setReadTimeout(Vars.READ_TIMEOUT);
		}

		// done
		return template;
	}

	/**
	 * Copies six profile strings from preferences into a new user map, with "" for any key that is
	 * missing. After this runs the map always holds all six keys.
	 */
	private void loadUser() {

		// get sharedPreferences
		SharedPreferences prefs = MSCApplication
				.getInstance()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		// load the user from storage
		user = new HashMap();
		user.put("nome", prefs.getString("nome", ""));
		user.put("cognome", prefs.getString("cognome", ""));
		user.put("email", prefs.getString("email", ""));
		user.put("telefono", prefs.getString("telefono", ""));
		user.put("azienda", prefs.getString("azienda", ""));
		user.put("ruolo", prefs.getString("ruolo", ""));
	}

	/**
	 * True only when the user map exists and a non-empty "user_id" is stored. The id is read from
	 * preferences on every call, not from the in-memory map.
	 */
	public boolean isAuthenticated() {

		// get sharedPreferences
		SharedPreferences prefs = MSCApplication
				.getInstance()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		String txt = prefs.getString("user_id", ""); // loading token
		return user != null && txt != null && txt.length() > 0;
	}

	/**
	 * Stores the id returned by the server under "user_id", plus the six profile fields, each cast
	 * from args to String, and commits synchronously.
	 */
	private void registerUser(HashMap args, String responseId) {

		// get sharedPreferences
		SharedPreferences prefs = MSCApplication
				.getInstance()
				.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		// create editor for storing data
		SharedPreferences.Editor editor = prefs.edit();

		// store data
		editor.putString("user_id", responseId);
		editor.putString("nome", (String) args.get("nome"));
		editor.putString("cognome", (String) args.get("cognome"));
		editor.putString("email", (String) args.get("email"));
		editor.putString("telefono", (String) args.get("telefono"));
		editor.putString("azienda", (String) args.get("azienda"));
		editor.putString("ruolo", (String) args.get("ruolo"));
		// The promo code is optional. Spaces are removed and the value is stored only if text
		// remains: " AB 12 " becomes "AB12", while "   " stores nothing and leaves any earlier
		// value in place.
		String txtPromo = (String) args.get("codice_promozionale");
		if (txtPromo != null) {
			txtPromo = txtPromo.replace(" ", "");
			if (txtPromo.length() > 0) {
				editor.putString("codice_promozionale", txtPromo);
			}
		}
		// The graph id follows the same strip-and-skip rule as the promo code above.
		String txtGraph = (String) args.get("graph_id");
		if (txtGraph != null) {
			txtGraph = txtGraph.replace(" ", "");
			if (txtGraph.length() > 0) {
				editor.putString("graph_id", txtGraph);
			}
		}

		// save preferences
		editor.commit();
	}

	/**
	 * Returns a date 0 to 9 whole days before now. Math.random() * 10 truncates to num in 0..9;
	 * for example num = 3 subtracts 3 * 86,400,000 = 259,200,000 ms. The largest product,
	 * 777,600,000, still fits in an int.
	 */
	@Deprecated
	private Date createCustomDate() {
		int num = (int) (Math.random() * 10);
		long msDiff = System.currentTimeMillis() - (num * 86400000);
		return new Date(msDiff);
	}

	/**
	 * Fetches the country list with no form data. The latch is counted down inside the request,
	 * before loadDataFromNetwork returns, so a waiting thread is released before the listener gets
	 * the result.
	 */
	public void getListCountriesCallback(final SpiceManager manager,
			final CountDownLatch counter, final ResourceCallback callback) {

		// creo la richiesta per la lista delle country
		SpringAndroidSpiceRequest<CountryList> request = new SpringAndroidSpiceRequest<CountryList>(
				CountryList.class) {

			@Override
			public CountryList loadDataFromNetwork() {
				
				System.out.println(" -- getListCountriesCallback STARTED");

				// The template is reconfigured on every run, so the converter list and timeouts
				// are reset before each POST.
				RestTemplate restTemplate = prepareRestTemplate(this.getRestTemplate());

				CountryList countryList = null;

				// executing request
				try {
					// execute the request
					countryList = restTemplate.postForObject(API_URL
							+ "?op=WS_GetListCountries", null, CountryList.class);
					// Counted down here on success, and in the catch block below on a
					// RestClientException, so one run releases the latch once on either path.
					if (counter != null) {
						counter.countDown();
						System.out.println("Counter -- [1]");
					}
				} catch (RestClientException rce) {
					// The RestClientException is swallowed and null is returned. RoboSpice then
					// calls onRequestSuccess with null, which reports false to the callback.
					System.out.println(" ## " + rce.getMessage());
					if (counter != null) {
						counter.countDown();
					}
				}

				return countryList;
			}
		};

		// A fixed key with no parameters, since this request sends no form data.
		String cacheKey = "__countrieslist__";

		//
		manager.execute(request, cacheKey, -1L,
				new RequestListener<CountryList>() {
					// Reached only when RoboSpice fails the request itself. A RestClientException
					// never gets here, because the request turns it into a null result.
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						if (DEBUG_POST_RESPONSES)
							Log.e(TAG, "exception: "
									+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					// Success is a non-null list. The list is handed to the callback and not
					// stored anywhere here.
					@Override
					public void onRequestSuccess(final CountryList countryListResult) {
						if (DEBUG_POST_RESPONSES)
							Log.i(TAG, "result: " + countryListResult);

						// notify callback
						if (callback != null)
							callback.callback(countryListResult != null,
									countryListResult);
					}
				});
	}

	/**
	 * The list for the given language is cached for one minute under that language's key.
	 */
	public void getAllCountriesCallback(final SpiceManager manager, final Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		// Only the language part of the locale is sent, so two regional variants that share a
		// language get the same list.
		formData.put("language", locale.getLanguage());

		System.out.println(" Locale used: " + locale.getLanguage());

		// creo la richiesta per la lista delle country
		SpringAndroidSpiceRequest<CountryList> request = new SpringAndroidSpiceRequest<CountryList>(
				CountryList.class) {

			// Unlike getListCountriesCallback, exceptions are not caught here. A network error
			// therefore reaches onRequestFailure and the callback gets false.
			@Override
			public CountryList loadDataFromNetwork() throws Exception {

				// prepare the RestTemplate to execute the request
				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());

				// execute the request
				return restTemplate.postForObject(API_URL
						+ "?op=WS_GetAllCountries", formData, CountryList.class);

			};
		};

		// For example, language "it" gives "__allcountrieslist__it".
		String cacheKey = "__allcountrieslist__" + locale.getLanguage();

		//
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<CountryList>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						if (DEBUG_POST_RESPONSES)
							Log.e(TAG, "exception: "
									+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					// Success means the list is non-null. The list is only passed back; it is not
					// written to InstanceInfo as updateLanguageFull does.
					@Override
					public void onRequestSuccess(final CountryList countryListResult) {
						if (DEBUG_POST_RESPONSES)
							Log.i(TAG, "result: " + countryListResult);

						// notify callback
						if (callback != null)
							callback.callback(countryListResult != null,
									countryListResult);
					}
				});
	}

	/**
	 * Reports a completed in-app purchase by product id and purchase token, together with the
	 * profile's ticket. The ticket is read once, before the request is queued.
	 */
	public void topUpAndroid(final SpiceManager manager, final PurchaseItem purchaseItem,
			final Profile profile, final ResourceCallback callback) {

		// local variables
		final String userTicket = profile.getUserTicket();

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		// The three strings are put into the map now, so later changes to the profile or purchase
		// item do not alter this request.
		formData.put("userTicket", userTicket);
		formData.put("productId", purchaseItem.getProductId()); // purchase item
																// selected
		formData.put("token", purchaseItem.getPurchaseToken()); // purchase
																// token

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				WSResponse responseObject = restTemplate.postForObject(API_URL
						+ "?op=WS_TopUp_Android", formData, WSResponse.class);

				return responseObject;
			};
		};

		// One key per purchase token; token "abc" gives "__topUP__abc". RoboSpice can merge
		// pending requests that share a key, so the same purchase is not queued twice while one is
		// still running.
		String cacheKey = "__topUP__" + purchaseItem.getPurchaseToken();

		//
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					// The profile's ticket is overwritten before the error flag is read, so an
					// error reply still replaces it. The callback then gets the negated error flag
					// and the reply.
					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save user ticket inside profile
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);
					}
				});
	}

	/**
	 * Loads the localized data the app needs in one background request: the country list, FAQ and
	 * privacy URLs, the SMS, email, Facebook and Twitter share texts, and the support list. Each
	 * item is written to InstanceInfo as soon as it arrives. The callback gets true only when all
	 * eight replies were non-null and no exception occurred, and its payload is always null.
	 */
	public void updateLanguageFull(final SpiceManager manager, final Locale locale,
			final CountDownLatch counter, final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		// The same single-entry map, holding only the language code, is posted by all eight calls.
		formData.put("language", locale.getLanguage());

		System.out.println(" Locale used: " + locale.getLanguage());

		// loads countries, info urls, share messages and support list in one request
		SpringAndroidSpiceRequest<Boolean> request = new SpringAndroidSpiceRequest<Boolean>(
				Boolean.class) {

			@Override
			public Boolean loadDataFromNetwork() {

				System.out.println(" -- updateLanguageFull STARTED");

				//
				final InstanceInfo instanceInfo = InstanceInfo.getInstance();
				
				//
				boolean isAllOk = false;
				
				// isAllOk starts false and turns true only inside the first block. An exception
				// thrown before any reply therefore still ends with false.
				try {

					CountryList catchList;
					WSInfo catchInfo;
					SupportList catchSupportList;

					/* GET ALL COUNTRIES */
					{
						// The only place the flag becomes true. Any later null reply sets it
						// false, but the remaining calls still run. For example, a null FAQ reply
						// still lets privacy, messages and the support list be stored, and the
						// callback then gets false.
						isAllOk = true;
						
						// Each block fetches the template again and reconfigures it through
						// prepareRestTemplate. The calls run one after another on this worker
						// thread, so their order sets the order of the InstanceInfo updates.
						catchList = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetAllCountries", formData,
								CountryList.class);
						if (catchList != null) {
							instanceInfo.setAllCountries(catchList);
						} else {
							isAllOk = false;
						}
					}

					/* GET URL FAQ */
					{
						catchInfo = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetUrlFaq", formData,
								WSInfo.class);
						if (catchInfo != null) {
							instanceInfo.setFaqUrl(catchInfo.getInfoMessage());
						} else {
							isAllOk = false;
						}
					}

					/* GET URL PRIVACY */
					{
						catchInfo = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetUrlPrivacy", formData,
								WSInfo.class);
						if (catchInfo != null) {
							instanceInfo.setPrivacyUrl(catchInfo.getInfoMessage());
						} else {
							isAllOk = false;
						}
					}

					/* GET MESSAGE SMS */
					{
						catchInfo = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetMessageSms", formData,
								WSInfo.class);
						if (catchInfo != null) {
							instanceInfo.setMessageSms(catchInfo
									.getInfoMessage());
						} else {
							isAllOk = false;
						}
					}

					/* GET MESSAGE EMAIL */
					{
						catchInfo = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetMessageEmail", formData,
								WSInfo.class);
						if (catchInfo != null) {
							instanceInfo.setMessageEmail(catchInfo
									.getInfoMessage());
						} else {
							isAllOk = false;
						}
					}

					/* GET MESSAGE FACEBOOK */
					{
						catchInfo = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetMessageFacebook",
								formData, WSInfo.class);
						if (catchInfo != null) {
							instanceInfo.setMessageFacebook(catchInfo
									.getInfoMessage());
						} else {
							isAllOk = false;
						}
					}

					/* GET MESSAGE TWITTER */
					{
						catchInfo = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetMessageTwitter", formData,
								WSInfo.class);
						if (catchInfo != null) {
							instanceInfo.setMessageTwitter(catchInfo
									.getInfoMessage());
						} else {
							isAllOk = false;
						}
					}

					// define support list
					{
						catchSupportList = DataManager.this.prepareRestTemplate(
								this.getRestTemplate()).postForObject(
								API_URL + "?op=WS_GetListSupport", formData,
								SupportList.class);
						if (catchSupportList != null) {
							instanceInfo.setSupportList(catchSupportList);
						} else {
							isAllOk = false;
						}
					}

				} catch (Exception e) {

					// Any exception stops the remaining calls. Items already written to
					// InstanceInfo stay, and the request still completes normally with false
					// instead of failing.
					isAllOk = false;
					
					Log.w("callservice", " ##\u00a0Errore: " + e);
				}

				// Counted down once, after the sequence ends or after the first exception, so a
				// waiting thread is released on either path.
				if (counter != null) {
					counter.countDown();
					System.out.println("Counter -- [2]");
				}

				return isAllOk;
			};
		};

		String cacheKey = "";

		//
		manager.execute(request, cacheKey, -1L,
				new RequestListener<Boolean>() {
					// Reached only if RoboSpice itself fails the request, since
					// loadDataFromNetwork catches every Exception.
					@Override
					public void onRequestFailure(SpiceException spiceException) {

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					// The Boolean built in loadDataFromNetwork is passed straight through as the
					// success flag. There is no payload, because the data is already in
					// InstanceInfo.
					@Override
					public void onRequestSuccess(final Boolean result) {

						System.out.println("Syso: " + result);
						
						// notify callback
						if (callback != null)
							callback.callback(result, null);
					}
				});
	}

	/**
	 * Posts the caller's form map unchanged to WS_Register, with no local checks. Any reply
	 * replaces the profile's ticket, and success is the reply's negated error flag.
	 */
	public void registerWithData(final SpiceManager manager,
			final HashMap<String, String> formData, final Profile profile,
			final ResourceCallback callback) {

		// creo la richiesta per la registrazione
		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=WS_Register", formData, WSResponse.class);
			};
		};

		String cacheKey = "__register__";

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save user ticket inside profile
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);
					}
				});

	}

	/**
	 * Verifies the PIN for prefix + number in the given country. Local checks fail fast with a
	 * WSCredenziali that wraps a failWSResponse object. A server reply changes the profile only in
	 * the success branch below.
	 */
	public void checkPinCode(final SpiceManager manager, final String number,
			final String prefix, final String pin, final int countryId,
			final Profile profile, final String email,
			final ResourceCallback callback) {

		// compound cli as needed by webservice
		final String cli = prefix + number;

		// Checked before the cli, so when both the PIN and the number are missing the caller sees
		// the PIN error.
		if (pin == null || pin.isEmpty()) {
			if (callback != null)
				callback.callback(
						false,
						new WSCredenziali(
								failWSResponse(APIError.APIErrorPinCodeInvalid)));
			return;
		}

		// String concatenation never gives null, because a null part becomes the text "null". This
		// check therefore fails only when prefix and number are both empty strings: "" + "" gives
		// "".
		if (cli == null || cli.isEmpty()) {
			if (callback != null)
				callback.callback(false, new WSCredenziali(
						failWSResponse(APIError.APIErrorCLIInvalid)));
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		// The server gets the joined cli, the country id as decimal text (39 becomes "39"), and
		// the PIN.
		formData.put("cli", cli);
		formData.put("idCountry", String.valueOf(countryId));
		formData.put("pincode", pin);

		SpringAndroidSpiceRequest<WSCredenziali> request = new SpringAndroidSpiceRequest<WSCredenziali>(
				WSCredenziali.class) {

			@Override
			public WSCredenziali loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(
						API_URL + "?op=WS_CheckPincode", formData,
						WSCredenziali.class);
			};
		};

		String cacheKey = "__checkPin__";

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSCredenziali>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSCredenziali responseObject) {
						Log.i(TAG, "result: " + responseObject);

						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject);

						// Profile fields, the ticket among them, are written only when the nested
						// response is there and reports no error; otherwise the profile is left
						// as it was and the callback gets false.
						boolean success = false;
						// The reply has two levels. The outer WSCredenziali carries username,
						// password and number to call, while its nested WSResponse carries the
						// ticket and the error state.
						WSResponse profileResponse = responseObject != null ? responseObject
								.getResponse() : null;

						// save user ticket inside profile
						if (profileResponse != null && !profileResponse.isErrorMessage()) {
							success = true;

							// save data inside profile
							profile.setPrefix(prefix);
							profile.setNumber(number);
							profile.setEmail(email);
							profile.setCountryId(countryId);

							// response contains all infos needed
							profile.setUsername(responseObject.getUsername());
							profile.setPassword(responseObject.getPassword());
							profile.setNumberToCall(responseObject
									.getNumberToCall());
							profile.setUserTicket(profileResponse.getUserTicket());
						}

						// notify callback
						if (callback != null)
							callback.callback(success, responseObject);
					}
				});

	}

	/**
	 * Sends the given cli and country id. The profile's ticket is replaced by the returned one, if
	 * any, before the callback is notified.
	 */
	public void getRegisterCallback(final SpiceManager manager, final String cli,
			int countryId, final Profile profile, final ResourceCallback callback) {
		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		// cli is not checked here. Whatever the caller passes, null included, is put into the map.
		formData.put("cli", cli);
		formData.put("idCountry", String.valueOf(countryId));

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=WS_RegisterCallBack", formData, WSResponse.class);
			};
		};

		String cacheKey = "__checkPin__";

		/*
		 * execute the request
		 */

		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save user ticket inside profile
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null) {

							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());

							// notify callback
							if (callback != null)
								callback.callback(
										!responseObject.isErrorMessage(),
										responseObject);
						}
					}
				});

	}

	/**
	 * Asks the server for the SMS password for cli and country id. Unlike getRegisterCallback it
	 * leaves the profile untouched; the callback gets the reply and its negated error flag.
	 */
	public void getSmsPasswordCallback(final SpiceManager manager, final String cli,
			int countryId, final Profile profile, final ResourceCallback callback) {
		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("cli", cli);
		formData.put("idCountry", String.valueOf(countryId));

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=WS_GetSmsPassword", formData, WSResponse.class);
			};
		};

		String cacheKey = "__checkPin__";

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);
					}
				});
	}

	/**
	 * Logs in with username and password. Null or empty inputs are rejected locally with a fail
	 * map. Otherwise the reply is read as a plain map, success depends on its "ErrorCode", and the
	 * ticket goes to this object's userTicket field, not to a Profile.
	 */
	public void loginWithUsernamePassword(final SpiceManager manager,
			final String username, final String password,
			final ResourceCallback callback) {

		if (username == null || username.length() == 0) {
			if (callback != null)
				callback.callback(false, fail(APIError.APIErrorUsernameInvalid));
			return;
		}
		if (password == null || password.length() == 0) {
			if (callback != null)
				callback.callback(false, fail(APIError.APIErrorPasswordInvalid));
			return;
		}

		// set data to the form
		final HashMap formData = new HashMap() {
			{
				// The anonymous HashMap's initializer block runs once, when the map is built, and
				// reads the final username and password parameters.
				put("userName", username);
				put("password", password);
			}
		};

		// This request is later queued through the two-argument execute, with no cache key or
		// duration, unlike most requests here.
		SpringAndroidSpiceRequest<HashMap> request = new SpringAndroidSpiceRequest<HashMap>(
				HashMap.class) {

			@Override
			public HashMap loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=WS_Login", formData, HashMap.class);
			};
		};

		/*
		 * execute the request
		 */
		manager.execute(request, new RequestListener<HashMap>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				Log.e(TAG,
						"result: " + spiceException.getLocalizedMessage());

				// notify callback
				if (callback != null)
					callback.callback(false, null);
			}

			@Override
			public void onRequestSuccess(HashMap responseObject) {
				// Only the reply's keys are logged, never its values.
				Log.i(TAG, "result: " + responseObject.keySet());

				// the ticket is kept whether or not a callback is given
				{

					if (DEBUG_POST_RESPONSES)
						Log.d(TAG, "responseObject: "
								+ responseObject.keySet());

					// all ok?
					String errorCode = (String) responseObject.get("ErrorCode");
					// Both "00" and "01" count as success; any other code fails, for example "02".
					// Because equals is called on the literals, a missing "ErrorCode" simply
					// yields false.
					boolean success = "00".equals(errorCode)
							|| "01".equals(errorCode);

					if (success) {
						// save user ticket
						String uticket = (String) responseObject
								.get("UserTicket");
						if (uticket != null) {
							// Set only on success and only when the reply has a "UserTicket". A
							// failed login keeps the previous ticket.
							userTicket = uticket;
						} else {
							Log.e(TAG, "user ticket not found");
						}
					}

					// notify callback
					if (callback != null)
						callback.callback(success, responseObject);
				}
			}
		});

	}

	/**
	 * Fetches the account credit for the profile's ticket. On a reply without an error, the text
	 * from getMessage is stored as the profile's credit, and needBuyCreditDialog is called when a
	 * DialogManager is given. The callback then gets the reply.
	 */
	public void getCreditCallback(final SpiceManager manager, final Profile profile,
			final DialogManager dm, final ResourceCallback callback) {

		// This local shadows the userTicket field, so the ticket sent is the profile's, not the
		// one from login.
		String userTicket = profile.getUserTicket();

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						fail(APIError.APIErrorUserTicketInvalid));
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);

		// Queued later through the two-argument execute, with no cache key.
		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=WS_GetCredit", formData, WSResponse.class);
			};
		};

		/*
		 * execute the request
		 */
		manager.execute(request, new RequestListener<WSResponse>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				Log.e(TAG,
						"result: " + spiceException.getLocalizedMessage());

				// notify callback
				if (callback != null)
					callback.callback(false, null);
			}

			@Override
			public void onRequestSuccess(WSResponse responseObject) {
				if (DEBUG_POST_RESPONSES)
					Log.d(TAG, "responseObject: "
							+ responseObject.toString());

				// save the userTicket inside the profile
				profile.setUserTicket(responseObject.getUserTicket());
				// The ticket was already replaced just above, so an error reply still updates it.
				// Only the credit and the dialog depend on this flag.
				boolean success = !responseObject.isErrorMessage();

				if (success) {
					//
					profile.setCredit(responseObject.getMessage());

					//
					if (dm != null)
						dm.needBuyCreditDialog();
				}

				// notify callback
				if (callback != null)
					callback.callback(success, responseObject);
			}
		});
	}

	/**
	 * Starts a call to number using the profile's ticket. The ticket and the number are checked in
	 * that order, each failing with a fail map. A reply replaces the profile's ticket, and success
	 * is the negated error flag.
	 */
	public void fastCall(final SpiceManager manager, final String number,
			final Profile profile, final ResourceCallback callback) {

		String userTicket = profile.getUserTicket();

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						fail(APIError.APIErrorUserTicketInvalid));
			return;
		}

		if (number == null || number.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						fail(APIError.APIErrorDestinationNumberInvalid));
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);
		formData.put("destinationNumber", number);

		// Only the keys are logged, so the ticket and the number do not appear in the log.
		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=WS_FastCall", formData, WSResponse.class);
			};
		};

		// One cache entry per destination number; number "123456" uses "__fastCall__123456". -1L is
		// RoboSpice's always-expired duration, so the server is asked for every call.
		String cacheKey = "__fastCall__" + number;

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save user ticket
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);
					}
				});

	}

	/**
	 * Sends an SMS through the shared private sendSms, using the op name WS_SendSms.
	 */
	public void sendSms(SpiceManager manager, String message, String number,
			Context context, final ResourceCallback callback) {
		sendSms(manager, WS_SENDSMS, message, number, context, callback);
	}

	/**
	 * Same path as sendSms, but posts to WS_SendSmsFriend.
	 */
	public void sendSmsFriend(SpiceManager manager, String message,
			String number, Context context, final ResourceCallback callback) {
		sendSms(manager, WS_SENDSMSFRIEND, message, number, context, callback);
	}

	/**
	 * Shared by both SMS methods; PATH is the op name appended after "?op=". Inputs are checked in
	 * the order ticket, number, message, and the first missing one is reported through
	 * failWSResponse with nothing sent.
	 */
	private void sendSms(final SpiceManager manager, final String PATH,
			final String message, final String number, final Context context,
			final ResourceCallback callback) {

		// recupero profile
		final Profile profile = Profile.getInstance(context);

		// The Profile comes from the context, not from a parameter. That same instance supplies
		// the ticket sent now and receives the new ticket from the reply.
		String userTicket = profile.getUserTicket();

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null) {
				callback.callback(false,
						failWSResponse(APIError.APIErrorUserTicketInvalid));
			}
			return;
		}

		if (number == null || number.isEmpty()) {
			if (callback != null) {
				callback.callback(false, failWSResponse(APIError.APIErrorDestinationNumberInvalid));
			}
			return;
		}

		if (message == null || message.isEmpty()) {
			if (callback != null) {
				callback.callback(false, failWSResponse(APIError.APIErrorMessageInvalid));
			}
			return;
		}

		// The number goes through Tools.completeNumber only after validation, so the empty check
		// applies to the number as given by the caller, not to the completed one.
		final String completeNumber = Tools.completeNumber(context, number);

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);
		formData.put("destinationNumber", completeNumber);
		formData.put("message", message);

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {
				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(
						API_URL + "?op=" + PATH, formData, WSResponse.class);
			};
		};

		// No key: each message is posted on its own, never merged with another pending one.
		String cacheKey = null;

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save the userTicket into profile
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);

					}
				});

	}

	/**
	 * Fetches the call rate for number. A missing ticket or number gives false with a null
	 * payload, with no error object. A reply is cached for one minute per number and reported as
	 * success without its contents being checked.
	 */
	public void getContactRate(final SpiceManager manager, final String number,
			final Profile profile, final ResourceCallback callback) {

		String userTicket = profile.getUserTicket();

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						null);
			return;
		}

		if (number == null || number.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						null);
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);
		formData.put("destinationNumber", number);

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSContactCost> request = new SpringAndroidSpiceRequest<WSContactCost>(
				WSContactCost.class) {

			@Override
			public WSContactCost loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETCONTACTRATE, formData, WSContactCost.class);
			};
		};

		// One entry per number; "0612" gives "_contactRate_0612". The ticket is not part of the
		// key, so within the minute a different ticket asking about the same number gets the
		// cached reply.
		String cacheKey = "_contactRate_" + number;

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSContactCost>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSContactCost responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// notify callback
						if (callback != null)
							callback.callback(true,
									responseObject);
					}
				});
	}

	/**
	 * Fetches the rate for country cId, using a ticket passed in directly instead of one read from
	 * a Profile. Only the ticket is checked. The reply is cached for one minute per country and
	 * always reported as success.
	 */
	public void getCountryRate(final SpiceManager manager, int cId,
			final String userTicket, final ResourceCallback callback) {

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						fail(APIError.APIErrorUserTicketInvalid));
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);
		formData.put("idCountry", String.valueOf(cId));

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<CountryRate> request = new SpringAndroidSpiceRequest<CountryRate>(
				CountryRate.class) {

			@Override
			public CountryRate loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETCOUNTRYRATE, formData,
						CountryRate.class);
			};
		};

		// Keyed only by country id; 39 gives "__countryrate__39", whatever ticket is used.
		String cacheKey = "__countryrate__" + cId;

		System.out.println(" ----- Cache key is: " + cacheKey);

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<CountryRate>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(CountryRate responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// notify callback
						if (callback != null)
							callback.callback(true,
									responseObject);
					}
				});
	}

	/**
	 * Posts a payment string with the userTicket field set by loginWithUsernamePassword. Both
	 * values are checked for null or empty first. The reply map is passed back with success true,
	 * without reading any error code from it.
	 */
	public void topUp(SpiceManager manager, final String payString,
			final ResourceCallback callback) {

		if (userTicket == null || userTicket.length() == 0) {
			if (callback != null)
				callback.callback(false,
						fail(APIError.APIErrorUserTicketInvalid));
			return;
		}

		if (payString == null || payString.length() == 0) {
			if (callback != null)
				callback.callback(false,
						fail(APIError.APIErrorPayStringInvalid));
			return;
		}

		// set data to the form
		final HashMap formData = new HashMap() {
			{
				// Inside the anonymous HashMap, userTicket is the outer DataManager field, read
				// once when the map is built.
				put("userTicket", userTicket);
				put("payString", payString);
			}
		};

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<HashMap> request = new SpringAndroidSpiceRequest<HashMap>(
				HashMap.class) {

			@Override
			public HashMap loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				HashMap responseObject = restTemplate.postForObject(API_URL
						+ "?op=WS_TopUp", formData, HashMap.class);

				return responseObject;
			};
		};

		/*
		 * execute the request
		 */
		manager.execute(request, new RequestListener<HashMap>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				Log.e(TAG,
						"result: " + spiceException.getLocalizedMessage());

				// notify callback
				if (callback != null)
					callback.callback(false, null);
			}

			@Override
			public void onRequestSuccess(HashMap responseObject) {
				Log.i(TAG, "result: " + responseObject);

				if (DEBUG_POST_RESPONSES)
					Log.d(TAG, "responseObject: "
							+ responseObject.toString());

				// notify callback
				if (callback != null)
					callback.callback(true, responseObject);
			}
		});

	}

	/**
	 * Effettua la richiesta al WS per settare le informazioni dell'utente
	 * 
	 * @param manager
	 *            SpiceManager
	 * @param gender
	 *            sesso
	 * @param age
	 *            eta
	 * @param state
	 *            zona
	 * @param profile
	 *            dati relativi al profilo
	 * @param callback
	 */
	public void completeInfo(final SpiceManager manager, final String gender,
			final String age, final String state,
			final Profile profile, final ResourceCallback callback) {

		// The ticket is the only input checked. Gender, age and state are sent as given, under the
		// keys "sesso", "eta" and "zona".
		String userTicket = profile.getUserTicket();

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						fail(APIError.APIErrorUserTicketInvalid));
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);
		formData.put("sesso", gender);
		formData.put("eta", age);
		formData.put("zona", state);

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=WS_CompleteInfo", formData, WSResponse.class);
			};
		};

		String cacheKey = "__completeInfo__";

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save the userTicket into profile
						profile.setUserTicket(responseObject.getUserTicket());
						boolean success = !responseObject.isErrorMessage();

						// The profile keeps its old values unless the reply is free of errors. The
						// ticket above is replaced either way.
						if (success) {
							// save infos inside the profile
							profile.setSesso(gender);
							// age goes into setDataDiNascita, so that profile field receives
							// exactly the text that was sent as "eta".
							profile.setDataDiNascita(age);
							profile.setZona(state);
						}

						// notify callback
						if (callback != null)
							callback.callback(success, responseObject);
					}
				});
	}

	/**
	 * Looks up the FAQ URL for the locale's language, cached one minute per language. The info
	 * message of a non-null reply is written to InstanceInfo before the callback, which gets true
	 * exactly when a reply arrived.
	 */
	public void getUrlFaqCallback(final SpiceManager manager, Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {

			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETURLFAQ, formData, WSInfo.class);
			};
		};

		// For example, language "en" gives "__urlfaq__en".
		String cacheKey = "__urlfaq__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save data to instance info
						if (responseObject != null) {
							InstanceInfo.getInstance().setFaqUrl(
									responseObject.getInfoMessage());
							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());
						}

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});

	}

	/**
	 * Sends a support question. The caller's map must hold a non-empty cli, userTicket, question
	 * and email, checked in that order. The whole map is then posted as it is, extra keys
	 * included. The ticket sent comes from the map, while the reply's ticket is written to the
	 * profile.
	 */
	public void sendQuestionWithEmail(final SpiceManager manager,
			final HashMap<String, String> formData, Profile profile,
			final ResourceCallback callback) {

		// read the required fields from the form data
		final String cli = formData.get("cli");
		final String userTicket = formData.get("userTicket");
		final String email = formData.get("email");
		final String question = formData.get("question");

		if (cli == null || cli.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorCLIInvalid));
			return;
		}

		if (userTicket == null || userTicket.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorUserTicketInvalid));
			return;
		}

		if (question == null || question.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorQuestionInvalid));
			return;
		}

		if (email == null || email.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorEmailInvalid));
			return;
		}

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_SENDQUESTION, formData, WSResponse.class);
			};
		};

		// The same key string "__checkPin__" is also used by checkPinCode, getRegisterCallback,
		// getSmsPasswordCallback and sendFeedbackWithEmail.
		String cacheKey = "__checkPin__";

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save the userTicket into profile
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);
					}
				});
	}

	/**
	 * Same checks and flow as sendQuestionWithEmail, including the required "question" key, but
	 * posts to WS_SendFeedback.
	 */
	public void sendFeedbackWithEmail(final SpiceManager manager,
			final HashMap<String, String> formData, Profile profile,
			final ResourceCallback callback) {

		// read the required fields from the form data
		final String cli = formData.get("cli");
		final String userTicket = formData.get("userTicket");
		final String email = formData.get("email");
		final String question = formData.get("question");

		if (cli == null || cli.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorCLIInvalid));
			return;
		}

		if (userTicket == null || userTicket.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorUserTicketInvalid));
			return;
		}

		if (question == null || question.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorQuestionInvalid));
			return;
		}

		if (email == null || email.length() == 0) {
			if (callback != null)
				callback.callback(false, failWSResponse(APIError.APIErrorEmailInvalid));
			return;
		}

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_SENDFEEDBACK, formData, WSResponse.class);
			};
		};

		String cacheKey = "__checkPin__";

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save the userTicket into profile
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);
					}
				});

	}

	/**
	 * Mirrors getUrlFaqCallback for the privacy URL: a one-minute cache per language, and a
	 * non-null reply's info message goes to InstanceInfo.setPrivacyUrl before the callback.
	 */
	public void getUrlPrivacyCallback(final SpiceManager manager, Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {
			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETURLPRIVACY, formData, WSInfo.class);
			};
		};

		String cacheKey = "__urlPrivacy__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save data to instance info
						if (responseObject != null) {
							InstanceInfo.getInstance().setPrivacyUrl(
									responseObject.getInfoMessage());
							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());
						}

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});

	}

	/**
	 * Fetches the SMS share text for the language, caches it one minute per language, and stores a
	 * non-null reply's info message in InstanceInfo. Success means a reply arrived.
	 */
	public void getMessageSmsCallback(final SpiceManager manager, Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {

			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETMESSAGESMS, formData, WSInfo.class);
			};
		};

		String cacheKey = "__messageSMS__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save data to instance info
						if (responseObject != null) {
							InstanceInfo.getInstance().setMessageSms(
									responseObject.getInfoMessage());
							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());
						}

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});
	}

	/**
	 * Same pattern as getMessageSmsCallback, for the email share text, stored through
	 * setMessageEmail.
	 */
	public void getMessageEmailCallback(final SpiceManager manager, Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {

			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETMESSAGEEMAIL, formData, WSInfo.class);
			};
		};

		String cacheKey = "__messageEmail__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save data to instance info
						if (responseObject != null) {
							InstanceInfo.getInstance().setMessageEmail(
									responseObject.getInfoMessage());
							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());
						}

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});
	}

	/**
	 * Sends message to an email address using the profile's ticket. The ticket, the address and
	 * the message are checked in that order, each failing with a failWSResponse. The reply's
	 * ticket then replaces the profile's.
	 */
	public void sendEmailFriend(final SpiceManager manager, final String message,
			final String email, final Profile profile,
			final ResourceCallback callback) {

		String userTicket = profile.getUserTicket();

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null) 
				callback.callback(false, 
						failWSResponse(APIError.APIErrorUserTicketInvalid));
			return;
		}

		if (email == null || email.isEmpty()) {
			if (callback != null) 
				callback.callback(false, 
						failWSResponse(APIError.APIErrorEmailInvalid));
			return;
		}

		if (message == null || message.isEmpty()) {
			if (callback != null) 
				callback.callback(false, failWSResponse(APIError.APIErrorMessageInvalid));
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);
		// The server expects the address under "emailAddress", not "email" as in the question and
		// feedback forms.
		formData.put("emailAddress", email);
		formData.put("message", message);

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {
				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(
						API_URL + "?op=" + WS_SENDEMAILFRIEND, formData, WSResponse.class);
			};
		};

		// No key: each invite is posted on its own, never merged with another pending one.
		String cacheKey = null;

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, -1L,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {
						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save the userTicket into profile
						profile.setUserTicket(responseObject.getUserTicket());

						// notify callback
						if (callback != null)
							callback.callback(!responseObject.isErrorMessage(),
									responseObject);

					}
				});

	}

	/**
	 * Same pattern as getMessageSmsCallback, for the Twitter share text, stored through
	 * setMessageTwitter.
	 */
	public void getMessageTwitterCallback(final SpiceManager manager, Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {

			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETMESSAGETWITTER, formData,
						WSInfo.class);
			};
		};

		String cacheKey = "__messageTwitter__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save data to instance info
						if (responseObject != null) {
							InstanceInfo.getInstance().setMessageTwitter(
									responseObject.getInfoMessage());
							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());
						}

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});
	}

	/**
	 * Same pattern as getMessageSmsCallback, for the Facebook share text, stored through
	 * setMessageFacebook.
	 */
	public void getMessageFacebookCallback(final SpiceManager manager, Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {

			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETMESSAGEFACEBOOK, formData,
						WSInfo.class);
			};
		};

		String cacheKey = "__messageFacebook__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save data to instance info
						if (responseObject != null) {
							InstanceInfo.getInstance().setMessageFacebook(
									responseObject.getInfoMessage());
							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());
						}

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});
	}

	/**
	 * Asks the price of numSms messages to a destination. A null destination falls back to the
	 * profile's cli, while an empty string is sent as it is. The reply's ticket replaces the
	 * profile's.
	 */
	public void getSmsCost(final SpiceManager manager, final String destinationNumber,
			final int numSms, final Profile profile,
			final ResourceCallback callback) {

		String userTicket = profile.getUserTicket();

		if (userTicket == null || userTicket.isEmpty()) {
			if (callback != null)
				callback.callback(false,
						failWSResponse(APIError.APIErrorUserTicketInvalid));
			return;
		}

		// if there's no destination number, use the user's one
		final String destNr = destinationNumber == null ? profile.getCli()
				: destinationNumber;

		// if there are no sms to be sent
		if (numSms < 1) {
			// With zero or negative numSms no request is made, and success is reported with a
			// locally built reply. The ticket check above still runs first, so a missing ticket
			// fails even in this case.
			if (callback != null)
				callback.callback(true, new WSResponse("00", " ", null));
			return;
		}

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("userTicket", userTicket);
		formData.put("destinationNumber", destNr);
		formData.put("numSms", String.valueOf(numSms));

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.keySet());

		SpringAndroidSpiceRequest<WSResponse> request = new SpringAndroidSpiceRequest<WSResponse>(
				WSResponse.class) {

			@Override
			public WSResponse loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETCOSTSMS, formData, WSResponse.class);
			};
		};

		// Destination "12345" with 2 messages gives "__smsCost__12345_2", cached for one minute.
		String cacheKey = "__smsCost__" + destNr + "_" + numSms;

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSResponse>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSResponse responseObject) {

						if (DEBUG_POST_RESPONSES)
							Log.d(TAG, "responseObject: "
									+ responseObject.toString());

						// save the userTicket inside the profile
						profile.setUserTicket(responseObject.getUserTicket());
						// The ticket was replaced just before this, as in the other calls. Success
						// is only the negated error flag.
						boolean success = !responseObject.isErrorMessage();

						// notify callback
						if (callback != null)
							callback.callback(success, responseObject);
					}
				});

	}

	/**
	 * Fetches the default feedback text for the language with a one-minute cache. Unlike the share
	 * texts, the reply is only passed back, not stored in InstanceInfo.
	 */
	@Deprecated
	public void getDefaultMessageFeedbackCallback(final SpiceManager manager,
			Locale locale, final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {

			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETDEFAULTMESSAGEFEEDBACK, formData,
						WSInfo.class);
			};
		};

		String cacheKey = "__messageFeedback__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});
	}

	/**
	 * Same as getDefaultMessageFeedbackCallback, for the default support text under its own
	 * per-language key.
	 */
	@Deprecated
	public void getDefaultMessageSupportCallback(final SpiceManager manager,
			Locale locale, final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<WSInfo> request = new SpringAndroidSpiceRequest<WSInfo>(
				WSInfo.class) {

			@Override
			public WSInfo loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(API_URL
						+ "?op=" + WS_GETDEFAULTMESSAGESUPPORT, formData,
						WSInfo.class);
			};
		};

		String cacheKey = "__defaultMessageSupport__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<WSInfo>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(WSInfo responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});
	}

	/**
	 * Fetches the support list for the language, caches it one minute, and stores a non-null list
	 * in InstanceInfo before the callback.
	 */
	public void getListObjectSupport(final SpiceManager manager, Locale locale,
			final ResourceCallback callback) {

		// set data to the form
		final HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("language", locale.getLanguage());

		if (DEBUG_POST_REQUESTS)
			Log.d(TAG, "request: " + formData.toString());

		SpringAndroidSpiceRequest<SupportList> request = new SpringAndroidSpiceRequest<SupportList>(
				SupportList.class) {

			@Override
			public SupportList loadDataFromNetwork() throws Exception {

				RestTemplate restTemplate = prepareRestTemplate(this
						.getRestTemplate());
				return restTemplate.postForObject(
						API_URL + "?op=" + WS_GETLISTSUPPORT, formData,
						SupportList.class);
			};
		};

		String cacheKey = "__supportList__" + locale.getLanguage();

		/*
		 * execute the request
		 */
		manager.execute(request, cacheKey, DEFAULT_CACHE_DURATION,
				new RequestListener<SupportList>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
						Log.e(TAG, "result: "
								+ spiceException.getLocalizedMessage());

						// notify callback
						if (callback != null)
							callback.callback(false, null);
					}

					@Override
					public void onRequestSuccess(SupportList responseObject) {
						Log.i(TAG, "result: " + responseObject);

						// save data to instance info
						if (responseObject != null) {
							InstanceInfo.getInstance().setSupportList(
									responseObject);
							if (DEBUG_POST_RESPONSES)
								Log.d(TAG, "responseObject: "
										+ responseObject.toString());
						}

						// notify callback
						if (callback != null)
							callback.callback(responseObject != null,
									responseObject);
					}
				});
	}

	/**
	 * Builds the one-entry map {"error": text} for an input rejected locally, after logging which
	 * argument was bad. Callers use it where the callback payload is a map. A value with no case
	 * of its own gives "generic" without a log line, and a null error throws NullPointerException
	 * at the switch, as any enum switch does.
	 */
	public HashMap<String, String> fail(APIError error) {
		switch (error) {
		// Each case returns a new anonymous HashMap whose initializer block puts the single
		// "error" entry.
		case APIErrorPinCodeInvalid: {
			Log.e(TAG, "ILLEGAL argument: pin code");
			return new HashMap<String, String>() {
				{
					put("error", "invalid pin");
				}
			};
		}
		case APIErrorCLIInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: cli");
			return new HashMap<String, String>() {
				{
					put("error", "invalid cli");
				}
			};
		}
		case APIErrorUsernameInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: username");
			return new HashMap<String, String>() {
				{
					put("error", "invalid username");
				}
			};
		}
		case APIErrorPasswordInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: password");
			return new HashMap<String, String>() {
				{
					put("error", "invalid password");
				}
			};
		}
		case APIErrorUserTicketInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: user ticket");
			return new HashMap<String, String>() {
				{
					put("error", "invalid user ticket");
				}
			};
		}
		case APIErrorDestinationNumberInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: destination number");
			return new HashMap<String, String>() {
				{
					put("error", "invalid destination number");
				}
			};
		}
		case APIErrorMessageInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: message");
			return new HashMap<String, String>() {
				{
					put("error", "invalid message");
				}
			};
		}
		case APIErrorCountryIDInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: country");
			return new HashMap<String, String>() {
				{
					put("error", "invalid country");
				}
			};
		}
		case APIErrorPayStringInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: pay string");
			return new HashMap<String, String>() {
				{
					put("error", "invalid pay string");
				}
			};
		}
		case APIErrorQuestionInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: question");
			return new HashMap<String, String>() {
				{
					put("error", "invalid question");
				}
			};
		}
		case APIErrorEmailInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: email");
			return new HashMap<String, String>() {
				{
					put("error", "invalid email");
				}
			};
		}
		// Any APIError value without its own case lands here.
		default:
			return new HashMap<String, String>() {
				{
					put("error", "generic");
				}
			};
		}
	}

	/**
	 * Same cases as fail, but builds a WSResponse for callers whose payload is that type. Every
	 * case uses code "10" and an empty third argument, and only the message text differs; for
	 * example, APIErrorEmailInvalid gives "invalid email".
	 */
	public WSResponse failWSResponse(APIError error) {
		switch (error) {
		case APIErrorPinCodeInvalid: {
			Log.e(TAG, "ILLEGAL argument: pin code");
			return new WSResponse("10", "invalid pin", "");
		}
		case APIErrorCLIInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: cli");
			return new WSResponse("10", "invalid cli", "");
		}
		case APIErrorUsernameInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: username");
			return new WSResponse("10", "invalid username", "");
		}
		case APIErrorPasswordInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: password");
			return new WSResponse("10", "invalid password", "");
		}
		case APIErrorUserTicketInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: user ticket");
			return new WSResponse("10", "invalid user ticket", "");
		}
		case APIErrorDestinationNumberInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: destination number");
			return new WSResponse("10", "invalid destination number", "");
		}
		case APIErrorMessageInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: message");
			return new WSResponse("10", "invalid message", "");
		}
		case APIErrorCountryIDInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: country");
			return new WSResponse("10", "invalid country", "");
		}
		case APIErrorPayStringInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: pay string");
			return new WSResponse("10", "invalid pay string", "");
		}
		case APIErrorQuestionInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: question");
			return new WSResponse("10", "invalid question", "");
		}
		case APIErrorEmailInvalid: {
			Log.e(TAG, "ILLEGAL ARGUMENT: email");
			return new WSResponse("10", "invalid email", "");
		}
		default:
			// Values without a case fall through to "generic" without logging.
			return new WSResponse("10", "generic", "");
		}
	}

}
