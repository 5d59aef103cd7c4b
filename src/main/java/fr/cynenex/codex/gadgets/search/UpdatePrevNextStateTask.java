package fr.cynenex.codex.gadgets.search;

import fr.cynenex.codex.SessionState;

class UpdatePrevNextStateTask implements Runnable{
    final SearchHeaderGadget host;
    final String previousState;
    final String nextState;

    UpdatePrevNextStateTask(SearchHeaderGadget pHost,String pPrev,String pNext){
        host=pHost;
        previousState=pPrev;
        nextState=pNext;
    }

    public void run(){
        // Both states are inserted without quotes, so each must be a valid JavaScript expression
        // such as true or false. The call targets the current screen's results view, not host.
        SessionState.getInstance().streamTracker.getPanel().getSearchPanel().getWebView().evaluateJavascript("Codex_EtatPrecedentSuivant("+previousState+","+nextState+");", new JsResultCallback(this));
    }
}
