package app.account.listeners;

import cz.teldario.ltaudiobookplayer.ui.account.RegistrationFragment;

import d.c.a.b.j.c_2;
import d.c.a.b.j.h_2;

/**
 * Refreshes only when n() is true. Otherwise nothing happens and the screen stays as it is.
 */
public final class ProfileTaskListener implements c_2 {
  public final RegistrationFragment fragment;

  public ProfileTaskListener(RegistrationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void a(h_2 profileTask) {
    RegistrationFragment fragment = this.fragment;
    boolean res = profileTask.n();
    if (res) {
      fragment.refreshAuthState();
    }
  }
}
