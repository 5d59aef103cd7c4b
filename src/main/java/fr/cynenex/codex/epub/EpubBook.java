/*
 * Reads an unpacked EPUB from the directory prefix `path` and fills one Book object. openContainer
 * parses the container file, and readRootfile stores the package document path in zipName and its
 * first path segment in content. load parses that package document and copies metadata, cover,
 * ONIX and `meta` collection values into bookData. loadRendition reuses zipName and content, so
 * openContainer (called by load) must have run first. It then reads the manifest, the encryption
 * list, the spine and the EPUB 3 nav or EPUB 2 NCX tree. Several readers store a value through a
 * Book setter whose name differs from the source element, so later readers must use the same
 * getter.
 */
package fr.cynenex.codex.epub;

import fr.cynenex.codex.config.Cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EpubBook extends EpubEntry {
	/**
	 * Window in days used by checkExpiry; the cover flag is only set when the modification date
	 * lies closer than this to now.
	 */
	private static int EXPIRY_DAYS =365;

	/**
	 * Set to true by loadRendition when a rendition:layout collection says pre-paginated or the
	 * display options file says fixed-layout; the shown code never sets it back to false.
	 */
	private boolean fixedLayout=false;
	
	/**
	 * Every NCX nav point accepted so far, shared by readNavMap and readChildNavPoints, which drop
	 * any later nav point whose label (its id attribute) is already here. It lives as long as the
	 * object, so a second NCX read sees the first read's entries.
	 */
	ArrayList<NavPoint> navPoints=new ArrayList<NavPoint>();
	
	/**
	 * The one Book instance that every reader writes into and getBookData hands out.
	 */
	private Book bookData=new Book();
	/**
	 * Passed to Cipher.decrypt when a resource is flagged encrypted; it stays null when the
	 * one-argument constructor is used.
	 */
	private byte [] key;
	
	public EpubBook(String file) {
		super(file);
	}

	public EpubBook(String file,byte []key)
	{
		super(file);
		this.key=key;
	}

	/**
	 * Stores the package element's version attribute through setAuthor, and loadRendition later
	 * reads it back with getAuthor to choose the spine branch. DOM getAttribute gives "" when the
	 * attribute is absent, which matches neither "3.0" nor "2.0".
	 */
	private void readVersion(Document document) {
		
		Element element=(Element)document.getElementsByTagName("package").item(0);
		if(element!=null)
		{
			String unique_id=element.getAttribute("version");
			bookData.setAuthor(unique_id);
		}
		
	}

	/**
	 * The factory is not namespace-aware by default, so tag names such as "dc:publisher" match the
	 * prefixed name literally. The first match's text goes to setGenerator.
	 */
	private void readPublisher(Document document) {
		Element element=(Element)document.getElementsByTagName("dc:publisher").item(0);
		if(element!=null)
		{
			String publisher=element.getTextContent();
			bookData.setGenerator(publisher);				
		}
		
	}

	/**
	 * Only when a package element exists, the text of the first dc:identifier is stored through
	 * setPublisher; the unique_id read here is not used further.
	 */
	private void readIdentifier(Document document) {
		Element element=(Element)document.getElementsByTagName("package").item(0);
		if(element!=null)
		{
			String unique_id=element.getAttribute("unique-identifier");
			
			Element element2=(Element)document.getElementsByTagName("dc:identifier").item(0);
			if(element2!=null)
			{
				String identifier=element2.getTextContent();
				bookData.setPublisher(identifier);
			}
		}
	}
	
	/**
	 * The first dc:creator text is stored through setDescription; with no dc:creator the field is
	 * left as it was.
	 */
	private void readCreator(Document document) {
		Element element=(Element)document.getElementsByTagName("dc:creator").item(0);
		if(element!=null)
		{
			String asset=element.getTextContent();
			bookData.setDescription(asset);
		}
	}
	/**
	 * The first dc:subject text is stored through setFormat.
	 */
	private void readSubject(Document document) {
		Element element=(Element)document.getElementsByTagName("dc:subject").item(0);
		if(element!=null)
		{
			String format=element.getTextContent();
			bookData.setFormat(format);				

		}
	}

	/**
	 * Joins every dc:description text, each followed by "<br/>". For example, "A" and "B" give
	 * "A<br/>B<br/>", and with no element the subject becomes "". In load, readSummaryText runs
	 * later and overwrites this through setSubject when the ONIX record has a Text.
	 */
	private void readDescription(Document document) {
		String description="";
		
		NodeList cList=document.getElementsByTagName("dc:description");
		for(int index=0;index<cList.getLength();index++)
		{
			Element element=(Element)cList.item(index);
			if(element!=null)
			{
				description+=element.getTextContent();
				description+="<br/>";				
			}
		}
		bookData.setSubject(description);
	}	

	/**
	 * Extrait le numero dans la collection
	 */

	private void applyCollectionNumber() {
		// Uses the collections built by readMetadata, so it must run after that method, as it does
		// in load. Only the first collection found is used.
		ArrayList<Collection>list=bookData.getCollections().findCollectionsContaining("codex:numerodanscollection");
		if(list.size()!=0)
		{
			Collection collection=list.get(0);

			bookData.setLanguage(collection.getValue());		
		}
	}

	/**
	 * Extrait la commission
	 */

	private void applyCommission() {
		// The value of the first codex:commission collection is stored through setRootFilePath.
		ArrayList<Collection>list=bookData.getCollections().findCollectionsContaining("codex:commission");
		if(list.size()!=0)
		{
			Collection collection=list.get(0);
			bookData.setRootFilePath(collection.getValue());
		}
	}

	/**
	 * Walks the pairs added by readTitles. A value of "main", or no value, sets the version
	 * through setVersion; "subtitle" appends the name to getFilePaths; other values are ignored.
	 * Because the loop does not stop, the last main or unrefined title wins. For example, [("A",
	 * null), ("B", "main")] ends with version "B".
	 */
	private void applyTitles() {
		ArrayList<MetadataPair>pairs=bookData.getMetadataEntries();	
		for(int i=0;i<pairs.size();i++)
		{
			MetadataPair pair=pairs.get(i);
			if(pair.value!=null)
			{
				if(pair.value.compareTo("main")==0)
					bookData.setVersion(pair.name);
				else if(pair.value.compareTo("subtitle")==0)
				{
					bookData.getFilePaths().add(pair.name);
				}
			}
			else
				bookData.setVersion(pair.name);
		}
	}

	private void readAudience(Document document) {
		// For each ONIX Audience, the first AudienceCodeTypeName and AudienceCodeValue descendants
		// are paired. A later Audience with the same type name overwrites an earlier one.
		NodeList nl=document.getElementsByTagName("Audience");
		if(nl!=null)
		{
			for(int i=0;i<nl.getLength();i++)
			{
				Element element=(Element)nl.item(i);
				if(element!=null)
				{
					Element element2=(Element)element.getElementsByTagName("AudienceCodeTypeName").item(0);
					if(element2!=null)
					{
						Element element3=(Element)element.getElementsByTagName("AudienceCodeValue").item(0);
						if(element3!=null)
						{
							// The comparison is exact, so whitespace around "Niveau" or "Diplôme"
							// in the record prevents a match.
							if(element2.getTextContent().compareTo("Niveau")==0)
							{
								bookData.getMetadata().rights=element3.getTextContent();
							}
							else if(element2.getTextContent().compareTo("Dipl\u00F4me")==0)
							{
								bookData.getMetadata().date=element3.getTextContent();
							}
						}

					}
				}
			}
		}		
	}

	/**
	 * ajoute les niveaux avec la clef codex:niveau
	 */
	private void readNiveaux() {

		// Every codex:niveau collection value is appended to getReferencedFiles in collection
		// order, and duplicates are kept.
		ArrayList<Collection>list=bookData.getCollections().findCollectionsContaining("codex:niveau");

		for(int i=0;i<list.size();i++)
		{
			Collection collection=list.get(i);
			bookData.getReferencedFiles().add(collection.getValue());			
		}
	}

	/**
	 * ajoute les diplomes avec la clef codex:diplome
	 */
	private void loadDiplomas()
	{
		// Like readNiveaux, but codex:diplome values are appended to getIdList.
		ArrayList<Collection>collectionList=bookData.getCollections().findCollectionsContaining("codex:diplome");
		String url;
		for(int i=0;i<collectionList.size();i++)
		{
			Collection collection=collectionList.get(i);
			url=collection.getValue();
			
			bookData.getIdList().add(url);
		}
	}	

	private void applyCollection() {
		// The first codex:collection value is stored through setContributor.
		ArrayList<Collection>list=bookData.getCollections().findCollectionsContaining("codex:collection");
		if(list.size()!=0)
		{
			Collection collection=list.get(0);
			bookData.setContributor(collection.getValue());
		}	
	}

	/**
	 * Extrait le theme
	 */

	private void applyCategory() {
		// The first codex:categorie value is stored through setIdentifier.
		ArrayList<Collection>list=bookData.getCollections().findCollectionsContaining("codex:categorie");
		if(list.size()!=0)
		{
			Collection collection=list.get(0);
			bookData.setIdentifier(collection.getValue());
		}
	}


	/**
	 *  Lit la description
	 */

	private void readSummaryText(Document document)
	{
		// Takes the first Text under the first TextContent of the ONIX document. It fills both
		// metadata.identifier and the subject, replacing what readDescription stored.
		Element collection=(Element)document.getElementsByTagName("TextContent").item(0);
		if(collection!=null)
		{
			Element text=(Element)collection.getElementsByTagName("Text").item(0);
			if(text!=null)
			{
				bookData.getMetadata().identifier=text.getTextContent();
				bookData.setSubject(text.getTextContent());
			}
		}		
	}
	
	/**
	 *  Lit les collections
	 */

	private void readCollection(Document document)
	{
		// Only the first ONIX Collection is read. Its sequence number and title go into the
		// metadata.
		Element collection=(Element)document.getElementsByTagName("Collection").item(0);
		if(collection!=null)
		{
			Element sequenceNumber=(Element)collection.getElementsByTagName("CollectionSequence").item(0);
			if(sequenceNumber!=null)
			{
				Element number=(Element)sequenceNumber.getElementsByTagName("CollectionSequenceNumber").item(0);
				if(number!=null)
				{
					try {
						// The number text is trimmed before parsing, so " 3 " gives 3. A
						// non-numeric value prints a stack trace and leaves count unchanged.
						bookData.getMetadata().count=Integer.parseInt(number.getTextContent().trim());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			Element titleDetail=(Element)collection.getElementsByTagName("TitleDetail").item(0);
	
			if(titleDetail!=null)
			{
				// This searches the whole Collection, not titleDetail, so titleDetail only acts as
				// a presence check.
				Element titleElement=(Element)collection.getElementsByTagName("TitleElement").item(0);	
				if(titleElement!=null)
				{
					Element titleText=(Element)titleElement.getElementsByTagName("TitleText").item(0);
					if(titleText!=null)
					{
						bookData.getMetadata().title=titleText.getTextContent();
					}
				}
			}
			
		}		
	}

	/**
	 *  Lit metadataList
	 */

	private void readMetadata(Document document)
	{
		// A package with no metadata element makes item(0) null, and this line throws
		// NullPointerException. Only direct children are visited, so nested meta elements are
		// ignored.
		NodeList metadataList=((Element)document.getElementsByTagName("metadata").item(0)).getChildNodes();

		for(int index=0;index<metadataList.getLength();index++)
		{
			Node meta=metadataList.item(index);
			// A Collection is created for every child node, including text nodes, but only `meta`
			// elements are added to bookData.
			Collection collection=new Collection();
			
			if(meta.getNodeName().compareTo("meta")==0)
			{
				collection.setValue(meta.getTextContent());

				NamedNodeMap attributes=meta.getAttributes();

				if(attributes!=null)
				{
					for(int j=0;j<attributes.getLength();j++)
					{
						Attr attribute=(Attr)attributes.item(j);
						if(attribute.getNodeName()!=null&&attribute.getTextContent()!=null)
						{
	
							// Each attribute becomes a (name, value) item, and the meta text
							// becomes the collection value. The findCollectionsContaining lookups
							// elsewhere search these collections.
							collection.getItems().add(new CollectionItem(attribute.getNodeName(), attribute.getTextContent()));							
						}
					}
				}
				bookData.getCollections().addCollection(collection);
			}
		}	
	}

	/**
	 *  verifie dans collections si l'epub est en mode prepagine
	 */

	private boolean hasPrePaginatedLayout()
	{
		// Returns true as soon as one rendition:layout collection has the exact value
		// "pre-paginated"; surrounding whitespace in the meta text prevents a match.
		ArrayList<Collection>renditionLayout=bookData.getCollections().findCollectionsContaining("rendition:layout");
		for(Collection collection:renditionLayout)
		{
			if(collection.getValue().compareTo("pre-paginated")==0)
				return true;
		}
		return false;
	}
	
	/**
	 *  lit le toc parametre
	 */

	private void readSpine(Document document,String version)
	{
		// The version argument selects how the table of contents is found. "3.0" uses the
		// manifest's navigation item and loadNav, "2.0" uses the spine's toc id and loadNcx, and
		// any other value skips the table of contents but still reads the itemrefs.
		Element spineElement=(Element)document.getElementsByTagName("spine").item(0);
		

		if(version.compareTo("3.0")==0)
		{	
			ManifestItem item=bookData.getManifest().findNavigationItem();
			if(item!=null)
			{
				String toc=item.getHref();
				bookData.getSpine().setTocId(toc);	
				
				loadNav(item.getHref());
			}
		}
		else if(version.compareTo("2.0")==0)
		{
			// In the 2.0 branch, a missing spine element or a toc id absent from the manifest
			// leaves a null reference, and a NullPointerException follows.
			String toc=spineElement.getAttribute("toc");
			bookData.getSpine().setTocId(toc);	
			ManifestItem item=bookData.getManifest().findItemById(toc);	
			
			loadNcx(item.getHref());
		}
			
		// Each child of spine is turned into a SpineItem. Text nodes have no attributes, keep a
		// null idref and are never added.
		NodeList spineList=spineElement.getChildNodes();

		//detection de page spread

		for(int i=0;i<spineList.getLength();i++)
		{
			Node spine=spineList.item(i);

			SpineItem item=new SpineItem();
			
			NamedNodeMap attributes=spine.getAttributes();
			if(attributes!=null)
			{
				for(int j=0;j<attributes.getLength();j++)
				{
					Attr attribute=(Attr)attributes.item(j);
					
					if(attribute.getNodeName().compareTo("idref")==0)
					{
						// The idref check is not part of the else-if chain below, so an idref
						// attribute also falls through those tests without matching any of them.
						if(attribute.getTextContent()!=null&&attribute.getNodeName().compareTo("null")!=0)
							item.setIdref(attribute.getTextContent());
					}
					if(attribute.getNodeName().compareTo("id")==0)
					{
						if(attribute.getTextContent()!=null&&attribute.getNodeName().compareTo("null")!=0)
							item.setProperties(attribute.getTextContent());
					}
					else if(attribute.getName().compareTo("linear")==0)
					{
						if(attribute.getTextContent().compareTo("yes")==0)
						{
							item.setLinear(true);
						}
						else if(attribute.getTextContent().compareTo("no")==0)
						{
							item.setLinear(false);
						}
					}
					else if(attribute.getName().compareTo("properties")==0)
					{
						ManifestItem manifestItem=null;
						
						// Only these exact whole strings are recognised. A properties value
						// combining other tokens in a different order matches none of the branches
						// and changes no manifest item.
						if(attribute.getTextContent().compareTo("rendition:page-spread-center rendition:layout-pre-paginated")==0||
								attribute.getTextContent().compareTo("rendition:page-spread-center")==0)
						{
							item.setSelected(true);
						}
						else if(attribute.getTextContent().compareTo("page-spread-right")==0)
						{
							// The manifest item is found through the idref read from this
							// element's attributes so far.
							manifestItem=bookData.getManifest().findItemById(item.getIdref());
							manifestItem.setReflowable(true);
							
						}
						else if(attribute.getTextContent().compareTo("page-spread-left")==0)
						{
							manifestItem=bookData.getManifest().findItemById(item.getIdref());
							manifestItem.setOverlay(true);
						}
						else if(attribute.getTextContent().compareTo("rendition:layout-pre-paginated")==0)
						{
							manifestItem=bookData.getManifest().findItemById(item.getIdref());			
							manifestItem.setScripted(true);
						}
						
						// While the spine has no item refs yet, the matched manifest item is also
						// marked reflowable. For example, a first page with page-spread-left ends
						// up as overlay, reflowable and scripted.
						if(bookData.getSpine().getItemRefs().size()==0&&manifestItem!=null)
						{
							manifestItem.setReflowable(true);
						}
						
						// Every branch that found a manifest item also marks it scripted.
						if(manifestItem!=null)
							manifestItem.setScripted(true);
						
					}
					
				}

			}
			// Only itemrefs with an idref that the SpineItem reports as linear are appended;
			// linear="no" calls setLinear(false).
			if(item.getIdref()!=null&&item.isLinear())
			{
				bookData.getSpine().addItemRef(item);
				
			}
			
		}
		
	}

	/**
	 * readCoverMeta must run first, because readCoverImage chooses its branch on the subtitle it
	 * may set.
	 */
	private void readCoverInfo(Document document) {
		readCoverMeta(document);
		readCoverImage(document);
	}


	private void readCoverMeta(Document document) {

		// Scans every `meta` element in the document. The first one with name="cover" and a
		// content attribute stores that content through setSubtitle and ends the method. A cover
		// meta without content is skipped, and the scan moves on.
		NodeList metadataList=document.getElementsByTagName("meta");

		for(int index=0;index<metadataList.getLength();index++)
		{
			Element meta=(Element)metadataList.item(index);

			NamedNodeMap attributes=meta.getAttributes();

			if(attributes!=null)
			{
				boolean cover=false;

				for(int j=0;j<attributes.getLength();j++)
				{
					Attr attribute=(Attr)attributes.item(j);

					if(attribute.getNodeName()!=null&&attribute.getTextContent()!=null)
					{
						if(attribute.getNodeName().compareTo("name")==0)
						{
							if(attribute.getTextContent().compareTo("cover")==0)
							{
								cover=true;
								break;
							}
						}
					}
				}

				String coverId=null;
				if(cover)
				{
					for(int j=0;j<attributes.getLength();j++)
					{
						Attr attribute=(Attr)attributes.item(j);
						if(attribute.getNodeName()!=null&&attribute.getTextContent()!=null)
						{
							if(attribute.getNodeName().compareTo("content")==0)
							{
								coverId=attribute.getTextContent();				
								bookData.setSubtitle(coverId);

								return;
							}
						}
					}				
				}
			}
		}

	}

	private void readCoverImage(Document document) {
	
		Element manifestElement=(Element)document.getElementsByTagName("manifest").item(0);	
	
		NodeList manifestList=manifestElement.getChildNodes();
	
		//établit l'identifiant du fichier de couverture 
		if(bookData.getSubtitle()!=null)
		{
			for(int i=0;i<manifestList.getLength();i++)
			{
				Node manifest=manifestList.item(i);
				NamedNodeMap attributes=manifest.getAttributes();
				
	
				if(attributes!=null)
				{
					boolean coverImage=false;
				
					for(int j=0;j<attributes.getLength();j++)
					{
						Attr attribute=(Attr)attributes.item(j);
					
						// && binds tighter than ||, so each line is one alternative. The match is
						// either the id from the cover meta or properties equal to "cover-image".
						if(attribute.getNodeName().compareTo("id")==0&&attribute.getTextContent().compareTo(bookData.getSubtitle())==0||
						   attribute.getNodeName().compareTo("properties")==0&&attribute.getTextContent().compareTo("cover-image")==0) 
						{
							coverImage=true;
							break;
						}
					}
					
					if(coverImage)
					{
						for(int j=0;j<attributes.getLength();j++)
						{							
							Attr attribute=(Attr)attributes.item(j);
		
							//établit le nom du fichier de couverture epub
							if(attribute.getNodeName().compareTo("href")==0)
							{
								bookData.setCopyright(attribute.getTextContent());
								
								return;
							}
						}
					}
				}
			}
			
		}
		//établit l'identifiant du fichier de couverture 
		else
		{
			for(int i=0;i<manifestList.getLength();i++)	
			{
				Node manifest=manifestList.item(i);			
	
				NamedNodeMap attributes=manifest.getAttributes();
				
	
				if(attributes!=null)
				{
					boolean coverImage=false;
				
					for(int j=0;j<attributes.getLength();j++)
					{
						Attr attribute=(Attr)attributes.item(j);
					
						// Without a cover meta, a few fixed ids or the cover-image property are
						// accepted instead.
						if(attribute.getNodeName().compareTo("id")==0&&attribute.getTextContent().compareTo("cover-image")==0||
						   attribute.getNodeName().compareTo("id")==0&&attribute.getTextContent().compareTo("id-cover-jpg")==0||
						   attribute.getNodeName().compareTo("properties")==0&&attribute.getTextContent().compareTo("cover-image")==0) 
						{
							coverImage=true;
							break;
						}
					}	
					
					if(coverImage)
					{
						for(int j=0;j<attributes.getLength();j++)
						{
							Attr attribute=(Attr)attributes.item(j);			
							
							//établit le nom du fichier de couverture epub
							if(attribute.getNodeName().compareTo("href")==0)
							{
								bookData.setCopyright(attribute.getTextContent());				
								return;
							}
						}
					}
				}  
			}
		}
	}

	/**
	 *  lit la version ibooks
	 */

	private void readIbooksVersion(Document document) {
		
		// Any attribute whose value is "ibooks:version" selects the meta. Its text is stored
		// through setTitle, the last such meta wins, and checkExpiry reads this value through
		// getTitle.
		NodeList metaList=document.getElementsByTagName("meta");

		if(metaList!=null)
		{
			for(int i=0;i<metaList.getLength();i++)
			{
				Element element=(Element)metaList.item(i);
				
				NamedNodeMap attributes=element.getAttributes();
				for(int j=0;j<attributes.getLength();j++)
				{
					Attr attribute=(Attr)attributes.item(j);
					if(attribute.getNodeName()!=null&&attribute.getTextContent()!=null)
					{
						if(attribute.getTextContent().compareTo("ibooks:version")==0)
						{
							bookData.setTitle(element.getTextContent());
						}
					}
				}
			}
		}		
	}

	/**
	 * lit les titres et la valeur qui les raffine
	 */
	private void readTitles(Document document) {
			
		// Each dc:title becomes a MetadataPair of its text and the text of the meta that refines
		// its id, or null when it has no id or no refinement.
		NodeList titleList=document.getElementsByTagName("dc:title");
		
		if(titleList!=null)
		{
			for(int i=0;i<titleList.getLength();i++)
			{
				Element element=(Element)titleList.item(i);
							
				if(element!=null)
				{				
					String title=element.getTextContent();
					String refines=null;
					
					if(element.hasAttribute("id"))
					{
						refines=findRefinesValue(document,element.getAttribute("id"));
					}
					
					MetadataPair pair=new MetadataPair(title,refines);
					
					bookData.getMetadataEntries().add(pair);
				}
			}
		}
	}
	
	/**
	 * trouve le titre suivant le champ id
	 */
	private String findRefinesValue(Document document,String idValue)
	{
		
		// Returns the text of the first meta whose refines equals "#" plus the id; for example, id
		// "t1" matches refines="#t1". When several metas refine the same title, whichever comes
		// first in the document wins. Returns null with no match.
		NodeList metaList=document.getElementsByTagName("meta");
		
		if(metaList!=null)
		{
			for(int i=0;i<metaList.getLength();i++)
			{
				Element element=(Element)metaList.item(i);
				
				if(element!=null)
				{
					if(element.hasAttribute("refines"))
					{	
						String refines=element.getAttribute("refines");
					
						if(refines.compareTo("#"+idValue)==0)
						{	
							return element.getTextContent();
						}
					}
					
				}
			}
		}
		return null;	
	}

	/**
	 * The three ONIX readers run only when a linked onix-record file was found and parsed.
	 */
	private void readOnixMetadata(Document document) {

		Document onix=loadOnixRecord(document);
		if(onix!=null)
		{
			readCollection(onix);
			readSummaryText(onix);
			readAudience(onix);
		}
	}
		

	private Document loadOnixRecord(Document document) {

		// Scans each link's attributes for rel="onix-record". When it finds one, it sets the flag
		// and resets j to -1, so the loop restarts and finds href whatever the attribute order.
		// For example, [href, rel] first skips href, sets the flag on rel, then returns on href.
		// It returns null if no link qualifies.
		NodeList nodes=document.getElementsByTagName("link");
		
		if(nodes!=null&&nodes.getLength()!=0)
		{
			//s'il y a un onix-record
			for(int index=0;index<nodes.getLength();index++)
			{
				Element link=(Element)nodes.item(index);
				NamedNodeMap attributes=link.getAttributes();
				boolean mediaTypeCond=false;

				if(attributes!=null)
				{	
					for(int j=0;j<attributes.getLength();j++)
					{
						Attr attribute=(Attr)attributes.item(j);

						if(attribute.getNodeName()!=null&&attribute.getTextContent()!=null)
						{
							if(mediaTypeCond&&attribute.getNodeName().compareTo("href")==0)
							{
								return loadResource(attribute.getTextContent());							
							}
							if(!mediaTypeCond&&attribute.getNodeName().compareTo("rel")==0)
							{
								if(attribute.getTextContent().compareTo("onix-record")==0)
								{
									mediaTypeCond=true;
									j=-1;
								}
							}
						}
					}
				}
			}		
			return null;
		}
		else
		{
			return null;
		}		
	}

	/**
	 * lit les options d'affichage
	 */

	private boolean isFixedLayout()
	{
		// The display options file is resolved against path rather than content and is never
		// decrypted. Only the first option element is checked, and a file with no option element
		// makes node null and the next call throw.
		Document displayOptions=parseXml(DISPLAY_OPTIONS_XML, null, false);

		if(displayOptions!=null)
		{
			NodeList options=displayOptions.getElementsByTagName("option");
			Node node=options.item(0);
			NamedNodeMap attributes=node.getAttributes();

			if(attributes!=null)
			{	
				for(int j=0;j<attributes.getLength();j++)
				{
					Attr attribute=(Attr)attributes.item(j);

					if(attribute.getNodeName().compareTo("name")==0)
					{
						// Both checks are exact: the name attribute must be "fixed-layout" and the
						// element text must be "true".
						if(attribute.getTextContent().compareTo("fixed-layout")==0&&node.getTextContent().compareTo("true")==0)
							return true;
					}			
				}
			}
			return false;
		}
		return false;
	}

	// Method to calculate the number of days between two dates
	private int daysBetween(Date day1, Date day2)
	{
		// The millisecond difference is truncated to whole days before taking the absolute value,
		// so the argument order does not matter. For example, 36 hours gives 1.
		long diff = day2.getTime() - day1.getTime();
		return (int)Math.abs((diff / (1000 * 60 * 60 * 24)));
	}

	/**
	 *  Lit la racine 
	 */

	private void readRootfile(Document document) {

		// Uses the first rootfile. For "OEBPS/content.opf", zipName becomes that whole path and
		// content becomes "OEBPS". A container with no rootfile leaves container null, and the
		// next line throws.
		NodeList containerList=document.getElementsByTagName("rootfile");

		Element container=(Element)containerList.item(0);			
		zipName=container.getAttribute("full-path");
		content=zipName.split("/")[0];
	}

	private void readPlaceholder(Document document) {
	}

	/**
	 *  lit le fichier des encryptions
	 */

	private void readEncryption(Document document) {

		// For each e:EncryptedData it reads the Algorithm of the first EncryptionMethod and the
		// URI of the first CipherReference. Both default to "" when the attribute is absent, and a
		// missing EncryptionMethod or CipherData element throws. The "e:" prefix is matched
		// literally.
		Manifest manifest=bookData.getManifest();
		NodeList nl=document.getElementsByTagName("e:EncryptedData");
		
		for(int i=0;i<nl.getLength();i++)
		{
			Element element=(Element)nl.item(i);
		
			
			String algorithm="";
			String URI="";

			//optensions de Algorithm		
			NodeList nl2=element.getElementsByTagName("e:EncryptionMethod");
			Node node2=nl2.item(0);
			NamedNodeMap attributes=((Element)node2).getAttributes();
			if(attributes!=null)
			{
				algorithm="";
				for(int j=0;j<attributes.getLength();j++)
				{
					Attr attribute=(Attr)attributes.item(j);
					
					if(attribute.getNodeName().compareTo("Algorithm")==0)
					{
						if(attribute.getTextContent()!=null&&attribute.getNodeName().compareTo("null")!=0)
							algorithm=attribute.getTextContent();				
					}	
				}
			
			}
			//options de URI
			NodeList nl3=element.getElementsByTagName("e:CipherData");
			Node node3=nl3.item(0);
			Element element3=(Element)((Element)node3).getElementsByTagName("e:CipherReference").item(0);
			
			attributes=element3.getAttributes();
			if(attributes!=null)
			{
				URI="";
				for(int j=0;j<attributes.getLength();j++)
				{
					Attr attribute=(Attr)attributes.item(j);
					if(attribute.getNodeName().compareTo("URI")==0)
					{
						if(attribute.getTextContent()!=null&&attribute.getNodeName().compareTo("null")!=0)
							URI=attribute.getTextContent();		
					}
					
				}				
			}
			// Hands the URI, the content directory prefix and the algorithm to the manifest.
			// loadNav and loadNcx later ask isLinearItemByHref whether to decrypt, so this must
			// run before readSpine, as it does in loadRendition.
			manifest.markItemLinear(URI,content+"/", algorithm);
		}
	}

	private void checkExpiry() {

		// Needs the title from readIbooksVersion and a modification date. Within the window, the
		// cover becomes "N" when the title matches the pattern and "NE" otherwise; outside it, the
		// cover is untouched.
		if(bookData.getTitle()!=null&&bookData.getModificationDate()!=null)
		{
			Date currentDate=new Date();
			Date modificationDate=bookData.getModificationDate();

			Pattern pattern;

			// Matches optional leading zeros, a 1, and optionally dots followed only by zeros and
			// dots. "1", "01", "1.0" and "1.0.0" match, while "1.1" and "2.0" do not.
			pattern=Pattern.compile("^0*1(\\.+[0\\.]*)?$", Pattern.DOTALL);

			if(daysBetween(currentDate,modificationDate)<EXPIRY_DAYS)
			{
				if(!pattern.matcher(bookData.getTitle()).matches())
				{	

					bookData.setCover("NE");
				}
				else
				{
					bookData.setCover("N");
				}
			}	
		}		
	}

	private boolean loadNav(String navPath)
	{
		// The href comes from the manifest, so the encryption flag lookup uses the same decoded
		// form that readManifest stored.
		boolean encryptedData=bookData.getManifest().isLinearItemByHref(navPath);
		// Returns false when the file is missing or fails to parse, since parseXml then gives
		// null. The table of contents is flattened only after the tree has been built.
		Document document=parseXml(content+"/"+navPath,key,encryptedData);
		if(document!=null)
		{
			readNavDocument(document);
			bookData.getTableOfContents().flattenAllNavPoints();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 *  lit la structure toc.ncx
	 */
	private boolean loadNcx(String ncxPath) {
			
		// Same flow as loadNav, but the NCX navMap reader builds the tree.
		boolean encryptedData=bookData.getManifest().isLinearItemByHref(ncxPath);
		Document document=parseXml(content+"/"+ncxPath,key,encryptedData);
		if(document!=null)
		{
			readNavMap(document);
			bookData.getTableOfContents().flattenAllNavPoints();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private void readNavDocument(Document document)
	{
		NodeList nl;
		// Only the first nav element and its direct ol and li children are read; a document
		// without nav throws NullPointerException.
		Element navElement=(Element)document.getElementsByTagName("nav").item(0);
		
		nl=navElement.getChildNodes();		
		
		for(int i=0;i<nl.getLength();i++)
		{
			Node node=nl.item(i);
			if(node instanceof Element)
			{
				Element element=(Element)nl.item(i);
				
				if(element.getTagName().compareTo("ol")==0)
				{
					readNavList(element,null);
				}
				else if(element.getTagName().compareTo("li")==0)
				{
					readNavItem(element,null);
				}
			}
		}		
	}
	
	private void readNavList(Element ol,NavPoint parent)
	{
		// A nested ol keeps the same parent, and each li becomes a nav point under that parent.
		NodeList nl2=ol.getChildNodes();

		for(int j=0;j<nl2.getLength();j++)
		{
			Node node2=nl2.item(j);
			if(node2 instanceof Element)
			{
				Element element3=(Element)node2;
			
				if(element3.getTagName().compareTo("ol")==0)
				{
					readNavList(element3,parent);
				}
				else if(element3.getTagName().compareTo("li")==0)
				{
					readNavItem(element3,parent);
				}
			}
		}
	}
	
	private void readNavItem(Element li,NavPoint parent)
	{
		// An `a` child gives the entry its text as id and its decoded href as src; a `span` child
		// gives a heading with a null src. Nested ol and li children attach their entries to this
		// navPoint.
		NavPoint navPoint=new NavPoint();
		
		NodeList nl2=li.getChildNodes();

		for(int j=0;j<nl2.getLength();j++)
		{
			Node node2=nl2.item(j);
			if(node2 instanceof Element)
			{
				Element element3=(Element)node2;
				
				if(element3.getTagName().compareTo("a")==0)
				{
					navPoint.setId(element3.getTextContent());
					NamedNodeMap attributes=element3.getAttributes();
					if(attributes!=null)
					{
						for(int k=0;k<attributes.getLength();k++)
						{
							Attr attribute=(Attr)attributes.item(k);

							if(attribute.getNodeName().compareTo("href")==0&&attribute.getTextContent()!=null)
							{
								try {
									// URLDecoder turns %xx escapes and '+' into characters, so
									// "ch%201.xhtml" and "ch+1.xhtml" both become "ch 1.xhtml".
									navPoint.setSrc(URLDecoder.decode(attribute.getTextContent(), "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (DOMException e) {
									e.printStackTrace();
								}
							}							
						}							
					}	
					navPoint.setParent(parent);
					if(parent!=null)
					{
						parent.getChildren().add(navPoint);	
					
						// Child entries are keyed in the anchor map by their text id with an empty
						// value. Top-level entries go to the table of contents instead.
						bookData.getTableOfContents().getAnchorMap().put(navPoint.getId(),"");
					}
					if(navPoint.getParent()==null)
					{
						bookData.getTableOfContents().addNavPoint(navPoint);
					}
				}
				else if(element3.getTagName().compareTo("span")==0)
				{
					navPoint.setId(element3.getTextContent());
					navPoint.setSrc(null);
					navPoint.setParent(parent);
					
					if(navPoint.getSrc()==null)
					{
						if(parent!=null)
						{
							parent.getChildren().add(navPoint);	
	
							bookData.getTableOfContents().getAnchorMap().put(navPoint.getId(),"");						
						}
						if(navPoint.getParent()==null)
						{
							bookData.getTableOfContents().addNavPoint(navPoint);
						}
					}	
					
				}
				else if(element3.getTagName().compareTo("ol")==0)
				{
					readNavList(element3,navPoint);
				}
				else if(element3.getTagName().compareTo("li")==0)
				{
					readNavItem(element3,navPoint);
				}
			}
		}
	}

	/**
	 *  lit la navMap du toc.ncx
	 */

	private void readNavMap(Document document) {

		NodeList nl;
		// getElementsByTagName returns nested navPoints as well, in document order.
		// readChildNavPoints registers descendants in navPoints before the loop reaches them, so a
		// nested navPoint fails the duplicate check below and stays only under its parent. A
		// missing navMap throws.
		Element navElement=(Element)document.getElementsByTagName("navMap").item(0);
		nl=navElement.getElementsByTagName("navPoint");			
		for(int i=0;i<nl.getLength();i++)
		{				
			Element element=(Element)nl.item(i);

			NavPoint navPoint=new NavPoint();

			readNavId(element,navPoint);
			readContentSource(element,navPoint);								
			
			readNavLabel(element,navPoint);
			
			readChildNavPoints(element,navPoint);
													
			boolean contained=false;
			
			for(int j=0;j<navPoints.size();j++)
			{	
				NavPoint point=navPoints.get(j);				
				// Duplicates are detected by label, which readNavId fills from the id attribute,
				// not by the visible text.
				if(point.getLabel().compareTo(navPoint.getLabel())==0)
				{
					contained=true;
					break;
					
				}
			}
			
			if(!contained)
			{
				bookData.getTableOfContents().addNavPoint(navPoint);
				
				navPoints.add(navPoint);
			}											
		}
	}

	private boolean readChildNavPoints(Element element,NavPoint navPoint)
	{
		// This also returns every descendant. After a child is accepted, the recursive call claims
		// its own descendants first, so a grandchild that comes up later in this loop is already
		// in navPoints and is skipped. For example, A > B > C puts C only under B.
		NodeList nl=element.getElementsByTagName("navPoint");
		
		for(int j=0;j<nl.getLength();j++)
		{				
			Element element2=(Element)nl.item(j);
			
			NavPoint childNavPoint=new NavPoint();
			
			readNavId(element2,childNavPoint);
			readContentSource(element2,childNavPoint);								
			
			readNavLabel(element2,childNavPoint);
			
			//verifie si il y a des doublons dans les navigations parametres du toc.ncx
	
			boolean contained=false;
			
			for(int k=0;k<navPoints.size();k++)
			{	
				NavPoint point=navPoints.get(k);				
				if(point.getLabel().compareTo(childNavPoint.getLabel())==0)
				{
					contained=true;
					break;
				}
			}
			
			if(!contained)
			{
				childNavPoint.setParent(navPoint);
				navPoint.children.add(childNavPoint);
				// The NCX anchor map is keyed by the id attribute here, whereas readNavItem uses
				// the entry text.
				bookData.getTableOfContents().getAnchorMap().put(childNavPoint.getLabel(),"");
				
				navPoints.add(childNavPoint);
				
				readChildNavPoints(element2,childNavPoint);
			}		
		}
		return true;		
	}
	
	/**
	 * lit le navLabel et llui donne le label du tag id = texte 
	 */
	
	private void readNavLabel(Element element,NavPoint navPoint)
	{
		// The first navLabel descendant in document order is used; it is the element's own label
		// when it comes before any nested navPoint. A missing navLabel or text element throws.
		Element element2=(Element)element.getElementsByTagName("navLabel").item(0);	
		Element element3=(Element)element2.getElementsByTagName("text").item(0);	
		navPoint.setId(element3.getTextContent());	
	}
	
	/**
	 * lit les contenus des sources __parametre du toc.ncx
	 */

	private void readContentSource(Element element,NavPoint navPoint) {

		// Uses the first content descendant. A missing src decodes from "" to "", and a missing
		// content element throws.
		Element contentElement=(Element)element.getElementsByTagName("content").item(0);

		try {

			navPoint.setSrc(URLDecoder.decode(contentElement.getAttribute("src"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * lit le nav_id
	 */
	
	private void readNavId(Element element,NavPoint navPoint) {

		// getAttributeNode returns null when there is no id attribute, so such a navPoint throws
		// here.
		Attr idAttr=element.getAttributeNode("id");    	
		navPoint.setLabel(idAttr.getNodeValue());
	}

	/**
	 *  lit le manifest
	 */

	private void readManifest(Document document) {

		// Each manifest child with attributes fills a ManifestItem from id, the URL-decoded href,
		// media-type and properties. Only items that got an id are added, which drops text nodes.
		Element element=(Element)document.getElementsByTagName("manifest").item(0);	
		NodeList manifestList=element.getChildNodes();

		for(int i=0;i<manifestList.getLength();i++)
		{
			Node manifest=manifestList.item(i);
			
			ManifestItem item=new ManifestItem();
			
			NamedNodeMap attributes=manifest.getAttributes();
			
			if(attributes!=null)
			{
				for(int j=0;j<attributes.getLength();j++)
				{
					Attr attribute=(Attr)attributes.item(j);
					
					if(attribute.getNodeName().compareTo("id")==0)
					{
						if(attribute.getTextContent()!=null)
							item.setId(attribute.getTextContent());
					}
					else if(attribute.getNodeName().compareTo("href")==0)
					{
						if(attribute.getTextContent()!=null)
						{
							try {
								item.setHref(URLDecoder.decode(attribute.getTextContent(), "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (DOMException e) {
								e.printStackTrace();
							}
						}
					}
					else if(attribute.getNodeName().compareTo("media-type")==0)
					{
						if(attribute.getTextContent()!=null)
							item.setMediaType(attribute.getTextContent());
					}
					else if(attribute.getNodeName().compareTo("properties")==0)
					{
						if(attribute.getTextContent()!=null)
						{
							item.setProperties(attribute.getTextContent());
							
							// Only the exact property values "svg" and "codex:indexMaitre" set a
							// flag; a list such as "svg scripted" sets neither.
							if(item.getProperties().compareTo("svg")==0)
							{
								item.setScripted(true);
							}
							else if(item.getProperties().compareTo("codex:indexMaitre")==0)
							{
								item.setSelected(true);
							}
						}
					}
				}
				
			}
			
			if(item.getId()!=null)
			{
				bookData.getManifest().addItem(item);
			}
			
		}		
	}

	/**
	 *  ouvre le fichier container de l'epub
	 */

	private boolean readContainer()
	{
		try {

			// path and the container constant are joined as plain strings. A missing file returns
			// false without parsing.
			String file=path+EpubEntry.CONTAINER_XML;  

			File container=new File(file);

			if(!container.exists())
			{
				return false;
			}

			DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder;

			dBuilder=dbFactory.newDocumentBuilder();
			// Any external entity or DTD the parser requests is answered with empty input instead
			// of being read from its system id.
			ignoreExternalEntities(dBuilder);

			Document doc=dBuilder.parse(container);

			doc.getDocumentElement().normalize();			

			// Runtime exceptions from readRootfile, such as a missing rootfile, are not caught
			// here and reach the caller.
			readRootfile(doc);

		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			return false;
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
			return false;
		} catch (IOException e) 
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private static void ignoreExternalEntities(DocumentBuilder dBuilder)
	{
		dBuilder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty reader makes each requested entity resolve to no content.
				return new InputSource(new StringReader(""));
			}
		});
	}

	private Document loadResource(String asset)
	{
		// ONIX and other linked files resolve under the content directory and are parsed without
		// decryption.
		return parseXml(content+"/"+asset,key,false);				
	}
	
	private Document parseXml(String asset,byte[]key,boolean encryptedData)
	{
		Document document=null;
	
		// asset is appended directly to path, so callers pass paths relative to the book
		// directory.
		String file=path+asset;
		File xmlFile=new File(file);
		
		if(!xmlFile.exists())
			return null;

		DocumentBuilderFactory dbFactory=DocumentBuilderFactory.newInstance();

		DocumentBuilder dBuilder;

		try {
			dBuilder = dbFactory.newDocumentBuilder();	

			ignoreExternalEntities(dBuilder);

			if(encryptedData)
			{
				InputStream inputStream;
				
				// An encrypted file is read through the stream returned by Cipher.decrypt; a null
				// stream ends parsing with null.
				inputStream = Cipher.decrypt(new FileInputStream(path+asset),key);
				
				if(inputStream==null)
					return null;
				
				document=dBuilder.parse(inputStream);
				document.getDocumentElement().normalize();
			}
			else
			{
				document=dBuilder.parse(xmlFile);
				document.getDocumentElement().normalize();
			}
		
		} catch (ParserConfigurationException e) {		
			e.printStackTrace();
		} catch (SAXException e) {		
			e.printStackTrace();
		} catch (IOException e) {		
			e.printStackTrace();
		}			
		// On any caught exception, document is still null unless the parse completed, so callers
		// only need to test for null.
		return document;					
	}

	/**
	 * Returns false only when the container or the package document cannot be read; a missing ONIX
	 * record or cover changes nothing. The order matters: cover meta before cover image,
	 * readIbooksVersion before checkExpiry, readTitles before applyTitles, readDescription before
	 * the ONIX summary that overwrites it, and readMetadata before every apply or collection
	 * lookup.
	 */
	public boolean load()
	{	
		if(openContainer())
		{	
			Document document=parseXml(zipName,key,false);
			if(document==null)
				return false;
			
			readIdentifier(document);
			readVersion(document);
			readPlaceholder(document);
			readTitles(document);
			readPublisher(document);		
			readCreator(document);
			readDescription(document);
			readSubject(document);				
			readCoverInfo(document);
			readIbooksVersion(document);
			checkExpiry();
			applyTitles();
			readOnixMetadata(document);
			readMetadata(document);
			applyCollection();
			applyCollectionNumber();
			loadDiplomas();			
			readNiveaux();
			applyCommission();
			applyCategory();
		}
		else
		{
			return false;
		}		
		return true;
	}

	/**
	 * Does not call openContainer, so zipName and content must already be set. The manifest must
	 * be read before the encryption flags and spine properties that refer to its items.
	 */
	public boolean loadRendition()
	{
		Document document=parseXml(zipName,key,false);
		if(document==null)
			return false;
		readIdentifier(document);
		readVersion(document);
		readTitles(document);		
		readMetadata(document);
		readManifest(document);
		
		Document encryption=parseXml(EpubEntry.ENCRYPTION_XML,key,false);
		if(encryption!=null)
		{		
			readEncryption(encryption);					
		} 		
		// A pre-paginated book marks every manifest item scripted before readSpine sets its own
		// flags.
		if(hasPrePaginatedLayout())
		{
			fixedLayout=true;
			
			ArrayList<ManifestItem>items=bookData.getManifest().getItems();
			
			for(ManifestItem item:items)
			{
				item.setScripted(true);
			}
			
		}
		// The version string is the one readVersion stored through setAuthor earlier in this
		// method.
		readSpine(document,bookData.getAuthor());		
		if(isFixedLayout())
		{
			fixedLayout=true;
		}
		return true;
	}
	
	public boolean openContainer()
	{
		if(readContainer())
		{
			return true;
		}
		return false;
	}

	public Book getBookData() {
		return bookData;
	}

	/**
	 * Meaningful only after loadRendition has filled the manifest.
	 */
	public ManifestItem getManifestItem(String propertiesToTest)
	{
		return bookData.getManifest().findItemByProperty(propertiesToTest);
	}
	
	/**
	 * Parses the encryption file again on each call and compares path plus each CipherReference
	 * URI with href as exact, undecoded strings. For example, path "/b/" and URI "OEBPS/a.xhtml"
	 * match only href "/b/OEBPS/a.xhtml".
	 */
	public boolean isEncryptedResource(String href,String mediaType,String properties)
	{
		Document encryption=parseXml(EpubEntry.ENCRYPTION_XML,key,false);
		if(encryption!=null)
		{		
			String algorithm,testFile;	
			NodeList nl=encryption.getElementsByTagName("e:EncryptedData");
			for(int i=0;i<nl.getLength();i++)
			{
				Element element=(Element)nl.item(i);
			
				algorithm="";
				// When a CipherReference has no URI attribute, testFile stays equal to path.
				testFile=path;

				//optensions de Algorithm		
				NodeList nl2=element.getElementsByTagName("e:EncryptionMethod");
				Node node2=nl2.item(0);
				NamedNodeMap attributes=((Element)node2).getAttributes();
				if(attributes!=null)
				{
					for(int j=0;j<attributes.getLength();j++)
					{
						Attr attribute=(Attr)attributes.item(j);
						
						if(attribute.getNodeName().compareTo("Algorithm")==0)
						{
							if(attribute.getTextContent()!=null&&attribute.getNodeName().compareTo("null")!=0)
								algorithm=attribute.getTextContent();				
						}	
					}
				
				}
				//options de URI
				NodeList nl3=element.getElementsByTagName("e:CipherData");
				Node node3=nl3.item(0);
				Element element3=(Element)((Element)node3).getElementsByTagName("e:CipherReference").item(0);
				
				attributes=element3.getAttributes();
				if(attributes!=null)
				{
					for(int j=0;j<attributes.getLength();j++)
					{
						Attr attribute=(Attr)attributes.item(j);
						if(attribute.getNodeName().compareTo("URI")==0)
						{
							if(attribute.getTextContent()!=null&&attribute.getNodeName().compareTo("null")!=0)
								testFile+=attribute.getTextContent();		
						}
						
					}				
				}
				if(testFile.compareTo(href)==0)
					return true;

			}
		}		
		return false;
	}
	
	/**
	 * Meaningful only after readManifest has run; it delegates the id lookup to the manifest.
	 */
	public ManifestItem findItem(String id)
	{
		return bookData.getManifest().findItemById(id);
	}
}
