/*
 * No-argument callback run by a dialog button before the dialog closes.
 */
package pl.jaldevo.dialog;

public interface CustomOnClickListener {
    public void onClick();
}
