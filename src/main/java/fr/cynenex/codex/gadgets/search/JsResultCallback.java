/*
 * Result callback for evaluateJavascript that keeps its owning UpdatePrevNextStateTask and does
 * nothing with the returned value.
 */
package fr.cynenex.codex.gadgets.search;

import android.webkit.ValueCallback;

class JsResultCallback implements ValueCallback<String>{

    final UpdatePrevNextStateTask owner;

    JsResultCallback(UpdatePrevNextStateTask pOwner){
        owner=pOwner;
    }

    public void onReceiveValue(String s){

    }
}
