/*
 * Declares an empty public class with no fields or methods.
 */
package pl.jaldevo.asynctasc;

public class TrnRegister {

}
