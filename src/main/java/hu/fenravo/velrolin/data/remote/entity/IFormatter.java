/*
 * Declares a one-method contract for turning a double price into a display string.
 */
package hu.fenravo.velrolin.data.remote.entity;

public interface IFormatter {
    String format(double price);
}
