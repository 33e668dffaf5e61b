/*
 * Declares an empty class with no fields or methods.
 */
package statediagram.hsmgen2.cppgen;

public class StateClassGenerator {

}
