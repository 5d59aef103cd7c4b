/*
 * Runnable wrapper whose run() calls start() on the stored ObjectAnimator, allowing the start to
 * be posted or scheduled.
 */
package fr.cynenex.codex.gadgets.webview;

import android.animation.ObjectAnimator;

class AnimationStarterTask implements Runnable
{
	final CodexWebViewClient page;
	final ObjectAnimator animation;
	
	AnimationStarterTask(CodexWebViewClient p, ObjectAnimator a)
	{
		page = p;
		animation = a;
	}
	
	@Override
	public void run() 
	{
		animation.start();	
	}
}
