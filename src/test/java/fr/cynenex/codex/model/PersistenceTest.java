package fr.cynenex.codex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	private DaoManager daos;

	private Publication pub;

	@Before
	public void openDatabase() {
		daos = DaoManager.getInstance();
		daos.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		pub = publication("pub-1");
		daos.getPublicationDao().insert(pub);
	}

	@After
	public void closeDatabase() {
		daos.release();
		OpenHelperManager.releaseHelper();
	}

	static Publication publication(String id) {
		return new Publication("auteur", "description", 0, "edition", null, null, "Titre", 3, id,
				id + "-epubDecompress", null, "0", 0, true, "OEBPS", "false", "epub", id, null, null,
				null, null, null, null, null, null, null, null);
	}

	@Test
	public void publicationIsFoundByItsId() {
		assertTrue(daos.getDatabaseHelper().isOpen());
		assertEquals("Titre", daos.getPublicationDao().getByPublicationId("pub-1").getTitle());
	}

	@Test
	public void changedReadingPositionIsStored() {
		ReadingPositionDao positions = daos.getReadingPositionDao();
		positions.insert(new ReadingPosition("", "", 0, 0, "pub-1", 36));
		ReadingPosition position = positions.getByPublication(pub);
		position.setChapterNumber(3);
		position.setPageNumber(7);
		positions.update(position);

		ReadingPosition stored = positions.getByPublication(pub);
		assertEquals(3, stored.getChapterNumber());
		assertEquals(7, stored.getPageNumber());
	}

	@Test
	public void bookmarksAndAnnotationsAreReplacedAsASet() {
		ItemDao items = daos.getItemDao();
		AnnotationDao notes = daos.getAnnotationDao();
		for (int i = 1; i <= 2; i++) {
			items.insert(bookmark(i));
			notes.insert(annotation("n" + i));
		}
		ArrayList<Bookmark> signets = items.getAllByPublication(pub);
		signets.get(0).setPage(9);
		signets.add(bookmark(3));
		items.deleteAll(signets);
		for (Bookmark b : signets)
			items.insert(b);
		ArrayList<Annotation> annotations = notes.getAllByPublication(pub);
		annotations.get(0).setNote("changee");
		annotations.add(annotation("n3"));
		notes.deleteAll(annotations);
		for (Annotation a : annotations)
			notes.insert(a);

		ArrayList<Bookmark> storedSignets = items.getAllByPublication(pub);
		assertEquals(3, storedSignets.size());
		assertEquals(9, storedSignets.get(0).getPage());
		ArrayList<Annotation> storedNotes = notes.getAllByPublication(pub);
		assertEquals(3, storedNotes.size());
		assertEquals("changee", storedNotes.get(0).getNote());
	}

	private Bookmark bookmark(int chapter) {
		Bookmark b = new Bookmark();
		b.setPublicationId("pub-1");
		b.setChapter(chapter);
		return b;
	}

	private Annotation annotation(String note) {
		Annotation a = new Annotation();
		a.setPublicationId("pub-1");
		a.setNote(note);
		return a;
	}

	@Test
	public void recentListComesFromConsultations() throws Exception {
		daos.getPublicationDao().insert(publication("pub-2"));
		consult("pub-1");
		consult("pub-2");
		Thread.sleep(5);
		consult("pub-1");

		List<Consultation> recents = daos.getConsultationDao().getAll();
		Collections.sort(recents);
		assertEquals(2, recents.size());
		assertEquals("pub-1", recents.get(1).getPublicationId());
		assertEquals("pub-2", recents.get(0).getPublicationId());
	}

	/** Records a consultation as ConsultationScreen.loadItem does. */
	private void consult(String id) {
		ConsultationDao consultations = daos.getConsultationDao();
		Consultation consult = consultations.getByPublicationId(id);
		boolean known = consult != null;
		if (!known)
			consult = new Consultation();
		consult.setPublicationId(id);
		consult.setLibraryType("dernierConsulter");
		consult.setConsulted(true);
		consult.setDate(new Date());
		if (known)
			consultations.update(consult);
		else
			consultations.insert(consult);
	}
}
