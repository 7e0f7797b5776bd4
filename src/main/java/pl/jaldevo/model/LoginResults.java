/*
 * Empty class with no fields or methods.
 */
package pl.jaldevo.model;

public class LoginResults {
}
