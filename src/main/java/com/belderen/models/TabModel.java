package com.belderen.models;

import com.belderen.fragments.AbstractFragment;

/**
 * Modello dati per la definizione delle visualizzazioni dei tab
 */
public class TabModel {
	// riferimento al testo del titolo
	protected int title_resId;
	// riferimento al resource id del drawable
	protected int drawable_resId;
	// riferimento al fragment
	protected AbstractFragment fragment;
	// tag del fragement da visualizzare
	protected String tag;

	/**
	 * Costruttore per inizializzazione valori
	 *
	 * @param title_resId    riferimento al testo del titolo
	 * @param drawable_resId riferimento al resource id del drawable
	 * @param fragment       riferimento al fragment
	 * @param tag            tag del fragment
	 */
	public TabModel(int title_resId, int drawable_resId, AbstractFragment fragment, String tag) {
		// No checks are made, so a null fragment or tag is stored as given. Every field can be
		// replaced later through the setters.
		this.title_resId = title_resId;
		this.drawable_resId = drawable_resId;
		this.fragment = fragment;
		this.tag = tag;
	}

	/**
	 * Metodo per accedere al riferimento al testo del titolo
	 *
	 * @return riferimento al testo del titolo
	 */
	public int getTitleResId() {
		// Title and drawable are Android resource ids. They are kept as ints and resolved
		// elsewhere.
		return title_resId;
	}

	/**
	 * Metodo per settare il riferimento al testo del titolo
	 *
	 * @param title_resId riferimento al testo del titolo
	 */
	public void setTitleResId(int title_resId) {
		this.title_resId = title_resId;
	}

	/**
	 * Metodo per accedere al resource id del drawable
	 *
	 * @return resource id del drawable
	 */
	@SuppressWarnings({"WeakerAccess", "unused"})
	public int getDrawableResId() {
		return drawable_resId;
	}

	/**
	 * Metodo per settare al resource id del drawable
	 *
	 * @param drawable_resId resource id del drawable
	 */
	@SuppressWarnings("unused")
	public void setDrawableResId(int drawable_resId) {
		this.drawable_resId = drawable_resId;
	}

	/**
	 * Metodo per accedere al riferimento al fragment
	 *
	 * @return riferimento al fragment
	 */
	public AbstractFragment getFragment() {
		return fragment;
	}

	/**
	 * Metodo per settare l'indirizzo del riferimento al fragment
	 *
	 * @param fragment riferimento al fragment
	 */
	public void setFragment(AbstractFragment fragment) {
		// Only the reference is replaced. The previous fragment is not touched here, and the tag
		// stays the same unless setTag is called too.
		this.fragment = fragment;
	}

	/**
	 * Metodo per accedere al tag relativo al fragment
	 *
	 * @return tag del fragment
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Metodo per settare il tag relativo al fragment
	 *
	 * @param tag tag del fragment
	 */
	@SuppressWarnings("unused")
	public void setTag(String tag) {
		this.tag = tag;
	}
}
