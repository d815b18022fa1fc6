/*
 * Single-method callback that reports whether an operation succeeded.
 */
package net.drasato.xfactor.listeners;

public interface OnSuccessListener {
    void onResult(boolean success);
}
