package ro.pelletix.music.presentation;

/**
 * Interface that represents a generic navigation action.
 */
public interface Navigator
{
  /**
   * Implementations choose the destination; callers such as the toolbar click listener only
   * trigger it.
   */
  void navigate();
}
