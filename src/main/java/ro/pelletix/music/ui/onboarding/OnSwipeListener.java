/*
 * Callbacks for a card swiped left or right, or for the cards being skipped.
 */
package ro.pelletix.music.ui.onboarding;

public interface OnSwipeListener {
    void onSwipeLeft(OnboardingDTO dto);

    void onSwipeRight(OnboardingDTO dto);

    void onSkipped();
}
