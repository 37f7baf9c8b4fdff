/*
 * Exception that carries an optional code and a text; either stays null when the constructor used
 * does not set it.
 */
package model;

public class ApiDmwAnswer extends Exception {
	private String text, code;

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	ApiDmwAnswer() {
	}

	public ApiDmwAnswer(String code, String text) {
		this.code = code;
		this.text = text;
	}
	public ApiDmwAnswer(String text) {
		this.text= text;
	}
}
