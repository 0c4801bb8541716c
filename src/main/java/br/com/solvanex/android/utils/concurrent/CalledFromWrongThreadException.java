/*
 * Unchecked exception that carries only a message, so code that throws it need not declare it.
 */
package br.com.solvanex.android.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {
    private static final long serialVersionUID = -2198043386254966905L;

    public CalledFromWrongThreadException(String msg) {
        super(msg);
    }
}
