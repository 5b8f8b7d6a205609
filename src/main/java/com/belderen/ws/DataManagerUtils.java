/*
 * Builds string-to-string parameter maps for three requests, using the key constants declared here
 * so each builder writes the same key names. Each call creates a new HashMap, so maps share no
 * state and the caller may change them freely. Null string arguments are stored as null values,
 * which HashMap allows.
 */
package com.belderen.ws;

import java.util.HashMap;

public class DataManagerUtils {

    public static final String EMAIL = "email";
    public static final String LANGUAGE = "language";
    public static final String IDCOUNTRY = "idCountry";
    public static final String CLI = "cli";
    public static final String ADDRESS = "address";
    public static final String EMAIL_ADDRESS = "emailAddress";
    public static final String PINCODE = "pincode";
    public static final String SESSO = "sesso";
    public static final String USER_TICKET = "userTicket";
    public static final String QUESTION = "question";
    public static final String PRODUCT_ID = "productId";
    public static final String TOKEN = "token";
    public static final String ZONA = "zona";
    public static final String IS_NEWSLETTERON = "isNewsLetterOn";
    public static final String SUPPORT_OBJECT = "supportObject";
    public static final String DESTINATION_NUMBER = "destinationNumber";
    public static final String ETA = "eta";
    public static final String MESSAGE = "message";
    public static final String NUM_SMS = "numSms";

    public static HashMap<String, String> buildSendFeedbackParams(String userTicket, String email,
                                                                  String cli, String question) {
        HashMap<String, String> formData = new HashMap<>();
        formData.put(USER_TICKET, userTicket);
        formData.put(CLI, cli);
        formData.put(EMAIL, email);
        formData.put(QUESTION, question);
        return formData;
    }

    /**
     * Writes the same four keys as buildSendFeedbackParams, plus the supportObject entry.
     */
    public static HashMap<String, String> buildSendQuestionParams(String userTicket, String email,
                                                                  String cli, String question,
                                                                  String supportObject) {
        HashMap<String, String> formData = new HashMap<>();
        formData.put(USER_TICKET, userTicket);
        formData.put(CLI, cli);
        formData.put(EMAIL, email);
        formData.put(QUESTION, question);
        formData.put(SUPPORT_OBJECT, supportObject);
        return formData;
    }

    /**
     * The two non-string arguments are turned into text so that every value in the map is a
     * String.
     */
    public static HashMap<String, String> buildRegisterParams(String cli, String email, String language,
                                                              int idCountry, boolean isNewsletterOn) {
        HashMap<String, String> formData = new HashMap<>();
        formData.put(CLI, cli);
        formData.put(EMAIL, email);
        formData.put(LANGUAGE, language);
        // String.valueOf keeps the sign and drops nothing: 39 becomes "39" and -1 becomes "-1".
        formData.put(IDCOUNTRY, String.valueOf(idCountry));
        // The flag is sent as a digit, not as "true" or "false": true puts "1" and false puts "0".
        formData.put(IS_NEWSLETTERON, isNewsletterOn ? "1" : "0");
        return formData;
    }

}
