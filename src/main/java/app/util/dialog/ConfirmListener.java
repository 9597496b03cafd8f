package app.util.dialog;

/**
 * Callback pair for a yes or no choice that carries no dialog or input.
 */
public interface ConfirmListener {

    void onPositive();

    void onNegative();

}
