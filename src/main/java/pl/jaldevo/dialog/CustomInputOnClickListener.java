/*
 * Callback for the input dialog's positive button, receiving the entered text.
 */
package pl.jaldevo.dialog;

public interface CustomInputOnClickListener {
    public void onClick(String text);
}
