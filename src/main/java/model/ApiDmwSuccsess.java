/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package model;

public class ApiDmwSuccsess {

	public ApiDmwSuccsess() {
	}

}
