/*
 * Tests an arbitrary object and returns a yes-or-no result.
 */
package ui.widget;

public interface Predicate {
    boolean test(Object object);
}
