/*
 * Holder of two final values with null-safe equality: pairs are equal when each element is equal
 * by equals or both are null, whatever their type parameters. hashCode XORs the element hashes,
 * counting null as 0, so equal pairs hash alike and swapped pairs such as (a, b) and (b, a) do
 * too.
 */
package app.ui.widget;

public class Pair2<T1, T2> {

    public final T1 first;
    public final T2 second;

    public Pair2(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public final boolean objectsEqual(Object one, Object two) {
        if (one == null && two == null) {
            return true;
        }
        if (one == null || two == null) {
            return false;
        }
        return one.equals(two);
    }

    @Override
    public boolean equals(Object pair) {
        if(pair instanceof Pair2) {
            Pair2 pair2 = (Pair2)pair;
            return objectsEqual(pair2.first, first) && objectsEqual(pair2.second, second);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }
}
