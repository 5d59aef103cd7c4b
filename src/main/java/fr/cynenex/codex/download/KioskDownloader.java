/*
 * Refreshes the local kiosk from the store service and in-app billing, as a Runnable whose run()
 * drives every step. run() fetches the store entries, gathers prices for status-0 entries and
 * owned SKUs, deletes stored publications that no longer match, then updates coupon flags and
 * downloads, unzips and imports missing books. The pending, prices and freeIds fields and the
 * ArchiveAdder are filled by run() before the other methods read them, so those methods depend on
 * that order. Each database change is mirrored to the kiosk and library screens while they are
 * shown.
 */
package fr.cynenex.codex.download;

import android.content.SharedPreferences;
import android.util.Log;

import fr.cynenex.codex.ArchiveAdder;
import fr.cynenex.codex.CodexActivity;
import fr.cynenex.codex.CodexUtils;
import fr.cynenex.codex.MemoryAlertHelper;
import fr.cynenex.codex.SessionState;
import fr.cynenex.codex.StringRes;
import fr.cynenex.codex.api.CodexApi;
import fr.cynenex.codex.billing.InAppBillingHelper;
import fr.cynenex.codex.billing.ProductItem;
import fr.cynenex.codex.catalog.KioskScreen;
import fr.cynenex.codex.catalog.LibraryScreen;
import fr.cynenex.codex.epub.Book;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.image.ThumbnailWriter;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.DatabaseHelper;
import fr.cynenex.codex.model.Property;
import fr.cynenex.codex.model.Publication;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rafraichit le kiosque en effectuant des requetes reseau
 */
public class KioskDownloader implements Runnable {

	/**
	 * Classe d'import. Sert seulement a l'import des fichiers epub.
	 */
	private ArchiveAdder unzipper;

	/**
	 * Liste des epub a telecharger
	 */
	private ArrayList<BookEntry> pending = new ArrayList<BookEntry>();	
	
	/**
	 * Liste de prix trouves sur le play store
	 */
	private HashMap<String, ProductItem> prices = new HashMap<String, ProductItem>();

	/**
	 * Liste des epubs gratuits trouvees sur le play store
	 */
	private HashMap<String, String> freeIds = new HashMap<String,String>();
	
	/**
	 * Indique si il faut vider le cache d'abord.
	 */
	private boolean refresh;

	/**
	 * refreshProp is only read in run(), where it is forwarded to CodexApi.fetchStores.
	 */
	public KioskDownloader(boolean refreshProp) {
		refresh=refreshProp;
	}

	/**
	 * Supprime les epub dont les coordonnees ne sont pas sur le play store
	 */
	private void reconcileBooks(ArrayList<BookEntry> grouped) {
		// Only the keys matter; the map gives constant-time membership checks on Play ids in the
		// loop below.
		HashMap<String, String> mapped = new HashMap<String, String>();
		for (BookEntry entry : grouped) {
			mapped.put(entry.bookId, entry.bookId);
		}

		List<Publication> books = DaoManager.getInstance().getPublicationDao()
				.getAll();

		SessionState state = SessionState.getInstance();
		CodexActivity activity = state.hostActivity;
		// Pruning happens only when the inapp_activate string resource is anything other than the
		// literal "false"; with it set to "false" every stored publication is kept.
		String currentInApp = activity.getString(StringRes.inapp_activate);
		boolean pass;

		if (books != null) {
			for (Publication book : books) {
				pass = false;
				// Publications with download type 1 are skipped here; removeBooks and
				// applyStatusUpdates deal with them.
				if (book.getDownloadType() != 1) {
					if (currentInApp.compareTo("false") != 0) {
						// A book is deleted if its Play id is absent from the given entries or has
						// no price; run() passes only status-0 entries at this point.
						if (!mapped.containsKey(book.getGooglePlayId())) {
							DaoManager.getInstance().getPublicationDao()
									.delete(book);
							pass = true;
						}

						if (!this.prices.containsKey(book.getGooglePlayId())) {
							DaoManager.getInstance().getPublicationDao()
									.delete(book);
							pass = true;
						}

						// pass combines both checks so the screens are notified once even when
						// both conditions hold.
						if (pass)
							notifyRemoved(book);

					}
				}
			}
		}
	}

