/*
 * Dialog click listener tied to a LoginFragment; onClick takes no action for any dialog or button.
 */
package ro.pelletix.music.ui;

import android.content.DialogInterface;

class LoginDialogListener implements DialogInterface.OnClickListener
{

  final LoginFragment fragment;

  LoginDialogListener(LoginFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {

  }

}
