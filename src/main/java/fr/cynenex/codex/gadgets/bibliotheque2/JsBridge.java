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
    // Lets the page close the app the way Back does: the task goes to the background.
    SessionState.getInstance().hostActivity.moveTaskToBack(true);
  }

}
