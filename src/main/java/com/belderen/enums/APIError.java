package com.belderen.enums;

/**
 * Enum con tutti i casi di errore riscontrati nei ws
 */
public enum APIError {

	/**
	 * Each constant names one input that a web service call can reject.
	 */
	APIErrorPinCodeInvalid,
	APIErrorCLIInvalid,
	APIErrorUsernameInvalid,
	APIErrorPasswordInvalid,
	APIErrorUserTicketInvalid,
	APIErrorDestinationNumberInvalid,
	APIErrorMessageInvalid,
	APIErrorCountryIDInvalid,
	APIErrorPayStringInvalid,
	APIErrorQuestionInvalid,
	APIErrorEmailInvalid
}
