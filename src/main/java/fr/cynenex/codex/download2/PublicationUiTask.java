/*
 * Posted to the UI thread by PublicationDownloader.run; hands the matched publication's id plus
 * the downloader's title and price to the host activity's callbacks.sendMetadata.
 */
package fr.cynenex.codex.download2;

import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.model.Publication;

class PublicationUiTask implements Runnable {
	PublicationDownloader downloader;
	Publication purchase;

	PublicationUiTask(PublicationDownloader thisDownloader, Publication pub) {
		downloader = thisDownloader;
		purchase = pub;
	}

	@Override
	public void run() {
		SessionState state = SessionState.getInstance();
		state.getHostActivity().callbacks.sendMetadata(purchase.getPublicationId(),
				downloader.title, downloader.price);
	}

}
