/*
 * Keeps five on/off settings in one shared object. They are loaded from a private
 * SharedPreferences file on the first getInstance call and then held in fields. Getters read only
 * the fields. Each setter writes its key back with a synchronous commit, but only when the value
 * changes. clear() empties the file and drops the shared object, so the next getInstance reloads
 * the defaults.
 */
package com.belderen.models;

import android.content.Context;
import android.content.SharedPreferences;

public class Opzioni {
	/**
	 * Null until the first getInstance call and again after clear; while it is set, the Context
	 * passed to later getInstance calls is ignored.
	 */
	private static Opzioni instance;
	private boolean numeroLocale;
	private boolean sceltaAutomatica;
	private boolean soloVoip;
	private boolean codiceNazioneAutomatico;
	private boolean riceviNotifiche;
	private Context ctx;

	private final static String __OPZIONI_SP__ = "__OPZIONI_SP__";
	private final static String _NUMEROLOCALE_ = "_NUMEROLOCALE_";
	private final static String _SCELTAAUTOMATICA_ = "_SCELTAAUTOMATICA_";
	private final static String _SOLOVOIP_ = "_SOLOVOIP_";
	private final static String _CODICENAZIONEAUTOMATICO_ = "_CODICENAZIONEAUTOMATICO_";
	private final static String _RICEVINOTIFICHE_ = "_RICEVINOTIFICHE_";

	private Opzioni(Context ctx){
		this.ctx = ctx;
	}

	private SharedPreferences.Editor getEditor(){
		return ctx.getSharedPreferences(__OPZIONI_SP__, Context.MODE_PRIVATE).edit();
	}

	public static Opzioni getInstance(Context ctx) {
		//Initialization or testing if reinitialization required
		if(instance == null){
			instance = new Opzioni(ctx);
			SharedPreferences sp = ctx.getSharedPreferences(__OPZIONI_SP__, Context.MODE_PRIVATE);
			// Defaults apply to keys missing from the file, for example on first run or after
			// clear: every setting is true except numeroLocale, which is false.
			instance.sceltaAutomatica = sp.getBoolean(_SCELTAAUTOMATICA_, true);
			instance.numeroLocale = sp.getBoolean(_NUMEROLOCALE_, false);
			instance.soloVoip = sp.getBoolean(_SOLOVOIP_, true);
			instance.codiceNazioneAutomatico = sp.getBoolean(_CODICENAZIONEAUTOMATICO_, true);
			instance.riceviNotifiche = sp.getBoolean(_RICEVINOTIFICHE_, true);
		}
		return instance;
	}

	/**
	 * A caller still holding this object keeps its old field values even though the file is now
	 * empty; only a new getInstance call reloads the defaults.
	 */
	public void clear(){
		instance = null;
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		// commit writes synchronously, so the file is already empty when clear returns.
		editor.commit();
	}

	public boolean isSceltaAutomatica() {
		return sceltaAutomatica;
	}

	public void setSceltaAutomatica(boolean sceltaAutomatica) {
		// Equal values skip the write, so setting the same value twice touches storage at most
		// once.
		if(this.sceltaAutomatica!=sceltaAutomatica){
			this.sceltaAutomatica = sceltaAutomatica;
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean(_SCELTAAUTOMATICA_, sceltaAutomatica);
			editor.commit();
		}
	}

	public boolean isNumeroLocale() {
		return numeroLocale;
	}

	public void setNumeroLocale(boolean numeroLocale) {
		if(this.numeroLocale!=numeroLocale){
			this.numeroLocale = numeroLocale;
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean(_NUMEROLOCALE_, numeroLocale);
			editor.commit();
		}
	}

	public boolean isSoloVoip() {
		return soloVoip;
	}

	public void setSoloVoip(boolean soloVoip) {
		if(this.soloVoip!=soloVoip){
			this.soloVoip = soloVoip;
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean(_SOLOVOIP_, soloVoip);
			editor.commit();
		}
	}

	public boolean isCodiceNazioneAutomatico() {
		return codiceNazioneAutomatico;
	}

	public void setCodiceNazioneAutomatico(boolean codiceNazioneAutomatico) {
		if(this.codiceNazioneAutomatico!=codiceNazioneAutomatico){
			this.codiceNazioneAutomatico = codiceNazioneAutomatico;
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean(_CODICENAZIONEAUTOMATICO_, codiceNazioneAutomatico);
			editor.commit();
		}
	}

	public boolean isRiceviNotifiche() {
		return riceviNotifiche;
	}

	public void setRiceviNotifiche(boolean riceviNotifiche) {
		if(this.riceviNotifiche!=riceviNotifiche){
			this.riceviNotifiche = riceviNotifiche;
			SharedPreferences.Editor editor = getEditor();
			editor.putBoolean(_RICEVINOTIFICHE_, riceviNotifiche);
			editor.commit();
		}
	}


}
