package biz.teltaren.librivox.support.billing;

/**
 * A purchase could not be started: billing is not set up, or another purchase is still running.
 */
public class PurchaseException extends Exception {
    PurchaseException(String message) {
        super(message);
    }
}
