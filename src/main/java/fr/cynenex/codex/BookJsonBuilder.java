/*
 * Turns a Publication into the JSON object a book view reads. buildBook and buildDownloadableBook
 * create the object, let putBookProperties fill it, then add a download flag. putBookProperties
 * copies the publication's fields and makes sure a cover thumbnail is cached. It adds date-based
 * status flags, attaches database properties through putProperties, and reads extra EPUB metadata
 * through addMetaProperties before copying that metadata to the top level. The order of puts
 * matters, because a later put replaces an earlier key with the same name.
 */
package fr.cynenex.codex;

import fr.cynenex.codex.epub.Collections2;
import fr.cynenex.codex.epub.EpubBook;
import fr.cynenex.codex.image.ThumbnailWriter;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Property;
import fr.cynenex.codex.model.Publication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookJsonBuilder {
	
	//Copy or move metadata from a book to a json file
	public static void addMetaProperties(JSONObject curObj, ArrayList<String> propertiesToAdd, ArrayList<String> propertiesRename,
			Publication publication) throws JSONException{
		// Loads the publication's EPUB from the kiosque folder under the host package. For each
		// index i it looks up propertiesToAdd[i] in the book's collections and stores the value as
		// a one-key object named propertiesRename[i], so the two lists are index-aligned and the
		// rename list must be at least as long. A value that is not found becomes "". If the EPUB
		// fails to load, nothing is written and no "meta-properties" key appears.
		EpubBook bookData = new EpubBook(
				CodexUtils.getDataDirectory() + SessionState.getInstance().hostActivity.getPackageName() + "/kiosque/" + publication.getPublicationName() + "/");
		
		if(bookData.load()){
			Collections2 collectionsStore = bookData.getBookData().getCollections();
			JSONArray metaProperties = new JSONArray();
			for(int indexProperty = 0; indexProperty < propertiesToAdd.size(); ++indexProperty){
				String valeur = collectionsStore.findCollectionByItem(propertiesToAdd.get(indexProperty));
				JSONObject jsonProperty = new JSONObject();
				if(valeur == null){
					jsonProperty.put(propertiesRename.get(indexProperty), "");
				}else{
					jsonProperty.put(propertiesRename.get(indexProperty), valeur);
				}
				metaProperties.put(jsonProperty);
			}
			// The result is an array of single-key objects such as
			// [{"millesime":"..."},{"collection":"..."}].
			curObj.put("meta-properties", metaProperties);
		}
	}
	
	/**
	 * dataPath names the folder under the data directory whose kiosque subfolder holds the book.
	 * Image paths put into the JSON are relative to the "racine" root that is stored with them.
	 */
	private static void putBookProperties(JSONObject bookObject, Publication publication, String dataPath) throws JSONException{
		String kiosquePath = CodexUtils.getDataDirectory() + dataPath + "/kiosque/";
		String publicationPath = publication.getPublicationName();
		String couverture = publicationPath + "/" + publication.getOebpsPath() + "/" + publication.getCoverHref();
		// The thumbnail is cached beside the book; for a publication named B this is
		// B/miniature_cover_B.png, relative to kiosquePath.
		String miniature = publicationPath + "/miniature_cover_" + publicationPath + ".png";
		File miniatureFile = new File(kiosquePath+miniature);
		boolean isFileLoaded = false;
		if(miniatureFile.exists()){
			isFileLoaded = true;
		}else{
			// When no thumbnail is cached yet, the cover at oebpsPath/coverHref inside the book
			// folder is rendered into a 100 by 150 thumbnail. An IOException leaves isFileLoaded
			// false.
			try {
				ThumbnailWriter.resizeFile(kiosquePath + publicationPath,publication.getOebpsPath() + "/" + publication.getCoverHref(), "miniature_cover_" + publicationPath + ".png",100, 150, true);
				isFileLoaded = true;
			} catch (IOException e) {
				isFileLoaded = false;
			}
		}
		// miniatureCouverture is read relative to racine, so both keys switch together: either the
		// cached thumbnail under the kiosque folder, or the default cover bundled in the app
		// assets.
		if(isFileLoaded){
			bookObject.put("miniatureCouverture",miniature);
			bookObject.put("racine", kiosquePath);
		}else{
			bookObject.put("miniatureCouverture", "Codex/Ressources/Gadgets/img/default_couv.png");
			bookObject.put("racine","file:///android_asset/");
		}
		bookObject.put("id",publication.getPublicationId());
		bookObject.put("idHTML",publication.getHtmlId());
		bookObject.put("nom","a");
		bookObject.put("titre",publication.getTitle());
		bookObject.put("couverture",couverture);
		bookObject.put("description",publication.getDescription());
		bookObject.put("edition",publication.getEdition());
		bookObject.put("auteur",publication.getAuthor());
		bookObject.put("etiquettes","");
		bookObject.put("prix",publication.getPrice());
		bookObject.put("estPayant",new Boolean(false));
		bookObject.put("prixFormate", "");
		bookObject.put("estDansBibliotheque",new Boolean(publication.isInLibrary()));
		bookObject.put("estEvaluation", new Boolean(publication.isEvaluation()));
		bookObject.put("estIndisponible", new Boolean(false));
		bookObject.put("estTelechargementEnCours",new Boolean(publication.isDownloading()));
		bookObject.put("retelecharger",new Boolean(publication.isDownloadError()));
		bookObject.put("typebibliotheque","");
		bookObject.put("couponDejaUtilise", new Boolean(publication.isCouponUsed()));

		if(!publication.isDeletable()){
			bookObject.put("effacable", new Boolean(false));
		}else{
			bookObject.put("effacable", new Boolean(true));
		}
		//Checks if the book is new
		putStatusFlags(bookObject, publication);
		// Subtitle, diploma and level hold JSON array text and are parsed with new JSONArray,
		// which throws JSONException if the text is not an array. Null or empty values become "",
		// and theme is copied as a plain string.
		if(publication.getSubTitle() == null || publication.getSubTitle().length() == 0){
			bookObject.put("soustitre","");
		}else{
			bookObject.put("soustitre",new JSONArray(publication.getSubTitle()));
		}
		if(publication.getDiploma() == null || publication.getDiploma().length() == 0){
			bookObject.put("diplome","");
		}else{
			bookObject.put("diplome",new JSONArray(publication.getDiploma()));
		}
		if(publication.getSubject() == null || publication.getSubject().length() == 0){
			bookObject.put("theme","");
		}else{
			bookObject.put("theme",publication.getSubject());
		}
		if(publication.getLevel() == null || publication.getLevel().length() == 0){
			bookObject.put("niveau","");
		}else{
			bookObject.put("niveau",new JSONArray(publication.getLevel()));
		}
		// The "collection" meta-property replaces this value when the EPUB loads, because the
		// copying loop below runs after this put.
		bookObject.put("collection",publication.getCollectionOpf());
		bookObject.put("numeroDansCollection",publication.getCollectionNumber());
		putProperties(bookObject, publication);

		// Each EPUB metadata key is paired by index with the short JSON name it is stored under.
		ArrayList<String> propertiesToAdd = new ArrayList<String>();
		propertiesToAdd.add("codex:millesime");
		propertiesToAdd.add("codex:collection");
		propertiesToAdd.add("codex:matiere");
		propertiesToAdd.add("codex:parution");
		ArrayList<String> rename = new ArrayList<String>();
		rename.add("millesime");
		rename.add("collection");
		rename.add("matiere");
		rename.add("parution");
		addMetaProperties(bookObject, propertiesToAdd, rename, publication);
		
		// Reads back the array that addMetaProperties just put. If the EPUB did not load, the key
		// is absent and getJSONArray throws JSONException out of this method.
		JSONArray metaProperties = bookObject.getJSONArray("meta-properties");
		// Copies each single-key entry to the top level; for example {"matiere":"..."} sets
		// bookObject's "matiere", and an empty value still replaces any earlier key of the same
		// name.
		for(int index = 0; index < metaProperties.length(); ++index){
			JSONObject property = (JSONObject) metaProperties.get(index);
			JSONArray propertyKey = property.names();
			bookObject.put(propertyKey.getString(0), property.getString(propertyKey.getString(0)));
		}

		// Download type 1 adds estCoupon as the string "true"; any other type leaves the key
		// absent.
		if(publication.getDownloadType() == 1){
			bookObject.put("estCoupon","true");
		}
	}
	
	/**
	 * A flag is set only when the publication has both a version and a date, and only when the two
	 * dates are under 365 whole days apart in either direction. Otherwise neither statusN nor
	 * statusNE is set.
	 */
	private static void putStatusFlags(JSONObject bookObject, Publication publication) throws JSONException {
		if (publication.getIbookVersion()!=null && publication.getDate()!=null){
			boolean estNouveau=false;
			Date dateActu = new Date();
			Date datePubli=publication.getDate();
			// Matches version 1 with optional leading zeros and only zeros or dots after a dot:
			// "1", "01", "1.0" and "1.0.0" match, while "1.2" and "2" do not.
			Pattern pattern = Pattern.compile("^0*1(\\.+[0\\.]*)?$", Pattern.DOTALL);
			int difference=BookJsonBuilder.daysBetween(dateActu, datePubli);
			if (difference<365){
				// A version that does not match, such as "1.2", sets statusNE; a matching one,
				// such as "1.0", sets statusN. Both store true.
				if (!pattern.matcher(publication.getIbookVersion()).matches()){
					//Nouveauté : si moins d'un an et différent d'une version 1*.
					estNouveau=true;
					bookObject.put("statusNE", new Boolean(estNouveau));
				}else{
					//Nouveauté : si moins d'un an et égal à une version 1*.
					estNouveau=true;
					bookObject.put("statusN", new Boolean(estNouveau));
				}
			}
			
		}
	}

	/**
	 * Stores the publication's saved key/value records under "properties" as one-key objects. A
	 * null list adds no key, and an empty list adds a single {"note":"0"} placeholder.
	 */
	public static void putProperties(JSONObject bookObject, Publication publication) throws JSONException{
		ArrayList<Property> properties = DaoManager.getInstance().getRecordDao().getByPublication(publication);
		if(properties != null) {
			JSONArray jsonProperties = new JSONArray();
			if (properties.size()!=0) {
				for (Property prop : properties) {
					JSONObject jsonProperty = new JSONObject();
					jsonProperty.put(prop.getKey(), prop.getValue());
					jsonProperties.put(jsonProperty);
				}
			} else {
				JSONObject jsonProperty = new JSONObject();
				jsonProperty.put("note", "" + 0);
				jsonProperties.put(jsonProperty);
			}
			bookObject.put("properties", jsonProperties);
		}
	}

	/**
	 * The download flag is true when the publication's Google Play id is a key of the downloading
	 * map.
	 */
	public static JSONObject buildDownloadableBook(Publication publication, String dataPath, HashMap<String, String> downloading) throws JSONException{
		JSONObject bookObject = new JSONObject();
		putBookProperties(bookObject, publication, dataPath);
		if(downloading.containsKey(publication.getGooglePlayId())){
			bookObject.put("download", new Boolean(true));
		}else{
			bookObject.put("download", new Boolean(false));
		}
		bookObject.put("retelecharger", new Boolean(publication.isDownloadError()));
		return bookObject;
	}
	/**
	 * @param dateA - premiere date
	 * @param dateB - deuxième date
	 * @return int - Retourne la différence de jours entre les 2 dates
	 */
	private static int daysBetween(Date dateA, Date dateB) {
	    // Whole days between the two instants, truncated and made absolute: two instants 36 hours
	    // apart, in either order, give 1.
	    return (int)Math.abs((dateB.getTime() - dateA.getTime())/(1000L * 60 * 60 * 24));
	}

	/**
	 * Builds the same object as buildDownloadableBook, but with download always false.
	 */
	public static JSONObject buildBook(Publication publication, String dataPath) throws JSONException{
		JSONObject bookObject = new JSONObject();
		putBookProperties(bookObject, publication, dataPath);
		bookObject.put("download", new Boolean(false));
		return bookObject;
	}
}
