/*
 * Barre de titre des écrans bibliothèque, kiosque et consultation (ChapterPage). Le client
 * webview.CodexWebViewClient affiche les boutons utiles à l'écran courant avec
 * Codex_afficherElementParId.
 */
function Codex_landscapeOrientation() { Codex.orientation("paysage"); }
function Codex_portraitOrientation() { Codex.orientation("portrait"); }

function Codex_changerTitrePublication(titre) {
	document.getElementById("titre-publication").textContent = titre;
}

function Codex_changerChapitre(chapitre) {
	document.getElementById("titre-chapitre").textContent = chapitre;
	JSInterfaceTitre.changerChapitre();
}

function Codex_afficherElementParId(id) {
	Codex.afficher(id, true);
}

/* Recherche dans le kiosque : codex://action?k=terme#lancerRechercheKiosque. */
function rechercherKiosque() {
	Codex.lien("codex://action?k=" + Codex.enc(document.getElementById("terme-kiosque").value) + "#lancerRechercheKiosque");
	return false;
}
