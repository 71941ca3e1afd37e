package functions;

/**
 * What an action callback gives back to the dialog that called it. The callbacks so far have
 * nothing to give and return null.
 */
public final class CallbackResult {
}
