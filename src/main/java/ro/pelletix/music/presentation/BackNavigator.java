package ro.pelletix.music.presentation;

/**
 * {@link ro.pelletix.music.presentation.Navigator} implementation that navigates to the
 * previous screen in the back stack.
 */
public class BackNavigator implements Navigator {

  private BaseActivity activity;

  public BackNavigator(BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void navigate() {
    // Delegates to the activity's own back handling, so any onBackPressed override in that
    // activity also applies here.
    activity.onBackPressed();
  }
}
