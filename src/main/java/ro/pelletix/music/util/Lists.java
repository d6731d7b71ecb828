package ro.pelletix.music.util;

import java.util.ArrayList;

/**
 * Creates lists with the element type inferred from the target.
 */
public final class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
