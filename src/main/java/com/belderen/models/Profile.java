package com.belderen.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.belderen.utils.Tools;

import java.util.Locale;

/**
 * Mediante questa classe vengono trattati i dati del profilo
 */
public class Profile {
	
	// utilizzato come singleton
	private static Profile instance;

	/**
	 * Each field mirrors one of the keys below. A null string field means the key was never
	 * stored.
	 */
	private String email;
	private String prefix;
	private String number;
	private int countryId;
	private String username;
	private String password;
	private String numberToCall;
	private String userTicket;
	private String sesso;
	private String dataDiNascita;
	private String zona;
	private String credit;
	private Locale locale;

	// riferimento al contesto dell'applicazione
	private Context ctx;

	// chiavi di memorizzazione persitste dei dati
	private final static String _PROFILE_SP_ = "_PROFILE_SP_";
	private final static String _EMAIL_ = "_EMAIL_";
	private final static String _PREFIX_ = "_PREFIX_";
	private final static String _NUMBER_ = "_NUMBER_";
	private final static String _COUNTRYID_ = "_COUNTRYID_";
	private final static String _USERNAME_ = "_USERNAME_";
	private final static String _PASSWORD_ = "_PASSWORD_";
	private final static String _NTC_ = "_NTC_";
	private final static String _USERTICKET_ = "_USERTICKET_";
	private final static String _SESSO_ = "_SESSO_";
	private final static String _DATADINASCITA_ = "_DATADINASCITA_";
	private final static String _ZONA_ = "_ZONA_";
	private final static String __CREDIT__ = "__CREDIT__";
	private final static String _LANGUAGE_ = "_LANGUAGE_";


	/**
	 * Costruttore privato per utilizzo singleton
	 *
	 * @param ctx riferimento al contesto dell'applicazione
	 */
	private Profile(Context ctx) {
		this.ctx = ctx;
	}

	private SharedPreferences.Editor getEditor() {
		return ctx.getSharedPreferences(_PROFILE_SP_, Context.MODE_PRIVATE).edit();
	}

	/**
	 * Metodo per utilizzo singleton
	 *
	 * @param ctx riferimento al contesto dell'applicazione
	 * @return riferimento all'unica istanza
	 */
	public static Profile getInstance(Context ctx) {
		//Initialization or testing if reinitialization required
		if (instance == null) {
			// Every field is loaded only on the first call, and later calls ignore ctx. Missing
			// string keys stay null. getEmail, getPrefix, getNumber, getSesso, getDataDiNascita,
			// getZona and getCredit turn null into "", while getUsername, getPassword,
			// getNumberToCall and getUserTicket return it as is.
			instance = new Profile(ctx);
			SharedPreferences sp = ctx.getSharedPreferences(_PROFILE_SP_, Context.MODE_PRIVATE);
			instance.email = sp.getString(_EMAIL_, null);
			instance.prefix = sp.getString(_PREFIX_, null);
			instance.number = sp.getString(_NUMBER_, null);
			// -1 means no country stored. setCountryId ignores negatives, so once a valid id is
			// saved it cannot be set back to -1.
			instance.countryId = sp.getInt(_COUNTRYID_, -1);
			instance.username = sp.getString(_USERNAME_, null);
			instance.password = sp.getString(_PASSWORD_, null);
			instance.numberToCall = sp.getString(_NTC_, null);
			instance.userTicket = sp.getString(_USERTICKET_, null);
			instance.sesso = sp.getString(_SESSO_, null);
			instance.dataDiNascita = sp.getString(_DATADINASCITA_, null);
			instance.zona = sp.getString(_ZONA_, null);
			instance.credit = sp.getString(__CREDIT__, null);
			// A stored language always wins. Otherwise the device locale is used if LanguageList
			// supports it, else English. Only the language code is kept, so a default of it_IT
			// becomes a locale with language "it" and no country.
			Locale locale = Locale.getDefault();
			if (!LanguageList.isSupportedLocale(locale))
				locale = Locale.ENGLISH;
			instance.locale = new Locale(sp.getString(_LANGUAGE_, locale.getLanguage()));
			// The locale is applied to the app resources only here, on load. setLocale stores the
			// new language but does not call this.
			Tools.updateLocale(ctx.getResources(), instance.locale);
		}
		return instance;
	}

