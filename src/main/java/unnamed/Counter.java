/*
 * Holds a single package-visible int count with no behaviour.
 */
package unnamed;

public final class Counter {
	
	int count;
	
}