	/**
	 * Supprime les epub non ou plus donnes par le service de commande
	 */
	private void removeBooks(ArrayList<String> toRemove) {
		HashMap<String, String> mapped = new HashMap<String, String>();
		for (String entry : toRemove) {
			mapped.put(entry, entry);
		}

		List<Publication> books = DaoManager.getInstance().getPublicationDao()
				.getAll();
		if (books != null) {
			for (Publication book : books) {
				// Type-0 publications are left alone here; reconcileBooks prunes those against
				// prices instead.
				if(book.getDownloadType()!= 0){
					if (mapped.containsKey(book.getGooglePlayId())) {
						DaoManager.getInstance().getPublicationDao().delete(book);
						notifyRemoved(book);
					}
				}
			}
		}
	}

	/**
	 * Importe un epub d'une source locale source
	 */
	private Publication importBook(String source,String playStoreId,int purchaseType,boolean owned) {
		// Returns null when EpubBook.load() fails, so callers receive null for an unreadable
		// unpack folder.
		Publication pub = null;
		EpubBook book = new EpubBook(source + "/");
		if (book.load()) {
			// Only the last path segment is kept, e.g. ".../kiosque/abc-epubDecompress" becomes
			// "abc-epubDecompress", which createBook stores as source and uses in the thumbnail
			// name.
			String[] parts = source.split("/");
			String clean = parts[parts.length - 1];
			pub = createBook(clean, book.getBookData(),
					book.getContent(), false,playStoreId,purchaseType,owned);
		}
		return pub;
	}