	/**
	 * Metodo di cancellazione di tutti i valori memorizzati
	 */
	public void clear() {
		// After this the next getInstance reloads from an empty file, so every field returns to
		// its default. Old references keep their values.
		instance = null;
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		editor.commit();
	}

	/**
	 * Metodo per verificare se prefisso e numero sono stati memorizzati
	 *
	 * @return true se prefisso e numero non sono vuoti
	 */
	public boolean isLogged() {
		// Both getters map null to "", so this never throws. It is true only when prefix and
		// number are both non-empty.
		return !getPrefix().isEmpty() && !getNumber().isEmpty();
	}
	
	/**
	 * Metodo per assesrire al valore email, utilizzato dai metodi non-setter
	 *
	 * @return indirizzo di posta elettronica
	 */
	public String getEmail() {
		return email != null ? email : "";
	}
	
	/**
	 * Metodo per settare il valore email, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza l'indirizzo
	 * di posta elettronica
	 *
	 * @param email valore da memorizzare
	 */
	public void setEmail(String email) {
		// Null or an unchanged value is ignored. An empty string is stored here, unlike
		// setUserTicket, setSesso, setDataDiNascita, setZona and setCredit, which ignore it.
		if (email != null && !email.equals(this.email)) {
			this.email = email;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_EMAIL_, email);
			editor.commit();
		}
	}
	
	/**
	 * Metodo per assesrire al valore Locale, utilizzato dai metodi non-setter
	 *
	 * @return valore locale per la lingua
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Metodo per settare il valore locale, controlla se il valore inviato e' diverso da quello
	 * memorizzato e supportato, altrimenti non effettua nessuna operazione; in caso contrario
	 * memorizza la lingua
	 *
	 * @param locale valore da memorizzare
	 */
	public void setLocale(Locale locale) {
		// equals compares the whole Locale while only the language is saved. A locale set as it_IT
		// therefore comes back as "it" after a reload.
		if (locale != null && !locale.equals(this.locale) && LanguageList.isSupportedLocale(locale)) {
			this.locale = locale;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_LANGUAGE_, locale.getLanguage());
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore prefisso, utilizzato dai metodi non-setter
	 *
	 * @return prefisso
	 */
	public String getPrefix() {
		return prefix != null ? prefix : "";
	}

	/**
	 * Metodo per settare il valore del prefisso, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza il prefisso
	 *
	 * @param prefix valore da memorizzare
	 */
	public void setPrefix(String prefix) {
		if (prefix != null && !prefix.equals(this.prefix)) {
			this.prefix = prefix;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_PREFIX_, prefix);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore numero, utilizzato dai metodi non-setter
	 *
	 * @return numero
	 */
	public String getNumber() {
		return number != null ? number : "";
	}

	/**
	 * Metodo per settare il valore del numero, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza il numero
	 *
	 * @param number valore da memorizzare
	 */
	public void setNumber(String number) {
		if (number != null && !number.equals(this.number)) {
			this.number = number;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_NUMBER_, number);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore CLI, utilizzato dai metodi non-setter
	 *
	 * @return prefisso seguito dal numero
	 */
	public String getCli() {
		// Plain concatenation with no separator, for example "+39" and "123" give "+39123". It is
		// "" when neither value is stored.
		return getPrefix() + getNumber();
	}

	/**
	 * Metodo per assesrire al valore countryId, utilizzato dai metodi non-setter
	 *
	 * @return identificativo del paese
	 */
	public int getCountryId() {
		return countryId;
	}

	/**
	 * Metodo per settare il valore countryId, controlla se il valore inviato e' valido e diverso
	 * da quello memorizzato, altrimenti non effettua nessuna operazione; in caso contrario
	 * memorizza l'identificativo del paese
	 *
	 * @param countryId valore da memorizzare
	 */
	public void setCountryId(int countryId) {
		// 0 is accepted and negatives are ignored.
		if (countryId >= 0 && countryId != this.countryId) {
			this.countryId = countryId;
			SharedPreferences.Editor editor = getEditor();
			editor.putInt(_COUNTRYID_, countryId);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore utilizzato per l'username, utilizzato dai metodi non-setter
	 *
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Metodo per settare il valore dell'username, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza l'username
	 *
	 * @param username valore da memorizzare
	 */
	public void setUsername(String username) {
		if (username != null && !username.equals(this.username)) {
			this.username = username;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_USERNAME_, username);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore utilizzato per la password, utilizzato dai metodi non-setter
	 *
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Metodo per settare il valore della password, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza la password
	 *
	 * @param password valore da memorizzare
	 */
	public void setPassword(String password) {
		if (password != null && !password.equals(this.password)) {
			this.password = password;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_PASSWORD_, password);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore numberToCall, utilizzato dai metodi non-setter
	 *
	 * @return numero da chiamare
	 */
	public String getNumberToCall() {
		return numberToCall;
	}

	/**
	 * Metodo per settare il valore numberToCall, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza il numero
	 * da chiamare
	 *
	 * @param numberToCall valore da memorizzare
	 */
	public void setNumberToCall(String numberToCall) {
		if (numberToCall != null && !numberToCall.equals(this.numberToCall)) {
			this.numberToCall = numberToCall;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_NTC_, numberToCall);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore userTicket, utilizzato dai metodi non-setter
	 *
	 * @return ticket dell'utente
	 */
	public String getUserTicket() {
		return userTicket;
	}

	/**
	 * Metodo per settare il valore userTicket, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza il ticket
	 * dell'utente
	 *
	 * @param userTicket valore da memorizzare
	 */
	public void setUserTicket(String userTicket) {
		// An empty ticket is ignored, so a blank value never overwrites the stored one. Only clear
		// removes it.
		if (userTicket != null && !userTicket.isEmpty() && !userTicket.equals(this.userTicket)) {
			this.userTicket = userTicket;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_USERTICKET_, userTicket);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore sesso, utilizzato dai metodi non-setter
	 *
	 * @return sesso di utente
	 */
	public String getSesso() {
		return sesso != null ? sesso : "";
	}

	/**
	 * Metodo per settare il valore sesso, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza il sesso
	 *
	 * @param sesso sesso di utente
	 */
	public void setSesso(String sesso) {
		if (sesso != null && !sesso.isEmpty() && !sesso.equals(this.sesso)) {
			this.sesso = sesso;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_SESSO_, sesso);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore dataDiNascita, utilizzato dai metodi non-setter
	 *
	 * @return data di nascita
	 */
	public String getDataDiNascita() {
		return dataDiNascita != null ? dataDiNascita : "";
	}

	/**
	 * Metodo per settare il valore dataDiNascita, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza la data
	 * di nascita
	 *
	 * @param dataDiNascita valore da memorizzare
	 */
	public void setDataDiNascita(String dataDiNascita) {
		if (dataDiNascita != null && !dataDiNascita.isEmpty() && !dataDiNascita.equals(this.dataDiNascita)) {
			this.dataDiNascita = dataDiNascita;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_DATADINASCITA_, dataDiNascita);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore zona, utilizzato dai metodi non-setter
	 *
	 * @return zona di utente
	 */
	public String getZona() {
		return zona != null ? zona : "";
	}

	/**
	 * Metodo per settare il valore zona, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza la zona
	 *
	 * @param zona zona di utente
	 */
	public void setZona(String zona) {
		if (zona != null && !zona.isEmpty() && !zona.equals(this.zona)) {
			this.zona = zona;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(_ZONA_, zona);
			editor.commit();
		}
	}

	/**
	 * Metodo per assesrire al valore credit, utilizzato dai metodi non-setter
	 *
	 * @return credito
	 */
	public String getCredit() {
		return credit != null ? credit : "";
	}

	/**
	 * Metodo per settare il valore credit, controlla se il valore inviato e' diverso da quello
	 * memorizzato, se uguali non effettua nessuna operazione altrimenti memorizza il credito
	 *
	 * @param credit valore da memorizzare
	 */
	public void setCredit(String credit) {
		if (credit != null && !credit.isEmpty() && !credit.equals(this.credit)) {
			this.credit = credit;
			SharedPreferences.Editor editor = getEditor();
			editor.putString(__CREDIT__, credit);
			editor.commit();
		}
	}

	/**
	 * Metodo per verificare se il profilo utente e' completo
	 *
	 * @return true se email, sesso, data di nascita e zona non sono vuoti
	 */
	public boolean isProfileCompleted() {
		// Uses the getters, so a field that was never stored counts as empty and the profile is
		// incomplete.
		return !getEmail().isEmpty() && !getSesso().isEmpty() && !getDataDiNascita().isEmpty() &&
				!getZona().isEmpty();
	}
}
