package fr.cynenex.codex.gadgets.bibliotheque2;

import android.webkit.JavascriptInterface;

import fr.cynenex.codex.SessionState;

/**
 * Exposed to page scripts as "JSInterfaceBibliotheque" by BibliothequeGadget.
 */
public class JsBridge
{
  public JsBridge()
  {
  }

  @JavascriptInterface
  public void refreshDrawableState()
  {

  }

  @JavascriptInterface
  public void log(String arg0)
  {
    android.util.Log.d("kiosque log", arg0);
  }

  @JavascriptInterface
  public void finish()
  {
    // Lets the page close the current screen through the host controller.
    SessionState.getInstance().hostActivity.controller.finishScreen();
  }

}