	/**
	 * Cree un livre en base a partir d'un objet Book (livre decompresse)
	 */
	private Publication createBook(String source, Book data, String oebpsPath,
			boolean purge,String playStoreId,int purchaseType,boolean ownedCoupon) {

		SessionState state = SessionState.getInstance();
		DatabaseHelper helper = DaoManager.getInstance().getDatabaseHelper();

		// A missing or closed database yields null before any lookup, so nothing is inserted or
		// updated.
		if (helper != null) {
			if (!helper.isOpen())
				return null;
		} else {
			return null;
		}

		Publication tmp;
		String currentInApp = state.hostActivity.getString(StringRes.inapp_activate);

		// An existing row is found by the getPublisher() value used as publication id; if found,
		// only download type and coupon flag are refreshed and no metadata, price or thumbnail is
		// rewritten.
		tmp = DaoManager.getInstance().getPublicationDao()
				.getByPublicationId(data.getPublisher());
		if (tmp != null) {
			tmp.setDownloadType(purchaseType);
			tmp.setCouponUsed(ownedCoupon);
			DaoManager.getInstance().getPublicationDao().update(tmp);
			return tmp;
		}

		// A new row is created only if the Play id has a price, in-app billing is off, or the
		// purchase type is 1; otherwise null is returned.
		if (prices.containsKey(playStoreId) 
				|| currentInApp.compareTo("false") == 0
					|| purchaseType==1
						) {
			tmp = null;
			ProductItem itm = prices.get(playStoreId);
			float price;
			if(itm == null) price = 0;
			else {
				// French formatting means a price string like "2,99" parses to 2.99f; parsing
				// stops at the first character it cannot read, and text with no leading number
				// throws ParseException and falls back to 0.
				NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);
				try {
					Number number = format.parse(itm.getPrice());
					price = number.floatValue();
				} catch (ParseException e1) {
					price = 0;
					e1.printStackTrace();
				}
				
			}

			String filePaths;
			// Empty lists are stored as "" rather than "[]"; non-empty ones as a JSON array
			// string, e.g. ["a","b"].
			if (data.getFilePaths().size() == 0) {
				filePaths = "";
			} else {
				filePaths = new JSONArray(data.getFilePaths()).toString();
			}

			String identifiers;
			if (data.getIdList().size() == 0) {
				identifiers = "";
			} else {
				identifiers = new JSONArray(data.getIdList()).toString();
			}

			String references;
			if (data.getReferencedFiles().size() == 0) {
				references = "";
			} else {
				references = new JSONArray(data.getReferencedFiles())
						.toString();
			}

			tmp = new Publication(data.getDescription(), data.getSubject(),
					0,
					data.getGenerator(), data.getRelation(), data.getSource(),
					data.getVersion(), (int) Float.parseFloat(data.getAuthor()),
					data.getPublisher(), source, data.getCopyright(), ""+price,
					(int) (Math.random() % 5), purge, oebpsPath, "false",
					"epub", playStoreId,
					data.getTitle(),data.getModificationDate(),
					data.getMetadata().title,
					filePaths,identifiers,references,
					data.getContributor(),data.getLanguage(),data.getFormat(),null);
			
			// freeIds comes from getOwnedSkus() in run(), so an owned SKU is marked as in the
			// library, not downloading, not an evaluation, with the download-error flag set.
			if(freeIds.containsKey(playStoreId)){
				tmp.setEvaluation(false);
				tmp.setInLibrary(true);
				tmp.setDownloading(false);
				tmp.setDownloadError(true);
			}

			tmp.setDownloadType(purchaseType);
			tmp.setCouponUsed(ownedCoupon);
			// Each property is written only when hasMeta finds no row with that key for this
			// publication.
			if(data.getRootFilePath()!=null && !hasMeta(tmp, "commission")){
				Property property = new Property(tmp.getPublicationId(),"commission",data.getRootFilePath());
				DaoManager.getInstance().getRecordDao().insert(property);
			}

			if(data.getIdentifier()!=null && !hasMeta(tmp, "categorie")){
				Property property = new Property(tmp.getPublicationId(),"categorie",data.getIdentifier());
				DaoManager.getInstance().getRecordDao().insert(property);
			}

			if(!hasMeta(tmp, "note")){
				Property property = new Property(tmp.getPublicationId(),"note","0");
				DaoManager.getInstance().getRecordDao().insert(property);
			}

			String workingDir = CodexUtils.getDataDirectory()
					+ state.hostActivity.getPackageName() + "/kiosque/";

			// The cover is read from source inside the kiosk folder and written as a 100x150 PNG;
			// an IOException is only logged and the row is still inserted.
			try {
				ThumbnailWriter.resizeFile(workingDir + source,
						tmp.getOebpsPath() + "/" + tmp.getCoverHref(),
						"miniature_cover_" + source + ".png", 100, 150, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			DaoManager.getInstance().getPublicationDao().insert(tmp);

		}

		return tmp;
	}

	/**
	 * Each screen is updated only while shown and when its panel, and for the kiosk its presenter,
	 * exists.
	 */
	private void notifyAdded(Publication item) {
		KioskScreen screen = KioskScreen.getInstance();
		LibraryScreen lscreen = LibraryScreen.getInstance();
		if (screen.isShown()) {
			if (screen.getPanel() != null
					&& screen.getPanel().getGadgetPresenter() != null) {
				screen.getPanel().getGadgetPresenter().addPublication(item);
			}
		}

		if (lscreen.isShown()) {
			if (lscreen.getPanel() != null) {
				lscreen.getPanel().getPopupPresenter().addPublication(item);
			}
		}
	}

	/**
	 * The library list removes then re-adds the item to show its new fields; null, as from a
	 * failed import, is ignored.
	 */
	private void notifyUpdated(Publication item) {
		if (item == null)
			return;
		KioskScreen screen = KioskScreen.getInstance();
		LibraryScreen lscreen = LibraryScreen.getInstance();
		if (screen.isShown()) {
			if (screen.getPanel() != null
					&& screen.getPanel().getGadgetPresenter() != null) {
				screen.getPanel().getGadgetPresenter().updatePublication(item);
			}
		}

		if (lscreen.isShown()) {
			if (lscreen.getPanel() != null) {
				lscreen.getPanel().getPopupPresenter().removePublication(item);
				lscreen.getPanel().getPopupPresenter().addPublication(item);
			}
		}
	}

	/**
	 * Only entries with status 1 whose stored row also has download type 1 are changed: the coupon
	 * flag follows the store's owned flag and the screens get an add notification.
	 */
	private void applyStatusUpdates(ArrayList<BookEntry> list)
	{
		for(BookEntry entry : list)
		{
			Publication p = DaoManager.getInstance().getPublicationDao().getByGooglePlayId(entry.bookId);

			if(p!=null && entry.status == 1 && p.getDownloadType()==1)
			{
				p.setCouponUsed(entry.owned);
				DaoManager.getInstance().getPublicationDao().update(p);
				notifyAdded(p);
			}

		}
	}

	/**
	 * The library popup is reset as a whole rather than losing a single item.
	 */
	private void notifyRemoved(Publication item) {
		if (item == null)
			return;
		KioskScreen screen = KioskScreen.getInstance();
		LibraryScreen lscreen = LibraryScreen.getInstance();
		if (screen.isShown()) {
			if (screen.getPanel() != null
					&& screen.getPanel().getGadgetPresenter() != null) {
				screen.getPanel().getGadgetPresenter().deletePublication(item);
			}
		}

		if (lscreen.isShown()) {
			if (lscreen.getPanel() != null) {
				lscreen.getPanel().getPopupPresenter().reset();
			}
		}
	}

	public void downloadBooks(ArrayList<BookEntry> grouped) {

		// Login
		SessionState state = SessionState.getInstance();
		SharedPreferences settings = state.hostActivity
				.getSharedPreferences("MyPrefsFile", 0);
		// Credentials come from the "MyPrefsFile" preferences and default to empty strings.
		String login = settings.getString("login", "");
		String password = settings.getString("password", "");

		// Dossier
		String workingDir = CodexUtils.getDataDirectory() + state.label
				+ "/kiosque/";
		// mkdir creates only the last level, so the data directory and label folder must already
		// exist.
		File dir = new File(workingDir);
		if (!dir.exists()) {
			dir.mkdir();
		}

		String purchasesDir = CodexUtils.getDataDirectory() + state.label
				+ "/achats/";
		dir = new File(purchasesDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		String evaluationDir = CodexUtils.getDataDirectory() + state.label
				+ "/evaluation/";
		dir = new File(evaluationDir);
		if (!dir.exists()) {
			dir.mkdir();
		}

		// Telechargement
		String bookId;

		// merge grouped list items
		HashMap<String, BookEntry> map = new HashMap<String, BookEntry>();
		// If an id appears twice, only its first entry is kept, e.g. a status-0 entry beats a
		// later status-1 entry with the same id.
		for (BookEntry item : grouped) {
			String id = item.bookId;
			if (!map.containsKey(id)) {
				map.put(id, item);
			}
		}

		// HashMap iteration order is unspecified, so books are not fetched in store order.
		for (Map.Entry<String, BookEntry> entry : map.entrySet()) {

			BookEntry book = entry.getValue();
			bookId = book.bookId;
			
			// Books are fetched only when isNotStored returns true, which also needs an open
			// database.
			if (isNotStored(bookId)) {
				if (MemoryAlertHelper.checkMinMemory(state.hostActivity)) {

					String currentInApp = state.hostActivity
							.getString(StringRes.inapp_activate);

					Log.d("download",bookId+" : "+this.prices.containsKey(bookId));
				
					// Same eligibility as createBook: priced, in-app billing off, or status 1.
					if (prices.containsKey(bookId) || currentInApp.compareTo("false") == 0 || book.status==1) {
						
						Publication item = DaoManager.getInstance()
								.getPublicationDao().getByGooglePlayId(bookId);
						// A row already stored under this Play id gets the new status and coupon
						// flag before the download, and the screens refresh it.
						if (item != null) {
							
							item.setDownloadType(book.status);
							item.setCouponUsed(book.owned);
							DaoManager.getInstance().getPublicationDao()
									.update(item);
							notifyUpdated(item);
						}

						String archivePath = CodexApi.downloadPurchase(login,
								password, bookId, workingDir, state.hostActivity,false);
						
						if (archivePath == null)
							continue;

						// Any existing file at the unpack path is deleted before unzipping.
						File archive = new File(archivePath + "-epubDecompress");
						if (archive.exists()) {
							archive.delete();
						}

						archive = new File(archivePath);
						if (!archive.exists()) {
							continue;
						}

						// A second memory check against the downloaded archive runs before
						// unzipping; on failure the loop continues without deleting the archive.
						if (!MemoryAlertHelper.checkMinMemoryForUrl(
								state.hostActivity, archivePath)) {
							continue;
						}

						// Decompression
						if (unzipper
								.addToArchive(archivePath, archivePath + "-epubDecompress")) {
							// importBook may return null even after a successful unzip;
							// notifyUpdated ignores null.
							Publication res = importBook(archivePath
									+ "-epubDecompress",bookId,book.status,book.owned);
							notifyUpdated(res);
						}
						
						// The archive is deleted once unzipping was tried, whether it succeeded or
						// not; the unpacked folder stays.
						CodexUtils.deleteFile(new File(archivePath));
					}

				}
			}

		}
	}

	/**
	 * Linear scan for an exact key match; a null property list counts as no match.
	 */
	public boolean hasMeta(Publication item,String key){
		boolean res = false;
		List<Property> props = DaoManager.getInstance().getRecordDao()
				.getByPublication(item);
		if(props!=null){
			for(Property prop : props){
				if(prop.getKey().compareTo(key)==0){
					res = true;
					break;
				}
			}
		}
		
		return res;
	}
	
	/**
	 * True only when the database is open and no publication has this id; a missing or closed
	 * database returns false, so callers treat the book as stored.
	 */
	public boolean isNotStored(String id) {
		boolean result = false;
		DatabaseHelper helper = DaoManager.getInstance().getDatabaseHelper();
		if (helper != null) {
			if (helper.isOpen()) {
				Publication p = DaoManager.getInstance().getPublicationDao()
						.getByPublicationId(id);
				return (p == null);
			} else {
				return false;
			}
		} else
			return false;
	}

	@Override
	public void run() {
		SessionState state = SessionState.getInstance();
		SharedPreferences prefs = state.hostActivity.getSharedPreferences(
				"MyPrefsAPP", 0);
		SharedPreferences.Editor ed = prefs.edit();
		// kiosqueLoading is committed as true before any work and set back to false only at the
		// end of a non-null fetch.
		ed.putBoolean("kiosqueLoading", true).commit();

		// Low memory aborts the whole refresh with an alert before any network request.
		if (!MemoryAlertHelper.checkMinMemory(state.hostActivity)) {
			MemoryAlertHelper.showMemoryAlertDialog(state.hostActivity);
			return;
		}
		
		// downloadBooks calls the unzipper, so it must be created before that step.
		this.unzipper = new ArchiveAdder(state.hostActivity);
		ArrayList<BookEntry> grouped = CodexApi
				.fetchStores(state.hostActivity,refresh);

		if (grouped != null) {
			
			// At this stage pending holds only status-0 entries, which are the ones priced through
			// billing.
			for(BookEntry item : grouped){
				if(item.status == 0)
					pending.add(item);
			}
			
			try {
				// On JSONException the previous prices map stays, empty on a fresh instance.
				prices = InAppBillingHelper.getInstance().getSkuDetails(pending);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			freeIds = InAppBillingHelper.getInstance().getOwnedSkus();

			// Owned SKUs missing from the price list get a ProductItem built from the id, "" and
			// "0", so prices.containsKey passes for them in the later steps.
			for (Map.Entry<String, String> item : freeIds.entrySet()) {
				if (!prices.containsKey(item.getKey())) {
					prices.put(item.getKey(), new ProductItem(item.getKey(),"","0"));
				}
			}

			// Pruning runs before status-1 entries are appended, so stored books are compared only
			// with status-0 entries.
			reconcileBooks(pending);

			ArrayList<String> toRemove = new ArrayList<String>();
			// Status 1 that is owned or a sample is kept for download; every other non-zero
			// status, e.g. status 1 with both flags false, marks its Play id for removal.
			for(BookEntry item : grouped){
				if(item.status != 0){
					if(item.status == 1 && (item.owned || item.sample))
					{
						pending.add(item);
					}else
					{
						toRemove.add(item.bookId);
					}
				}
			}
			
			removeBooks(toRemove);
			
			// Status updates run before downloads so existing type-1 rows get their coupon flag
			// even when downloadBooks skips the book.
			applyStatusUpdates(pending);
			downloadBooks(pending);
			ed.putBoolean("kiosqueLoading", false).commit();
		}

	}

}
