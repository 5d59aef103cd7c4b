/*
 * Picks at most two recent consultations. It sorts all rows from the consultation DAO by
 * Consultation's natural order, takes the last one as the current item, then searches backwards
 * for an earlier one. A candidate is added only when its publication exists, is in the library, is
 * not downloading and has no download error. A database that is not open, a null result or no rows
 * all give an empty list.
 */
package fr.cynenex.codex;

import fr.cynenex.codex.model.Consultation;
import fr.cynenex.codex.model.DaoManager;
import fr.cynenex.codex.model.Publication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemSelector {

	
	/**
	 * The current item is filtered on its own, so the result may hold only the earlier item. A
	 * null last element, or a missing publication for it, returns the empty buffer before any
	 * earlier item is sought.
	 */
	public static ArrayList<Consultation> getRecentItems(){
		
		ArrayList<Consultation> buffer = new ArrayList<Consultation>(); 

        boolean dbReady = DaoManager.getInstance().getDatabaseHelper().isOpen();
        if(dbReady)
        {
        	List<Consultation> loadRecentsResponse = DaoManager.getInstance().getConsultationDao().getAll(); 
        	if(loadRecentsResponse!=null)
        	{
        		if(loadRecentsResponse.size()!=0)
        		{
	        		sortItems(loadRecentsResponse); 
	        		if(loadRecentsResponse.size()==1)
	        		{
	            		Consultation presentItem = loadRecentsResponse.get(0);
	            		Publication pub = DaoManager.getInstance().getPublicationDao().getByPublicationId(presentItem.getPublicationId());
	            		if(pub!=null)
	            		{	            				
	            			if(pub.isInLibrary()&&!pub.isDownloading()&&!pub.isDownloadError())
	            			{
	            				buffer.add(presentItem); 
	            			}
						} 
	        		}
	        		else
	        		if(loadRecentsResponse.size()>1)
	        		{
	            		// The last element in sorted order is treated as the current item.
	            		Consultation presentItem = loadRecentsResponse.get(loadRecentsResponse.size()-1); 
	            		if(presentItem==null) 
	            		{
	            			return buffer; 
	            		}
	            		
	            		Publication pub = DaoManager.getInstance().getPublicationDao().getByPublicationId(presentItem.getPublicationId());
	            		
	            		if(pub==null) 
	            		{
	            			return buffer; 
	            		}
	            		
	            		if(pub.isInLibrary()&&!pub.isDownloading()&&!pub.isDownloadError())
	            		{
		            		buffer.add(presentItem);
	            		}
	            		// First search, from the second-to-last index down: it skips rows that
	            		// share the current item's publication id or its library type.
	            		Consultation previousItem = findDistinctItem(loadRecentsResponse, presentItem,loadRecentsResponse.size()-2);
	            		
	            		if(previousItem==null)
	            		{
	            			// Fallback when every earlier row shares one of those: here only a
	            			// different publication id is required.
	            			previousItem = findPreviousItem(loadRecentsResponse, presentItem,loadRecentsResponse.size()-2);
	            			if(previousItem!=null)
	            			{
	    	            		pub = DaoManager.getInstance().getPublicationDao().getByPublicationId(previousItem.getPublicationId());
		            			if(pub!=null)
			            		{
		            				if(pub.isInLibrary()&&!pub.isDownloading()&&!pub.isDownloadError())
				            		{
		            					buffer.add(previousItem); 
				            		}
				                } 
	            			}
		            	}
	            		else
	            		{
		            		pub = DaoManager.getInstance().getPublicationDao().getByPublicationId(previousItem.getPublicationId());
	
		            		if(pub!=null)
		            		{
			            		if(pub.isInLibrary()&&!pub.isDownloading()&&!pub.isDownloadError())
			            		{
			            			buffer.add(previousItem); 
			            		}
		            		} 
	            		}
	        		}
        		}
        	}
        }
        
        return buffer; 
				
	}
	
	private static void sortItems(List<Consultation> loadRecentsResponse) {
		Collections.sort(loadRecentsResponse); 
	}

	private static Consultation findPreviousItem(	List<Consultation> loadRecentsResponse, Consultation presentItem,
			int index) {
		Consultation nextItem = null;
		
		if(index>=0)
		{
			nextItem = loadRecentsResponse.get(index);
			if(nextItem.getPublicationId().compareTo(presentItem.getPublicationId())==0)
			{
				return findPreviousItem(loadRecentsResponse, presentItem, index-1); 
			}
			else
			{
				// The returned row's library type is cleared in place, so the same object in the
				// loaded list changes too.
				nextItem.setLibraryType(""); 
				return nextItem; 
			}
		}
		else
		{
			return null; 
		}
		
	}
	
	/**
	 * Recursive backward scan that returns the first row, from index down to 0, differing in both
	 * publication id and library type, or null once it passes index 0. Example: sorted [A/epub,
	 * B/pdf, A/pdf] with current A/pdf. B/pdf shares the type and A/epub the id, so the result is
	 * null, and the fallback then picks B/pdf.
	 */
	private static Consultation findDistinctItem(	List<Consultation> loadRecentsResponse, Consultation presentItem,
			int index) {
		
		Consultation nextItem = null;
			
		if(index>=0)
		{
			nextItem = loadRecentsResponse.get(index);
			if(nextItem.getPublicationId().compareTo(presentItem.getPublicationId())==0
					||nextItem.getLibraryType().compareTo(presentItem.getLibraryType())==0)
			{
				return findDistinctItem(loadRecentsResponse, presentItem, index-1); 
			} 
			else
			{
				return nextItem; 
			}
		}
		else
		{
			return null; 
		}
		
	}

}
