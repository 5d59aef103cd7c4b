package fr.cynenex.codex.gadgets.lecture.loading;

/**
 * Ecran d'attente du chargement de la lecture, partagé par getInstance. ConsultationHandler le
 * détruit une fois le contenu affiché : destroy libère l'instance, le prochain getInstance en crée
 * une nouvelle.
 */
public class Waitscreen {

	private static Waitscreen instance;

	public static Waitscreen getInstance() {
		if (instance == null) {
			instance = new Waitscreen();
		}
		return instance;
	}

	public void destroy() {
		instance = null;
	}
}
