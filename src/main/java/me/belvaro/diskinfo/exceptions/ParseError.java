/*
 * Checked exception type with an optional message, for failed parsing.
 */
package me.belvaro.diskinfo.exceptions;

public class ParseError extends Exception {

    public ParseError() {
        super();
    }

    public ParseError(String message) {
        super(message);
    }

}
