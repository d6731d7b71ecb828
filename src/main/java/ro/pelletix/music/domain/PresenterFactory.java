/*
 * Builds a BasePresenter subtype on demand through a single create method.
 */
package ro.pelletix.music.domain;

import ro.pelletix.music.presentation.BasePresenter;

public interface PresenterFactory<T extends BasePresenter> {
    T create();
}
