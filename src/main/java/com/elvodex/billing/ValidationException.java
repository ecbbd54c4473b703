package com.elvodex.billing;

/**
 * Thrown when a stored value was not made by the obfuscator that reads it.
 */
public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
