/*
 * Returns a new list holding the input elements that the commons-collections Predicate accepts, in
 * their original order. The input list is left unchanged.
 */
package co.evmetec.sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.Predicate;

public class PredicateFilter<T> {

    private final Predicate<T> predicate;

    public PredicateFilter(Predicate<T> predicate) {
        this.predicate = predicate;
    }

    public List<T> filter(List<T> input) {
        List<T> filterd = new ArrayList<>();
        // A null input list throws NullPointerException, and an empty one gives an empty result.
        for (T t : input) {
            if (predicate.evaluate(t)) {
                filterd.add(t);
            }
        }
        return filterd;
    }
}
